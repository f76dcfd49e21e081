package dae.repest.level.event;

import com.jme3.math.Vector3f;
import com.jme3.scene.Spatial;
import dae.repest.player.Animatable;

public class CharacterPath {
    public void addWayPoint(Vector3f wp) {
    }

    public void setEndAnimation(String anim) {
    }

    public String getEndAnimation() {
        return null;
    }

    public void setFinalDestination(Spatial node) {
    }

    public void setDisabledCCForEndPoint(boolean disable) {
    }

    public boolean isDisableCCForEndPoint() {
        return false;
    }

    public void setFinalLookAt(Vector3f lookAt) {
    }

    public PathSegment getCurrentSegment(Animatable actor) {
        return null;
    }

    public boolean nextSegment() {
        return false;
    }

    public boolean isLastSegment() {
        return false;
    }

    public boolean isCharacterUnlockedAtEnd() {
        return false;
    }
}
