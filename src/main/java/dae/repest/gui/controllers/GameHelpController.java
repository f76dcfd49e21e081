/*
 * Controller for the help popup; closing it targets the fixed popup id "gameHelp", which
 * HUDController assigns when it creates the popup.
 */
package dae.repest.gui.controllers;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.controls.Parameters;


public class GameHelpController implements Controller {
    private Nifty nifty;
    
    public void bind(Nifty nifty, Screen screen, Element element, Parameters parameter) {
        this.nifty = nifty;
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
     * Returning true consumes every input event sent to the popup.
     */
    public boolean inputEvent(NiftyInputEvent inputEvent) {
        return true;
    }
    
    public void closeHelpMenu() {
        nifty.closePopup("gameHelp");
    }
}
