/*
 * Builds an EventManager from an event XML asset through a SAX parse in which this loader is its
 * own handler. startElement turns each recognised element into an event or a part. "event" and
 * "eventpart" elements are pushed on hierarchyStack and popped in endElement, so the stack top,
 * mirrored in currentEventPart, is the container that later child elements join. Other elements
 * become leaf parts added to that container. Text between tags gathers in textBuffer and is copied
 * into the open option or dialog part when its end tag arrives.
 */
package dae.repest.level.event;

import com.jme3.asset.AssetInfo;
import com.jme3.asset.AssetLoader;
import com.jme3.math.Vector3f;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventLoader extends DefaultHandler implements AssetLoader{
  
  /**
   * Manager filled during the parse; each "event" element is added to it as soon as its start tag
   * is read.
   */
  private EventManager result;
  private Event currentEvent;
  /**
   * Container that child elements attach to; after an event or eventpart closes, it goes back to
   * the new stack top.
   */
  private Playable currentEventPart;
  private DialogPart currentDialogPart;
  /**
   * Cleared at each start tag, so at an end tag it holds the text read since the latest start tag;
   * for <option>Yes</option> that is "Yes".
   */
  private StringBuilder textBuffer=new StringBuilder();
  private Option currentOption;
  private Stack<Playable> hierarchyStack;
  
  /**
   * Each call starts a fresh manager and stack. Parser setup and SAX errors are logged, and the
   * manager is still returned with whatever events were read before the failure. An IOException
   * from the stream goes to the caller.
   */
  @Override
  public Object load(AssetInfo ai) throws IOException {
    try {
      result=new EventManager();
      hierarchyStack=new Stack<Playable>();
      InputStream stream=ai.openStream();
      SAXParserFactory factory=SAXParserFactory.newInstance();
      // do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // Passing this loader as the handler makes the parser call startElement, characters and
      // endElement in document order.
      factory.newSAXParser().parse(stream,this);
    } catch (ParserConfigurationException ex) {
      Logger.getLogger(EventLoader.class.getName()).log(Level.SEVERE, null, ex);
    } catch (SAXException ex) {
      Logger.getLogger(EventLoader.class.getName()).log(Level.SEVERE, null, ex);
    }
    return result;
  }

  @Override
  public void endElement(String uri,String localName,String qName) throws SAXException{
    if("option".equals(qName)){
      currentOption.setText(textBuffer.toString());
    }else if("event".equals(qName) || "eventpart".equals(qName)){
      hierarchyStack.pop();
      // After the root event pops, the stack is empty and currentEventPart keeps pointing at that
      // event.
      if(!hierarchyStack.empty()) currentEventPart=hierarchyStack.peek();
    }else if("dialogpart".equals(qName)){
      // The dialog part was already added to its container at its start tag; only its text is
      // filled in here.
      if(currentDialogPart!=null) currentDialogPart.setText(textBuffer.toString());
    }
  }
  @Override
  public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException{
    // Dropping earlier text here keeps text that came before a child tag out of the next option or
    // dialog part.
    if(textBuffer.length()>0){
      textBuffer.delete(0, textBuffer.length());
    }
    System.out.println("element : "+qName);
    if("event".equals(qName)){
      String idnr=attributes.getValue("idnr");
      String name=attributes.getValue("name");
      String on=attributes.getValue("on");
      String itemId=attributes.getValue("itemid");
      String lockedString=attributes.getValue("locked");
      String by=attributes.getValue("by");
      String byState=attributes.getValue("bystate");
      String who=attributes.getValue("who");
      String whoState=attributes.getValue("whostate");
      String triggerId=attributes.getValue("triggerid");
      String rangeString=attributes.getValue("range");
      String closeOnExitString=attributes.getValue("closeOnExit");
      // Defaults when an attribute is missing: range 1.0, locked false, keyid 0 and closeOnExit
      // false. A malformed range or keyid throws NumberFormatException out of this handler.
      float range=rangeString!=null?Float.parseFloat(rangeString):1.0f;
      boolean locked=lockedString!=null?Boolean.parseBoolean(lockedString):false;
      String keyIdString=attributes.getValue("keyid");
      int keyId=keyIdString!=null?Integer.parseInt(keyIdString):0;
      boolean closeOnExit=closeOnExitString!=null?Boolean.parseBoolean(closeOnExitString):false;
      currentEvent=new Event(idnr);
      currentEvent.setName(name);
      currentEvent.setResponseOn(on);
      currentEvent.setExtraId(itemId);
      currentEvent.setLocked(locked);
      currentEvent.setKeyId(keyId);
      currentEvent.setBy(by);
      currentEvent.setWho(who);
      currentEvent.setWhoState(whoState);
      currentEvent.setTriggerId(triggerId);
      currentEvent.setByState(byState);
      currentEvent.setRange(range);
      currentEvent.setStopOnExit(closeOnExit);
      // The event is registered with the manager and becomes the stack root, so the eventparts and
      // leaf elements inside it attach to it.
      result.addEvent(currentEvent);
      hierarchyStack.push(currentEvent);
      currentEventPart=currentEvent;
    }else if("eventpart".equals(qName)){
      String type=attributes.getValue("type");
      String eventId=attributes.getValue("eventid");
      String next=attributes.getValue("next");
      currentEventPart=null;
      
      if("camera".equals(type)){
        String cameraId=attributes.getValue("cameraid");
        String lookAtId=attributes.getValue("lookatid");
        String followString=attributes.getValue("follow");
        boolean follow=followString!=null?Boolean.parseBoolean(followString):false;
        CameraEventPart part=new CameraEventPart();
        part.setCameraId(cameraId);
        part.setLookAtId(lookAtId);
        part.setFollow(follow);
        currentEventPart=part;
      }else if("sound".equals(type)){
        String id=attributes.getValue("id");
        String playOnceString=attributes.getValue("playonce");
        boolean playOnce=playOnceString!=null?Boolean.parseBoolean(playOnceString):false;
        currentEventPart=new SoundEventPart(id,playOnce);
      }else if("popup".equals(type)){
        String id=attributes.getValue("id");
        String uiType=attributes.getValue("uitype");
        currentEventPart=new UIPart(id,uiType);
      }else if("player".equals(type)){
        String movement=attributes.getValue("movement");
        currentEventPart=new PlayerEventPart(movement);
      }else if("eventlock".equals(type)){
        String eventIdAttr=attributes.getValue("eventid");
        String lockedString=attributes.getValue("locked");
        boolean locked=lockedString!=null?Boolean.parseBoolean(lockedString):false;
        currentEventPart=new EventControlPart(eventIdAttr, locked);
      }else if("actors".equals(type)){
        currentEventPart=new Event(eventId);
      }else if("dialog".equals(type)){
        currentEventPart=new Event(eventId);
      }else if("options".equals(type)){
        currentEventPart=new OptionEventPart();
      }
      // next becomes the jump label used when this part finishes. eventid, when present, replaces
      // the part's id before the part is added to its parent.
      currentEventPart.setNextLabel(next);
      if(eventId!=null) currentEventPart.setEventID(eventId);
      Playable playable=hierarchyStack.peek();
      if(playable!=null) playable.addPlayable(currentEventPart);
      // Every eventpart is pushed, even a leaf type such as camera or sound, so that each pop in
      // endElement stays paired with this start tag.
      hierarchyStack.push(currentEventPart);
    }else if("dialogpart".equals(qName)){
      String sound=attributes.getValue("sound");
      String actorId=attributes.getValue("actorid");
      String eventId=attributes.getValue("eventid");
      String talkAnimation=attributes.getValue("talkanimation");
      String noTalkAnimation=attributes.getValue("notalkanimation");
      currentDialogPart=new DialogPart(actorId,sound,talkAnimation,noTalkAnimation);
      currentDialogPart.setEventID(eventId);
      currentEventPart.addPlayable(currentDialogPart);
    }else if("actor".equals(qName)){
      String wpid=attributes.getValue("wpid");
      String pathId=attributes.getValue("pathid");
      String actorId=attributes.getValue("actorid");
      String setAnimation=attributes.getValue("setanimation");
      String lookAtActor=attributes.getValue("lookAtActor");
      String lookAtNode=attributes.getValue("lookAtNode");
      String movement=attributes.getValue("movement");
      String hideString=attributes.getValue("hide");
      boolean hide=hideString!=null?Boolean.parseBoolean(hideString):false;
      String isAsyncString=attributes.getValue("isAsync");
      // Unlike most flags here, isAsync and loop default to true when missing. A present value
      // counts as true only if it is "true" in any letter case, so loop="yes" gives false.
      boolean isAsync=isAsyncString!=null?Boolean.parseBoolean(isAsyncString):true;
      String endNode=attributes.getValue("endNode");
      String eventId=attributes.getValue("eventid");
      String endAnimation=attributes.getValue("endanimation");
      String loopString=attributes.getValue("loop");
      boolean loop=loopString==null?true:Boolean.parseBoolean(loopString);
      MoveActorEventPart part=new MoveActorEventPart(actorId, pathId, wpid, setAnimation,endAnimation,movement,loop,hide,isAsync);
      part.setEventID(eventId);
      part.setLookAtActorId(lookAtActor);
      part.setLookAtNodeId(lookAtNode);
      part.setEndNode(endNode);
      currentEventPart.addPlayable(part);
    }else if("option".equals(qName)){
      currentOption=new Option();
      String next=attributes.getValue("next");
      currentOption.setNextLabel(next);
      String eventId=attributes.getValue("eventid");
      String scoreString=attributes.getValue("score");
      int score=0;
      try{
        // A missing score reaches parseInt as null, which throws NumberFormatException, so the
        // score stays 0 after the message is printed.
        score=Integer.parseInt(scoreString);
      }catch(NumberFormatException ex){
        System.out.println(ex.getMessage());
      }
      currentOption.setScore(score);
      String scoreType=attributes.getValue("scoreType");
      currentOption.setScoreType(scoreType);
      // Options attach only when the current container is an options eventpart; otherwise the
      // option is kept only in currentOption, where endElement still sets its text.
      if(currentEventPart instanceof OptionEventPart){
        OptionEventPart optionPart=(OptionEventPart)this.currentEventPart;
        optionPart.addOption(currentOption);
        // Each option sets the id of the options part itself, so the last option's eventid wins,
        // null included.
        optionPart.setEventID(eventId);
      }
      textBuffer.delete(0, textBuffer.length());
    }else if("camera".equals(qName)){
      // Unlike a camera eventpart, this leaf element carries its own eventid and is not pushed on
      // the stack.
      String cameraId = attributes.getValue("cameraid");
      String lookAtId = attributes.getValue("lookatid");
      String followString = attributes.getValue("follow");
      String eventId=attributes.getValue("eventid");
      boolean follow = followString != null ? Boolean.parseBoolean(followString) : false;
      CameraEventPart part = new CameraEventPart();
      part.setCameraId(cameraId);
      part.setLookAtId(lookAtId);
      part.setFollow(follow);
      part.setEventID(eventId);
      currentEventPart.addPlayable(part);              
    }else if("createactor".equals(qName)){
      String actorId=attributes.getValue("actorid");
      String name=attributes.getValue("name");
      String type=attributes.getValue("type");
      String animation=attributes.getValue("animation");
      String path=attributes.getValue("path");
      String node=attributes.getValue("node");
      CreateActorPart part = new CreateActorPart(actorId, name,  type, animation,node,path);
      currentEventPart.addPlayable(part);
    }else if("wait".equals(qName)){
      String waitTimeString=attributes.getValue("time");
      float time=Float.parseFloat(waitTimeString);
      WaitEventPart part=new WaitEventPart();
      part.setTimeToWait(time);
      currentEventPart.addPlayable(part);
    }else if("setactorstate".equals(qName)){
      String actorId=attributes.getValue("actorid");
      String key=attributes.getValue("key");
      String value=attributes.getValue("value");
      String questString=attributes.getValue("quest");
      boolean quest=questString==null?false:Boolean.parseBoolean(questString);
      ActorStateEventPart part=new ActorStateEventPart(actorId, key, value,quest);
      currentEventPart.addPlayable(part);
    }else if("scheduleevent".equals(qName)){
      String time=attributes.getValue("time");
      String id=attributes.getValue("id");
      ScheduleEventPart part=new ScheduleEventPart(id, time);
      currentEventPart.addPlayable(part);      
    }else if("message".equals(qName)){
      String text=attributes.getValue("text");
      MessageEventPart part=new MessageEventPart(text);
      currentEventPart.addPlayable(part);
    }else if("fadein".equals(qName)){
      String time=attributes.getValue("time");
      String message=attributes.getValue("message");
      // A missing or non-integer time keeps the default of 4 here and 1 for fadeout; time="2.5"
      // also falls back, since parseInt accepts only whole numbers. The last argument is true for
      // fading in and false for fading out.
      int fadeTime=4;
      try{
        fadeTime=Integer.parseInt(time);
      }catch(NumberFormatException ex){

      }
      FadeEventPart part=new FadeEventPart(message,fadeTime,true);
      currentEventPart.addPlayable(part);
    }else if("fadeout".equals(qName)){
      String time=attributes.getValue("time");
      String message=attributes.getValue("message");
      int fadeTime=1;
      try{
        fadeTime=Integer.parseInt(time);
      }catch(NumberFormatException ex){

      }
      FadeEventPart part=new FadeEventPart(message,fadeTime,false);
      currentEventPart.addPlayable(part);      
    }else if("relocateactor".equals(qName)){
      String actorId=attributes.getValue("actorid");
      String node=attributes.getValue("node");
      String animation=attributes.getValue("animation");
      RelocateActorEventPart part=new RelocateActorEventPart(node, actorId);
      part.setAnimation(animation);
      currentEventPart.addPlayable(part);
    }else if("applyforce".equals(qName)){
      String object=attributes.getValue("object");
      String amount=attributes.getValue("amount");
      String from=attributes.getValue("from");
      String to=attributes.getValue("to");
      ApplyForceEventPart part=new ApplyForceEventPart(object, amount, from, to);
      currentEventPart.addPlayable(part);
    }else if("attachquad".equals(qName)){
      String boneName=attributes.getValue("bonename");
      String actorId=attributes.getValue("actorid");
      String material=attributes.getValue("material");
      Vector3f translation=parseFloat3(attributes.getValue("localtranslation"));
      Vector3f rotate=parseFloat3(attributes.getValue("localrotation"));
      // width is required and height defaults to it, so width="0.5" with no height gives a 0.5 by
      // 0.5 quad.
      float width=Float.parseFloat(attributes.getValue("width"));
      String heightString=attributes.getValue("height");
      float height=heightString!=null?Float.parseFloat(heightString):width;
      AttachQuadEventPart part=new AttachQuadEventPart(actorId, material, translation, rotate, width, height, boneName);
      currentEventPart.addPlayable(part);
    }else if("detachquad".equals(qName)){
      String boneName=attributes.getValue("bonename");
      String actorId=attributes.getValue("actorid");
      DetachQuadEventPart part=new DetachQuadEventPart(actorId, boneName);
      currentEventPart.addPlayable(part);
    }else if("zone".equals(qName)){
      String zoneToLoad=attributes.getValue("zonetoload");
      ZoneEventPart part=new ZoneEventPart(zoneToLoad);
      currentEventPart.addPlayable(part);
    }else if("questlocation".equals(qName)){
      // ids is required and is split on commas with no trimming, so "a, b" yields "a" and " b". A
      // missing quest attribute parses as false.
      String[] ids=attributes.getValue("ids").split(",");
      boolean quest=Boolean.parseBoolean(attributes.getValue("quest"));
      QuestLocationEventPart part=new QuestLocationEventPart(quest);
      for(String id:ids){
        part.addId(id);
      }
      currentEventPart.addPlayable(part);
    }else if("sound".equals(qName)){
      String id=attributes.getValue("id");
      String playOnceString=attributes.getValue("playonce");
      boolean playOnce=playOnceString!=null?Boolean.parseBoolean(playOnceString):false;
      currentEventPart.addPlayable(new SoundEventPart(id,playOnce));
    }else if("popup".equals(qName)){
      String id=attributes.getValue("id");
      String uiType=attributes.getValue("uitype");
      currentEventPart.addPlayable(new UIPart(id,uiType));
    }else if("player".equals(qName)){
      String movement=attributes.getValue("movement");
      currentEventPart.addPlayable(new PlayerEventPart(movement));
    }else if("eventlock".equals(qName)){
      String lockedString=attributes.getValue("locked");
      String eventId=attributes.getValue("eventid");
      boolean locked=lockedString!=null?Boolean.parseBoolean(lockedString):false;
      currentEventPart.addPlayable(new EventControlPart(eventId, locked));
    }else if("changematerial".equals(qName)){
      String actorId=attributes.getValue("actorid");
      String textureType=attributes.getValue("textureType");
      String texture=attributes.getValue("texture");
      String subMesh=attributes.getValue("submesh");
      currentEventPart.addPlayable(new ChangeActorMaterial(actorId, subMesh, textureType, texture));
    }
  }
  @Override
  public void characters(char ch[],int start,int length)throws SAXException{
    textBuffer.append(ch, start, length);
  }
    /**
     * Reads a bracketed triple by dropping the first and last characters and splitting on commas.
     * "(1,2,3)" gives (1,2,3), and "[1, 2, 3]" works too because Float.parseFloat trims spaces.
     * Null, a wrong count or a bad number gives a new zero vector.
     */
    public Vector3f parseFloat3(String value){
        if(value==null) return new Vector3f();
        if(value.length()>0){
            String[] parts=value.substring(1, value.length()-1).split(",");
            if(parts.length==3){
                try{
                  float x=Float.parseFloat(parts[0]);
                  float y=Float.parseFloat(parts[1]);
                  float z=Float.parseFloat(parts[2]);
                  return new Vector3f(x,y,z);
                }catch(NumberFormatException ex){
                  return new Vector3f(0,0,0);
                }
            }else{
              return new Vector3f(0,0,0);
            }
        }else{
           // An empty string returns the shared Vector3f.ZERO constant instead of a new vector.
           return Vector3f.ZERO;
        }
    }
}
