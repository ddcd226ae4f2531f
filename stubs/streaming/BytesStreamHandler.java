// Stand-in for the audio-recording plugin's byte stream: recorded bytes go to Dart's sink.
package streaming;

import channels.SinkStreamHandler;

public final class BytesStreamHandler extends SinkStreamHandler {
  public void send(byte[] bytes) {
    post(3, bytes);
  }
}
