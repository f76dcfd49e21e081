package dae.repest.level.event;

import dae.repest.level.TriggerNode;

/**
 * implemented by listeners which contain triggers, which detect if certain 
 * objects in the media enter or leave the trigger
 */
public interface TriggerListener {

    /**
     * called when an object enters the trigger
     * @param triggerNode the trigger object the event listener is triggered for
     * @param triggerObject the object which the trigger has registered as trigger
     */
    public void triggerEntered(TriggerNode triggerNode, Object triggerObject);

    /**
     * called when an object leaves the trigger
     * @param triggerNode the trigger object the event listener is triggered for
     * @param triggerObject the object which the trigger has registered as trigger
     */
    public void triggerExited(TriggerNode triggerNode, Object triggerObject);
}
