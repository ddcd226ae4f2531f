// Stand-in for the audio-recording plugin's recording settings.
package capture;

public final class CaptureConfig {
  public final int sampleRate;
  public final int channels;

  public CaptureConfig(int sampleRate, int channels) {
    this.sampleRate = sampleRate;
    this.channels = channels;
  }
}
