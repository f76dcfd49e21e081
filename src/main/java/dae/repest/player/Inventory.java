/*
 * Ordered list of items with index access. An index past the end returns null or does nothing,
 * while a negative index reaches ArrayList and throws. contains compares keys rather than object
 * identity.
 */
package dae.repest.player;

import java.util.ArrayList;

public class Inventory {

    /**
     * Public, so CustomizablePlayer iterates and copies this list directly.
     */
    public ArrayList<InventoryItem> items = new ArrayList<InventoryItem>();

    public void addInventoryItem(InventoryItem item) {
        items.add(item);
    }

    public InventoryItem getItem(int index) {
        if (index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public void removeItem(int index) {
        if (index < items.size()) {
            items.remove(index);
        }
    }

    public void clear() {
        items.clear();
    }
    
    public boolean contains(Accesory a) {
        for (InventoryItem i : items) {
            if (i.getKey().equals(a.getKey())) {
                return true;
            }
        }
        return false;
    }
}
