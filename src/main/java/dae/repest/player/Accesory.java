/*
 * Wraps a loaded accessory model as an inventory item that also carries a gender and a price
 * string; activating it asks the player to attach the accessory by its key.
 */
package dae.repest.player;

import com.jme3.scene.Spatial;

public class Accesory extends InventoryItem {

    private Spatial model;
    private String gender, category, price;

    public Accesory(String name, Spatial model, String gender, String category, String icon) {
        // The name is passed for both leading arguments, so the key that activate() hands to the
        // player is the name under which AccesoryCollection files this accessory.
        super(name, name, icon);
        this.model = model;
        this.gender = gender;
        this.category = category;
    }

    public Spatial getModel() {
        return model;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public void activate(Player player) {
        player.addAccesory(getKey());
    }

    /**
     * The price is set apart from the constructor; AccesoryCollection sets it straight after
     * building the object.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
