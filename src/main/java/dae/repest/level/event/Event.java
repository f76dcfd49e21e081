/*
 * Plays a list of parts in order, and acts as the collection those parts report back to. play
 * registers the event as active with its parent collection and starts the first part. Each
 * finished part calls nextPart, which starts the next one until the list runs out; the event then
 * leaves the parent and hands control to the parent's next part or to a labelled jump. update and
 * stop reach only the part now playing.
 */
package dae.repest.level.event;

import java.util.ArrayList;
import java.util.HashMap;

public class Event implements Playable,PlayableCollection{

    private ArrayList<Playable> eventParts=new ArrayList<Playable>();
    private HashMap<String,Playable> eventPartMap=new HashMap<String,Playable>();
    private String id;
    private String name;
    private String responseOn;
    private String extraId;
    private String byId;
    private String byState;
    private String whoId;
    private String whoState;
    private String triggerId;
    private float range;
    private Playable currentEventPart;
    public int currentPartIndex=0;
    private EventManager eventManager;
    /**
     * Parent collection saved by play. Both nextPart methods report to it, so neither may run
     * before play has stored it.
     */
    private PlayableCollection collection;
    private boolean locked=false;
    private int keyId=0;
    /**
     * Shared counter for generated ids: the first no-argument Event gets "event_1" and the next
     * "event_2". Events built with an id leave the counter unchanged.
     */
    private static int labelid=1;
    /**
     * When set, finishing the last part jumps to this label instead of continuing the parent's
     * sequence.
     */
    private String nextLabel;
    private boolean threaded;
    private boolean closeOnExit=true;

    public Event(){
      id="event_"+labelid++;
    }

    public Event(String id){
      this.id=id;
    }

    public String getId(){
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setResponseOn(String responseOn) {
        this.responseOn = responseOn;
    }

    public String getResponseOn() {
        return responseOn;
    }

    /**
     * Does nothing while locked or while the parent already lists this event as active, so a
     * running event is not restarted. Otherwise it rewinds to the first part and passes itself as
     * the collection, so the parts report back here.
     */
    @Override
    public void play(EventManager eventManager, PlayableCollection collection) {
        if(!isLocked()){
            if(!collection.isActiveEvent(this)){
                currentPartIndex=0;
                this.eventManager=eventManager;
                this.collection=collection;
                collection.addActiveEvent(this);
                if(eventParts.size()>0){
                    currentEventPart=eventParts.get(currentPartIndex);
                    currentEventPart.play(eventManager, this);
                }else{
                    // With no parts the event is over at once, as after its last part.
                    nextPart();
                }
            }
        }
    }

    /**
     * Called by the part that just finished. With three parts, index 0→1 starts the second part
     * and 1→2 the third. At 2→3 the event removes itself from the parent, then continues the
     * parent's sequence or jumps to nextLabel.
     */
    @Override
    public void nextPart() {
        currentPartIndex++;
        if(currentPartIndex<eventParts.size()){
            currentEventPart=eventParts.get(currentPartIndex);
            currentEventPart.play(eventManager,this);
        }else{
            collection.removeActiveEvent(this);
            if(nextLabel==null){
                collection.nextPart();
            }else{
                // The jump searches this event's own parts first, so a nextLabel naming one of
                // them replays from that part.
                nextPart(nextLabel);
            }
        }
    }

    @Override
    public void nextPart(String label) {
       // The lookup below still runs after "end". A label not among this event's own parts leaves
       // currentPartIndex at -1 and is passed up to the parent.
       if("end".equals(label)){
            collection.removeActiveEvent(this);
       }
       currentEventPart=eventPartMap.get(label);
       // After a jump, nextPart continues from the target. With parts A, B and C, a jump to B sets
       // the index to 1, and when B finishes, C plays next.
       currentPartIndex=eventParts.indexOf(currentEventPart);
       if(currentEventPart!=null){
            currentEventPart.play(eventManager,this);
       }else{
            collection.nextPart(label);
       }       
    }

    /**
     * Null is ignored. The part gets this event as its parent and is keyed by its current event
     * id. A later part with the same id replaces the map entry, but both parts stay in the play
     * list.
     */
    @Override
    public void addPlayable(Playable playable) {
      if(playable!=null){
        eventParts.add(playable);
        playable.setParent(this);
        eventPartMap.put(playable.getEventID(), playable);
      }
    }

    /**
     * The two-argument map removal drops the entry only if it still points to this part, so a
     * replacement registered under the same id survives.
     */
    public void removePlayable(Playable playable) {
        eventParts.remove(playable);
        eventPartMap.remove(playable.getEventID(), playable);
    }

    @Override
    public void update(float tpf) {
      if(currentEventPart!=null){
        currentEventPart.update(tpf);
      }
    }

    @Override
    public void addActiveEvent(Playable playable) {
        
    }

    @Override
    public void removeActiveEvent(Playable playable) {

    }

    /**
     * Active tracking is a no-op here. A nested Event played with this as its collection therefore
     * never sees itself as active and always starts when asked.
     */
    @Override
    public boolean isActiveEvent(Playable playable) {
      return false;
    }

    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getExtraId() {
        return extraId;
    }

    public void lockEvent(){
      locked=true;
    }

    public void unlockEvent(){
      locked=false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getKeyId() {
        return keyId;
    }

    @Override
    public String getLabel(){
       return getId();
    }

    @Override
    public void setEventID(String id) {
        this.id=id;
    }

    @Override
    public String getEventID() {
    return id;
    }

    @Override
    public String toString(){
    return "Event:"+getEventID();
    }
    @Override
    public void setNextLabel(String nextLabel) {
    this.nextLabel=nextLabel;
    }

    /**
     * Ignores the parent given by addPlayable; a nested event learns its parent only through the
     * collection passed to play.
     */
    @Override
    public void setParent(Event event) {
    
    }

    public void setBy(String byId) {
       this.byId=byId;
    }

    public String getBy() {
       return byId;
    }

    public void setByState(String byState) {
       this.byState=byState;
    }

    public String getByState() {
       return byState;
    }

    public boolean hasByState() {
       return byState!=null;
    }

    public void setWho(String whoId) {
       this.whoId=whoId;
    }

    public String getWho() {
       return whoId;
    }

    public void setRange(float range) {
       this.range =range;
    }

    public float getRange() {
       return range;
    }

    @Override
    public void setThreaded(boolean threaded) {
       this.threaded=threaded;
    }

    @Override
    public boolean isThreaded() {
       return this.threaded;
    }

    public void setTriggerId(String triggerId) {
       this.triggerId=triggerId;
    }

    public String getTriggerId() {
       return triggerId;
    }

    public void setWhoState(String whoState) {
      this.whoState=whoState;
    }

    public String getWhoState() {
     return whoState;
    }

    public void setStopOnExit(boolean closeOnExit) {
      this.closeOnExit=closeOnExit;
    }

    public boolean isCloseOnExit() {
     return closeOnExit;
    }

    /**
     * Stops only the current part; the index and the parent's active list are left as they are.
     */
    @Override
    public void stop() {
    if(currentEventPart!=null){
        currentEventPart.stop();
    }
    }
}
