// Stand-in for Flutter's EventSink: the Dart side's end of an event channel, which keeps the
// events it receives (an error as "error CODE: MESSAGE").
package channels;

import java.util.ArrayList;
import java.util.List;

public class StreamSink {
  public final List<Object> events = new ArrayList<>();

  public void send(Object event) {
    events.add(event);
  }

  public void fail(String code, String message, Object details) {
    // Drops details, unlike Flutter's EventSink.error.
    send("error " + code + ": " + message);
  }
}
