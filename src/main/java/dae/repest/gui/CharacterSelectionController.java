/*
 * UI part controller for picking a character: setToMale and setToFemale call setMale or setFemale
 * on Player.getInstance(), and ok runs the base ok before calling setViewBack and setActive on
 * that player.
 */
package dae.repest.gui;

import dae.repest.level.event.UIPartController;
import dae.repest.player.Player;

public class CharacterSelectionController extends UIPartController{

    public CharacterSelectionController() {
    }

    @Override
    public void ok() {
        super.ok();
        Player.getInstance().setViewBack();
        Player.getInstance().setActive();
    }
    
    public void setToMale(){
        Player.getInstance().setMale();
    }
    
    public void setToFemale(){
        Player.getInstance().setFemale();
    }
    
}
