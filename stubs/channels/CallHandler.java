// Stand-in for Flutter's MethodCallHandler.
package channels;

public interface CallHandler {
  void onMethodCall(ChannelCall call, CallResult result);
}
