/*
 * Appends its text to the hud dialogue through EventManager.addMessage and reports itself finished
 * within play.
 */
package dae.repest.level.event;

public class MessageEventPart extends EventPart
{
    private String text;

    public MessageEventPart(String text)
    {
        this.text = text;
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection parent)
    {
        eventManager.addMessage(text);
        this.notifyEventPartFinished();
    }

    public String getText()
    {
        return text;
    }
}
