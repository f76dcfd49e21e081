/*
 * Shows text on the fade screen for a number of seconds, then returns to the hud and reports
 * itself finished. Finally it copies the text, in parentheses, into the hud dialogue.
 */
package dae.repest.level.event;

import de.lessvoid.nifty.Nifty;
import de.lessvoid.nifty.elements.Element;
import de.lessvoid.nifty.elements.render.TextRenderer;

public class FadeEventPart extends EventPart {
   private long seconds;
   private Nifty nifty;
   private String text;
   private EventManager manager;
   private float time;
   private float endTime;
   private boolean addMessage = false;
   private boolean setMessage = false;
   private float waitTime = 1.0F;

   public FadeEventPart(String text, int seconds, boolean blocking) {
      this.seconds = (long)seconds;
      this.text = text;
   }

   public void play(EventManager em, PlayableCollection parent) {
      this.time = 0.0F;
      this.addMessage = false;
      this.endTime = (float)this.seconds;
      this.manager = em;
      this.nifty = em.getNifty();
      this.nifty.gotoScreen("fadeScreen");
      this.setMessage = true;
   }

   /**
    * A screen switch may not take effect at once, so the text is set on the first update that
    * finds txtFadeScreen, and the dialogue copy waits until hud is current. Example: seconds 2 at
    * tpf 0.5 passes 2.0 only on the fifth update, because the test is strict. Joining the async
    * list keeps update running after the part has finished, until the copy is made and the part
    * leaves that list.
    */
   public void update(float tpf) {
      this.time += tpf;
      Element e;
      TextRenderer tr;
      if(this.setMessage) {
         e = this.nifty.getCurrentScreen().findElementByName("txtFadeScreen");
         if(e != null) {
            tr = e.getRenderer(TextRenderer.class);
            tr.setText(this.text);
            this.setMessage = false;
         }
      }

      if(this.addMessage) {
         if(this.nifty.getCurrentScreen().getScreenId().equals("hud")) {
            this.manager.addMessage("(" + this.text + ")");
            this.manager.removeFromAsyncEvents(this);
            this.addMessage = false;
         }
      } else if(this.time > this.endTime) {
         this.addMessage = true;
         if(this.nifty != null) {
            this.nifty.gotoScreen("hud");
            this.notifyEventPartFinished();
            this.manager.addToAsyncEvents(this);
         }
      }

   }
}
