/*
 * Callbacks a playable uses to register activity and move on to following parts.
 */
package dae.repest.level.event;

public interface PlayableCollection
{
    void addActiveEvent(Playable e);
    void removeActiveEvent(Playable e);
    boolean isActiveEvent(Playable e);
    void nextPart();

    void nextPart(String name);
}
