// Stand-in for AndroidX core's notification-channel helpers: each hands on to
// android.app.NotificationChannel, the one-argument setters with the defaults they stand for.
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.net.Uri;

public final class ChannelHelper {
  public static NotificationChannel newChannel(String id) {
    // Name and importance are fixed here, whereas NotificationChannelCompat.Builder takes the
    // importance from its caller.
    return new NotificationChannel(id, "Belbetra mesh", NotificationManager.IMPORTANCE_LOW);
  }

  public static void setDescription(NotificationChannel channel) {
    channel.setDescription(null);
  }

  public static void setGroup(NotificationChannel channel) {
    channel.setGroup(null);
  }

  public static void setShowBadge(NotificationChannel channel, boolean showBadge) {
    channel.setShowBadge(showBadge);
  }

  public static void setSound(NotificationChannel channel, Uri sound, AudioAttributes audioAttributes) {
    channel.setSound(sound, audioAttributes);
  }

  public static void enableLights(NotificationChannel channel) {
    channel.enableLights(false);
  }

  public static void setLightColor(NotificationChannel channel) {
    channel.setLightColor(0);
  }

  public static void setVibrationPattern(NotificationChannel channel) {
    channel.setVibrationPattern(null);
  }

  public static void enableVibration(NotificationChannel channel) {
    channel.enableVibration(false);
  }

  public static void registerChannel(NotificationManager manager, NotificationChannel channel) {
    manager.createNotificationChannel(channel);
  }
}
