// Stand-in for the audio-recording plugin's encoder: it passes raw PCM on unchanged, handing each
// chunk to the byte stream of the job that made it while it is started.
package codec;

import recording.RecorderJob;

public final class AudioEncoder {
  private final RecorderJob job;
  private volatile boolean started;

  public AudioEncoder(RecorderJob job) {
    this.job = job;
  }

  public void start() {
    started = true;
  }

  public void encode(byte[] chunk) {
    if (started) {
      job.listener.bytesHandler.send(chunk);
    }
  }

  public void stop() {
    started = false;
  }
}
