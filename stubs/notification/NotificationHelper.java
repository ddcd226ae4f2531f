// Stand-in for AndroidX core's NotificationManagerCompat: holds the framework's manager.
package notification;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
  public final NotificationManager notificationManager;

  public NotificationHelper(Context context) {
    notificationManager = context.getSystemService(NotificationManager.class);
  }
}
