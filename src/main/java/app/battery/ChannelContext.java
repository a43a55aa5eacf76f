/*
 * Wraps a Context and, while being built, registers a low-importance notification channel with the
 * given id. The channel takes the app name as its title and shows no badge. On versions before
 * Android 8.0 nothing is registered and the wrapper only delegates.
 */
package app.battery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import it.brivivik.android.batteryace.R;

public final class ChannelContext extends ContextWrapper {

  public ChannelContext(final Context context, final String channelID) {
    super(context);
    createNotificationChannel(context, channelID);
  }

  private void createNotificationChannel(final Context context, final String channelID) {
    // notification channels are only available for devices running Android 8.0 (Oreo) or higher
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Creating a channel whose id already exists updates its name and description instead of
      // adding a second one.
      final NotificationChannel notificationChannel = new NotificationChannel(channelID,
              getString(R.string.app_name),
              NotificationManager.IMPORTANCE_LOW);

      notificationChannel.setDescription(getString(R.string.app_name) + " notification channel.");
      notificationChannel.setShowBadge(false);

      ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }
  }
}
