package dae.repest.gui;

import static org.junit.Assert.*;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Bone;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import dae.repest.gui.controllers.BuyItemController;
import dae.repest.level.event.Event;
import dae.repest.level.event.EventManager;
import dae.repest.level.event.UIPart;
import dae.repest.player.AccesoryCollection;
import dae.repest.player.CustomizablePlayer;
import dae.repest.player.InventoryItem;
import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.effects.EffectEventId;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zalrotix.RePest;

/**
 * Loads gui/Popup.xml, gui/Inventory.xml and gui/Maps.xml the way RePest does, in a headless jME app
 * with NiftyJmeDisplay, and drives the views through their buttons. The game itself is not started
 * (its levels and models are not in this tree): a RePest instance only answers getInstance(), and the
 * player is built on one-bone skeleton nodes.
 */
public class ViewsTest {

    private static SimpleApplication app;
    private static Nifty nifty;
    private static NiftyJmeDisplay display;

    @BeforeClass
    public static void startNifty() throws Exception {
        // the desktop renderer's path (RePest.initialize sets this flag from the renderer)
        java.lang.reflect.Field openGL2 = RePest.class.getDeclaredField("openGL2");
        openGL2.setAccessible(true);
        openGL2.setBoolean(new RePest(), true);

        AppSettings settings = new AppSettings(true);
        settings.setAudioRenderer(null);
        settings.setResolution(1024, 768);
        settings.setFrameRate(60);
        app = new SimpleApplication(new AppState[0]) {
            @Override
            public void simpleInitApp() {
                display = new NiftyJmeDisplay(assetManager, inputManager, audioRenderer, guiViewPort);
                nifty = display.getNifty();
                nifty.fromXml("gui/Popup.xml", "invalid");
                nifty.fromXml("gui/Inventory.xml", "invalid");
                nifty.fromXml("gui/Maps.xml", "Main_Menu");
                // as in RePest.initialize, the player is made after the views are loaded
                AccesoryCollection accessories = new AccesoryCollection();
                for (String[] a : new String[][]{{"Glasses1", "glasses"}, {"Hat", "hats"}, {"Necklace1", "necklaces"},
                        {"Beanie1", "beanies"}}) {
                    Node model = new Node(a[0]);
                    model.setUserData("name", a[0]);
                    model.setUserData("gender", "male");
                    model.setUserData("offset", "[0,0,0]");
                    model.setUserData("category", a[1]);
                    model.setUserData("icon", "gui/HUD/exclamation.png");
                    accessories.addAccesoire(model);
                }
                Player player = new Player(body(), body(), null);
                player.setMaleAnimations(new ArrayList<>(Arrays.asList(body())));
                player.setFemaleAnimations(new ArrayList<>(Arrays.asList(body())));
                player.setAccesoireCollection(accessories);
                CustomizablePlayer.getInstance().initialize(body(), body(), body(), body());
                CustomizablePlayer.getInstance().setAccesoryCollection(accessories);
                guiViewPort.addProcessor(display);
                display.initialize(renderManager, guiViewPort);
            }

            @Override
            public void simpleUpdate(float tpf) {
                // a headless render manager skips the viewports, so Nifty is driven here
                display.postQueue(null);
            }
        };
        app.setSettings(settings);
        app.start(JmeContext.Type.Headless, true);
    }

    @AfterClass
    public static void stopNifty() {
        app.stop();
    }

    /** A model with a one-bone skeleton, enough for the players' animation and attachment code. */
    private static Node body() {
        Skeleton skeleton = new Skeleton(new Bone[]{new Bone("root")});
        Node node = new Node();
        node.addControl(new AnimControl(skeleton));
        node.addControl(new SkeletonControl(skeleton));
        return node;
    }

    @SuppressWarnings("unchecked")
    private static <T> T onApp(Callable<T> call) throws Exception {
        // jME's timed get takes a null result for a timeout, so the result travels in an array
        return (T) app.enqueue(() -> new Object[]{call.call()}).get(10, TimeUnit.SECONDS)[0];
    }

