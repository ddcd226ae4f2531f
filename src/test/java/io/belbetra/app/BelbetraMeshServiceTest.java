/*
 * Drives BelbetraMeshService through Robolectric's lifecycle. Create alone must acquire a CPU wake
 * lock, a Wi-Fi lock and a multicast lock. A start command must put the service in the foreground
 * with an ongoing notification, whose Stop action and content intent are checked. Destroy must
 * release everything and clear the static running flag. A second case checks the two ways the
 * service stops itself: the notification's Stop action replayed as a start command, and the
 * timeout callback.
 */
package io.belbetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The mesh foreground service. */
@RunWith(RobolectricTestRunner.class)
public class BelbetraMeshServiceTest {
  @Test
  public void serviceHoldsLocksAndNotificationWhileItRuns() {
    ServiceController<BelbetraMeshService> controller =
        Robolectric.buildService(BelbetraMeshService.class).create();
    BelbetraMeshService service = controller.get();
    // The locks are kept in locals so they can still be checked after destroy.
    PowerManager.WakeLock cpu = service.cpuWakeLock;
    WifiManager.WifiLock wifi = service.wifiLock;
    WifiManager.MulticastLock multicast = service.multicastLock;
    // Create alone, before any start command, already holds all three.
    assertTrue(cpu.isHeld() && wifi.isHeld() && multicast.isHeld());

    // The foreground notification appears only once a start command runs.
    controller.startCommand(0, 1);
    Notification shown = shadowOf(service).getLastForegroundNotification();
    assertEquals("belbetra_mesh", shown.getChannelId());
    // The channel must be registered with the NotificationManager, not only named on the
    // notification.
    assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("belbetra_mesh"));
    assertEquals("Belbetra mesh active", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Listening for peers and relaying traffic.",
        shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The mask isolates the ongoing bit from any other flags the notification carries.
    assertEquals(Notification.FLAG_ONGOING_EVENT, shown.flags & Notification.FLAG_ONGOING_EVENT);
    assertEquals(2131165307, shown.getSmallIcon().getResId());
    assertEquals(MainActivity.class.getName(),
        shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    assertEquals("Stop", shown.actions[0].title.toString());
    // running is static, so it outlives this instance, and destroy below must reset it.
    assertTrue(BelbetraMeshService.running);

    controller.destroy();
    assertFalse(cpu.isHeld() || wifi.isHeld() || multicast.isHeld() || BelbetraMeshService.running);
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void stopActionAndTimeoutStopTheService() {
    ServiceController<BelbetraMeshService> controller =
        Robolectric.buildService(BelbetraMeshService.class).create().startCommand(0, 1);
    Notification shown = shadowOf(controller.get()).getLastForegroundNotification();
    // Replays the Stop action's saved intent as a second start command, which must make the
    // service call stopSelf.
    controller.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
    assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    controller.destroy();

    BelbetraMeshService timedOut = Robolectric.buildService(BelbetraMeshService.class).create().get();
    // The timeout callback alone, with no start command before it, must also stop the service.
    timedOut.onTimeout(1);
    assertTrue(shadowOf(timedOut).isStoppedBySelf());
  }
}
