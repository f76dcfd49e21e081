/*
 * Plays the events of Events/Ui.event in a started level and checks the Nifty popups and screens
 * they show and the player states they set. play starts the event on the game thread. The tests
 * then find the popup that opened, click its buttons on the game thread, and poll with await until
 * the event reaches its end state. Popups from option and Java parts are found as the topmost
 * popup rather than by a name.
 */
package dae.repest.level.event;

import static org.junit.Assert.*;

import dae.repest.level.Level;
import de.lessvoid.nifty.elements.render.TextRenderer;
import org.junit.Test;

/** The parts that show Nifty screens and popups, on Events/Ui.event. */
public class UIPartsTest {

    private GameHarness g;
    private Level level;

    private void play(String event) throws Exception {
        g = GameHarness.get();
        g.run(() -> {
            level = g.level("Events/Ui.event");
            g.setCurrentLevel(level);
            g.startLevel();
            EventManager em = level.getEventManager();
            em.getEvent(event).play(em, em);
        });
    }

    /**
     * Reads a player state on the game thread.
     */
    private boolean playerIs(String state) throws Exception {
        return g.call(() -> g.player.isInState(state));
    }

    /**
     * Looks the popup up by name and fires a primary click and release on its button, on the game
     * thread.
     */
    private void click(String popup, String button) throws Exception {
        g.run(() -> g.nifty.findPopupByName(popup).findElementById(button).onClickAndReleasePrimaryMouseButton());
    }

    /**
     * Waits until any popup is open, then returns the id of the topmost one; the tests use it as
     * the popup name for findPopupByName.
     */
    private String topPopup() throws Exception {
        g.await(() -> g.nifty.getCurrentScreen().getTopMostPopup() != null);
        return g.call(() -> g.nifty.getCurrentScreen().getTopMostPopup().getId());
    }

    @Test
    public void optionsShowOneButtonPerOptionAndTheClickedOneScoresAndJumps() throws Exception {
        play("ask");
        String popup = topPopup();
        g.run(() -> {
            assertNotNull(g.nifty.findPopupByName(popup).findElementById("yes"));
            assertNotNull(g.nifty.findPopupByName(popup).findElementById("no"));
        });
        // Clicking yes must set the state yes and close the popup, must not set no, and must leave
        // the score at 3.
        click(popup, "yes");
        g.await(() -> g.player.isInState("yes") && g.nifty.getCurrentScreen().getTopMostPopup() == null);
        assertFalse(playerIs("no"));
        assertEquals(3, (int) g.call(() -> g.player.getScore()));
    }

    @Test
    public void messageAndFadeInWriteOnFadeScreenThenEchoIntoTheDialogue() throws Exception {
        play("fade");
        // The message is already in the dialogue before the fade screen shows.
        assertTrue(g.call(() -> g.dialogue().endsWith("The bell rings")));
        g.await(() -> "fadeScreen".equals(g.nifty.getCurrentScreen().getScreenId()));
        g.await(() -> "Later that day".equals(g.nifty.getCurrentScreen().findElementById("txtFadeScreen")
                .getRenderer(TextRenderer.class).getOriginalText()));
        assertFalse(playerIs("done"));
        // The event ends only after the fade; the fade text is then echoed in parentheses on a new
        // dialogue line, and the hud is current again.
        g.await(() -> g.player.isInState("done") && g.dialogue().endsWith("The bell rings\n(Later that day)"));
        assertEquals("hud", g.call(() -> g.nifty.getCurrentScreen().getScreenId()));
    }

    @Test
    public void niftyPopupHoldsTheEventUntilOk() throws Exception {
        play("popup");
        // The event keeps running while the tutorial popup is open; only btnTutorialOk ends it.
        g.await(() -> g.nifty.getCurrentScreen().isActivePopup("tutorial"));
        assertFalse(playerIs("done"));
        click("tutorial", "btnTutorialOk");
        g.await(() -> g.player.isInState("done") && !g.nifty.getCurrentScreen().isActivePopup("tutorial"));
    }

    @Test
    public void javaPopupOpensInventoryUIAndItsOkFinishesThePart() throws Exception {
        // The Java popup holds the event until its btnOk is clicked; after that done is set and no
        // popup remains.
        play("java");
        String popup = topPopup();
        assertFalse(playerIs("done"));
        click(popup, "btnOk");
        g.await(() -> g.player.isInState("done") && g.nifty.getCurrentScreen().getTopMostPopup() == null);
    }

    @Test
    public void zoneShowsTheLoadingScreenThenStartsTheLoadedLevelOnTheHud() throws Exception {
        play("zone");
        // g.current asks the general event manager for its level, which differs from the joined
        // level once the zone part has loaded a new one.
        g.await(() -> g.current(level) != level && g.current(level).isStarted());
        assertEquals("Test/Zone.scene", g.call(() -> g.current(level).getLevelName()));
        g.await(() -> "hud".equals(g.nifty.getCurrentScreen().getScreenId()));
        // screens records each screen that was current after an update, so the loading screen is
        // found even though it is gone by now.
        assertTrue(g.screens.contains("loadingScreen"));
    }

    @Test
    public void zoneIntoAnSbxLevelWithoutRadarModelReachesTheHud() throws Exception {
        play("sbxzone");
        g.await(() -> g.current(level) != level && g.current(level).isStarted());
        // The sbx level has no radar model, yet the game still reaches the hud.
        assertTrue(g.call(() -> g.current(level).getRadarModel() == null));
        g.await(() -> "hud".equals(g.nifty.getCurrentScreen().getScreenId()));
    }
}
