/*
 * Single-method callback that ListListenerRegistry invokes with a raw, untyped List.
 */
package unnamed;

import java.util.List;

public interface ListListener {
  void onList(List list);
}
