package zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.math.Vector3f;
import dae.repest.gui.controllers.CustomizePanelController;
import dae.repest.level.Level;
import dae.repest.player.Player;
import org.junit.Test;

public class RePestTest {

    @Test
    public void startGameReachesHudWithThePlayerAtTheRoomStart() throws Exception {
        RePest game = HeadlessGame.get();
        assertEquals("Main_Menu", HeadlessGame.call(() -> game.getNifty().getCurrentScreen().getScreenId()));
        HeadlessGame.await(() -> game.getNifty().getCurrentScreen().isRunning());
        HeadlessGame.call(() -> {
            ((CustomizePanelController) game.getNifty().getScreen("Main_Menu").getScreenController()).startGame();
            return true;
        });
        HeadlessGame.await(() -> "hud".equals(game.getNifty().getCurrentScreen().getScreenId()));
        Vector3f start = ((Level) game.getAssetManager().loadAsset("Levels/Kamer/Kamer.scene")).getPlayerStartPosition();
        Vector3f at = HeadlessGame.call(() -> Player.getInstance().getWorldTranslation().clone());
        assertTrue(at + " far from " + start, at.distance(start) < 1f);
        assertEquals(3, (int) HeadlessGame.call(() -> Player.getInstance().getInventory().items.size()));
    }
}
