/*
 * Waits a set number of seconds: play records an end time in wall-clock milliseconds and each
 * update finishes the part once the current time has passed it.
 */
package dae.repest.level.event;

public class WaitEventPart extends EventPart {

    private float seconds;
    public long time;
    private long endTime;

    public void setTimeToWait(float seconds) {
        this.seconds = seconds;
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        time = System.currentTimeMillis();
        // For example, 1.5 seconds gives an end time 1500 ms after the start.
        endTime = time + (long) (seconds * 1000);
    }

    @Override
    public void update(float tpf) {
        time = System.currentTimeMillis();
        if (time > endTime) {
            // the waiting time has passed, finish the event part
            notifyEventPartFinished();
        }
    }
}
