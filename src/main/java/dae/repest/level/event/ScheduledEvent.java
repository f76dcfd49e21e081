package dae.repest.level.event;

/**
 * wrapper for scheduled events
 */
public class ScheduledEvent {

    private Event event;
    /**
     * Absolute time at which the event should start. Its unit is set by the scheduler that builds
     * this wrapper.
     */
    private long activationTime;

    /**
     * creates a scheduled event
     * @param event the event to schedule
     * @param activationTime the time when to activate the event
     */
    public ScheduledEvent(Event event, long activationTime) {
        this.event = event;
        this.activationTime = activationTime;
    }

    /**
     * gets the time for this event
     * @return the activation time of this event
     */
    public long getTime() {
        return this.activationTime;
    }

    /**
     * retrieves the event 
     * @return the scheduled event
     */
    public Event getEvent() {
        return event;
    }
}
