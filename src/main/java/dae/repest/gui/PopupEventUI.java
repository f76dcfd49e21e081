package dae.repest.gui;

import dae.repest.level.Level;
import dae.repest.level.event.UIPart;

import de.lessvoid.nifty.Nifty;

/**
 * The implementations of this interface show and hide a GUI layout of their
 * own; each layout is created in its own class.
 *
 */
public interface PopupEventUI {
    
    /**
     * Open the UI
     * @param nifty the nifty object to retrieve the screen from
     * @param uiPart the UIPart object which created this popupEventUI
     * @param currentLevel the current Level to execute
     */
    public void showUI(Nifty nifty, UIPart uiPart, Level currentLevel);
    
    /**
     * Close the UI
     * @param nifty the nifty object to retrieve the screen from
     */
    public void hideUI(Nifty nifty);
    
}
