/*
 * Acts as the Parcelable creator for four saved-state types, with `kind` selecting the type in all
 * three methods the same way: 0, 1, 2, and anything else for the fourth. Kind 0 restores nothing
 * from the parcel except a check that the nested state is null, and it returns the shared EMPTY
 * instance. The other kinds delegate to the type's parcel constructor.
 */
package savedstate;

import viewstate.ViewSavedState;

import android.os.Parcel;
import android.os.Parcelable;

import compat.CompatSavedState;
import compat.CompatViewState;

public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public StateCreator(int i) {
        this.kind = i;
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        switch (this.kind) {
            case 0:
                return new SavedStateBase[i];
            case 1:
                return new ViewSavedState[i];
            case 2:
                return new CompatSavedState[i];
            default:
                return new CompatViewState[i];
        }
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel source, ClassLoader classLoader) {
        switch (this.kind) {
            case 0:
                // Kind 0 state must have been written with no nested state. A non-null one means
                // the parcel does not match, and it is rejected instead of being ignored.
                Parcelable superState = source.readParcelable(classLoader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedStateBase.EMPTY;
            case 1:
                return new ViewSavedState(source, classLoader);
            case 2:
                return new CompatSavedState(source, classLoader);
            default:
                return new CompatViewState(source, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel source) {
        switch (this.kind) {
            case 0:
                // Same check as the class-loader variant, but reading with a null loader.
                Parcelable superState = source.readParcelable(null);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedStateBase.EMPTY;
            case 1:
                // The single-argument form passes a null class loader, so the same constructors
                // serve both creator entry points.
                return new ViewSavedState(source, (ClassLoader) null);
            case 2:
                return new CompatSavedState(source, null);
            default:
                return new CompatViewState(source, (ClassLoader) null);
        }
    }
}
