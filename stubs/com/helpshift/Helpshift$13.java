// Stand-in for one of the support SDK's merged task classes (the SDK is outside this source);
// the class id picks the task: 0 logs the user out.
package com.helpshift;

import com.helpshift.core.HSContext;

public final class Helpshift$13 implements Runnable {
	public final HSContext context;
	public final int classId;

	public Helpshift$13(HSContext context, int classId) {
		this.context = context;
		this.classId = classId;
	}

	@Override
	public void run() {
		switch (classId) {
			case 0:
				context.logout();
				break;
		}
	}
}
