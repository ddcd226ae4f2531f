// Stand-in for AndroidX core's NotificationCompat.Builder: the fields the service sets, built
// into a real Notification through android.app.Notification.Builder.
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class NotificationBuilder {
  public final Notification notification = new Notification();
  public CharSequence contentTitle;
  public CharSequence contentText;
  public PendingIntent contentIntent;
  public boolean silent;
  public boolean showWhen = true;
  public String category;
  public int priority;
  public int foregroundServiceBehavior;
  private final Notification.Builder builder;

  public NotificationBuilder(Context context, String channelId) {
    builder = Build.VERSION.SDK_INT >= 26
        ? new Notification.Builder(context, channelId)
        : new Notification.Builder(context);
  }

  /** Caps a text at 5120 characters. */
  public static CharSequence limitLength(CharSequence text) {
    return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
  }

  public void addAction(int icon, CharSequence title, PendingIntent intent) {
    builder.addAction(icon, title, intent);
  }

  public void setFlag(int mask, boolean on) {
    notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
  }

  public Notification build() {
    // Title and text pass in uncapped here, whereas NotificationCompat.Builder's setters cut them
    // to 5120 characters.
    builder.setSmallIcon(notification.icon)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setContentIntent(contentIntent)
        .setShowWhen(showWhen)
        .setCategory(category)
        .setPriority(priority);
    if (Build.VERSION.SDK_INT >= 31) {
      builder.setSilent(silent).setForegroundServiceBehavior(foregroundServiceBehavior);
    }
    Notification built = builder.build();
    built.flags |= notification.flags;
    return built;
  }
}
