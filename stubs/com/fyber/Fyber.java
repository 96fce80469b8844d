// Stand-in for the offer-wall SDK's core (outside code): the app's offer-wall session with its credentials and
// settings, started once a process; its config (the user id) is there once it has started.
package com.fyber;

import android.app.Activity;

import com.fyber.fairbid.Credentials;

import java.util.concurrent.atomic.AtomicBoolean;

public class Fyber {
	private static Fyber instance;
	private static Configs configs;

	public final AtomicBoolean started = new AtomicBoolean();
	public final Settings settings;

	public static class Settings {
		public final Credentials credentials;
		public final Odt odt = new Odt();

		Settings(String appId) {
			credentials = new Credentials(appId);
		}
	}

	// The operational dispatch mechanism
	public static class Odt {
		public boolean enabled = true;
	}

	public static class Configs {
		public final Credentials userIdProvider;

		Configs(Credentials credentials) {
			userIdProvider = credentials;
		}
	}

	private Fyber(String appId) {
		settings = new Settings(appId);
	}

	public static synchronized Fyber with(Activity activity, String appId) {
		if (appId == null || appId.trim().isEmpty()) {
			throw new IllegalArgumentException("The app id is missing");
		}
		if (instance == null) {
			instance = new Fyber(appId);
		}
		return instance;
	}

	public static Configs getConfigs() {
		return configs;
	}

	public void start() {
		if (started.compareAndSet(false, true)) {
			configs = new Configs(settings.credentials);
		}
	}
}
