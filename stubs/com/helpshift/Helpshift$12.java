// Stand-in for one of the support SDK's merged task classes (the SDK is outside this source);
// the class id picks the task: 0 logs a user in, 18 sets the language. The game-server client
// queues other ids of this class.
package com.helpshift;

import com.helpshift.core.HSContext;

import java.util.Map;

public final class Helpshift$12 implements Runnable {
	public final int classId;
	public final Object target;
	public final Object argument;

	public Helpshift$12(HSContext context, Object argument, int classId) {
		this.classId = classId;
		this.target = context;
		this.argument = argument;
	}

	@Override
	public void run() {
		switch (classId) {
			case 0:
				((HSContext) target).login((Map) argument);
				break;
			case 18:
				((HSContext) target).language = (String) argument;
				break;
		}
	}
}
