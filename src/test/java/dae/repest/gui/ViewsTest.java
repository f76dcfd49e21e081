/*
 * Drives the game's Nifty screens and popups in a running headless game, clicking their buttons
 * and checking what they show and what happens to the game state. onApp passes a callable to
 * HeadlessGame.call and returns its result, and waitFor polls a condition through
 * HeadlessGame.await until the screens catch up. All tests share one game, its Nifty and
 * Player.getInstance(), so gotoScreen and showPopup first put the game on a known screen.
 */
package dae.repest.gui;

import static org.junit.Assert.*;

import dae.repest.gui.controllers.BuyItemController;
import dae.repest.level.event.Event;
import dae.repest.level.event.EventManager;
import dae.repest.level.event.UIPart;
import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import zalrotix.HeadlessGame;

/**
 * The views as the game itself loads them (RePest started headless), driven through their buttons.
 */
public class ViewsTest {

    /**
     * Taken once from the headless game and shared by every test.
     */
    private static Nifty nifty;

    @BeforeClass
    public static void startGame() throws Exception {
        nifty = HeadlessGame.get().getNifty();
    }

    private static <T> T onApp(Callable<T> call) throws Exception {
        return HeadlessGame.call(call);
    }

    private static void click(Element element) throws Exception {
        // A click takes two round trips: one to press and release the button, and one empty round
        // trip.
        onApp(() -> {
            element.onClickAndReleasePrimaryMouseButton();
            return true;
        });
        onApp(() -> true); // Nifty calls the controller method on its next update
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        HeadlessGame.await(condition);
    }

    private static boolean isOn(String id) {
        Screen screen = nifty.getCurrentScreen(); // null between two screens
        // buttons take no clicks while the screen's start effect (the menu's fade-in) runs
        return screen != null && screen.isRunning() && !screen.isEffectActive(EffectEventId.onStartScreen)
                && id.equals(screen.getScreenId());
    }

    private static void gotoScreen(String id) throws Exception {
        // First waits for any running screen, since the game may still be starting or switching
        // screens.
        waitFor(() -> nifty.getCurrentScreen() != null && nifty.getCurrentScreen().isRunning());
        onApp(() -> {
            // Switches only when not already there, so the screen the test is on is not restarted.
            if (!isOn(id)) {
                nifty.gotoScreen(id);
            }
            return true;
        });
        // isOn also waits out the start effect, so the first click is not lost.
        waitFor(() -> isOn(id));
    }

    private static Element showPopup(String id) throws Exception {
        gotoScreen("hud");
        // The popup is created with its name as its id, so later lookups by that one string find
        // it.
        Element popup = onApp(() -> nifty.createPopupWithId(id, id));
        onApp(() -> {
            // Shown over the current screen, which gotoScreen has just made hud.
            nifty.showPopup(nifty.getCurrentScreen(), id, null);
            return true;
        });
        waitFor(() -> nifty.getCurrentScreen().isActivePopup(id));
        return popup;
    }

    @Test
    public void helpPopupOpensAndCloses() throws Exception {
        gotoScreen("hud");
        // The hud's help button opens the gameHelp popup, and its close button removes it again.
        click(nifty.getCurrentScreen().findElementById("btnHelp"));
        waitFor(() -> nifty.getCurrentScreen().isActivePopup("gameHelp"));

        click(nifty.findPopupByName("gameHelp").findElementById("btnCloseHelp"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("gameHelp"));
    }

    /** Plays an event whose only part opens the popup, as a level's popup event does. */
    private static Event playPopupEvent(EventManager events, String id) throws Exception {
        gotoScreen("hud");
        // Nifty is handed to the manager before the event plays; the wait below then checks that
        // the popup opened.
        events.setNifty(nifty);
        Event event = new Event(id);
        event.addPlayable(new UIPart(id, null));
        onApp(() -> {
            // Played through onApp, with the manager passed as both arguments.
            event.play(events, events);
            return true;
        });
        waitFor(() -> nifty.getCurrentScreen().isActivePopup(id));
        // The event stays active while its popup part is open.
        assertTrue(events.isActiveEvent(event));
        return event;
    }

    @Test
    public void popupEventPartFinishesOnOk() throws Exception {
        EventManager events = new EventManager();
        Event event = playPopupEvent(events, "characterSelection");

        // OK closes the popup and finishes the part, so the event is no longer active.
        click(nifty.findPopupByName("characterSelection").findElementById("btnSelectionOk"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("characterSelection"));
        assertFalse(events.isActiveEvent(event));
    }

    @Test
    public void gameEndPlacesIndicatorAndShowsPlayerType() throws Exception {
        // Adds 6 to the shared player's PositiveDefender score before the popup is shown.
        Player.getInstance().addScore("PositiveDefender", 6);
        Element popup = showPopup("gameEnd");

        onApp(() -> {
            Element barometer = popup.findElementById("pnlBarometer");
            // score 6 of 12 is three quarters along the bar
            Element indicator = popup.findElementById("indicatorImage");
            assertEquals(barometer.getX() + barometer.getWidth() * 3 / 4, indicator.getX());
            assertTrue(indicator.getY() >= barometer.getY()
                    && indicator.getY() + indicator.getHeight() <= barometer.getY() + barometer.getHeight());
            // the Verdediger placeholder is the only one 202 pixels wide
            assertEquals(202, popup.findElementById("typeImage").getWidth());
            return true;
        });
        onApp(() -> {
            // Closed directly, so later tests do not start with gameEnd open.
            nifty.closePopup("gameEnd");
            return true;
        });
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("gameEnd"));
    }

    @Test
    public void shopFillsBeanieSlotsBuyingDisablesTheItemAndCloseFinishesThePart() throws Exception {
        EventManager events = new EventManager();
        Event event = playPopupEvent(events, "shop");
        Element shop = nifty.findPopupByName("shop");

        // Only slot 1 is filled; slots 2 to 9 stay hidden.
        Element slot = shop.findElementById("Item_BG_1");
        onApp(() -> {
            assertTrue(slot.isVisible());
            assertNotNull(slot.getControl(BuyItemController.class));
            assertTrue(slot.findElementById("itemButton").isEnabled());
            for (int i = 2; i <= 9; i++) {
                assertFalse(shop.findElementById("Item_BG_" + i).isVisible());
            }
            return true;
        });
        // Coins are read through onApp before buying, to compare against afterwards.
        int coins = onApp(() -> Player.getInstance().getNrOfCoins());
        click(slot.findElementById("itemButton"));
        // The slot's button turns disabled once the item is bought.
        waitFor(() -> !slot.findElementById("itemButton").isEnabled());
        // Beanie1 costs 3
        assertEquals(coins - 3, (int) onApp(() -> Player.getInstance().getNrOfCoins()));
        click(shop.findElementById("btnCloseShop"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("shop"));
        // Closing the shop finishes the popup part, and with it the event.
        assertFalse(events.isActiveEvent(event));
    }
}