    private static void click(Element element) throws Exception {
        onApp(() -> {
            element.onClickAndReleasePrimaryMouseButton();
            return null;
        });
        onApp(() -> null); // Nifty calls the controller method on its next update
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (onApp(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static boolean isOn(String id) {
        Screen screen = nifty.getCurrentScreen(); // null between two screens
        // buttons take no clicks while the screen's start effect (the menu's fade-in) runs
        return screen != null && screen.isRunning() && !screen.isEffectActive(EffectEventId.onStartScreen)
                && id.equals(screen.getScreenId());
    }

    private static void gotoScreen(String id) throws Exception {
        waitFor(() -> nifty.getCurrentScreen() != null && nifty.getCurrentScreen().isRunning());
        onApp(() -> {
            if (!isOn(id)) {
                nifty.gotoScreen(id);
            }
            return null;
        });
        waitFor(() -> isOn(id));
    }

    private static Element showPopup(String id) throws Exception {
        gotoScreen("hud");
        Element popup = onApp(() -> nifty.createPopupWithId(id, id));
        onApp(() -> {
            nifty.showPopup(nifty.getCurrentScreen(), id, null);
            return null;
        });
        waitFor(() -> nifty.getCurrentScreen().isActivePopup(id));
        return popup;
    }

    @Test
    public void startGameFromMainMenuReachesHud() throws Exception {
        gotoScreen("Main_Menu");
        click(nifty.getCurrentScreen().findElementById("btnMale"));
        click(nifty.getCurrentScreen().findElementById("btnStartGame"));
        waitFor(() -> isOn("hud"));

        ArrayList<String> items = new ArrayList<>();
        for (InventoryItem item : Player.getInstance().getInventoryItems()) {
            items.add(item.getKey());
        }
        assertTrue(items.containsAll(Arrays.asList("Glasses1", "Hat", "Necklace1")));
    }

    @Test
    public void helpPopupOpensAndCloses() throws Exception {
        gotoScreen("hud");
        click(nifty.getCurrentScreen().findElementById("btnHelp"));
        waitFor(() -> nifty.getCurrentScreen().isActivePopup("gameHelp"));

        click(nifty.findPopupByName("gameHelp").findElementById("btnCloseHelp"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("gameHelp"));
    }

    @Test
    public void popupEventPartFinishesOnOk() throws Exception {
        gotoScreen("hud");
        EventManager events = new EventManager();
        events.setNifty(nifty);
        Event event = new Event("chooseCharacter");
        event.addPlayable(new UIPart("characterSelection", null));
        onApp(() -> {
            event.play(events, events);
            return null;
        });
        waitFor(() -> nifty.getCurrentScreen().isActivePopup("characterSelection"));
        assertTrue(events.isActiveEvent(event));

        click(nifty.findPopupByName("characterSelection").findElementById("btnSelectionOk"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("characterSelection"));
        assertFalse(events.isActiveEvent(event));
    }

    @Test
    public void gameEndPlacesIndicatorAndShowsPlayerType() throws Exception {
        Player.getInstance().addScore("PositiveDefender", 6);
        Element popup = showPopup("gameEnd");

        onApp(() -> {
            Element barometer = popup.findElementById("pnlBarometer");
            // score 6 of 12 is three quarters along the bar
            assertEquals(barometer.getX() + barometer.getWidth() * 3 / 4,
                    popup.findElementById("indicatorImage").getX());
            // the Verdediger placeholder is the only one 202 pixels wide
            assertEquals(202, popup.findElementById("typeImage").getWidth());
            return null;
        });
        onApp(() -> {
            nifty.closePopup("gameEnd");
            return null;
        });
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("gameEnd"));
    }

    @Test
    public void shopFillsBeanieSlotsAndHidesTheRest() throws Exception {
        Element shop = showPopup("shop");

        onApp(() -> {
            Element slot = shop.findElementById("Item_BG_1");
            assertTrue(slot.isVisible());
            assertNotNull(slot.getControl(BuyItemController.class));
            assertTrue(slot.findElementById("itemButton").isEnabled());
            for (int i = 2; i <= 9; i++) {
                assertFalse(shop.findElementById("Item_BG_" + i).isVisible());
            }
            return null;
        });
        click(shop.findElementById("btnCloseShop"));
        waitFor(() -> !nifty.getCurrentScreen().isActivePopup("shop"));
    }
}
