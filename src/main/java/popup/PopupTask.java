package popup;

import android.view.View;
import android.widget.PopupWindow;

// Kind 0 hides the list selection; any other kind re-shows the popup when
// the list holds more items than it currently shows.
public final class PopupTask implements Runnable {
  public final int kind;
  public final PopupController controller;

  public PopupTask(PopupController controller, int kind) {
    this.kind = kind;
    this.controller = controller;
  }

  @Override
  public final void run() {
    int i = this.kind;
    PopupController controller = this.controller;
    switch (i) {
      case 0:
        PopupList list = controller.dropDownList;
        if (list != null) {
          // Hides the selection highlight; requestLayout makes the list lay out again without it.
          list.setListSelectionHidden(true);
          list.requestLayout();
        }
        return;
      default:
        View listView = controller.dropDownList;
        if (listView != null) {
          if (listView.isAttachedToWindow()) {
            // More items than child views means part of the list is not shown, so the popup is
            // shown again.
            if (controller.dropDownList.getCount() > controller.dropDownList.getChildCount()) {
              if (controller.dropDownList.getChildCount() <= Integer.MAX_VALUE) {
                // The popup does not interact with the input method.
                controller.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                controller.show();
              }
            }
          }
        }
        return;
    }
  }
}
