// Stand-in for AndroidX's ListPopupWindow: a PopupWindow under an anchor view, listing an
// adapter's items in a PopupList made on the first show.
package popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class PopupController {
  public final PopupWindow popupWindow =
      new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  public PopupList dropDownList;
  private final View anchor;
  private final ListAdapter adapter;

  public PopupController(View anchor, ListAdapter adapter) {
    this.anchor = anchor;
    this.adapter = adapter;
  }

  /** Shows the popup under the anchor, or updates it while it shows. */
  public void show() {
    if (dropDownList == null) {
      dropDownList = new PopupList(anchor.getContext());
      dropDownList.setAdapter(adapter);
      popupWindow.setContentView(dropDownList);
    }
    if (popupWindow.isShowing()) {
      popupWindow.update(anchor, -1, -1);
    } else {
      // ListPopupWindow.show also measures the list and sets the window's height, width and
      // offsets, but this stub keeps WRAP_CONTENT.
      popupWindow.showAsDropDown(anchor);
    }
  }
}
