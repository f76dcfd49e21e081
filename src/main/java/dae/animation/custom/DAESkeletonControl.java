package dae.animation.custom;

import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.control.AbstractControl;

public class DAESkeletonControl extends AbstractControl {
    public DAESkeletonControl(DAESkeleton skeleton) {
    }

    public void addAnimationSet(AnimationSet set) {
    }

    public void activateAnimation(String name) {
    }

    public void activateAnimation(String name, String endName) {
    }

    public String getActiveAnimation() {
        return null;
    }

    public DAESkeleton getSkeleton() {
        return null;
    }

    @Override
    protected void controlUpdate(float tpf) {
    }

    @Override
    protected void controlRender(RenderManager rm, ViewPort vp) {
    }
}
