// Stand-in for the audio-recording plugin's recording job: what BackgroundTask's loop reads and
// sets, and the pause, resume and stop that drive it.
package recording;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import capture.AudioCapture;
import capture.CaptureConfig;
import capture.CaptureState;
import codec.AudioEncoder;
import encoding.EncoderFactory;

public final class RecorderJob {
  public final CaptureConfig config;
  public final RecorderListener listener;
  public volatile AudioCapture capture;
  public volatile AudioEncoder encoder;
  public final AtomicBoolean paused = new AtomicBoolean();
  public final Semaphore resumeSignal = new Semaphore(0);
  private final AtomicBoolean active = new AtomicBoolean(true);

  public RecorderJob(CaptureConfig config, RecorderListener listener) {
    this.config = config;
    this.listener = listener;
  }

  public EncoderFactory encoderFactory() {
    return new EncoderFactory();
  }

  public boolean isActive() {
    return active.get();
  }

  public void onStarted() {
    listener.stateSink.update(CaptureState.RECORD);
  }

  public void release() {
    if (encoder != null) encoder.stop();
    if (capture != null) capture.release();
    listener.stateSink.update(CaptureState.STOP);
  }

  public void pause() {
    resumeSignal.drainPermits();
    paused.set(true);
  }

  public void resume() {
    paused.set(false);
    resumeSignal.release();
  }

  public void stop() {
    active.set(false);
    resume();
  }
}
