/*
 * Second listener type that ClientServices.Init registers, routing a different set of SmartFox
 * events to MyLib's queue. Its classId picks one of two queued objects. One is a
 * ClientServices$2$1, whose run casts the listener back to this class and calls a native callback
 * such as OnConnectionResume or OnConnectionLost. The other is a Helpshift$12 built from a number,
 * this listener and the event. The mapping is not sequential, so the ids passed in Init and the
 * numbers chosen here must be changed together.
 */
package com.dradavex.smartfox;

import com.dradavex.singingmonsters.MyLib;
import com.helpshift.Helpshift$12;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

// Queues SmartFox events to the game thread; classId selects the callback
public final class ClientServices$3
  implements IEventListener
{
  /**
   * Set once by Init; for example 13 marks the connectionLost listener and 24 the logout listener.
   */
  public final int classId;
  /**
   * Read by ClientServices$2$1.run after it casts the listener back to ClientServices$3.
   */
  public final ClientServices services;

  public ClientServices$3(ClientServices paramClientServices, int paramInt)
  {
        classId = paramInt;
        services = paramClientServices;
  }

  /**
   * Queues one object per event and returns; nothing is handled during this call.
   */
  public final void dispatch(BaseEvent paramBaseEvent)
  {
      switch (classId){
          case 0:
              // Id 0 (connectionResume) gives runnable id 11, the only low runnable id whose case
              // casts to this class.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,11));
              return;
          case 1:
              // Ids 1 to 9 map to runnable ids 20, 21 and 23 to 29; 22 is skipped here and given
              // to id 13 further down.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,20));
              return;
          case 2:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,21));
              return;
          case 3:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,23));
              return;
          case 4:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,24));
              return;
          case 5:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,25));
              return;
          case 6:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,26));
              return;
          case 7:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,27));
              return;
          case 8:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,28));
              return;
          case 9:
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,29));
              return;
          case 10:
              // Ids 10 to 12 and 14 to 19 give Helpshift$12 numbers 1 to 3 and 5 to 10; for
              // example socketError, id 10, gives 1 and buddyError, id 19, gives 10.
              MyLib.getInstance().queueEvent(new Helpshift$12(1, this,paramBaseEvent));
              return;
          case 11:
              MyLib.getInstance().queueEvent(new Helpshift$12(2, this,paramBaseEvent));
              return;
          case 12:
              MyLib.getInstance().queueEvent(new Helpshift$12(3, this,paramBaseEvent));
              return;
          case 13:
              // Id 13 is connectionLost, sent to runnable id 22 and OnConnectionLost instead of to
              // Helpshift$12.
              MyLib.getInstance().queueEvent(new ClientServices$2$1(this,paramBaseEvent,22));
              return;
          case 14:
              MyLib.getInstance().queueEvent(new Helpshift$12(5, this,paramBaseEvent));
              return;
          case 15:
              MyLib.getInstance().queueEvent(new Helpshift$12(6, this,paramBaseEvent));
              return;
          case 16:
              MyLib.getInstance().queueEvent(new Helpshift$12(7, this,paramBaseEvent));
              return;
          case 17:
              MyLib.getInstance().queueEvent(new Helpshift$12(8, this,paramBaseEvent));
              return;
          case 18:
              MyLib.getInstance().queueEvent(new Helpshift$12(9, this,paramBaseEvent));
              return;
          case 19:
              MyLib.getInstance().queueEvent(new Helpshift$12(10, this,paramBaseEvent));
              return;
          case 20:
              // Id 20 (configLoadSuccess) takes number 4, the one skipped by the sequence above;
              // ids 21 to 23 then give 11 to 13.
              MyLib.getInstance().queueEvent(new Helpshift$12(4, this,paramBaseEvent));
              return;
          case 21:
              MyLib.getInstance().queueEvent(new Helpshift$12(11, this,paramBaseEvent));
              return;
          case 22:
              MyLib.getInstance().queueEvent(new Helpshift$12(12, this,paramBaseEvent));
              return;
          case 23:
              MyLib.getInstance().queueEvent(new Helpshift$12(13, this,paramBaseEvent));
              return;
          default:
              // Serves id 24, the logout listener, with number 14; being the last case it needs no
              // return.
              MyLib.getInstance().queueEvent(new Helpshift$12(14, this,paramBaseEvent));
      }
  }
}
