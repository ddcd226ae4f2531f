// Stand-in for the Flutter host activity: the engine can't run here, so onCreate hands a
// messenger that plays the Dart side to configureFlutterEngine.
package embedding;

import android.app.Activity;
import android.os.Bundle;

import channels.Messenger;

public class BaseActivity extends Activity {
  public final Messenger messenger = new Messenger();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configureFlutterEngine(messenger);
  }

  public void configureFlutterEngine(Messenger messenger) {}
}
