/*
 * Process-wide static list of ListUpdateCallback objects. notifyListeners calls them in
 * registration order, passing each the same update list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScanListenerRegistry {

   // Default values
   private static List<ListUpdateCallback> listeners =
      new ArrayList<ListUpdateCallback>();


   // Methods
   public static void addListener(ListUpdateCallback listener) {
     // A listener added twice is called twice per update, and each removeListener call drops only
     // one of its entries.
     ScanListenerRegistry.listeners.add(listener);
   }

   public static void removeListener(ListUpdateCallback listener) {
     ScanListenerRegistry.listeners.remove(listener);
   }

   public static void notifyListeners(ArrayList updateList) {
     for (ListUpdateCallback c: listeners) {
       c.onUpdate(updateList);
     }
   }
}
