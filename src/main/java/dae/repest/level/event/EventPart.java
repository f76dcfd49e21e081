/*
 * Base step of an event. It keeps the parent Event it reports to, its own label and an optional
 * next label, and its play finishes at once. Subclasses override play and update and call
 * notifyEventPartFinished when done. That call asks the parent for its next part: by label when
 * nextLabel is set, and in default order otherwise.
 */
package dae.repest.level.event;

public class EventPart implements Playable
{
    private String label;
    private String nextLabel;
    private Event parent;
    private String eventId = "undefined";
    private boolean threaded;
    /**
     * Counter shared by all instances for default labels: the first unlabeled part is playable_1,
     * the next playable_2. The labeled constructor leaves the counter untouched.
     */
    private static int id = 1;

    public EventPart()
    {
        this.label = "playable_" + id++;
    }

    public EventPart(String label)
    {
        this.label = label;
    }

    @Override
    public String getLabel()
    {
        return this.label;
    }

    public String getNextLabel()
    {
        return this.nextLabel;
    }

    @Override
    public void setNextLabel(String nextLabel)
    {
        this.nextLabel = nextLabel;
    }

    @Override
    public void setParent(Event parent)
    {
        this.parent = parent;
    }

    public Event getParent()
    {
        return this.parent;
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection parent)
    {
        this.notifyEventPartFinished();
    }

    @Override
    public void addPlayable(Playable playable)
    {
        //Empty to override
    }

    @Override
    public void update(float tpf)
    {
        //To be overriden
    }

    /**
     * setParent must have run first, since the call goes straight to the parent.
     */
    public void notifyEventPartFinished()
    {
        if(this.nextLabel == null)
        {
            this.parent.nextPart();
        } else
        {
            this.parent.nextPart(this.nextLabel);
        }

    }

    @Override
    public void setEventID(String id)
    {
        this.eventId = id;
    }

    @Override
    public String getEventID()
    {
        return this.eventId;
    }

    @Override
    public String toString()
    {
        return "EventPart:" + this.getEventID() + "," + this.getLabel();
    }

    @Override
    public void setThreaded(boolean threaded)
    {
        this.threaded = threaded;
    }

    @Override
    public boolean isThreaded()
    {
        return this.threaded;
    }

    @Override
    public void stop()
    {
        //Default do nothing !
    }
}
