/*
 * Runs BackgroundTask of type 2 on its own thread against a RecorderJob whose AudioRecord reads
 * come from a shadow source, and checks what reaches two sinks that play Dart's ends of the byte
 * and state streams. The test thread steers the job with pause, resume and stop while the
 * recording thread runs, and every check first idles the main looper so that events posted there
 * reach the sinks. Further cases cover a capture error, handlers with no listener, and type 6,
 * which sets a loaded typeface on its TextView.
 */
package bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import capture.CaptureConfig;
import capture.CaptureState;
import channels.StreamSink;
import compat.TypefaceTarget;
import recording.RecorderJob;
import recording.RecorderListener;
import status.StateStreamHandler;
import streaming.BytesStreamHandler;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

/** The recording loop, stream forwarding and the typeface hand-off. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
  /**
   * Each test gets fresh sinks and handlers, since JUnit builds a new instance of the class for
   * each test method.
   */
  private final StreamSink bytes = new StreamSink();
  private final StreamSink states = new StreamSink();
  private final BytesStreamHandler bytesHandler = new BytesStreamHandler();
  private final StateStreamHandler stateHandler = new StateStreamHandler();

  /**
   * Attaches both sinks before the job exists so that no event is lost: a handler with no sink
   * drops what it gets, as the third test shows. The config is mono, one channel, at the given
   * rate.
   */
  private RecorderJob job(int sampleRate) {
    bytesHandler.onListen(null, bytes);
    stateHandler.onListen(null, states);
    return new RecorderJob(new CaptureConfig(sampleRate, 1), new RecorderListener(stateHandler, bytesHandler));
  }

  /**
   * Starts the type-2 task on a new thread and fails the test unless the task counts the latch
   * down within five seconds. The error test needs that to happen even when capture fails.
   */
  private static Thread record(RecorderJob job, CountDownLatch started) throws InterruptedException {
    Thread thread = new Thread(new BackgroundTask(2, job, started));
    thread.start();
    assertTrue(started.await(5, TimeUnit.SECONDS));
    return thread;
  }

  /**
   * Polls up to 500 times at 10 ms, about five seconds, then idles the main looper so posted
   * events land in the sinks. A timeout does not fail the test here; the assertions after it catch
   * that.
   */
  private static void waitUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void recordingForwardsChunksAndStatesUntilStopped() throws InterruptedException {
    AtomicInteger reads = new AtomicInteger();
    // The first read yields the two bytes 1 and 2, and every later read yields none, while reads
    // counts how often the recording loop asks.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        if (reads.getAndIncrement() > 0) return 0;
        data[offset] = 1;
        data[offset + 1] = 2;
        return 2;
      }
    });
    RecorderJob job = job(16000);
    Thread thread = record(job, new CountDownLatch(1));
    // A second read proves the first chunk was handled, and a single event then shows that
    // zero-length reads are not forwarded as empty chunks.
    waitUntil(() -> reads.get() > 1);
    assertEquals(1, bytes.events.size());
    assertArrayEquals(new byte[] {1, 2}, (byte[]) bytes.events.get(0));

    job.pause();
    // Waits until the recording thread is parked on resumeSignal, so the pause has taken hold
    // before reads are counted.
    waitUntil(job.resumeSignal::hasQueuedThreads);
    int readsWhilePaused = reads.get();
    // No read in 50 ms shows the loop is blocked rather than merely slow.
    Thread.sleep(50);
    assertEquals(readsWhilePaused, reads.get());
    job.resume();
    waitUntil(() -> reads.get() > readsWhilePaused);
    // Stop ends the loop so the join returns, and the idle after it flushes the STOP event.
    job.stop();
    thread.join(5000);
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly three states arrive, with values 1, 0 and 2, so resume sends no state of its own.
    assertEquals(List.of(CaptureState.RECORD.value, CaptureState.PAUSE.value, CaptureState.STOP.value), states.events);
  }

  @Test
  public void captureErrorIsReportedAndReleasesTheWaiter() throws InterruptedException {
    // A sample rate of 1 makes AudioRecord refuse the setup. The error reaches the state sink in
    // the form StreamSink.fail gives it, followed by STOP, and the latch still opens in time.
    record(job(1), new CountDownLatch(1)).join(5000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("error -1: Invalid sample rate 1", CaptureState.STOP.value), states.events);
  }

  @Test
  public void forwardingWithoutListenerDropsEvents() {
    bytesHandler.onListen(null, bytes);
    bytesHandler.onCancel(null);
    bytesHandler.send(new byte[] {1});
    stateHandler.update(CaptureState.RECORD);
    stateHandler.error(new IllegalStateException("lost"));
    shadowOf(Looper.getMainLooper()).idle();
    // The cancelled byte handler forwards nothing. The state calls have no sink either, because
    // this test never attaches states, and they must not throw.
    assertEquals(List.of(), bytes.events);
  }

  @Test
  public void loadedTypefaceIsAppliedToItsTarget() {
    TextView view = new TextView(RuntimeEnvironment.getApplication());
    // The assertion follows with no looper idle, so type 6 must set the typeface within run
    // itself.
    new BackgroundTask(6, new TypefaceTarget(view), Typeface.MONOSPACE).run();
    assertSame(Typeface.MONOSPACE, view.getTypeface());
  }
}
