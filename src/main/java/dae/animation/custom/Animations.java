package dae.animation.custom;

import java.util.HashMap;

/**
 * The animation sets of a .desc file by actor type.
 */
public class Animations {

    private final HashMap<String, AnimationSet> sets = new HashMap<String, AnimationSet>();

    public void addAnimationSet(String type, AnimationSet set) {
        sets.put(type, set);
    }

    public AnimationSet getAnimationSet(String type) {
        return sets.get(type);
    }
}
