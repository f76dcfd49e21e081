package dae.repest.level;

import com.jme3.scene.Node;

/**
 * Named spot in a level where a relocateactor event puts an actor; it carries the animation the
 * actor plays there.
 */
public class NPCLocationEntity extends Node {

    private String animation;

    public NPCLocationEntity(String name, String animation) {
        super(name);
        this.animation = animation;
    }

    public String getAnimation() {
        return animation;
    }
}
