// Stand-in for the audio-recording plugin's state stream: states and errors go to Dart's sink.
package status;

import capture.CaptureState;
import channels.SinkStreamHandler;

public final class StateStreamHandler extends SinkStreamHandler {
  public void update(CaptureState state) {
    post(4, state);
  }

  public void error(Exception e) {
    post(5, e);
  }
}
