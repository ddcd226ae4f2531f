// Stand-in for AndroidX core's ContextCompat.
package content;

import android.content.Context;
import android.content.Intent;

public final class ContextHelper {
  public static void startForegroundService(Context context, Intent intent) {
    // Always calls startForegroundService, whereas ContextCompat calls startService below API 26.
    context.startForegroundService(intent);
  }
}
