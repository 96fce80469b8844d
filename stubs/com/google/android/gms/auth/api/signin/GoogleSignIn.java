package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.Random;

/**
 * Stand-in for Google sign-in. This machine has one player account, made at its first sign-in and
 * kept in the app's preferences with the scopes it granted; signing out forgets the grant, so a
 * silent sign-in then finds no account until the player signs in again.
 */
public final class GoogleSignIn {
	static final String PREFS = "gms.signin";

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String scopes = prefs.getString("scopes", null);
		return scopes == null ? null : new GoogleSignInAccount(prefs.getString("id", null), scopes);
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
		return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	/** Opens the consent screen; its result comes to the activity under requestCode. */
	public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
		activity.startActivityForResult(PlayServicesActivity.signIn(activity, scopes), requestCode);
	}

	/** The account that the sign-in screen answered with, or an ApiException without one. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra("id") == null) {
			return new Task<>(null, new ApiException(ApiException.SIGN_IN_REQUIRED));
		}
		return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("scopes")), null);
	}

	/** Signs the player in with the scopes added to those granted before; makes the account at first. */
	static GoogleSignInAccount grant(Context context, String[] scopes) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = String.valueOf(Math.abs(new Random().nextLong() % 1000000000000L));
		}
		GoogleSignInAccount account = new GoogleSignInAccount(id, prefs.getString("scopes", "") + " " + String.join(" ", scopes));
		prefs.edit().putString("id", id).putString("scopes", account.scopeNames()).apply();
		return account;
	}

	static void signOut(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("scopes").apply();
	}
}
