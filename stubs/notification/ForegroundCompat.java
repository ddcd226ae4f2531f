// Stand-in for AndroidX core's ServiceCompat: enters the foreground with the service's type.
package notification;

import android.app.Notification;
import android.app.Service;

public final class ForegroundCompat {
  public static void startForegroundApi34(Service service, Notification notification, int type) {
    // The id is fixed, whereas ServiceCompat.startForeground takes the caller's.
    service.startForeground(1000001, notification, type);
  }

  public static void startForegroundApi29(Service service, Notification notification, int type) {
    service.startForeground(1000001, notification, type);
  }
}
