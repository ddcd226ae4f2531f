// Stand-in for the audio-recording plugin's capture: 16-bit PCM from the microphone through
// android.media.AudioRecord.
package capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Arrays;

public final class AudioCapture {
  public final AudioRecord audioRecord;
  private final byte[] buffer;

  public AudioCapture(CaptureConfig config, MediaFormat format) {
    int channelMask = config.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    int size = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
        AudioFormat.ENCODING_PCM_16BIT, size);
    buffer = new byte[size];
  }

  /** The bytes read this time; empty when none. */
  public byte[] read() {
    int count = audioRecord.read(buffer, 0, buffer.length);
    return Arrays.copyOf(buffer, Math.max(count, 0));
  }

  public void release() {
    audioRecord.release();
  }
}
