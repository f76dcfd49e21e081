package dae.repest.gui.controllers;

import dae.repest.level.event.UIPartController;
import dae.repest.player.InventoryItem;
import dae.repest.player.Player;

import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.render.NiftyImage;

import zalrotix.RePest;

/**
 * In this class, the controller bound to the Inventory Screen is implemented and defined. It calls upon
 * functions declared in the UIPartController class.
 *
 */

public class InventoryController2 extends UIPartController {
    
    /**
     * Undoes the camera facing set in onStartScreen before the base class closes the screen.
     */
    @Override
    public void ok() {
        RePest.getInstance().unmakePlayerFaceCamera();
        super.ok();
    }
    
    public void quitGame() {
        System.exit(0);
    }
    
    @Override
    public void onStartScreen() {
        // Turns the player toward the camera while the screen is open; ok undoes this.
        RePest.getInstance().makePlayerFaceCamera();
        updateItems();
    }
    
    /**
     *  Retrieves all the player's items, which are shown to the screen. 
     */
    private void updateItems() {
        Player player = Player.getInstance();
        
        // Slots are named invent1 to invent20 and filled from the player's own inventory.
        int idx = 1;
        for (InventoryItem item : player.getInventoryItems()) {
            String texture = item.getUITexture();
            
            Element image = elmnt.findElementById("invent" + idx);
            NiftyImage img = nifty.getRenderEngine().createImage(screen, texture, false);
            
            int width = img.getWidth();
            int height = img.getHeight();
            
            int newWidth, newHeight;
            
            // scale the longest side to 40 pixels, keeping the aspect ratio
            if (width > height) {
                // Example: 80x40 gives percent 2 and 40x20. 20x30 gives percent 0.75 and 26x40
                // after truncation.
                float percent = width / 40.0f;
                newWidth = (int)(width / percent);
                newHeight = (int)(height / percent);
            } else {
                float percent = height / 40.0f;
                newWidth = (int)(width / percent);
                newHeight = (int)(height / percent);
            }
            
            image.setWidth(newWidth);
            image.setHeight(newHeight);
            
            image.getRenderer(ImageRenderer.class).setImage(img);
            image.show();
            
            idx++;
        }
        
        // Slots after the last item, up to invent20, are hidden so stale icons disappear.
        for (; idx < 21; idx++) {
            Element image = elmnt.findElementById("invent" + idx);
            
            image.hide();
        }
    }
    
    /**
     * Activates an item position within the inventory.
     * 
     * @param number the 1-based position of the item
     */
    public void activate(String number) {
        // The 1-based slot becomes a 0-based index. Non-numeric input is silently ignored.
        try {
            int id = Integer.parseInt(number);
                    
            Player player = Player.getInstance();
            player.activateItem(id - 1);
            
            updateItems();
        } catch (NumberFormatException ex) {
        }
    }
}
