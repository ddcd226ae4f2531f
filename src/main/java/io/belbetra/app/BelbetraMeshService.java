/*
 * Keeps mesh networking alive as a started foreground service. onCreate takes a partial CPU wake
 * lock, a Wi-Fi lock and a multicast lock once per instance. onStartCommand either handles the
 * Stop action or builds the channel and notification and enters the foreground. onDestroy releases
 * the three locks in reverse order and removes the notification. The static running flag is the
 * only state shared outside the instance: it is set after a successful foreground start and
 * cleared on destroy. Both timeout callbacks and the Stop action end in stopSelf, so cleanup goes
 * through onDestroy.
 */
package io.belbetra.app;

import notification.ChannelHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import notification.ForegroundCompat;
import notification.NotificationBuilder;
import notification.NotificationHelper;

/**
 * Foreground service that keeps the mesh running in the background.
 *
 * <p>While it runs it holds a CPU wake lock, a Wi-Fi lock and a multicast
 * lock, and shows an ongoing notification with a Stop action.
 */
public final class BelbetraMeshService extends Service {
  /**
   * Binding returns null, so clients can only start this service, not bind to it.
   */
  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Each lock field stays null when its system service or lock creation returns null; onDestroy
   * checks for null before releasing.
   */
  public PowerManager.WakeLock cpuWakeLock;
  public WifiManager.WifiLock wifiLock;
  public WifiManager.MulticastLock multicastLock;

  /** True while the service is up — flipped by start and cleared by destroy. */
  public static volatile boolean running = false;

  /**
   * Locks are taken here rather than in onStartCommand, so repeated start commands to the same
   * instance do not acquire them again.
   */
  @Override public void onCreate() {
    super.onCreate();
    acquireCpuWakeLock();
    acquireWifiLock();
    acquireMulticastLock();
  }

