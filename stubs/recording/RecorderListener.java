// Stand-in for the audio-recording plugin's listener: the state stream (errors go there too)
// and the byte stream that encoded chunks go to.
package recording;

import status.StateStreamHandler;
import streaming.BytesStreamHandler;

public final class RecorderListener {
  public final StateStreamHandler stateSink;
  public final BytesStreamHandler bytesHandler;

  public RecorderListener(StateStreamHandler stateSink, BytesStreamHandler bytesHandler) {
    this.stateSink = stateSink;
    this.bytesHandler = bytesHandler;
  }

  public void onError(Exception e) {
    stateSink.error(e);
  }
}
