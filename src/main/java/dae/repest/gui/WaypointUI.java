/*
 * Shows the "newWaypointDialog" popup for a level event part and closes it again on request,
 * wiring the popup's controller to the part and the level.
 */
package dae.repest.gui;

import dae.repest.level.Level;
import dae.repest.level.event.UIPart;
import dae.repest.level.event.UIPartController;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.NiftyInputControl;
import de.lessvoid.nifty.elements.Element;

public class WaypointUI implements PopupEventUI {
    private String popupId;

    public void showUI(Nifty nifty, UIPart part, Level level) {
        Element popUp = nifty.createPopup("newWaypointDialog");
        // The part records the id of this popup instance so the element can be located later.
        part.setElementId(popUp.getId());

        NiftyInputControl inputControl = popUp.getAttachedInputControl();
        if(inputControl != null) {
            // Only controllers extending UIPartController receive the part and level; any other
            // controller is left untouched.
            if (inputControl.getController() instanceof UIPartController) {
                UIPartController controller = (UIPartController) inputControl.getController();
                controller.setUIPart(part);
                controller.setLevel(level);
            }
        }
   
        // Only the most recently shown popup's id is kept, so hideUI closes that one.
        popupId = popUp.getId();        
        nifty.showPopup(nifty.getCurrentScreen(), popUp.getId(), null);
    }
    
    public void hideUI(Nifty nifty) {
        nifty.closePopup(popupId);
    }

}
