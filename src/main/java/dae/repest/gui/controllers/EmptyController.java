/*
 * No-op screen controller whose key handler never consumes a key event.
 */
package dae.repest.gui.controllers;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.KeyInputHandler;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.screen.ScreenController;

public class EmptyController implements ScreenController, KeyInputHandler {

    public void bind(Nifty nifty, Screen screen) {       
    }

    public void onStartScreen() {        
    }

    public void onEndScreen() {        
    }

    /**
     * Returning false lets every key event pass on to other handlers.
     */
    public boolean keyEvent(NiftyInputEvent inputEvent) {
        return false;
    }

}
