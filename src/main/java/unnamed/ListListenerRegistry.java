/*
 * Static list of ListListener objects kept in registration order; notifyListeners passes the same
 * list to each one, duplicates included, and removeListener drops only the first match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListListenerRegistry {
  private static List listeners=new ArrayList();
  
  public static void addListener(ListListener listener) {
    listeners.add(listener);
  }
  
  public static void removeListener(ListListener listener) {
    listeners.remove(listener);
  }
  
  public static void notifyListeners(List list) {
    for (Iterator iterator = listeners.iterator() ; iterator.hasNext()  ;) {
    	((ListListener) iterator.next()).onList(list);
    }
  }
}
