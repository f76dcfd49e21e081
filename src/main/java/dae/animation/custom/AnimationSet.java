package dae.animation.custom;

public class AnimationSet {
}
