/*
 * Carries one SmartFox event from a listener's dispatch to the native callback that handles it,
 * and does its work when MyLib runs it from its queue. ClientServices$1 and ClientServices$3 build
 * it with the event, themselves as the listener, and an id. run switches on that id, casts the
 * listener back to the class that made it and calls one On... method on its services field. Ids
 * 11, 20 and higher must come from a ClientServices$3 and every other id from a ClientServices$1,
 * or the cast throws ClassCastException when run executes.
 */
package com.dradavex.smartfox;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

// Runs a queued SmartFox event on the game thread; classId selects the native callback
public final class ClientServices$2$1
  implements Runnable
{
  /**
   * Callback selector; 0 to 28 each name one callback and every value above 28 falls to
   * OnPingPong.
   */
  public final int classId;
  /**
   * Held as the interface type and cast back in run, so it must be the very listener that created
   * this object.
   */
  public final IEventListener listener;
  /**
   * The event as SmartFox passed it to dispatch; it goes to the callback unchanged.
   */
  public final BaseEvent event;
  
  public ClientServices$2$1(IEventListener paramIEventListener, BaseEvent paramBaseEvent, int paramInt)
  {
      classId = paramInt;
      listener = paramIEventListener;
      event = paramBaseEvent;
  }
  
  /**
   * Makes exactly one native call and returns; nothing is reported back to the listener.
   */
  public final void run()
  {
      switch (classId){

          // Id 0 comes from ClientServices$1 id 21, the connectionRetry listener.
          case 0:
              ((ClientServices$1)listener).services.OnConnectionRetry(event);
              return;
          case 1:
              ((ClientServices$1)listener).services.OnModeratorMessage(event);
              return;
          case 2:
              ((ClientServices$1)listener).services.OnAdminMessage(event);
              return;
          case 3:
              ((ClientServices$1)listener).services.OnObjectMessage(event);
              return;
          case 4:
              ((ClientServices$1)listener).services.OnExtensionResponse(event);
              return;
          case 5:
              ((ClientServices$1)listener).services.OnRoomVariablesUpdate(event);
              return;
          case 6:
              ((ClientServices$1)listener).services.OnUserVariablesUpdate(event);
              return;
          case 7:
              ((ClientServices$1)listener).services.OnSubscribeRoomGroup(event);
              return;
          case 8:
              ((ClientServices$1)listener).services.OnSubscribeRoomGroupError(event);
              return;
          case 9:
              ((ClientServices$1)listener).services.OnUnsubscribeRoomGroup(event);
              return;
          case 10:
              ((ClientServices$1)listener).services.OnUnsubscribeRoomGroupError(event);
              return;
          // Id 11 is the one low id created by ClientServices$3 (its id 0, connectionResume),
          // which is why this case casts differently.
          case 11:
              ((ClientServices$3)listener).services.OnConnectionResume(event);
              return;
          case 12:
              ((ClientServices$1)listener).services.OnSpectatorToPlayer(event);
              return;
          case 13:
              ((ClientServices$1)listener).services.OnSpectatorToPlayerError(event);
              return;
          case 14:
              ((ClientServices$1)listener).services.OnPlayerToSpectator(event);
              return;
          case 15:
              ((ClientServices$1)listener).services.OnPlayerToSpectatorError(event);
              return;
          case 16:
              ((ClientServices$1)listener).services.OnRoomNameChange(event);
              return;
          case 17:
              ((ClientServices$1)listener).services.OnRoomNameChangeError(event);
              return;
          case 18:
              ((ClientServices$1)listener).services.OnRoomPasswordStateChange(event);
              return;
          case 19:
              ((ClientServices$1)listener).services.OnRoomPasswordStateChangeError(event);
              return;
          // From here on every case casts to ClientServices$3; for example its id 1,
          // roomCapacityChange, queues id 20 and reaches OnRoomCapacityChange.
          case 20:
              ((ClientServices$3)listener).services.OnRoomCapacityChange(event);
              return;
          case 21:
              ((ClientServices$3)listener).services.OnRoomCapacityChangeError(event);
              return;
          // Id 22 is made by ClientServices$3 case 13, the connectionLost listener.
          case 22:
              ((ClientServices$3)listener).services.OnConnectionLost(event);
              return;
          case 23:
              ((ClientServices$3)listener).services.OnRoomFindResult(event);
              return;
          case 24:
              ((ClientServices$3)listener).services.OnUserFindResult(event);
              return;
          case 25:
              ((ClientServices$3)listener).services.OnInvitation(event);
              return;
          case 26:
              ((ClientServices$3)listener).services.OnInvitationReply(event);
              return;
          case 27:
              ((ClientServices$3)listener).services.OnInvitationReplyError(event);
              return;
          case 28:
              ((ClientServices$3)listener).services.OnUdpInit(event);
              return;
          // Catches id 29 from the pingPong listener, plus any larger id.
          default:
              ((ClientServices$3)listener).services.OnPingPong(event);
              return;

      }
  }
}
