// Stand-in for the Flutter engine's messenger, playing the Dart side: it calls Android's method
// handlers, listens to and cancels event channels, and receives what Android invokes.
package channels;

import java.util.HashMap;
import java.util.Map;

import reply.ReplyResult;

public final class Messenger {
  /** Android's method handlers, by channel name. */
  public final Map<String, CallHandler> handlers = new HashMap<>();
  /** Android's event-channel handlers, by channel name. */
  public final Map<String, StreamHandler> streams = new HashMap<>();
  /** The Dart side's handlers for what Android invokes, by channel name. */
  public final Map<String, CallHandler> dart = new HashMap<>();

  /** Calls an Android method as Dart would; the result holds the reply. */
  public ReplyResult call(String channel, String method, Object arguments) {
    ReplyResult result = new ReplyResult();
    // Calls the handler directly on the caller's thread, whereas Flutter's messenger delivers
    // calls asynchronously on the platform thread.
    handlers.get(channel).onMethodCall(new ChannelCall(method, arguments), result);
    return result;
  }

  public void listen(String channel, StreamSink sink) {
    streams.get(channel).onListen(null, sink);
  }

  public void cancel(String channel) {
    streams.get(channel).onCancel(null);
  }
}
