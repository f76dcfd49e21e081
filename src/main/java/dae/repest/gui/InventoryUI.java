/*
 * Shows and hides the inventory popup: showUI creates it and records its id on the UIPart and in
 * popupId. It hands the part and level to the popup's controller when that is a UIPartController,
 * then shows it on the current screen.
 */
package dae.repest.gui;

import dae.repest.level.Level;
import dae.repest.level.event.UIPart;
import dae.repest.level.event.UIPartController;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.NiftyInputControl;
import de.lessvoid.nifty.elements.Element;

/**
 * This class opens the inventory popup and displays it on the screen.
 *
 */
public class InventoryUI implements PopupEventUI {

    /**
     * Holds the id from the latest showUI; it stays null until showUI runs, and each showUI call
     * overwrites it.
     */
    private String popupId;

    @Override
    public void showUI(Nifty nifty, UIPart uiPart, Level currentLevel) {

        //open the inventory
        Element popup = nifty.createPopup("inventory");
        uiPart.setElementId(popup.getId());
        NiftyInputControl inputControl = popup.getAttachedInputControl();
        if (inputControl != null) {
            if (inputControl.getController() instanceof UIPartController) {
                UIPartController controller = (UIPartController) inputControl.getController();
                controller.setUIPart(uiPart);
                controller.setLevel(currentLevel);
            }
        }
        popupId = popup.getId();
        nifty.showPopup(nifty.getCurrentScreen(), popup.getId(), null);
    }

    @Override
    public void hideUI(Nifty nifty) {
        nifty.closePopup(popupId);
    }
}
