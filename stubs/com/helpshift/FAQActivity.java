// Stand-in for the support SDK's FAQ screens: a plain screen that names the FAQs, section or single
// FAQ that was asked for, and the tags it is filtered by. There is no support server here.
package com.helpshift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class FAQActivity extends Activity {
	public static final String CONFIG = "config";
	public static final String SECTION = "section";
	public static final String FAQ = "faq";

	// The config is copied: the screen shows the options as they were when it was opened
	public static void show(Activity activity, Map config, String kind, String id) {
		Intent intent = new Intent(activity, FAQActivity.class);
		intent.putExtra(CONFIG, new HashMap(config));
		if (kind != null) {
			intent.putExtra(kind, id);
		}
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String text = intent.hasExtra(FAQ) ? "FAQ " + intent.getStringExtra(FAQ)
				: intent.hasExtra(SECTION) ? "FAQ section " + intent.getStringExtra(SECTION) : "FAQs";
		Map filter = (Map) ((Map) intent.getSerializableExtra(CONFIG)).get("filter");
		if (filter != null) {
			text += "\ntagged " + Arrays.toString((String[]) filter.get("tags"));
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
