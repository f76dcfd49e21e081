/*
 * Runs a level's scripted events. Events registered by id are also indexed by their response type,
 * and the level-loaded, pick, trigger, key and seen hooks use that index to find the events to
 * play. Each event is passed this manager both as its manager and as the collection it reports
 * activity to. Each frame, update advances snapshots of the active playables and of the async
 * parts, then checks seen conditions and any scheduled events that are due. Lookups by id fall
 * back up a chain of parent managers, while addMessage falls back only one level for its Nifty.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetManager;
import com.jme3.input.InputManager;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

import dae.repest.level.Entity;
import dae.repest.level.Level;
import dae.repest.player.Animatable;
import dae.repest.player.NPC;
import dae.repest.player.Player;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;
import de.lessvoid.nifty.screen.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class EventManager implements AnalogListener, PlayableCollection {

   /**
    * Holds each event by id; a later event with the same id replaces the earlier one here.
    */
   private HashMap<String, Event> eventMap = new HashMap();
   /**
    * Index from a response type (LevelLoaded, PickItem, KeyPressed, Seen, Trigger) to the events
    * that answer it, filled by addEvent.
    */
   private HashMap<String, ArrayList<Event>> responseListenerMap = new HashMap();
   private Level currentLevel;
   private Nifty nifty;
   /**
    * Playables that are currently running and updated every frame; addActiveEvent keeps it free of
    * duplicates.
    */
   private ArrayList<Playable> activeEvents = new ArrayList();
   private ArrayList<ScheduledEvent> scheduledEvents = new ArrayList();
   /**
    * Scratch list reused by checkScheduledEvents, so that due entries are removed only after the
    * iteration over scheduledEvents ends.
    */
   private ArrayList<ScheduledEvent> scheduledEventsToRemove = new ArrayList();
   /**
    * Parts updated every frame apart from the active events; the parts add and remove themselves
    * through the package-private methods at the end.
    */
   private ArrayList<EventPart> asyncEvents = new ArrayList();
   public EventManager parentEventManager;
   private AssetManager assetManager;
   private LevelManager levelManager;

   public void setParentEventManager(EventManager parentEventManager) {
      this.parentEventManager = parentEventManager;
   }

   public EventManager getParentEventManager() {
      return this.parentEventManager;
   }

   public void setCurrentLevel(Level level) {
      this.currentLevel = level;
   }

   public Level getCurrentLevel() {
      return this.currentLevel;
   }

   public void addEvent(Event e) {
      // A second event with the same id takes over the map entry, but the earlier one stays in its
      // response list and still answers that response. An event with no response type can be
      // reached only by id.
      this.eventMap.put(e.getId(), e);
      String responseType = e.getResponseOn();
      if(responseType != null) {
         ArrayList<Event> listeners = this.responseListenerMap.get(responseType);
         if(listeners == null) {
            listeners = new ArrayList<>();
            this.responseListenerMap.put(responseType, listeners);
         }

         listeners.add(e);
      }

   }

   public Event getEvent(String id) {
      Event result = this.eventMap.get(id);
      // Recurses up the parent chain, so a child manager sees its ancestors' events unless it has
      // its own event with the same id.
      return result == null && this.parentEventManager != null?this.parentEventManager.getEvent(id):result;
   }

   public void PlayEvent(String id) {
      Event e = this.getEvent(id);
      if(e != null) {
         e.play(this, this);
      }

   }
   /**
    * Reused arrays for update's snapshots; they are only ever replaced by larger ones.
    */
   Event[] activeArray;
   EventPart[] asyncEventParts;

   public void update(float tpf) {
      if(this.activeArray == null) {
         this.activeArray = new Event[this.activeEvents.size()];
      } else if(this.activeArray.length < this.activeEvents.size()) {
         this.activeArray = new Event[this.activeEvents.size()];
      }

      // Copies the active list into the reused array before updating, so an event that adds or
      // removes playables during its update does not disturb this loop. len caps the loop because
      // a larger array holds leftover entries past the copy.
      this.activeEvents.toArray(this.activeArray);

      int len = this.activeEvents.size();

      for(int i = 0; i < len; ++i) {
         this.activeArray[i].update(tpf);
      }

      if(this.asyncEventParts == null) {
         this.asyncEventParts = new EventPart[this.asyncEvents.size()];
      } else if(this.asyncEventParts.length < this.asyncEvents.size()) {
         this.asyncEventParts = new EventPart[this.asyncEvents.size()];
      }

      // Same snapshot scheme and count for async parts, which can remove themselves while
      // updating.
      this.asyncEvents.toArray(this.asyncEventParts);
      len = this.asyncEvents.size();

      for(int i = 0; i < len; ++i) {
         this.asyncEventParts[i].update(tpf);
      }
      // Seen and scheduled checks run only after both update passes, so anything they play during
      // this call is not in this frame's snapshots.
      checkSeeEvents();
      checkScheduledEvents();
   }

   @Override
   public void addActiveEvent(Playable e) {
      System.out.println("Adding playable in eventmanager : "+e);
      // Adding a playable that is already active does nothing.
      if(!this.activeEvents.contains(e)) {
         this.activeEvents.add(e);
      }
   }

   @Override
   public void removeActiveEvent(Playable e) {
       System.out.println("Removing playable from eventmanager : "+e);
      if(!this.activeEvents.contains(e)) {
          System.out.println("---------------------------");
          System.out.println("Error : active event not present !");
      }
      // Removal goes ahead even when the playable is absent, which leaves the list unchanged after
      // the error message.
      this.activeEvents.remove(e);
   }

   public void notifyLevelLoaded() {
      // Every event that answers LevelLoaded plays, with no filter.
      ArrayList<Event> l = this.responseListenerMap.get("LevelLoaded");
      if(l != null) {
         Iterator it = l.iterator();

         while(it.hasNext()) {
            Event e = (Event)it.next();
            e.play(this, this);
         }
      }

   }

   public Nifty getNifty() {
      return this.nifty;
   }

   public void setNifty(Nifty nifty) {
      this.nifty = nifty;
   }

   public void notifyEntityPicked(Entity e) {
      ArrayList<Event> l = this.responseListenerMap.get("PickItem");
      if(l != null) {
         Iterator it = l.iterator();

         while(it.hasNext()) {
            Event entry = (Event)it.next();
            // Only PickItem events whose extra id equals the picked entity's name play; several
            // can match.
            if(entry.getExtraId().equals(e.getName())) {
               entry.play(this, this);
            }
         }
      }

   }

   @Override
   public boolean isActiveEvent(Playable active) {
      return this.activeEvents.contains(active);
   }

   /**
    * Only this manager's own events get key mappings. Each KeyPressed event maps its key id to a
    * mapping named after its event id, with this manager as listener, which is how onAnalog finds
    * the event by name.
    */
   public void registerKeyEvents(InputManager inputManager) {
      Iterator it = this.eventMap.values().iterator();

      while(it.hasNext()) {
         Event e = (Event)it.next();
         if("KeyPressed".equals(e.getResponseOn())) {
            inputManager.addMapping(e.getId(), new Trigger[]{new KeyTrigger(e.getKeyId())});
            inputManager.addListener(this, new String[]{e.getId()});
         }
      }

   }

   public void unregisterKeyEvents(InputManager inputManager) {
      for(Event e : this.eventMap.values()) {
         // The hasMapping check skips events that were never registered.
         if("KeyPressed".equals(e.getResponseOn()) && inputManager.hasMapping(e.getId())) {
            inputManager.deleteMapping(e.getId());
         }
      }
   }

   /**
    * jME calls this on every frame that a mapped key stays down, so the event's play runs once per
    * such frame. The lookup also reaches parent managers.
    */
   public void onAnalog(String name, float value, float tpf) {
      Event e = this.getEvent(name);
      if(e != null) {
         e.play(this, this);
      }

   }

   @Override
   public void nextPart() {
   }

   @Override
   public void nextPart(String nextPart) {
   }

   /**
    * Appends the message on a new line to the text of the hud screen's txtDialogue, then grows the
    * element to the text height and lays the screen out again so the new line shows. With no Nifty
    * here or in the direct parent, the message is dropped.
    */
   public void addMessage(String message) {
      Nifty nifty = this.getNifty();
      if(nifty == null) {
         if(this.parentEventManager != null) {
            nifty = this.parentEventManager.getNifty();
         }

         if(nifty == null) {
            return;
         }
      }

      Screen outputScreen = nifty.getScreen("hud");
      if(outputScreen != null) {
         Element e = outputScreen.findElementByName("txtDialogue");
         if(e != null) {
            TextRenderer tr = e.getRenderer(TextRenderer.class);
            String present = tr.getOriginalText();
            tr.setText(present + "\n" + message);
            e.setHeight(tr.getTextHeight());
            outputScreen.layoutLayers();
         } else {
            System.out.println("Could not find txtDialogue");
         }
      }

   }

   /**
    * For each Seen event, finds the seer named by getBy ("0" is the player, anything else an NPC
    * of the current level) and the watched actor named by getWho. It plays the event when the
    * watched actor is closer than the range and angleBetween from the seer's forward direction is
    * below HALF_PI. Seers that fail the optional state check, and ids with no NPC, are skipped.
    */
   private void checkSeeEvents() {
      ArrayList<Event> l = this.responseListenerMap.get("Seen");
      
      if(l == null) {
         return;
      }

        for (Event ev : l) {
            
            // Finding any Seen event already active ends the whole check for this frame, not just
            // the check for that event.
            if (this.isActiveEvent(ev)) {
                return;
            }
            Vector3f direction = null;
            Animatable seer = null;
            if ("0".equals(ev.getBy())) {
                seer = Player.getInstance();
                direction = Player.getInstance().getForwardDirection();
            } else {
                NPC by = this.currentLevel.getNPC(ev.getBy());
                if (by == null) {
                    continue;
                }
                direction = by.getForwardDirection();
                seer = by;
            }
            
            if(ev.hasByState() && !seer.isInState(ev.getByState())) {
                continue;
            }
            
            String who = ev.getWho();
            Animatable whom = null;
            if ("0".equals(who)) {
                whom = Player.getInstance();
            } else {
                whom = this.currentLevel.getNPC(who);
            }
            if (whom == null) {
                continue;
            }

            float range = ev.getRange();
            
            Vector3f position = seer.getLocation();
            Vector3f towards = whom.getWorldTranslation();
            Vector3f normal = towards.subtract(position);
            
            //TODO zichtbaarheid doorberekenen

            float d = position.distance(towards);
            // The first event whose pair is within range ends the loop whether or not the angle
            // test passes, so later Seen events are reached only on frames when no earlier one is
            // in range.
            if (d < range) {
                
                float a = normal.angleBetween(direction);
                
                if (a < FastMath.HALF_PI) {
                    ev.play(this, this);
                }
                
                break;
            }
        }

   }

   /**
    * Plays every entry whose time is strictly past now, then drops those entries, so each
    * scheduled event plays once. Removal waits for the second loop because removing from
    * scheduledEvents while its iterator runs would throw ConcurrentModificationException.
    */
   private void checkScheduledEvents() {
      long time = System.currentTimeMillis();
      this.scheduledEventsToRemove.clear();
      Iterator it = this.scheduledEvents.iterator();

      while(it.hasNext()) {
         ScheduledEvent event = (ScheduledEvent)it.next();
         if(time > event.getTime()) {
            this.scheduledEventsToRemove.add(event);
            event.getEvent().play(this, this);
         }
      }

      it = this.scheduledEventsToRemove.iterator();

      while(it.hasNext()) {
         ScheduledEvent event = (ScheduledEvent)it.next();
         this.scheduledEvents.remove(event);
      }

   }

   public void scheduleEvent(String id, String t) {
      // t is a number of whole seconds as text; a non-number makes parseInt throw. Example: t "5"
      // at 10000 ms gives an activation time of 15000 ms. The event is resolved now, including
      // through the parents, and an unknown id is only logged.
      int seconds = Integer.parseInt(t);
      System.out.println("Waiting : " + seconds);
      long activationTime = System.currentTimeMillis();
      activationTime += (long)(seconds * 1000);
      Event e = this.getEvent(id);
      if(e != null) {
         this.addScheduledEvent(new ScheduledEvent(e, activationTime));
      } else {
         System.out.println("Could not find : " + id);
      }

   }

   private void addScheduledEvent(ScheduledEvent e) {
      this.scheduledEvents.add(e);
   }

   /**
    * The player uses "0" as its entity id and an NPC uses its own id. Anything else leaves the id
    * null, which matches no event because getWho().equals(null) is false. Active events are
    * skipped, so a trigger cannot restart an event that is already running. A matching event with
    * a who-state plays only when the entering actor is in that state.
    */
   public void triggerEntered(String triggerId, Object entered) {
      ArrayList<Event> l = this.responseListenerMap.get("Trigger");
      if (l == null) {
          return;
      }
      
      String entityId = null;
      if (entered instanceof Player) {
          entityId = "0";
      } else {
          if (entered instanceof NPC) {
              entityId = ((NPC) entered).getId();
          } else {
              //triggers kunnen nog voor andere dingen dan spelers en NPC's zijn.
          }
      }
        for (Event e : l) {
            if (isActiveEvent(e)) {
                continue;
            }
            if (triggerId.equals(e.getTriggerId()) && e.getWho().equals(entityId)) {
                String stateNeeded = e.getWhoState();
                if (stateNeeded != null) {
                    if(entered instanceof Player) {
                        if (((Player)entered).isInState(stateNeeded)) {
                            e.play(this, this);
                        }
                    } else {
                        if(entered instanceof NPC) {
                        if (((NPC)entered).isInState(stateNeeded)) {
                            e.play(this, this);
                        }
                        }
                    }
                } else {
                    e.play(this, this);
                }
            }
        }
   }

   /**
    * Only active events for this trigger and this entity that close on exit are stopped and taken
    * off the active list; the others keep running after the exit.
    */
   public void triggerExited(String triggerId, Object exited) {
      
      ArrayList<Event> l = this.responseListenerMap.get("Trigger");
      if (l == null) {
          return;
      }
      String id = null;
      if (exited instanceof Player) {
          id = "0";
      } else {
          if (exited instanceof NPC) {
              id = ((NPC) exited).getId();
          }
      }
      
      for (Event e : l) {
            if (isActiveEvent(e)) {
                if (triggerId.equals(e.getTriggerId()) && e.getWho().equals(id)) {
                    if (e.isCloseOnExit()) {
                        e.stop();
                        this.removeActiveEvent(e);
                    }
                }
            }
      }
   }

   public AssetManager getAssetManager() {
      return this.assetManager;
   }

   public void setAssetManager(AssetManager assetManager) {
      this.assetManager = assetManager;
   }

   public LevelManager getLevelManager() {
      return this.levelManager;
   }

   public void setLevelManager(LevelManager levelManager) {
      this.levelManager = levelManager;
   }

   /**
    * Package-private entry points for parts that keep running outside the active events, such as
    * FadeEventPart after it reports finished.
    */
   void addToAsyncEvents(EventPart ep) {
      this.asyncEvents.add(ep);
   }

   void removeFromAsyncEvents(EventPart ep) {
      this.asyncEvents.remove(ep);
   }
}
