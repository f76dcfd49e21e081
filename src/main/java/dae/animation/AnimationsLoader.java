package dae.animation;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import java.io.IOException;

public class AnimationsLoader implements AssetLoader {
    public Object load(AssetInfo assetInfo) throws IOException {
        return null;
    }
}
