// Stand-in for one of the support SDK's merged task classes (the SDK is outside this source);
// the class id picks the task: 1 opens a single FAQ.
package com.helpshift;

import android.app.Activity;

import java.util.Map;

public final class Helpshift$8 implements Runnable {
	public final Map config;
	public final Activity activity;
	public final String id;
	public final int classId;

	public Helpshift$8(Map config, Activity activity, String id, int classId) {
		this.config = config;
		this.activity = activity;
		this.id = id;
		this.classId = classId;
	}

	@Override
	public void run() {
		switch (classId) {
			case 1:
				FAQActivity.show(activity, config, FAQActivity.FAQ, id);
				break;
		}
	}
}
