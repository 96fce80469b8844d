package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Play services screens: sign-in and consent, achievements, leaderboards and the
 * capture overlay. The player of this machine accepts at once: a sign-in or consent screen grants
 * its scopes to the account and answers with it; any other screen just closes.
 */
public class PlayServicesActivity extends Activity {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

	/** The screen that shows action, with extras such as a leaderboard id */
	public static Intent screen(Context context, String action) {
		return new Intent(action).setClass(context, PlayServicesActivity.class);
	}

	static Intent signIn(Context context, Scope[] scopes) {
		String[] names = new String[scopes.length];
		for (int i = 0; i < scopes.length; ++i) names[i] = scopes[i].toString();
		return screen(context, ACTION_SIGN_IN).putExtra("scopes", names);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ACTION_SIGN_IN.equals(getIntent().getAction())) {
			GoogleSignInAccount account = GoogleSignIn.grant(this, getIntent().getStringArrayExtra("scopes"));
			setResult(RESULT_OK, new Intent().putExtra("id", account.getId()).putExtra("scopes", account.scopeNames()));
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
}
