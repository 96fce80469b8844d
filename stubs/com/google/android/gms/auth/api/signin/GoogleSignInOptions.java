package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * Stand-in for Google sign-in options: the scopes a sign-in asks for.
 */
public class GoogleSignInOptions {
	/**
	 * Only the profile scope here; Google's DEFAULT_SIGN_IN also asks for the account id through
	 * the openid scope.
	 */
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestScopes(new Scope("profile")).build();
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
			new Builder().requestScopes(new Scope("https://www.googleapis.com/auth/games_lite")).build();

	private final Scope[] mScopes;

	private GoogleSignInOptions(Scope[] scopes) {
		mScopes = scopes;
	}

	public Scope[] getScopeArray() {
		return mScopes.clone();
	}

	public static final class Builder {
		private final LinkedHashSet<Scope> mScopes = new LinkedHashSet<>();

		public Builder() {
		}

		public Builder(GoogleSignInOptions options) {
			Collections.addAll(mScopes, options.mScopes);
		}

		public Builder requestScopes(Scope scope, Scope... scopes) {
			mScopes.add(scope);
			Collections.addAll(mScopes, scopes);
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mScopes.toArray(new Scope[0]));
		}
	}
}
