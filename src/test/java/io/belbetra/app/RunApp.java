/*
 * Both the launch and every step after it run on the test thread, with the main looper idled by
 * hand. The Dart file handler is put in before setup so the available call is not lost, and then a
 * printing sink listens on the network channel. Each mesh call may leave a start or stop request
 * with Robolectric. A start request builds and starts the service from its intent and prints its
 * notification title, and a recorded stop destroys the service built last.
 */
package io.belbetra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import channels.Messenger;
import channels.StreamSink;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The app's start. Robolectric is the Android host: this launches MainActivity (with a VIEW
 * intent for -Dfile=PATH) and plays the Dart side through the stand-in messenger, printing each
 * network event, the reply to "take" after "available", and each -Dmesh=a,b,c method's reply.
 * Run as: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Dfile=PATH -Dmesh=start,isRunning,stop
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
  @Test
  public void run() throws InterruptedException {
    String file = System.getProperty("file");
    String mesh = System.getProperty("mesh", "");
    // The URI is made from the absolute path so that a relative -Dfile path still resolves.
    Intent intent = file == null ? new Intent(Intent.ACTION_MAIN)
        : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile()));
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent);
    Messenger dart = activity.get().messenger;
    boolean[] available = {false};
    // |= keeps the flag set once available arrives, whatever is invoked afterwards.
    dart.dart.put("io.belbetra.app/file", (call, result) -> available[0] |= call.method.equals("available"));
    activity.setup();
    // The sink is attached after setup, and its first event prints when the loop below idles the
    // main looper.
    dart.listen("io.belbetra.app/network", new StreamSink() {
      @Override
      public void send(Object event) {
        System.out.println("network: " + event);
      }
    });
    // The file is read on its own thread, which hands its result to the main thread.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      // Without a file, one idle is enough to flush the network event. With a file, the loop waits
      // up to 100 rounds of 10 ms for available.
      if (file == null || available[0]) break;
      Thread.sleep(10);
    }
    if (available[0]) {
      // A reply without bytes, such as the unreadable error map, is printed whole.
      Map reply = (Map) dart.call("io.belbetra.app/file", "take", null).reply;
      byte[] bytes = (byte[]) reply.get("bytes");
      System.out.println("take: " + (bytes != null ? bytes.length + " bytes" : reply));
    }
    ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
    ServiceController<BelbetraMeshService> service = null;
    // Splitting an empty -Dmesh gives one empty name, which is skipped below along with any empty
    // item between commas.
    for (String method : mesh.split(",")) {
      if (method.isEmpty()) continue;
      System.out.println(method + ": " + dart.call("io.belbetra.app/mesh", method, null).reply);
      // Robolectric only records start requests. Building the service runs its onCreate and
      // onStartCommand as the system would.
      Intent started = android.getNextStartedService();
      if (started != null) {
        service = Robolectric.buildService(BelbetraMeshService.class, started).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE));
      }
      // The stop request is taken off the queue first, even when no service was built to destroy.
      if (android.getNextStoppedService() != null && service != null) {
        service.destroy();
        service = null;
      }
    }
    // Tearing down the activity lets it unregister its network callback.
    activity.pause().stop().destroy();
  }
}
