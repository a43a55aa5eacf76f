package compat;

/**
 * Stand-in for the support library's context helper: the lock its callers take.
 */
public final class ContextHelper {
  public static final Object lock = new Object();
}
