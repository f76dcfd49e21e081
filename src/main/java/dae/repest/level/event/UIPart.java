package dae.repest.level.event;

import dae.repest.gui.PopupEventUI;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.controls.NiftyInputControl;
import de.lessvoid.nifty.elements.Element;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * event part which shows a popup, either declared in a nifty xml file or
 * implemented as a java PopupEventUI class.
 */
public class UIPart extends EventPart {

    /**
     * NIFTY popups come from the Nifty XML by id. JAVA popups are built from the class named by
     * popupId.
     */
    public static enum UIType {

        NIFTY, JAVA
    };
    /**
     * the id of the popup to show
     */
    private String popupId;
    /**
     * the id of the actual popup element which was created.
     */
    private String elementId;
    /**
     * how to deal with the ui, xml declared through nifty or though a java
     * implementation of popupeventui
     */
    private UIType type;
    /**
     * if the ui is java made, we need a prototype element
     */
    private PopupEventUI eventUI;
    /**
     * Set in play and used by stop to close the popup.
     */
    private Nifty nifty;

    /**
     * Creates the ui event part.
     *
     * @param popupId the popup id, or the class name for a java ui
     * @param type the name of the UIType, NIFTY when null
     */
    public UIPart(String popupId, String type) {
        this.popupId = popupId;
        setType(type);
    }

    /**
     * Gets the popup id
     *
     * @return return the popup to open
     */
    public String getPopupId() {
        return popupId;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public final void setType(String type) {
        if (type != null) {
            // valueOf is case sensitive and throws IllegalArgumentException for any name other
            // than NIFTY or JAVA.
            this.type = UIType.valueOf(type);
        } else {
            this.type = UIType.NIFTY;
        }
    }

    /**
     * opens up a popup with the given id
     *
     * @param eventManager the eventmanager containing all events
     * @param source the current running level
     */
    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        //bind to current game screen
        nifty = eventManager.getNifty();
        switch (type) {
            case NIFTY:
                playXMLUI(eventManager);
                break;
            case JAVA:
                playJavaUI(eventManager);
                break;
            default:
                break;
        }
    }

    /**
     * runs a popup made in java, this will go from the constructor (which only
     * receives a prototype) so we need to check if a popup has been created
     * before, otherwise create one
     *
     * @param eventManager
     */
    private void playJavaUI(EventManager eventManager) {
        // The PopupEventUI is created once by reflection and reused on later plays. This needs an
        // accessible no-argument constructor.
        if (this.eventUI == null) {
            try {
                this.eventUI = (PopupEventUI) Class.forName(popupId).newInstance();
            } catch (InstantiationException ex) {
                // Failures are only logged and leave eventUI null, so nothing is shown and the
                // part finishes at once.
                Logger.getLogger(UIPart.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(UIPart.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(UIPart.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (eventUI != null) {
            eventUI.showUI(eventManager.getNifty(), this, eventManager.getCurrentLevel());
        } else {
            notifyEventPartFinished();
        }

    }

    /**
     * opens up a predefined popup made inside a xml file, we let nifty create
     * the actual java element
     *
     * @param eventManager the eventmanager that contains this event
     */
    private void playXMLUI(EventManager eventManager) {
        Nifty nifty = eventManager.getNifty();

        // popupId serves as both the popup definition and the requested id. elementId keeps the id
        // Nifty actually assigned, which the controller and stop use to close the popup.
        de.lessvoid.nifty.elements.Element layerElement = nifty.createPopupWithId(popupId, popupId);
        elementId = layerElement.getId();
        NiftyInputControl input = layerElement.getAttachedInputControl();
        if (input != null) {

            // Only a UIPartController receives the level and this part. Its ok and cancel are what
            // finish this part.
            if (input.getController() instanceof UIPartController) {
                UIPartController control = (UIPartController) input.getController();
                control.setLevel(eventManager.getCurrentLevel());
                control.setUIPart(this);
            }
        }

        // when the screen is created, show the popup. the lookup for the first UI element might work or not. it
        // depends on the desired focus. if it doesn't work, we could just focus the OK button directly.
        nifty.showPopup(nifty.getCurrentScreen(), layerElement.getId(),
                layerElement.findElementById("txtUserName"));
    }

    /**
     * Left empty because the part finishes through the popup's buttons, not through updates.
     */
    @Override
    public void update(float tpf) {
    }

    /**
     * ok and cancel finish the part the same way, and the choice is not recorded here.
     */
    public void okPressed() {
        notifyEventPartFinished();
    }

    public void cancelPressed() {
        notifyEventPartFinished();
    }

    @Override
    public void stop() {
        System.out.println("closing popup with id : " + elementId);
        // Closes only a popup still active on the current screen, so one already closed by ok or
        // cancel is not closed again.
        if (nifty.getCurrentScreen().isActivePopup(elementId)) {
            nifty.closePopup(elementId);
        }

    }

    @Override
    public String toString() {
        return "Popup activation :" + popupId;
    }
}
