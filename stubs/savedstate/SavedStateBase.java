// Stand-in for AndroidX's AbsSavedState: a saved state that holds its super state; EMPTY holds
// none.
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedStateBase implements Parcelable {
  public static final SavedStateBase EMPTY = new SavedStateBase(null);
  public static final Parcelable.Creator CREATOR = new StateCreator(0);
  private final Parcelable superState;

  protected SavedStateBase(Parcelable superState) {
    // AndroidX's AbsSavedState throws IllegalArgumentException on a null superState, but this stub
    // accepts null.
    this.superState = superState == EMPTY ? null : superState;
  }

  protected SavedStateBase(Parcel source, ClassLoader loader) {
    Parcelable state = source.readParcelable(loader);
    superState = state != null ? state : EMPTY;
  }

  public final Parcelable getSuperState() {
    return superState;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(superState, flags);
  }
}
