// Stand-in for the audio-recording plugin's recorder states, each with the value sent to Dart.
package capture;

public enum CaptureState {
  PAUSE(0),
  RECORD(1),
  STOP(2);

  public final int value;

  CaptureState(int value) {
    this.value = value;
  }
}
