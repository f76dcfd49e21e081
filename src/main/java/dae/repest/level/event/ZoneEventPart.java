package dae.repest.level.event;

import dae.repest.level.Level;
import dae.repest.player.Player;

import java.util.concurrent.Executors;

public class ZoneEventPart extends EventPart {

    private String zone;
    private EventManager manager;
    private boolean hudScreenStarted;
    private LoadAssetThread assetLoadThread;

    /**
     * creates a zone event part. When the zoneeventpart is triggered, it will
     * stop the current level, activate a loading screen, load the level from
     * the given location and start the level
     *
     * @param zone the location of the level which should load after this event
     * triggers.
     */
    public ZoneEventPart(String zone) {
        this.zone = zone;
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        // show the loading screen while the level loads
        eventManager.getNifty().gotoScreen("loadingScreen");
        // Load the level
        //we do this in our separate thread without playing any events, so now the loading screen will
        // continue to repeat while the basic level is loaded
        manager = eventManager;
        assetLoadThread = new LoadAssetThread(eventManager.getAssetManager(), zone);

        // Loading runs on its own thread so the loading screen keeps rendering, and play returns
        // at once.
        Executors.defaultThreadFactory().newThread(assetLoadThread).start();
    }

    @Override
    public void update(float tpf) {
        // Polled every frame, so the level swap runs on the update thread once the loader reports
        // it is finished.
        if (assetLoadThread.isFinished()) {
            hudScreenStarted = true;
            // The player is disabled and the old level removed before the loaded asset, taken to
            // be a Level, is set and started.
            Player.getInstance().disable();
            LevelManager levelManager = manager.getLevelManager();
            levelManager.removeCurrentLevel();
            levelManager.setCurrentLevel((Level) assetLoadThread.getAsset());
            manager.getNifty().gotoScreen("hud");
            manager.getLevelManager().startLevel();

            notifyEventPartFinished();
        }
    }
}
