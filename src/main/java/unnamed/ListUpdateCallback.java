/*
 * Single-method callback interface whose onUpdate receives an ArrayList.
 */
package unnamed;

import java.util.ArrayList;

public interface ListUpdateCallback {
  void onUpdate(ArrayList list);
}
