// Stand-in for one of the support SDK's merged task classes (the SDK is outside this source);
// the class id picks the task: 0 logs a user in, 18 sets the language. The game-server client
// queues ids 1 to 14, each a SmartFox event handed to the native callback of ClientServices
// that its id names.
package com.helpshift;

import com.dradavex.smartfox.ClientServices$3;
import com.helpshift.core.HSContext;

import java.util.Map;

import sfs2x.client.core.BaseEvent;

public final class Helpshift$12 implements Runnable {
	public final int classId;
	public final Object target;
	public final Object argument;

	public Helpshift$12(HSContext context, Object argument, int classId) {
		this.classId = classId;
		this.target = context;
		this.argument = argument;
	}

	public Helpshift$12(int classId, ClientServices$3 listener, BaseEvent event) {
		this.classId = classId;
		this.target = listener;
		this.argument = event;
	}

	@Override
	public void run() {
		switch (classId) {
			case 0:
				((HSContext) target).login((Map) argument);
				break;
			case 1:
				((ClientServices$3) target).services.OnSocketError((BaseEvent) argument);
				break;
			case 2:
				((ClientServices$3) target).services.OnBuddyMessage((BaseEvent) argument);
				break;
			case 3:
				((ClientServices$3) target).services.OnBuddyListInit((BaseEvent) argument);
				break;
			case 4:
				((ClientServices$3) target).services.OnConfigLoadSuccess((BaseEvent) argument);
				break;
			case 5:
				((ClientServices$3) target).services.OnBuddyAdd((BaseEvent) argument);
				break;
			case 6:
				((ClientServices$3) target).services.OnBuddyRemove((BaseEvent) argument);
				break;
			case 7:
				((ClientServices$3) target).services.OnBuddyBlock((BaseEvent) argument);
				break;
			case 8:
				((ClientServices$3) target).services.OnBuddyOnlineStateUpdate((BaseEvent) argument);
				break;
			case 9:
				((ClientServices$3) target).services.OnBuddyVariablesUpdate((BaseEvent) argument);
				break;
			case 10:
				((ClientServices$3) target).services.OnBuddyError((BaseEvent) argument);
				break;
			case 11:
				((ClientServices$3) target).services.OnConfigLoadFailure((BaseEvent) argument);
				break;
			case 12:
				((ClientServices$3) target).services.OnLogin((BaseEvent) argument);
				break;
			case 13:
				((ClientServices$3) target).services.OnLoginError((BaseEvent) argument);
				break;
			case 14:
				((ClientServices$3) target).services.OnLogout((BaseEvent) argument);
				break;
			case 18:
				((HSContext) target).language = (String) argument;
				break;
		}
	}
}
