// Stand-in for an AndroidX view's saved state, built on ViewSavedState.
package compat;

import android.os.Parcel;
import android.os.Parcelable;

import savedstate.StateCreator;
import viewstate.ViewSavedState;

public class CompatViewState extends ViewSavedState {
  public static final Parcelable.Creator CREATOR = new StateCreator(3);

  public CompatViewState(Parcelable superState) {
    super(superState);
  }

  public CompatViewState(Parcel source, ClassLoader loader) {
    super(source, loader);
  }
}
