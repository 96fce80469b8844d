package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for a signed-in Google account: the player account of this machine and the scopes it
 * has granted. It has no profile, so the names and the id token are null.
 */
public class GoogleSignInAccount {
	private final String mId;
	private final Set<Scope> mGrantedScopes = new LinkedHashSet<>();

	/** scopes: the granted scope names, separated by spaces */
	GoogleSignInAccount(String id, String scopes) {
		mId = id;
		for (String scope : scopes.split(" ")) {
			if (!scope.isEmpty()) mGrantedScopes.add(new Scope(scope));
		}
	}

	String scopeNames() {
		StringBuilder names = new StringBuilder();
		for (Scope scope : mGrantedScopes) names.append(scope).append(' ');
		return names.toString().trim();
	}

	public Account getAccount() {
		return new Account(getEmail(), "com.google");
	}

	public String getDisplayName() {
		return null;
	}

	/**
	 * Never null here; Google's getEmail returns null unless the sign-in options asked for the
	 * email.
	 */
	public String getEmail() {
		return "player" + mId + "@localhost";
	}

	public String getFamilyName() {
		return null;
	}

	public String getGivenName() {
		return null;
	}

	public String getId() {
		return mId;
	}

	public String getIdToken() {
		return null;
	}

	public Set<Scope> getGrantedScopes() {
		return new LinkedHashSet<>(mGrantedScopes);
	}
}
