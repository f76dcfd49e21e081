/*
 * Translates Nifty keyboard events into Nifty's standard GUI events on key press. F1 toggles the
 * console, Return and Space both activate, and Tab moves to the next input element, or to the
 * previous one with Shift held.
 */
package dae.repest.level.event;

import com.jme3.input.KeyInput;

import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.input.NiftyInputMapping;
import de.lessvoid.nifty.input.NiftyStandardInputEvent;
import de.lessvoid.nifty.input.keyboard.KeyboardInputEvent;

public class CharacterInputMapping implements NiftyInputMapping {

	@Override
	public NiftyInputEvent convert(KeyboardInputEvent evt) {
		
		if(evt.isKeyDown()) {
			if(evt.getKey() == KeyInput.KEY_F1) {
				return NiftyStandardInputEvent.ConsoleToggle;
			}
			if(evt.getKey() == KeyInput.KEY_RETURN) {
				return NiftyStandardInputEvent.Activate;
			}
			if(evt.getKey() == KeyInput.KEY_SPACE) {
				return NiftyStandardInputEvent.Activate;
			}
			if(evt.getKey() == KeyInput.KEY_TAB) {
				if(evt.isShiftDown()) {
					return NiftyStandardInputEvent.PrevInputElement;
				}
				else {
					return NiftyStandardInputEvent.NextInputElement;
				}
			}
		}
		
		// Key releases and all other keys map to null, so Nifty receives no standard event for
		// them.
		return null;
	}

}
