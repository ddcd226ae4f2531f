// Stand-in for AndroidX's typeface hand-off: a loaded typeface is set on its TextView.
package compat;

import android.graphics.Typeface;
import android.widget.TextView;

public final class TypefaceTarget {
  public final TextView view;

  public TypefaceTarget(TextView view) {
    this.view = view;
  }

  public void applyTypeface(Typeface typeface) {
    view.setTypeface(typeface);
  }
}
