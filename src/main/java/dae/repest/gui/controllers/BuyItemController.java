/*
 * Controls one shop entry made of an icon, a price image and a buy button. The shop populates it
 * through setItemIdentifier, setEnabled and the icon and price setters, and buy() purchases the
 * item, asks the "shop" control to refresh its category, then disables the button.
 */
package dae.repest.gui.controllers;

import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.render.NiftyImage;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.controls.Parameters;


public class BuyItemController implements Controller {
    private Element topElement;
    private Element itemIcon;
    private Element itemPrice;
    private Element cmdBuy;
    private Nifty nifty;
    private Screen screen;
    private String itemIdentifier;
    
    private boolean enabled;
    
    /**
     * Both button images are loaded once in bind and swapped by setEnabled, so toggling does not
     * reload textures.
     */
    private NiftyImage disabledImage;
    private NiftyImage enabledImage;
    
    public BuyItemController() {
    }
    
    /**
     * The element must contain children with ids "itemIcon", "itemPrice" and "itemButton"; later
     * methods use them without null checks.
     */
    public void bind(Nifty nifty, Screen screen, Element element, Parameters parameter) {
        this.nifty = nifty;
        this.screen = screen;
        this.topElement = element;
        
        itemIcon = element.findElementById("itemIcon");
        itemPrice = element.findElementById("itemPrice");
        cmdBuy = element.findElementById("itemButton");
        
        enabledImage = nifty.getRenderEngine().createImage(this.screen, "gui/HUD/ShopMenu/ShopMenu_BuyButton_Normal.png", false);
        disabledImage = nifty.getRenderEngine().createImage(this.screen, "gui/HUD/ShopMenu/ShopMenu_BuyButton_Disabled.png", false);
    }
    
    /**
     * This single-argument overload does nothing; only the two-argument form changes the icon.
     */
    public void setItemIcon(String icon) {
    }
    
    /**
     * The choice depends on the current enabled flag, which starts false, so setEnabled must be
     * called first for the normal icon to appear.
     */
    public void setItemIcon(String icon, String disabledIcon) {
        if (enabled) {
            NiftyImage image = nifty.getRenderEngine().createImage(screen, icon, false);
            itemIcon.getRenderer(ImageRenderer.class).setImage(image);
        } else {
            NiftyImage image = nifty.getRenderEngine().createImage(screen, disabledIcon, false);
            itemIcon.getRenderer(ImageRenderer.class).setImage(image);
        }
    }
    
    public void setItemPrice(String price) {
        // The price is put directly into the file name, so a price of "25" loads
        // gui/HUD/ShopMenu/ShopMenu_Cost_25.png; each price needs a matching image.
        NiftyImage image = nifty.getRenderEngine().createImage(screen, "gui/HUD/ShopMenu/ShopMenu_Cost_" + price + ".png", false);
        itemPrice.getRenderer(ImageRenderer.class).setImage(image);
    }
    
    public void init(Parameters parameter) {
    }

    public void onStartScreen() {
    }

    public void onFocus(boolean getFocus) {
    }

    public void onEndScreen() {
    }

    /**
     * Returning true consumes every input event sent to this control.
     */
    public boolean inputEvent(NiftyInputEvent inputEvent) {
        return true;
    }
    
    public void buy() {
        Player player = Player.getInstance();
        player.buy(itemIdentifier);
        
        // The refresh runs before this entry disables itself, and it only happens when the screen
        // has a control with id "shop".
        ShopController controller = screen.findControl("shop", ShopController.class);
        if (controller != null) {
            controller.refreshCurrentCategory();
        }
        
        setEnabled(false);
    }
    
    public void setItemIdentifier(String identifier) {
        this.itemIdentifier = identifier;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            cmdBuy.enable();
            cmdBuy.getRenderer(ImageRenderer.class).setImage(enabledImage);
        } else {
            cmdBuy.disable();
            cmdBuy.getRenderer(ImageRenderer.class).setImage(disabledImage);
        }
        // Resetting effects and layout makes the swapped button image and enabled state take
        // effect at once.
        topElement.resetAllEffects();
        topElement.resetLayout();
    }
}
