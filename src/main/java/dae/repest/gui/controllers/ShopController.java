/*
 * Fills the shop screen's nine item slots, Item_BG_1 to Item_BG_9, with the accessories of one
 * category for the player's gender. Each shown slot's BuyItemController gets the item's price,
 * icon and key, and is enabled only when the player does not own the item and can afford it.
 * selectCategory caches the list it rendered, and buyItem indexes that cache by slot number, so a
 * purchase must follow a render. After each purchase the same category is rendered again, which
 * updates every slot's enabled state.
 */
package dae.repest.gui.controllers;

import dae.repest.level.event.UIPartController;
import dae.repest.player.Accesory;
import dae.repest.player.Player;

import de.lessvoid.nifty.elements.Element;

import java.util.ArrayList;

public class ShopController extends UIPartController {

    private ArrayList<Accesory> currentAccesoryList;
    private String currentCategory;

    @Override
    public void onStartScreen() {
        // The shop always opens on the "beanies" category.
        selectCategory("beanies");
    }

    public String getCurrentCategory() {
        return currentCategory;
    }

    public void refreshCurrentCategory() {
        this.selectCategory(currentCategory);
    }

    public void selectCategory(String category) {

        currentCategory = category;
        Player player = Player.getInstance();

        int numItems = 0;
        
        int myNrOfCoins = player.getNrOfCoins();
        
        // Gender picks the "male" or "female" variant list; a null result is handled below as an
        // empty category.
        ArrayList<Accesory> accesoryList = Player.getInstance().getAccesoireCollection().getAccessoiresByCategory(category, (player.isMale() ? "male" : "female"));
        
        if(accesoryList != null) {
            
            for (int i = 0; i < accesoryList.size(); i++) {
                Accesory accesory = accesoryList.get(i);
                Element bgElement = elmnt.findElementById("Item_BG_" + (i+1));
                BuyItemController con = bgElement.getControl(BuyItemController.class);
                
                // With no price the item counts as costing 0 coins, so only ownership can disable
                // it.
                int itemPrice = 0;
                
                if(accesory.getPrice() != null) {
                    con.setItemPrice(accesory.getPrice());
                    // The price is stored as a string; a non-numeric value makes Integer.parseInt
                    // throw NumberFormatException.
                    itemPrice = Integer.parseInt (accesory.getPrice());
                }
                
                // Example: with a price of "30" and 25 coins the slot is disabled. An owned item
                // stays disabled whatever its price.
                if (!player.hasInventoryItem(accesory) && itemPrice <= myNrOfCoins) {
                    con.setEnabled(true);
                } else {
                    con.setEnabled(false);
                }
                    
                if(accesory.getUITexture() != null) {
                    con.setItemIcon(accesory.getUITexture(), accesory.getDisabledUITexture());
                }
                con.setItemIdentifier(accesory.getKey());
                bgElement.show();
            }
            System.out.println("number of items in accessory list : " + accesoryList.size());
            numItems = accesoryList.size();
        }
        
        // Hides every slot after the last filled one. With 4 items it hides Item_BG_5 to
        // Item_BG_9, and with a null list it hides all nine.
        for(int i=numItems; i<9; i++) {
            Element bgElement = elmnt.findElementById("Item_BG_" + (i+1));
            bgElement.hide();
        }
        
        elmnt.layoutElements();
        
        // Caching the list after rendering keeps buyItem's slot numbers aligned with what the
        // screen shows.
        currentAccesoryList = accesoryList;
    }
    
    public void buyItem(String parameter) {
        
        int accessoryPos = Integer.parseInt(parameter);
        // The parameter is the 1-based slot number, so "3" selects list index 2.
        Accesory item = currentAccesoryList.get(accessoryPos-1);
        Player.getInstance().addInventoryItem(item);
        selectCategory(currentCategory);
    }
    
    public void closeShop() {
        ok();
    }
            
}
