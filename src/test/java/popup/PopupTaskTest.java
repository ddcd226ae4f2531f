/*
 * Builds a shown PopupController over a list of identical items, anchored in a set-up activity,
 * and runs PopupTask on it directly. Kind 0 must put the drop-down list into touch mode. Kind 1
 * must switch the popup to needing no input method only when the list shows fewer rows than it has
 * items, and must keep the popup showing.
 */
package popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drop-down popup tasks. */
@RunWith(RobolectricTestRunner.class)
public class PopupTaskTest {
  /**
   * The anchor is the activity's content view, so the popup has a window to attach to, and idling
   * lets the show finish its layout.
   */
  private PopupController shown(int items) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View anchor = new View(activity);
    activity.setContentView(anchor);
    PopupController controller = new PopupController(anchor,
        new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(items, "peer")));
    controller.show();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  @Test
  public void kindZeroHidesTheListSelection() {
    PopupController controller = shown(3);
    // Right after show the list is not in touch mode, so the change below comes from the task.
    assertFalse(controller.dropDownList.isInTouchMode());
    new PopupTask(controller, 0).run();
    assertTrue(controller.dropDownList.isInTouchMode());
  }

  @Test
  public void kindOneShowsAgainOnlyWhenItemsAreHidden() {
    PopupController few = shown(3);
    new PopupTask(few, 1).run();
    // All three rows fit, so kind 1 leaves PopupWindow's default focusable input-method mode
    // unchanged.
    assertEquals(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE, few.popupWindow.getInputMethodMode());

    PopupController many = shown(200);
    // This is a precondition: with 200 items, fewer rows are laid out than there are items.
    assertTrue(many.dropDownList.getChildCount() < 200);
    new PopupTask(many, 1).run();
    assertEquals(PopupWindow.INPUT_METHOD_NOT_NEEDED, many.popupWindow.getInputMethodMode());
    assertTrue(many.popupWindow.isShowing());
  }
}
