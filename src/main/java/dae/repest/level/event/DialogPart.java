/*
 * Plays one line of dialogue. It posts "speaker : text" to the event manager, plays the line's
 * sound positioned on the speaker, and switches the speaker to a talk animation. update then waits
 * for the sound to stop, removes it, switches to the listen animation and finishes the part. The
 * speaker is the player for ids "0" or "player", and otherwise an NPC of the current level.
 */
package dae.repest.level.event;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.scene.Node;

import dae.repest.level.Level;
import dae.repest.player.Animatable;
import dae.repest.player.NPC;
import dae.repest.player.Player;

public class DialogPart extends EventPart {

	private String actorId;
	/**
	 * These defaults are overwritten by the constructor, so passing null there disables the
	 * matching animation switch.
	 */
	private String talkAnimation = "talk1";
	private String notalkAnimation = "listen";
	private String sound;
	private String text;
	private AudioNode soundNode;
	private Node toAttach;
	
	public DialogPart(String actorId, String sound, String talkAnimation, String notalkAnimation) {
		this.actorId = actorId;
		this.sound = sound;
		this.talkAnimation = talkAnimation;
		this.notalkAnimation = notalkAnimation;
	}
	
	public String getActorId() {
		return this.actorId;
	}
	
	
	@Override
	public void play(EventManager eventManager, PlayableCollection collection) {
		//get the level
		Level curLevel = eventManager.getCurrentLevel();

		String name = "";
		String sound="";
		// For the player, a "$Gender" placeholder in the sound path is replaced by the player's
		// gender; e.g. "lines/$Gender/a1" becomes "lines/Male/a1" for a male player.
		if("0".equals(actorId) || "player".equals(actorId)) {
			// Fixed display name used for the player in the posted message.
			name = "Jij";
			toAttach= Player.getInstance();
			if(Player.getInstance().isMale()) {
				sound = this.sound.replace("$Gender", "Male");
			}
			else {
				sound = this.sound.replace("$Gender", "Female");
			}
		}
		else {
			NPC npc = curLevel.getNPC(actorId);
			if(npc == null) {
				//actor not found in the current level, just quit
				notifyEventPartFinished();
				return;
			}
			toAttach = npc;
			name = npc.getActorName();
			// NPC sound paths are used as given, with no gender substitution.
			sound = this.sound;
		}
		
		eventManager.addMessage(name+" : "+text);
		if(toAttach != null) {
			soundNode = curLevel.loadSound(sound);
		
			
			// play never finishes the part. update does that once this sound has stopped, or at
			// once when no sound was loaded.
			if(soundNode != null) {
				// Non-looping and positional, so the sound is heard from the speaker and stops on
				// its own, which is the state update waits for.
				soundNode.setLooping(false);
				soundNode.setPositional(true);
				soundNode.setVolume(5);
				toAttach.attachChild(soundNode);
				soundNode.play();
			}
			
			
			
			if(talkAnimation != null) {
				if(toAttach instanceof Animatable) {
					((Animatable)toAttach).activateAnimation(this.talkAnimation);
				}
			}
		}
		
	
	}
	

	@Override
	public void update(float tpf) {
		//check if the soundNode is still playing
		if(this.soundNode == null || this.soundNode.getStatus() == AudioSource.Status.Stopped) {
			// Detaches the finished sound from the speaker node before switching animations.
			if(soundNode != null) soundNode.removeFromParent();
			
			if(notalkAnimation != null) {
				if(toAttach instanceof Animatable) {
					((Animatable)toAttach).activateAnimation(this.notalkAnimation);
				}
			}
			notifyEventPartFinished();
		}
		
		
	}
	public void setText(String text) {
		// Trimmed, so surrounding whitespace does not reach the message; a null text throws here.
		this.text = text.trim();
	}

}
