/*
 * Receives SmartFox client events and puts each one on MyLib's event queue without handling it
 * during the call. ClientServices.Init creates one instance per event name, each with its own
 * classId, and dispatch turns that classId into the object it queues. Ids 0 to 10 wrap the event
 * in a zzm with a code. Ids 11 and up wrap it in a ClientServices$2$1, whose run later calls the
 * matching native callback through the services field. The ids produced here must stay in step
 * with the switch in ClientServices$2$1.run.
 */
package com.dradavex.smartfox;

import com.android.billingclient.api.zzm;
import com.dradavex.singingmonsters.MyLib;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

// Queues SmartFox events to the game thread; classId selects the callback
public final class ClientServices$1
  implements IEventListener
{
  /**
   * Set by ClientServices.Init for one event name and final, so a given listener routes every
   * event it receives to the same target.
   */
  public final int classId;
  /**
   * Owner whose native On... methods are finally called; ClientServices$2$1 reaches it by casting
   * the listener back to this class and reading this field.
   */
  public final ClientServices services;
  
  public ClientServices$1(ClientServices paramClientServices, int paramInt)
  {
      classId = paramInt;
      services = paramClientServices;
  }
  
  /**
   * Called by the SmartFox client when the registered event fires; it only builds one object,
   * queues it and returns, so no callback runs inside this call.
   */
  public final void dispatch(BaseEvent paramBaseEvent)
  {
      switch (classId){
          case 0:
              // Ids 0 to 10 map to zzm codes 19 to 29, code = classId + 19; for example the
              // connection listener, id 0, queues code 19 and privateMessage, id 10, queues code
              // 29.
              MyLib.getInstance().queueEvent(new zzm(19, this,paramBaseEvent));
              return;
          case 1:
              MyLib.getInstance().queueEvent(new zzm(20, this,paramBaseEvent));
              return;
          case 2:
              MyLib.getInstance().queueEvent(new zzm(21, this,paramBaseEvent));
              return;
          case 3:
              MyLib.getInstance().queueEvent(new zzm(22, this,paramBaseEvent));
              return;
          case 4:
              MyLib.getInstance().queueEvent(new zzm(23, this,paramBaseEvent));
              return;
          case 5:
              MyLib.getInstance().queueEvent(new zzm(24, this,paramBaseEvent));
              return;
          case 6:
              MyLib.getInstance().queueEvent(new zzm(25, this,paramBaseEvent));
              return;
          case 7:
              MyLib.getInstance().queueEvent(new zzm(26, this,paramBaseEvent));
              return;
          case 8:
              MyLib.getInstance().queueEvent(new zzm(27, this,paramBaseEvent));
              return;
          case 9:
              MyLib.getInstance().queueEvent(new zzm(28, this,paramBaseEvent));
              return;
          case 10:
              MyLib.getInstance().queueEvent(new zzm(29, this,paramBaseEvent));
              return;
          case 11:
              // Ids 11 to 20 map to runnable id = classId - 10; for example moderatorMessage, id
              // 11, gives runnable id 1, which calls OnModeratorMessage.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,1));
              return;
          case 12:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,2));
              return;
          case 13:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,3));
              return;
          case 14:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,4));
              return;
          case 15:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,5));
              return;
          case 16:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,6));
              return;
          case 17:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,7));
              return;
          case 18:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,8));
              return;
          case 19:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,9));
              return;
          case 20:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,10));
              return;
          case 21:
              // Id 21 (connectionRetry) gives runnable id 0 and OnConnectionRetry, not 11:
              // runnable id 11 casts its listener to ClientServices$3, so producing it here would
              // throw ClassCastException in run.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,0));
              return;
          case 22:
              // Ids 22 to 28 return to classId - 10; for example spectatorToPlayer, id 22, gives
              // 12 and OnSpectatorToPlayer.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,12));
              return;
          case 23:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,13));
              return;
          case 24:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,14));
              return;
          case 25:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,15));
              return;
          case 26:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,16));
              return;
          case 27:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,17));
              return;
          case 28:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,18));
              return;
          default:
              // Reached by id 29, the roomPasswordStateChangeError listener, giving runnable id 19
              // and OnRoomPasswordStateChangeError; any larger id lands here too instead of being
              // dropped.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,19));
              return;
      }
  }
}
