package dae.repest.level.event;

/**
 * used to schedule another event for later start
 */
public class ScheduleEventPart extends EventPart {

    /**
     * Kept as a string and passed unparsed to the event manager.
     */
    private String time;
    private String eventId;

    /**
     * creates a schedule event part
     * @param eventId the id of the event to schedule
     * @param time the time after which the event should be started 
     */
    public ScheduleEventPart(String eventId, String time) {
        this.eventId = eventId;
        this.time = time;
    }

    /**
     * adds the event to the event scheduler 
     * @param eventManager
     * @param source 
     */
    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        System.out.println("Scheduling event : " + eventId + "," + time);
        eventManager.scheduleEvent(eventId, time);
        // Only hands the event over. The part finishes at once and does not wait for the scheduled
        // event.
        notifyEventPartFinished();
    }
}
