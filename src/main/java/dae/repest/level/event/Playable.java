/*
 * Contract for each step and event the EventManager plays and updates: label, parent and event-id
 * links, next label, threading flag and stopping.
 */
package dae.repest.level.event;

public interface Playable
{
     void play(EventManager eventManager, PlayableCollection parent);
     String getLabel();
     void setParent(Event parent);
     void update(float tpf);
     void addPlayable(Playable part);
     void setEventID(String id);
     String getEventID();
     void setNextLabel(String nextLabel);
     void setThreaded(boolean threaded);

     boolean isThreaded();
     void stop();
}
