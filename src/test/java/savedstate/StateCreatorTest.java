/*
 * Checks StateCreator for kinds 0 to 3. Each kind's newArray must give that kind's array type, and
 * each saved state must survive a Parcel round trip as its own class with its Bundle super state
 * intact. Kind 0 is SavedStateBase's creator, which must give back the shared EMPTY instance and
 * refuse a parcel that carries a super state.
 */
package savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import compat.CompatSavedState;
import compat.CompatViewState;
import viewstate.ViewSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved-state creators. */
@RunWith(RobolectricTestRunner.class)
public class StateCreatorTest {
  /**
   * writeParcelable records the class name before the state, and the rewind lets the same parcel
   * be read back from the start.
   */
  private static Parcel written(Parcelable state) {
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(state, 0);
    parcel.setDataPosition(0);
    return parcel;
  }

  private static Bundle superStateOf(Parcelable state) {
    // readParcelable finds the class's CREATOR, a StateCreator, through this loader. The class
    // check shows that each kind rebuilds its own type.
    Parcelable restored = written(state).readParcelable(StateCreatorTest.class.getClassLoader());
    assertEquals(state.getClass(), restored.getClass());
    // ViewSavedState is not a SavedStateBase, so each family has its own getSuperState.
    return (Bundle) (restored instanceof ViewSavedState
        ? ((ViewSavedState) restored).getSuperState() : ((SavedStateBase) restored).getSuperState());
  }

  @Test
  public void eachKindRestoresItsStateWithTheSuperState() {
    assertEquals(SavedStateBase[].class, new StateCreator(0).newArray(1).getClass());
    assertEquals(ViewSavedState[].class, new StateCreator(1).newArray(1).getClass());
    assertEquals(CompatSavedState[].class, new StateCreator(2).newArray(1).getClass());
    assertEquals(CompatViewState[].class, new StateCreator(3).newArray(1).getClass());
    // A single string in the super state is enough to show that it came back through the parcel.
    Bundle superState = new Bundle();
    superState.putString("peer", "a");
    assertEquals("a", superStateOf(new ViewSavedState(superState)).getString("peer"));
    assertEquals("a", superStateOf(new CompatSavedState(superState)).getString("peer"));
    assertEquals("a", superStateOf(new CompatViewState(superState)).getString("peer"));
  }

  @Test
  public void kindZeroGivesEmptyAndRefusesASuperState() {
    Parcel empty = Parcel.obtain();
    // EMPTY is written and read straight through the creator, with no class name, and must come
    // back as the same instance.
    SavedStateBase.EMPTY.writeToParcel(empty, 0);
    empty.setDataPosition(0);
    assertSame(SavedStateBase.EMPTY, SavedStateBase.CREATOR.createFromParcel(empty));
    // A parcel holding a Bundle, read through kind 0's creator, must throw IllegalStateException
    // instead of giving EMPTY.
    assertThrows(IllegalStateException.class,
        () -> SavedStateBase.CREATOR.createFromParcel(written(new Bundle())));
  }
}
