// Stand-in for Flutter's MethodChannel: a name on the messenger.
package channels;

public final class ChannelInvoker {
  public final Messenger messenger;
  public final String name;

  public ChannelInvoker(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(CallHandler handler) {
    messenger.handlers.put(name, handler);
  }

  /** Reaches the Dart side's handler for this channel, if it has one. */
  public void invoke(String method, Object arguments, CallResult callback) {
    // Runs Dart's handler synchronously, whereas Flutter's invokeMethod gets its reply
    // asynchronously.
    CallHandler dart = messenger.dart.get(name);
    if (dart != null) {
      dart.onMethodCall(new ChannelCall(method, arguments), callback);
    }
  }
}
