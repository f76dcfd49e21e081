/*
 * Applies one key/value state to an actor when played. Actor id "0" targets the player singleton;
 * any other id is resolved to an NPC of the current level, which also receives the quest flag. The
 * part reports itself finished at the end of play, so it completes within a single call.
 */
package dae.repest.level.event;

import dae.repest.level.Level;
import dae.repest.player.NPC;
import dae.repest.player.Player;

public class ActorStateEventPart extends EventPart{

	private String actorId;
	
	private String key;
	private String value;
	private boolean quest;
	
	public ActorStateEventPart(String actorId, String key,String value) {
		this.actorId = actorId;
		this.key = key;
		this.value = value;
	}
	/**
	 * Package-private; only this overload sets the quest flag, and the public one leaves it false.
	 */
	ActorStateEventPart(String actorId, String key, String value, boolean quest) {
		this.actorId = actorId;
		this.key = key;
		this.value = value;
		this.quest = quest;
	}
	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public String getKey() {
		return this.key;
	}
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		if("0".equals(actorId)) {
			//this is the player
			Player.getInstance().setState(key,value);
		}
		else {
			Level level = eventManager.getCurrentLevel();
			
			NPC npc = level.getNPC(actorId);
			// An id that names no NPC is skipped without error, and the part still finishes.
			if(npc != null) {
				npc.setState(key, value);
				// This runs for every NPC part, so a part built without the quest flag clears an
				// earlier one; only quest parts register the NPC with the level.
				npc.setInQuest(this.quest);
				if(quest) {
					level.setQuestNPC(npc);
				}
			}
		}
		
		super.notifyEventPartFinished();
		
	}

}
