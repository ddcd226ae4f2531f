// Stand-in for an AndroidX widget's saved state, built on SavedStateBase.
package compat;

import android.os.Parcel;
import android.os.Parcelable;

import savedstate.SavedStateBase;
import savedstate.StateCreator;

public class CompatSavedState extends SavedStateBase {
  public static final Parcelable.Creator CREATOR = new StateCreator(2);

  public CompatSavedState(Parcelable superState) {
    super(superState);
  }

  public CompatSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
  }
}
