/*
 * Keyboard mapping that turns every key event into no Nifty input event at all.
 */
package dae.repest.gui.controllers;

import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.input.NiftyInputMapping;
import de.lessvoid.nifty.input.keyboard.KeyboardInputEvent;

public class EmptyInputMapping implements NiftyInputMapping {
    public NiftyInputEvent convert(KeyboardInputEvent inputEvent) {
        return null;
    }
}
