// Stand-in for the support SDK's installed state (the SDK is outside this source): the app, its
// support config, the logged-in user and the language, and the SDK's threads.
package com.helpshift.core;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public final class HSContext {
	public static HSContext instance;

	public final Application application;
	public final Map config;
	public final HSThreadingService hsThreadingService = new HSThreadingService();
	// The logged-in user's data; null when nobody is logged in
	public Map user;
	public String language;

	public HSContext(Application application, Map config) {
		this.application = application;
		this.config = config;
	}

	public static boolean verifyInstall() {
		return instance != null;
	}

	public void login(Map userData) {
		user = new HashMap(userData);
	}

	public void logout() {
		user = null;
	}
}
