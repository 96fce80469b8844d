/*
 * Holds one app-wide flag saying whether any attached input device reports the gamepad source.
 * refreshGamePadConnectedState rescans every device id and publishes the result; the field is
 * volatile, so other threads see the latest scan.
 */
package com.dradavex.hydra.controllers;

import android.view.InputDevice;

/**
 * Keeps track of whether a gamepad is connected.
 */
public class HydraControllerListener {
	private static final HydraControllerListener sInstance = new HydraControllerListener();

	public volatile boolean mGamePadConnected;

	public static HydraControllerListener getInstance() {
		return sInstance;
	}

	public void refreshGamePadConnectedState() {
		boolean connected = false;
		for (int id : InputDevice.getDeviceIds()) {
			// getDevice can return null for a device removed since getDeviceIds, so such ids are
			// skipped.
			InputDevice device = InputDevice.getDevice(id);
			// The whole SOURCE_GAMEPAD mask must be present, not just the button class bit it
			// shares with keyboards.
			if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
				connected = true;
				break;
			}
		}
		mGamePadConnected = connected;
	}
}
