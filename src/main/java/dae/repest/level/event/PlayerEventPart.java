/*
 * Frees or locks the player's movement, and locking also starts the idle1 animation. Any other
 * movement type changes nothing. The part reports itself finished on its first update rather than
 * in play.
 */
package dae.repest.level.event;

import dae.repest.player.Player;

public class PlayerEventPart extends EventPart
{
    private String movementType;

    public PlayerEventPart(String movementType)
    {
        this.movementType = movementType;
    }
    
    @Override
    public void play(EventManager eventManager, PlayableCollection parent)
    {
        if("free".equals(movementType)) {
            Player.getInstance().unlockMovement();
        } else if("locked".equals(movementType)) {
            Player.getInstance().lockMovement();
            Player.getInstance().activateAnimation("idle1");
        }
    }
    
    @Override
    public void update(float tpf)
    {
        this.notifyEventPartFinished();
    }
    
}
