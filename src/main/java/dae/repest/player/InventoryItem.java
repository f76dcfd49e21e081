package dae.repest.player;

/**
 * A single item in a Player's inventory
 */
public class InventoryItem {
	/**
	 * The disabled texture is derived once, in the three-argument constructor; none of the setters
	 * recompute it.
	 */
	private String description;
	private String key;
	private String uiTexture;
	private String disabledUITexture;

    /**
     * Creates a new uninitialized instance.
     */
    public InventoryItem() {
	}

    /**
     * Creates a new initialized instance.
     * @param key the unique key identifying this item
     * @param description the in-game description
     * @param uiTexture the name of the texture to display the item in the inventory screen
     */
    public InventoryItem(String key, String description, String uiTexture) {
		this.key = key;
		this.description = description;
		this.uiTexture = uiTexture;
		// The texture name must contain a '.': "_disabled" goes in before the last dot, so
		// "Tex/item.png" becomes "Tex/item_disabled.png". A null texture leaves the disabled
		// texture null.
		if (uiTexture!=null) {
			int lastIndexOf = uiTexture.lastIndexOf('.');
			disabledUITexture = uiTexture.substring(0,lastIndexOf) + "_disabled" 
			+ uiTexture.substring(lastIndexOf);
		}
	}

    /**
     * Hook for implementing classes to perform actions when the item is clicked in the inventory.
     * Classes must be careful to check conditions before executing actions - e.g., "cheese" should only be eaten when "hungry".
     * @param player Player to perform the action on/for/with
     */
    public void activate(Player player) {

	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

    /**
     * Returns the texture used in the player inventory
     * @return a string containing the name of the texture - e.g., "Tex/item.png"
     */
    public String getUITexture() {
		return uiTexture;
	}

	/**
	 * Does not touch the disabled texture, which keeps the name derived from the constructor
	 * argument.
	 */
	public void setUITexture(String uiTexture) {
		this.uiTexture = uiTexture;
	}

	public String getDisabledUITexture() {
		return disabledUITexture;
	}
}
