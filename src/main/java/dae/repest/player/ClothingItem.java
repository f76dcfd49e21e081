/*
 * An inventory item for clothing; activating it has no effect.
 */
package dae.repest.player;

public class ClothingItem extends InventoryItem {
    public ClothingItem(String name, String key, String icon) {
        super(name, key, icon);
    }

    @Override
    public void activate(Player player) {
    }
}
