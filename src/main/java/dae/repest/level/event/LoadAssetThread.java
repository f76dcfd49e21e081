/*
 * Loads one asset through the AssetManager on whatever thread runs it, then sets a volatile flag.
 * A poller that sees isFinished true also sees the asset. An asset that is not a Level throws at
 * the cast, and finished stays false.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetManager;

import dae.repest.level.Level;

class LoadAssetThread  implements Runnable {

    private volatile boolean finished;
    private AssetManager manager;
    private String assetToLoad;
    private Object asset;

    public LoadAssetThread(AssetManager manager, String assetToLoad) 
    {
        this.manager = manager;
        this.assetToLoad = assetToLoad;
    }

    public boolean isFinished() {
        return finished;
    }

    public Object getAsset() {
        return asset;
    }
    @Override
    public void run() 
    {
        this.asset = (Level) manager.loadAsset(assetToLoad);
        finished = true;
    }

}
