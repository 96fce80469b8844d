package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Google's OAuth token service: a token for the signed-in account of this machine and
 * a scope ("oauth2:" and the scope) that it has granted. The same account and scope always get the
 * same token, which the stand-in servers use to tell accounts apart.
 */
public final class GoogleAuthUtil {
	public static String getToken(Context context, Account account, String scope) throws IOException {
		String name = scope.startsWith("oauth2:") ? scope.substring("oauth2:".length()) : scope;
		GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
		if (signedIn == null || !signedIn.getAccount().equals(account) || !GoogleSignIn.hasPermissions(signedIn, new Scope(name))) {
			// IOException here; the real getToken throws UserRecoverableAuthException, a
			// GoogleAuthException, when the user has not granted the scope.
			throw new IOException("No grant of " + name + " for " + account);
		}
		return UUID.nameUUIDFromBytes((account.name + " " + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
