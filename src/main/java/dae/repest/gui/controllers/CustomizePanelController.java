/*
 * Drives the character customization screen, forwarding gender, outfit and accessory choices to
 * the CustomizablePlayer singleton and starting the game when done. On start, it copies the
 * regular player's inventory into the customizable player and plays its idle animation. A local
 * gender flag controls which hair panel is visible.
 */
package dae.repest.gui.controllers;

import dae.repest.player.CustomizablePlayer;
import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;
import de.lessvoid.nifty.screen.ScreenController;

import zalrotix.RePest;

public class CustomizePanelController implements ScreenController {
    private Nifty nifty;
    private Screen screen;    
    
    private Element pnlHair;
    
    private Element pnlMaleHair;
    private Element pnlFemaleHair;
    
    /**
     * The flag starts as Male to match the panels' initial visibility; it only tracks which panel
     * is shown, while the player's gender is set on every call.
     */
    private Gender currentGender = Gender.Male;
    
    public void bind(Nifty nifty, Screen screen) {
        this.nifty = nifty;
        this.screen = screen;
    }

    public void onStartScreen() {
        // Panels are looked up here, so setToMale and setToFemale depend on onStartScreen having
        // run.
        pnlHair = screen.findElementByName("pnlHair");
        pnlFemaleHair = screen.findElementByName("pnlFemaleHair");
        pnlMaleHair = screen.findElementByName("pnlMaleHair");
        
        CustomizablePlayer player = CustomizablePlayer.getInstance();
        player.copyInventory(Player.getInstance().getInventory());
        player.activateAnimation("idle1");
    }
    
    public void onEndScreen() {
    }
    
    /**
     * Order matters: customization is finalized before the level starts, and the HUD screen is
     * shown last.
     */
    public void startGame() {
        RePest game = RePest.getInstance();
        game.customizationFinished();
        game.startLevel();
        nifty.gotoScreen("hud");
    }

    public void setToMale() {
        CustomizablePlayer.getInstance().setMale();
        if (currentGender == Gender.Female) {
            currentGender = Gender.Male;
            pnlFemaleHair.hide();
            pnlMaleHair.show();
        }
    }
    
    public void setToFemale() {
        CustomizablePlayer.getInstance().setFemale();
        if (currentGender == Gender.Male) {
            currentGender = Gender.Female;
            pnlFemaleHair.show();
            pnlMaleHair.hide();
        }
    }
    
    public void selectOption(String optionIdentifier) {
        // The option id must be numeric, otherwise NumberFormatException is thrown; for example
        // "2" selects option 2 for whichever gender is active.
        int id = Integer.parseInt(optionIdentifier);
        
        if (CustomizablePlayer.getInstance().isMale())
            CustomizablePlayer.getInstance().selectMaleOption(id);
        else
            CustomizablePlayer.getInstance().selectFemaleOption(id);
    }

    public void selectAccessory(String identifier) {
        CustomizablePlayer.getInstance().addAccesory(identifier);
    }
    
    private enum Gender {
        Male, Female
    }
}
