/*
 * Exercises the platform layer that the engine calls through the HydraGame singleton: device
 * facts, storage, dialogs, text entry and outside links. Each test starts the game activity first,
 * then calls the singleton. It reads the result through Robolectric shadows or through
 * Engine.calls, which records what the game reports back to the engine. Results that are posted to
 * the main thread only show after the main looper is idled.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.dradavex.Engine;
import com.dradavex.singingmonsters.MyActivity;
import com.dradavex.util.DeviceUuidFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class HydraGameTest {
	private ActivityController<MyActivity> controller;
	private MyActivity activity;
	private HydraGame game;

	@Before
	public void start() {
		// Cleared first so that each check sees only the calls made by this test.
		Engine.calls.clear();
		controller = Robolectric.buildActivity(MyActivity.class).setup();
		activity = controller.get();
		game = HydraGame.GetInstance();
	}

	private static void idle() {
		// Runs every task posted to the main thread, which is how dialog and entry results reach
		// the engine.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deviceAndPlatformFacts() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", game.getAndroidID());
		String uuid = game.getUUID();
		// The UUID stays the same across calls and matches the one DeviceUuidFactory derives for
		// the same context.
		assertEquals(uuid, game.getUUID());
		assertEquals(uuid, new DeviceUuidFactory(activity).getDeviceUuid().toString());
		// The MD5 digest comes back as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HydraGame.md5("abc"));
		// The language comes back as a three-letter code, "eng" for English.
		assertEquals("eng", game.GetCurrentLocaleLang());
		assertEquals(activity.getFilesDir().getAbsolutePath(), game.GetFilePath());
		assertEquals(activity.getCacheDir().getAbsolutePath(), game.GetCachePath());
		assertEquals("4.6.1", game.getVersion());
		assertEquals(1000, game.getVersionCode());
		assertEquals("android", game.getPlatform());
		assertFalse(HydraGame.isKindleFire());
		assertTrue(game.getScreenDPI() > 0);
		assertTrue(game.getDeviceSize() > 0);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 4L << 30 is 4,294,967,296 bytes (4 GiB), which is returned unchanged.
		mi.totalMem = 4L << 30;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
		assertEquals(4L << 30, game.getTotalRAM());
		// Registers 1000 blocks, 500 free and 250 available; the result uses the available count
		// times 4096-byte blocks, so 250 × 4096 = 1,024,000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
		assertEquals(250L * 4096, game.getAvailableDiskSpace());

		System.setProperty("http.proxyHost", "proxy.local");
		System.setProperty("http.proxyPort", "3128");
		try {
			// The host and port are joined with a colon.
			assertEquals("proxy.local:3128", game.getProxyAddress());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertTrue(game.checkInternetConnection());
		// With no active network the check reports false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(game.checkInternetConnection());

		// app.properties ships with the game; a system property of the same name wins
		assertEquals("production", game.getApplicationProperty("server"));
		// A missing key gives an empty string, not null.
		assertEquals("", game.getApplicationProperty("no.such.key"));
		System.setProperty("server", "staging");
		try {
			assertEquals("staging", game.getApplicationProperty("server"));
		} finally {
			System.clearProperty("server");
		}
	}

	@Test
	public void secureStorageReturnsWhatWasWritten() {
		Hashtable<String, String> out = new Hashtable<>();
		out.put("user", "bob");
		out.put("token", "t0k3n");
		game.writeSecureStorage("msm", out);
		Hashtable<String, String> in = new Hashtable<>();
		in.put("stale", "x");
		// The read replaces the table's contents, so the stale key is gone afterwards.
		game.readSecureStorage("msm", in);
		assertEquals(out, in);

		// A write replaces the stored pairs
		Hashtable<String, String> second = new Hashtable<>();
		second.put("user", "amy");
		game.writeSecureStorage("msm", second);
		game.readSecureStorage("msm", in);
		assertEquals(second, in);
	}

	@Test
	public void popupsReportOkAndCancel() throws Exception {
		game.showPopup("Hello", true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button reports true and a cancel reports false, each only after the main
		// looper runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(Engine.called("popup[true]"));

		Engine.calls.clear();
		game.showPopup("Again", true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).cancel();
		idle();
		assertTrue(Engine.called("popup[false]"));
	}

	@Test(timeout = 20000)
	public void blockingPopupReturnsOnceAnswered() throws Exception {
		Engine.calls.clear();
		ShadowAlertDialog.reset();
		// showPopupBlocking holds the calling thread until the dialog is answered, so here it runs
		// off the main thread.
		Thread engine = new Thread(() -> game.showPopupBlocking("Quit?", true, true));
		engine.start();
		// The dialog is shown by a posted task; idling the looper lets it appear.
		while (game.current_alert == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(engine.isAlive());
		game.current_alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the answer, the thread returns within five seconds and the dialog reference is
		// cleared.
		engine.join(5000);
		assertFalse(engine.isAlive());
		assertTrue(Engine.called("popup[true]"));
		assertNull(game.current_alert);
	}

	@Test
	public void textEntryReportsTextWithinLimits() throws Exception {
		// The length limits are 3 and 6: "Bo" with 2 characters and "Bobbybob" with 8 are refused
		// and keep the screen open, while "Bobby" with 5 closes it.
		game.showKeyboardEntry("Name", "Bo", true, 3, 6, false);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		HydraTextEntryActivity entry = Robolectric.buildActivity(HydraTextEntryActivity.class, intent).setup().get();
		assertEquals("Name", entry.mTitle.getText().toString());
		entry.mOk.performClick();
		idle();
		assertFalse(entry.isFinishing());
		entry.mText.setText("Bobbybob");
		entry.mOk.performClick();
		idle();
		assertFalse(entry.isFinishing());
		entry.mText.setText("Bobby");
		entry.mOk.performClick();
		idle();
		assertTrue(entry.isFinishing());
		// The report carries the text and true for OK.
		assertTrue(Engine.calls.toString(), Engine.await("entry[Bobby, true]"));

		// Below the minimum of 4, the given message is shown as the field's error; cancel then
		// reports empty text and false.
		game.showPasswordEntry("Password", "", "Too short", true, 4, 8, true);
		intent = shadowOf(activity).getNextStartedActivity();
		entry = Robolectric.buildActivity(HydraTextEntryActivity.class, intent).setup().get();
		entry.mText.setText("abc");
		entry.mOk.performClick();
		idle();
		assertEquals("Too short", entry.mText.getError().toString());
		entry.mCancel.performClick();
		idle();
		assertTrue(entry.isFinishing());
		assertTrue(Engine.await("entry[, false]"));
	}

	@Test
	public void webEmailAndKeyboardStartTheirIntents() {
		game.launchWebPage("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());

		// A mailto link opens a chooser around a send intent whose subject and body are decoded
		// from the query, so "Hi%20there" becomes "Hi there".
		game.launchWebPage("mailto:help@example.com?subject=Hi%20there&body=Line");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Line", mail.getStringExtra(Intent.EXTRA_TEXT));

		game.launchWebNotView("https://example.com/shop");
		assertEquals("https://example.com/shop", shadowOf(activity).getNextStartedActivity().getDataString());

		// Both showing and hiding the keyboard report true.
		assertTrue(game.showKeyboard(true));
		assertTrue(game.showKeyboard(false));
	}

	@Test
	public void linkThatNoAppOpensIsNotFatal() {
		// Only the activities that are installed resolve, and nothing here views web links
		shadowOf(activity.getApplication()).checkActivities(true);
		game.launchWebNotView("https://example.com/shop");
		// The launch is dropped without an exception, so nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
