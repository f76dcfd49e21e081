/*
 * Offers its options through a ChoiceUI built on the manager's Nifty and given this part. It
 * reports itself finished on the first update after setCloseOptionUI(true). play clears the flag
 * first, so a replayed part waits for a new choice.
 */
package dae.repest.level.event;

import dae.repest.gui.ChoiceUI;

import java.util.ArrayList;

public class OptionEventPart extends EventPart {

    private ArrayList<Option> options = new ArrayList<Option>();
    private boolean closeOptionUI = false;

    public void addOption(Option option)
    {
        this.options.add(option);
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection parent)
    {
        closeOptionUI = false;
        
        ChoiceUI choice = new ChoiceUI(options);
        choice.buildUI(eventManager.getNifty(), this);
    }

    @Override
    public void update(float tpf)
    {
        if (closeOptionUI) {
            this.notifyEventPartFinished();
        } else {
            //Wait until setCloseOptionUI(true) is called
        }
    }
    
    public boolean isCloseOptionUI() {
        return this.closeOptionUI;
    }
    
    public void setCloseOptionUI(boolean closeOptionUI) {
        this.closeOptionUI = closeOptionUI;
    }
}
