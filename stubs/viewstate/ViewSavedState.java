// Stand-in for a view's saved state, built on android.view.View.BaseSavedState.
package viewstate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import savedstate.StateCreator;

public class ViewSavedState extends View.BaseSavedState {
  public static final Parcelable.Creator CREATOR = new StateCreator(1);

  public ViewSavedState(Parcelable superState) {
    super(superState);
  }

  public ViewSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
  }
}
