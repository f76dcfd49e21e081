package dae.repest.level;

import com.jme3.scene.Node;

public class NPCLocationEntity extends Node {
    public String getAnimation() {
        return null;
    }
}
