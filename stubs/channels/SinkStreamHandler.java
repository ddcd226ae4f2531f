// Stand-in for a Flutter plugin's stream handler: keeps Dart's sink while it listens and posts
// a BackgroundTask of the given type, with this handler and a value, on the main thread.
package channels;

import android.os.Handler;
import android.os.Looper;

import bridge.BackgroundTask;

public abstract class SinkStreamHandler implements StreamHandler {
  public volatile StreamSink sink;
  private final Handler main = new Handler(Looper.getMainLooper());

  @Override
  public void onListen(Object arguments, StreamSink sink) {
    this.sink = sink;
  }

  @Override
  public void onCancel(Object arguments) {
    sink = null;
  }

  protected void post(int type, Object value) {
    main.post(new BackgroundTask(type, this, value));
  }
}
