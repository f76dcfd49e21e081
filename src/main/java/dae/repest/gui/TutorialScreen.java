/*
 * Screen controller for the tutorial that logs each key event's character and consumes every key
 * event.
 */
package dae.repest.gui;

import dae.repest.level.event.UIPartController;

import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.input.NiftyStandardInputEvent;
import de.lessvoid.nifty.screen.KeyInputHandler;

public class TutorialScreen extends UIPartController implements KeyInputHandler {
    
    public TutorialScreen() {
        System.out.println("Creating new tutorial screen");
    }
    
    public boolean keyEvent(NiftyInputEvent inputEvent) {
        // The cast throws ClassCastException if Nifty delivers any other event type; returning
        // true marks the event as consumed.
        System.out.println("Character" + ((NiftyStandardInputEvent) inputEvent).getCharacter());

        return true;
    }
}
