// Stand-in for Flutter's EventChannel.StreamHandler.
package channels;

public interface StreamHandler {
  void onListen(Object arguments, StreamSink sink);

  void onCancel(Object arguments);
}
