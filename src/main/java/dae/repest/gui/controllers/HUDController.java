/*
 * HUD screen controller that creates the help popup once in bind, with the fixed id "gameHelp",
 * and shows it on request over the current screen.
 */
package dae.repest.gui.controllers;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.screen.ScreenController;

public class HUDController implements ScreenController {
    private Screen screen;
    private Nifty nifty;
    private Element popup;
    
    public HUDController() {
    }

    public void bind(Nifty nifty, Screen screen) {
        this.screen = screen;
        this.nifty = nifty;
        // The fixed id lets GameHelpController close this popup by name; bind creates it once per
        // binding.
        popup = nifty.createPopupWithId("gameHelp", "gameHelp");
    }

    public void onStartScreen() {
    }

    public void onEndScreen() {        
    }
    
    public void showHelpMenu() {
        nifty.showPopup(nifty.getCurrentScreen(), popup.getId(), null);
    }
    
}
