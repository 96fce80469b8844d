package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Google sign-in client of one activity and one set of options.
 */
public class GoogleSignInClient {
	private final Activity mActivity;
	private final GoogleSignInOptions mOptions;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		mActivity = activity;
		mOptions = options;
	}

	public Task<Void> signOut() {
		GoogleSignIn.signOut(mActivity);
		return new Task<>(null, null);
	}

	public Intent getSignInIntent() {
		return PlayServicesActivity.signIn(mActivity, mOptions.getScopeArray());
	}

	/** Succeeds when the last signed-in account has granted every scope of the options. */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
		if (!GoogleSignIn.hasPermissions(account, mOptions.getScopeArray())) {
			return new Task<>(null, new ApiException(ApiException.SIGN_IN_REQUIRED));
		}
		return new Task<>(account, null);
	}
}
