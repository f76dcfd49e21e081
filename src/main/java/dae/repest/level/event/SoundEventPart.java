package dae.repest.level.event;

import com.jme3.audio.AudioNode;
import com.jme3.audio.AudioSource;
import com.jme3.scene.Spatial;

import dae.repest.level.Level;

public class SoundEventPart extends EventPart {

    /**
     * True keeps the part running until the sound stops. False finishes it on the first update
     * while the sound keeps playing.
     */
    private boolean playOnce;
    private String soundId;
    /**
     * the AudioNOde for the sound
     */
    private AudioNode audioNode;

    /**
     * creates a new SoundEventPart
     * @param soundId
     * @param playOnce 
     */
    public SoundEventPart(String soundId, boolean playOnce) {
        this.soundId = soundId;
        this.playOnce = playOnce;
    }

    public String getSoundId() {
        return this.soundId;
    }

    @Override
    public void play(EventManager eventManager, PlayableCollection source) {
        Level level = eventManager.getCurrentLevel();
        // Looked up by id among the level's children, and only an AudioNode is played.
        Spatial spatial = level.getChild(soundId);
        System.out.println("now playing : ");
        System.out.println(toString());
        System.out.println("spatial : " + spatial);
        if (spatial instanceof AudioNode) {
            audioNode = (AudioNode) spatial;
            audioNode.play();
        }
        else
        {
            notifyEventPartFinished();
        }
    }

    @Override
    public void update(float tpf) {

        //check if the soundpart should only play once, otherwise we need to finish instantly
        if (playOnce) {
            // check if the sound is stopped
            if (audioNode != null) {
                // While no AudioNode was found, audioNode stays null and this check is skipped.
                if (audioNode.getStatus() == AudioSource.Status.Stopped) {
                    // the sound has been played and we can notify the level about this.
                    notifyEventPartFinished();
                }
            }
        } else {
            // signal to level that we don't need any more update loops
            notifyEventPartFinished();
        }
    }

    @Override
    public String toString() {
        return "Sound event part: " + soundId + ", play once :" + playOnce ;
    }
}
