// Stand-in for an AndroidX widget class whose static reflected field PopupTask reads; nothing
// uses its value.
package C;

import java.lang.reflect.Field;

public final class y_2 {
  public static Field a;
}
