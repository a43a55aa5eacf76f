package permission;

/**
 * Stand-in for the support library's permission helper: no delegate flags are set.
 */
public final class PermissionCompat {
  public static int delegateFlags = 0;
}
