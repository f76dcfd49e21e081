/*
 * Sets the lock flag of another event, looked up by id through the manager, then calls
 * notifyEventPartFinished right away whether or not that event was found.
 */
package dae.repest.level.event;

public class EventControlPart extends EventPart {
    private String eventToControlId;
    private boolean lockStatus;

    public EventControlPart(String eventToControlId,boolean lockStatus){
     this.eventToControlId=eventToControlId;
     this.lockStatus=lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean getLockStatus() {
       return lockStatus;
    }

    @Override
    public void play(EventManager manager, PlayableCollection collection) {
      Event event=manager.getEvent(eventToControlId);
      if(event!=null){
        event.setLocked(lockStatus);
      }
      notifyEventPartFinished();
    }
}
