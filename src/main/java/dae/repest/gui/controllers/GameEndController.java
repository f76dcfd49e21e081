/*
 * On start, copies the player's settings into the customizable player, places a pointer on a
 * barometer according to the score and shows the image for the player's type. closeScore copies
 * the settings back before closing.
 */
package dae.repest.gui.controllers;

import dae.repest.level.event.UIPartController;
import dae.repest.player.CustomizablePlayer;
import dae.repest.player.Player;

import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.ImageRenderer;
import de.lessvoid.nifty.render.NiftyImage;

/**
 * In this class, the controller bound to the End Screen is implemented and defined. It calls upon
 * functions declared in the UIPartController class
 *
 */

public class GameEndController extends UIPartController {
    @Override
    public void onStartScreen() {
        Player player = Player.getInstance();
        CustomizablePlayer.getInstance().copySettings(player);
        
        int score = player.getScore();
        System.out.println("the score is : " + score);
        Element pointer = elmnt.findElementById("indicatorImage");
        Element barometer = elmnt.findElementById("pnlBarometer");
        
        // The score maps linearly onto the bar: 0 gives 0.5 (middle), 12 gives 1.0 (right edge),
        // -12 gives 0 (left edge); for example score 6 gives 0.75, and on a 400 pixel bar x is
        // 300.
        float percentage = 0.5f * (score / 12.0f);
        percentage += 0.5f;
        
        int x = (int)(barometer.getWidth() * percentage);
        
        System.out.println("Afbeeldings breedte :" + pointer.getWidth());
        System.out.println("percentage : " + percentage);
        System.out.println("x : " + x);
        
        // The pointer's x is set directly on its layout box, offset from the barometer's own left
        // edge.
        pointer.getLayoutPart().getBox().setX(barometer.getX() + x);

        String playerType = player.getPlayerType();
        
        Element imgElement = elmnt.findElementById("typeImage");
    
        // The image path comes from the player type, so every type needs a matching PNG; the
        // element is then resized to the image's native size.
        NiftyImage im = nifty.createImage("gui/HUD/Scoremenu/" + playerType + ".png", true);
        imgElement.getRenderer(ImageRenderer.class).setImage(im);
        imgElement.setWidth(im.getWidth());
        imgElement.setHeight(im.getHeight());
    }
    
    public void closeScore() {
        Player player = Player.getInstance();
        player.copySettings(CustomizablePlayer.getInstance());
        
        super.ok();
    }
    
    public void newGame() {
        // Ends the whole process instead of resetting any state.
        System.exit(0);
    }
}
