/*
 * Keeps the fields set by callers and the flags ORed in through setFlag and applyDefaults. build()
 * copies them onto a framework Notification.Builder, sets foreground-service behaviour only from
 * API 31, and ORs the collected flags into the result.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the support library's notification builder: collects the fields its callers set,
 * the template notification's included, and builds through the framework Notification.Builder.
 */
public final class NotificationBuilder {
  public static final int MAX_LENGTH = 5 * 1024;

  public final Context context;
  public final Notification notification = new Notification();
  public String channelId;
  public PendingIntent contentIntent;
  public CharSequence contentTitle;
  public CharSequence contentText;
  public int number;
  public int behavior;

  public NotificationBuilder(Context context, String channelId) {
    this.context = context;
    this.channelId = channelId;
    notification.when = System.currentTimeMillis();
  }

  public static CharSequence limitLength(CharSequence text) {
    if (text != null && text.length() > MAX_LENGTH) {
      return text.subSequence(0, MAX_LENGTH);
    }
    return text;
  }

  public void foregroundServiceBehavior(int behavior) {
    this.behavior = behavior;
  }

  /** Status updates alert only once. */
  public void applyDefaults() {
    setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
  }

  public void setFlag(int flag) {
    notification.flags |= flag;
  }

  public Notification build() {
    Notification.Builder builder = new Notification.Builder(context, channelId)
        .setSmallIcon(notification.icon)
        .setWhen(notification.when)
        .setTicker(notification.tickerText)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setContentIntent(contentIntent)
        .setNumber(number);
    if (notification.contentView != null) {
      builder.setCustomContentView(notification.contentView);
    }
    if (Build.VERSION.SDK_INT >= 31) {
      builder.setForegroundServiceBehavior(behavior);
    }
    Notification built = builder.build();
    built.flags |= notification.flags;
    return built;
  }
}
