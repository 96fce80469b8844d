package com.tapjoy;

/**
 * A Tapjoy placement (stand-in): a request finds content when Tapjoy.content names the
 * placement; a shown ad is closed at once, so its show and dismiss come together.
 */
public class TJPlacement {
	final String name;
	final TJPlacementListener listener;
	boolean available = false;
	boolean ready = false;

	TJPlacement(String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public void requestContent() {
		// Answers without checking Tapjoy.isConnected, whereas the SDK fails a request made before
		// connect succeeds.
		Tapjoy.answer(Tapjoy.answerMs, () -> {
			available = Tapjoy.content.contains(name);
			listener.onRequestSuccess(this);
			if (available) {
				ready = true;
				listener.onContentReady(this);
			}
		});
	}

	public void showContent() {
		if (!ready) {
			return;
		}
		ready = false;
		available = false;
		Tapjoy.answer(0, () -> {
			listener.onContentShow(this);
			listener.onContentDismiss(this);
		});
	}

	public boolean isContentReady() {
		return ready;
	}

	public boolean isContentAvailable() {
		return available;
	}
}
