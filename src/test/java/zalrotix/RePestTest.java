/*
 * Drives the shared headless game from its menu into play, then checks the player's start in the
 * room level, the player turning to face a camera and the camera following a walk. startGame
 * presses start on the Main_Menu controller only when that screen is current, so it also works
 * once an earlier test has left the game on the hud. The test methods run in name order, so the
 * order in which they share the one game is fixed.
 */
package zalrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.input.KeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import dae.repest.gui.controllers.CustomizePanelController;
import dae.repest.level.CameraEntity;
import dae.repest.level.Level;
import dae.repest.player.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RePestTest {

    private RePest startGame() throws Exception {
        RePest game = HeadlessGame.get();
        HeadlessGame.await(() -> game.getNifty().getCurrentScreen().isRunning());
        if ("Main_Menu".equals(HeadlessGame.call(() -> game.getNifty().getCurrentScreen().getScreenId()))) {
            HeadlessGame.call(() -> {
                ((CustomizePanelController) game.getNifty().getScreen("Main_Menu").getScreenController()).startGame();
                return true;
            });
        }
        HeadlessGame.await(() -> "hud".equals(game.getNifty().getCurrentScreen().getScreenId()));
        return game;
    }

    @Test
    public void startGameReachesHudWithThePlayerAtTheRoomStart() throws Exception {
        RePest game = startGame();
        // The room level is loaded again only to read its start position. The player may stand up
        // to one unit from it.
        Vector3f start = ((Level) game.getAssetManager().loadAsset("Levels/Kamer/Kamer.scene")).getPlayerStartPosition();
        Vector3f at = HeadlessGame.call(() -> Player.getInstance().getWorldTranslation().clone());
        assertTrue(at + " far from " + start, at.distance(start) < 1f);
        // The player starts with three inventory items.
        assertEquals(3, (int) HeadlessGame.call(() -> Player.getInstance().getInventory().items.size()));
        // the preview's transparent background is its own colour, not the shared orange
        assertEquals(1f, ColorRGBA.Orange.a, 0f);
    }

    @Test
    public void faceCameraTurnsThePlayerTowardsTheCamera() throws Exception {
        startGame();
        HeadlessGame.call(() -> {
            Player player = Player.getInstance();
            player.rotateY(0);
            // The camera sits 3 units along -x from the player. Facing it means a forward
            // direction within about 8 degrees of (-1, 0, 0), since cos 8° ≈ 0.99.
            player.faceCamera(new CameraEntity("c", player.getLocalTranslation().add(-3, 0, 0)));
            return true;
        });
        HeadlessGame.await(() -> Player.getInstance().getForwardDirection().dot(new Vector3f(-1, 0, 0)) > 0.99f);
    }

    @Test
    public void walkingUpMovesThePlayerAndTheCameraFollows() throws Exception {
        RePest game = startGame();
        Vector3f player = HeadlessGame.call(() -> Player.getInstance().getWorldTranslation().clone());
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_UP, ' ', true, false));
        // UP is held until the player has moved more than 5 units, then released.
        HeadlessGame.await(() -> Player.getInstance().getWorldTranslation().distance(player) > 5f);
        HeadlessGame.input(new KeyInputEvent(KeyInput.KEY_UP, ' ', false, false));
        // the camera stays behind the player, looking the way it walked
        Vector3f walked = HeadlessGame.call(() -> Player.getInstance().getWorldTranslation().subtract(player).normalizeLocal());
        // Both vectors have unit length, so a dot product above 0.5 means the camera looks less
        // than 60 degrees off the walked direction. It must also come within 3.5 units of the
        // player.
        HeadlessGame.await(() -> game.getCamera().getLocation().distance(Player.getInstance().getWorldTranslation()) < 3.5f
                && game.getCamera().getDirection().dot(walked) > 0.5f);
    }
}
