// Stand-in for the audio-recording plugin's encoder factory: a raw PCM encoder and the format
// of what it puts out.
package encoding;

import android.media.MediaFormat;

import capture.CaptureConfig;
import codec.AudioEncoder;
import kotlin.Pair;
import recording.RecorderJob;

public final class EncoderFactory {
  public Pair<AudioEncoder, MediaFormat> create(CaptureConfig config, RecorderJob job) {
    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, config.sampleRate, config.channels);
    return new Pair<>(new AudioEncoder(job), format);
  }
}
