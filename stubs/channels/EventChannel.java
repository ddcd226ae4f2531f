// Stand-in for Flutter's EventChannel: a name on the messenger.
package channels;

public final class EventChannel {
  public final Messenger messenger;
  public final String name;

  public EventChannel(Messenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.streams.put(name, handler);
  }
}
