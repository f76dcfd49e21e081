/*
 * Control that switches Nifty screens. bind and init read a "goto_screen" parameter, but
 * gotoScreen navigates to the screen name it is given.
 */
package dae.repest.gui.controllers;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.controls.Parameters;


public class GotoScreenController implements Controller {
    private Nifty nifty;
    private String screen;
    
    public GotoScreenController() {
    }

    public void bind(Nifty nifty, Screen screen, Element element,
            Parameters parameter) {
        this.nifty = nifty;
        this.screen = parameter.get("goto_screen");
    }

    public void init(Parameters parameter) {
        this.screen = parameter.get("goto_screen");
    }

    public void onStartScreen() {
    }

    public void onFocus(boolean getFocus) {    
    }

    public void onEndScreen() {
    }

    /**
     * Returning false leaves input events unconsumed.
     */
    public boolean inputEvent(NiftyInputEvent inputEvent) {
        return false;
    }
    
    public void gotoScreen(String screen) {
        nifty.gotoScreen(screen);
    }
}
