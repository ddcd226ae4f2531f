// Stand-in for the engine's reply to a method call: it hands the answer back to the caller as
// `reply` (the value, "error CODE: MESSAGE" or "notImplemented").
package reply;

import channels.CallResult;

public final class ReplyResult implements CallResult {
  public Object reply;

  @Override
  public void success(Object result) {
    reply = result;
  }

  @Override
  public void error(String code, String message, Object details) {
    // The details argument is dropped here, while Flutter's engine sends it in the error envelope.
    reply = "error " + code + ": " + message;
  }

  @Override
  public void notImplemented() {
    reply = "notImplemented";
  }
}
