/*
 * Launches MainActivity with Robolectric and plays the Dart side through the activity's messenger.
 * A Dart handler on the file channel records what Android invokes, and calls on the file, mesh and
 * network channels check the replies. The file is read off the main thread and handed back through
 * the main looper, so each launch waits for it. Content URIs are served by the shadow content
 * resolver. The started service is built by hand, because Robolectric only records start requests.
 */
package io.belbetra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;

import channels.Messenger;
import channels.StreamSink;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The file, mesh and network channels, through MainActivity as its start joins them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * These must match the names MainActivity registers; otherwise the messenger's lookups return
   * null and the calls throw.
   */
  private static final String FILE = "io.belbetra.app/file";
  private static final String MESH = "io.belbetra.app/mesh";
  private static final String NETWORK = "io.belbetra.app/network";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The methods Android invoked on the Dart side of the file channel, in order.
   */
  private final List<String> invoked = new ArrayList<>();
  private ActivityController<MainActivity> controller;
  private Messenger dart;

  /**
   * The Dart handler goes in before setup, which runs onCreate and starts the file read, because
   * ChannelInvoker drops an invoke that finds no Dart handler. The messenger already exists after
   * buildActivity because it is a field set at construction.
   */
  private void launch(Intent intent) throws InterruptedException {
    controller = Robolectric.buildActivity(MainActivity.class, intent);
    dart = controller.get().messenger;
    dart.dart.put(FILE, (call, result) -> invoked.add(call.method));
    controller.setup();
    awaitFile();
  }

  /** Gives the file thread time to hand its result to the main thread. */
  private void awaitFile() throws InterruptedException {
    // Runs up to 30 rounds of 10 ms, about 300 ms. It stops early once anything was invoked and
    // never fails by itself.
    for (int i = 0; i < 30 && invoked.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private Uri file(String name, byte[] bytes) {
    // The shadow resolver hands back these bytes when the activity opens this URI.
    Uri uri = Uri.parse("content://io.belbetra.test/" + name);
    shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
    return uri;
  }

  @Test
  public void viewedFileIsAvailableAndTakenOnce() throws InterruptedException {
    // 8192 bytes are accepted while the next test's 8193 are refused, so 8192 is the largest
    // readable size.
    byte[] bytes = new byte[8192];
    Arrays.fill(bytes, (byte) 7);
    // The upper-case extension still counts, unlike x.txt in the next test, so the name check
    // ignores case.
    launch(new Intent(Intent.ACTION_VIEW, file("x.STOLONET", bytes)));
    assertEquals(List.of("available"), invoked);
    // The first take replies with a map holding the bytes. The second replies null, so a file is
    // handed out only once.
    assertArrayEquals(bytes, (byte[]) ((Map) dart.call(FILE, "take", null).reply).get("bytes"));
    assertEquals(null, dart.call(FILE, "take", null).reply);
    // An unknown method is answered as not implemented.
    assertEquals("notImplemented", dart.call(FILE, "list", null).reply);
  }

  @Test
  public void otherNamesAreIgnoredAndLargeSharedFilesUnreadable() throws InterruptedException {
    launch(new Intent(Intent.ACTION_VIEW, file("x.txt", new byte[3])));
    assertEquals(List.of(), invoked);
    // A SEND with EXTRA_STREAM, delivered to the running activity, is read as well. At one byte
    // over the limit the file is still announced, but take gives an error map.
    controller.newIntent(new Intent(Intent.ACTION_SEND)
        .putExtra(Intent.EXTRA_STREAM, file("big.stolonet", new byte[8193])));
    awaitFile();
    assertEquals(List.of("available"), invoked);
    assertEquals(Map.of("error", "unreadable"), dart.call(FILE, "take", null).reply);
  }

  @Test
  public void meshChannelStartsAndStopsTheService() throws InterruptedException {
    launch(new Intent(Intent.ACTION_MAIN));
    // start replies true and asks for the service, but isRunning stays false until the service has
    // actually been created and started.
    assertEquals(true, dart.call(MESH, "start", null).reply);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(BelbetraMeshService.class.getName(), started.getComponent().getClassName());
    assertEquals(false, dart.call(MESH, "isRunning", null).reply);
    // Robolectric records the start request without creating the service, so the test builds it
    // from that intent.
    Robolectric.buildService(BelbetraMeshService.class, started).create().startCommand(0, 1);
    assertEquals(true, dart.call(MESH, "isRunning", null).reply);
    // stop replies true and leaves a stop request for the service.
    assertEquals(true, dart.call(MESH, "stop", null).reply);
    assertEquals(BelbetraMeshService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals("notImplemented", dart.call(MESH, "restart", null).reply);
    // Resets the static flag by hand: this service is never destroyed, so the flag would otherwise
    // carry into later tests.
    BelbetraMeshService.running = false;
  }

  @Test
  public void networkListenerGetsEachChangedSummary() throws InterruptedException {
    launch(new Intent(Intent.ACTION_MAIN));
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    ShadowConnectivityManager network = shadowOf(cm);
    StreamSink sink = new StreamSink();
    // Listening sends the current summary once, built from Robolectric's default network, after
    // the main looper runs.
    dart.listen(NETWORK, sink);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("pending:cell:cell,wifi"), sink.events);

    NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
    shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    // The same capabilities are set twice but only one event follows, so an unchanged summary is
    // not sent again.
    network.setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    shadowOf(Looper.getMainLooper()).idle();
    network.setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("pending:cell:cell,wifi", "up:wifi:wifi"), sink.events);

    // Cancelling must unregister the network callback.
    dart.cancel(NETWORK);
    assertTrue(network.getNetworkCallbacks().isEmpty());
    // Listening again and then destroying the activity must also leave no callback behind.
    dart.listen(NETWORK, sink);
    controller.pause().stop().destroy();
    assertTrue(network.getNetworkCallbacks().isEmpty());
  }
}