  private void acquireCpuWakeLock() {
    PowerManager powerManager =
        getApplicationContext().getSystemService(PowerManager.class);
    if (powerManager == null) return;
    cpuWakeLock =
        powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, "io.belbetra.app:mesh");
    if (cpuWakeLock != null) {
      // With reference counting off, the single release in onDestroy frees the lock however many
      // times acquire ran.
      cpuWakeLock.setReferenceCounted(false);
      // No timeout is passed, so the CPU stays awake until onDestroy releases the lock.
      cpuWakeLock.acquire();
    }
  }

  private void acquireWifiLock() {
    WifiManager wmgr =
        getApplicationContext().getSystemService(WifiManager.class);
    if (wmgr == null) return;
    // Low-latency mode is chosen from Android Q onward and high-performance mode before it; for
    // example SDK 29 picks WIFI_MODE_FULL_LOW_LATENCY.
    int lockType =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY
            : WifiManager.WIFI_MODE_FULL_HIGH_PERF;
    wifiLock = wmgr.createWifiLock(lockType, "io.belbetra.app:mesh");
    if (wifiLock != null) {
      wifiLock.setReferenceCounted(false);
      wifiLock.acquire();
    }
  }

  private void acquireMulticastLock() {
    WifiManager wmgr =
        getApplicationContext().getSystemService(WifiManager.class);
    if (wmgr == null) return;
    // A multicast lock lets the Wi-Fi interface keep receiving multicast packets, which it may
    // otherwise filter out.
    multicastLock = wmgr.createMulticastLock("io.belbetra.app:mesh");
    if (multicastLock != null) {
      multicastLock.setReferenceCounted(false);
      multicastLock.acquire();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The notification's Stop action arrives here as a start command and goes straight to stopSelf
    // without any foreground setup; a null intent falls through to the normal start.
    if (intent != null && "io.belbetra.app.action.STOP_MESH".equals(intent.getAction())) {
      stopSelf();
      return START_NOT_STICKY;
    }
    // running turns true only after startMeshForeground returns; if it throws, the exception is
    // logged and the service stops itself.
    try {
      startMeshForeground();
      running = true;
    } catch (Exception e) {
      Log.e("BelbetraMeshService", "Could not enter the foreground; stopping", e);
      stopSelf();
      return START_NOT_STICKY;
    }
    // Every path returns START_NOT_STICKY, so the system does not recreate the service after
    // killing it; only a new start command brings it back.
    return START_NOT_STICKY;
  }

  /**
   * Creates the notification channel and enters the foreground with an
   * ongoing notification that opens the app on tap and offers a Stop action.
   */
  public final void startMeshForeground() {
    Uri meshSound = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
    AudioAttributes meshAudioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
    NotificationHelper nm = new NotificationHelper(this);
    // Channels exist only from Android O; the id belbetra_mesh must match the channel id passed to
    // NotificationBuilder below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel meshChannel = ChannelHelper.newChannel("belbetra_mesh");
      ChannelHelper.setDescription(meshChannel);
      ChannelHelper.setGroup(meshChannel);
      ChannelHelper.setShowBadge(meshChannel, false);
      ChannelHelper.setSound(meshChannel, meshSound, meshAudioAttributes);
      ChannelHelper.enableLights(meshChannel);
      ChannelHelper.setLightColor(meshChannel);
      ChannelHelper.setVibrationPattern(meshChannel);
      ChannelHelper.enableVibration(meshChannel);
      ChannelHelper.registerChannel(nm.notificationManager, meshChannel);
    }
    // From Q the connected-device foreground type is declared; type stays 0 before Q, where the
    // start below does not use it.
    int type = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      type = ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE;
    }

    // Tapping opens the app; the Stop action stops the service.
    PendingIntent onTap =
        PendingIntent.getActivity(
            this,
            0,
            new Intent(this, MainActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    // Request code 1 and the STOP_MESH action route a tap on Stop back into onStartCommand of this
    // service.
    PendingIntent onStop =
        PendingIntent.getService(
            this,
            1,
            new Intent(this, BelbetraMeshService.class).setAction("io.belbetra.app.action.STOP_MESH"),
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationBuilder b = new NotificationBuilder(this, "belbetra_mesh");
    b.notification.icon = R.drawable.ic_mesh;
    b.contentTitle = NotificationBuilder.limitLength("Belbetra mesh active");
    b.contentText = NotificationBuilder.limitLength("Listening for peers and relaying traffic.");
    b.contentIntent = onTap;
    b.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", onStop);
    b.setFlag(Notification.FLAG_ONGOING_EVENT, true);
    // Silent, low priority and no timestamp keep the ongoing notification quiet, while
    // FOREGROUND_SERVICE_IMMEDIATE asks for it to be shown without the usual delay.
    b.silent = true;
    b.showWhen = false;
    b.category = "service";
    b.priority = Notification.PRIORITY_LOW;
    b.foregroundServiceBehavior = Notification.FOREGROUND_SERVICE_IMMEDIATE;
    Notification notification = b.build();

    // The way into the foreground is picked by SDK level: API 34 and up, Q through 33, and older
    // versions, where only the id 1000001 and the notification are passed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      ForegroundCompat.startForegroundApi34(this, notification, type);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ForegroundCompat.startForegroundApi29(this, notification, type);
    } else {
      startForeground(1000001, notification);
    }
  }

  /**
   * Called by the system when the foreground service runs out of time;
   * stops the service.
   */
  @Override public void onTimeout(int startId) {
    Log.w("BelbetraMeshService", "Foreground service timed out; stopping");
    stopSelf();
  }

  /**
   * This overload also receives the foreground service type that ran out of time and logs it
   * before stopping.
   */
  @Override public void onTimeout(int startId, int fgsType) {
    Log.w("BelbetraMeshService", "Foreground service timed out (type " + fgsType + "); stopping");
    stopSelf();
  }

  /**
   * running is cleared first so readers see the service as stopped before teardown; each lock is
   * released only if still held, then nulled so a later call cannot release it again.
   */
  @Override public void onDestroy() {
    running = false;
    if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
    multicastLock = null;
    if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
    wifiLock = null;
    if (cpuWakeLock != null && cpuWakeLock.isHeld()) cpuWakeLock.release();
    cpuWakeLock = null;
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }
}
