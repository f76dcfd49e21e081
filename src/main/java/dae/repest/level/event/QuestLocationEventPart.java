package dae.repest.level.event;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Spatial;

import dae.repest.level.Level;

import java.util.ArrayList;

public class QuestLocationEventPart extends EventPart {

    private ArrayList<String> ids = new ArrayList<String>();
    private boolean quest;

    /**
     * creates a questlocation activation event part which is used to reveal 
     * -or hide locations on a level
     * @param quest value which indicates if this part reveals -or hides a 
     * questlocation;
     */
    public QuestLocationEventPart(boolean quest) {
        this.quest = quest;
    }

    /**
     * adds an id to this activation part which will check for targets with this 
     * id
     * @param id 
     */
    public void addId(String id) {
        ids.add(id);
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection playableCollection) {
        Level level = eventManager.getCurrentLevel();
        AssetManager assetManager = eventManager.getCurrentLevel().getAssetManager();
        // When quest is true each id gets its own freshly loaded quest mark; when false the quest
        // locations are removed by id.
        if (quest) {
            for (String id  : ids) {
                Spatial target = level.findObject(id);
                // An id that is not in this level gets no mark.
                if (target == null) {
                    continue;
                }
                final Spatial questmark = assetManager.loadModel("Entities/M_QuestMark.j3o");
                // The mark is named after the target id, prefixed with "questloc_".
                questmark.setName("questloc_" + id);
                // Copies the target's local translation, not its world translation.
                questmark.setLocalTranslation(target.getLocalTranslation());
                level.addQuestLocation(questmark);
            }
            
        } else {
            for(String id : ids) {
                level.removeQuestLocation("questloc_" + id);
            }
            
        }
        notifyEventPartFinished();
    }
}
