package dae.animation.custom;

import java.util.HashMap;

/**
 * The clips of one actor type, by the name they are activated with ("idle1", "walk", ...).
 */
public class AnimationSet {

    private final HashMap<String, DAEAnimation> clips = new HashMap<String, DAEAnimation>();

    public void addAnimation(String name, DAEAnimation clip) {
        clips.put(name, clip);
    }

    DAEAnimation getAnimation(String name) {
        return clips.get(name);
    }
}
