// Stand-in for AndroidX's DropDownListView: a ListView whose selection highlight can be hidden.
package popup;

import android.content.Context;
import android.widget.ListView;

public class PopupList extends ListView {
  private boolean selectionHidden;

  public PopupList(Context context) {
    super(context);
  }

  public void setListSelectionHidden(boolean hidden) {
    selectionHidden = hidden;
  }

  /** A list draws its selector only out of touch mode, so a hidden selection reports touch mode. */
  @Override
  public boolean isInTouchMode() {
    // DropDownListView also requires its hijack-focus flag here, but this stub checks only the
    // hidden flag.
    return selectionHidden || super.isInTouchMode();
  }
}
