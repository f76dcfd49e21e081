package dae.animation.custom;

public class Animations {
    public AnimationSet getAnimationSet(String type) {
        return null;
    }
}
