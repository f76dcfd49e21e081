/*
 * Contract for a movable, animated character: it plays named animations, optionally chaining an
 * end animation and looping; it reads and sets position and facing, turns about Y, follows a
 * CharacterPath, and locks movement or toggles its physics control.
 */
package dae.repest.player;

import com.jme3.math.Vector3f;

import dae.repest.level.event.CharacterPath;

public interface Animatable {

    void activateAnimation(String animationName);

    void activateAnimation(String animationName, String endAnimation, boolean loop);

    Vector3f getForwardDirection();

    Vector3f getWorldTranslation();

    void setLocation(Vector3f location);

    Vector3f getLocation();

    void rotateY(float angle);

    void setCharacterPath(CharacterPath path);

    float getLocationOnCharacterPath();

    boolean isOnPath();

    void unlockMovement();

    void lockMovement();

    boolean isInState(String state);
    
    void disableCharacterControl();
    
    void enableCharacterControl();
}
