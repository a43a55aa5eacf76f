package compat;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's foreground-service start: hands on to the framework call.
 */
public final class ServiceStarter {
  public static void startForegroundService(Context context, Intent intent) {
    context.startForegroundService(intent);
  }
}
