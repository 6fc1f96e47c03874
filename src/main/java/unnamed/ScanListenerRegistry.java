package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ScanListenerRegistry {

   // Default values
   private static List<ScanListener> listeners =
      new ArrayList<ScanListener>();

   static {
      new ArrayList<Object>();
   }

   // Methods
   public static void addListener(ScanListener listener) {
     ScanListenerRegistry.listeners.add(listener);
   }

   public static void removeListener(ScanListener listener) {
     ScanListenerRegistry.listeners.remove(listener);
   }

   public static void notifyListeners(ArrayList updateList) {
     // Listeners must not add or remove themselves inside onUpdate, or the ArrayList iterator
     // throws ConcurrentModificationException.
     for (ScanListener c: listeners) {
       c.onUpdate(updateList);
     }
   }
}
