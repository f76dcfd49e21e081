/*
 * Connects a Nifty popup to the UIPart that opened it: Nifty calls bind with the popup's root
 * element, UIPart then hands over the level and itself, and the ok and cancel handlers close the
 * popup by the part's element id and report back so the part finishes. Both bind and setUIPart
 * must have run before ok or cancel, since those use the cached Nifty and the stored part.
 */
package dae.repest.level.event;

import dae.repest.level.Level;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.Controller;
import de.lessvoid.nifty.controls.TextField;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.input.NiftyInputEvent;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.controls.Parameters;


public class UIPartController implements Controller {

    private UIPart uiPart;
    // these are just cached values
    protected Nifty nifty;
    protected Screen screen;
    protected Element elmnt;
    private Level level;

    /**
     * Sets the ui part to this controller.
     *
     * @param uiPart the ui part to set to this controller
     */
    public void setUIPart(UIPart uiPart) {
        // The part's element id is already set when this prints, because UIPart stores it before
        // handing itself over.
        System.out.println("Setting ui part : " + uiPart.getElementId());
        this.uiPart = uiPart;

    }

    public void ok() {
        System.out.println(this);
        System.out.println("Inside ok");

        System.out.println("Closing popup : " + uiPart.getPopupId() + "," + uiPart.getElementId());
        // The popup is closed before the part is told, so it is gone by the time the event moves
        // on.
        nifty.closePopup(uiPart.getElementId());
        uiPart.okPressed();
    }

    public void cancel() {
        System.out.println("inside cancel");
        nifty.closePopup(uiPart.getElementId());
        uiPart.cancelPressed();
    }

    public void bind(Nifty nifty, Screen screen, Element elmnt, Parameters properties) {
        System.out.println("binding element :" + elmnt.getId());
        this.nifty = nifty;
        this.screen = screen;
        this.elmnt = elmnt; // rootLayerElement
        elmnt.setFocus();
    }

    public String getText(String elementId) {
        // Looks the text field up below the bound root element; a missing field gives the fixed
        // text below instead of null.
        TextField txtControl = elmnt.findNiftyControl(elementId, TextField.class);
        if (txtControl != null) {
            return txtControl.getText();
        } else {
            return "txtelement is null";
        }
    }

    public void init(Parameters parameter) {
    }

    public void onStartScreen() {
    }

    public void onFocus(boolean getFocus) {
    }

    public void onEndScreen() {
    }

    public boolean inputEvent(NiftyInputEvent inputEvent) {
        System.out.println(inputEvent);

        // Reports every input event as handled.
        return true;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }
}
