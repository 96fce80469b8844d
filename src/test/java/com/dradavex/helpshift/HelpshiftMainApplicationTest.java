/*
 * Drives the support integration through a started game activity. Starting it installs the support
 * context with the application and a shared config. The static calls then either start FAQ
 * screens, which the test pops in start order, or queue user work on the support's serial thread,
 * which the test waits out before checking. The config is one map shared by every call, so a
 * filter or field left by one call is seen by the next unless that call clears it.
 */
package com.dradavex.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dradavex.singingmonsters.MyActivity;
import com.helpshift.FAQActivity;
import com.helpshift.core.HSContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftMainApplicationTest {
	private MyActivity activity;

	@Before
	public void start() {
		// setup runs the activity's full start, so the support context and the static activity
		// reference are in place before each test.
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	@Test
	public void applicationInstallsSupportWithItsConfig() {
		assertSame(RuntimeEnvironment.getApplication(), HSContext.instance.application);
		assertSame(HelpshiftMainApplication.config, HSContext.instance.config);
		// These are the defaults that setUserAge later toggles.
		assertEquals(Boolean.TRUE, HSContext.instance.config.get("fullPrivacy"));
		assertEquals("AFTER_MARKING_ANSWER_UNHELPFUL", HSContext.instance.config.get("enableContactUs"));
		assertSame(activity, HelpshiftMainApplication.mActivity);
	}

	@Test
	public void faqCallsOpenTheFAQScreenWithWhatWasAsked() {
		HelpshiftMainApplication.openFAQSectionWithTag("7", "pets");
		// Each call pops the next started screen, so calls and pops must stay paired in order.
		Intent screen = nextScreen();
		assertEquals(FAQActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("7", screen.getStringExtra(FAQActivity.SECTION));
		// The tag goes into the filter map of the config that is passed as the screen's extra.
		assertArrayEquals(new String[] { "pets" }, tags(screen));

		HelpshiftMainApplication.openFAQWithTag("eggs");
		screen = nextScreen();
		assertFalse(screen.hasExtra(FAQActivity.SECTION));
		assertArrayEquals(new String[] { "eggs" }, tags(screen));

		// An untagged call drops the filter that the tagged one left in the config
		HelpshiftMainApplication.openFAQ();
		screen = nextScreen();
		assertFalse(screen.hasExtra(FAQActivity.SECTION));
		assertNull(tags(screen));

		// Leaves a tag filter in place so that the section call below is seen to clear it.
		HelpshiftMainApplication.openFAQWithTag("eggs");
		nextScreen();
		HelpshiftMainApplication.openFAQSection("8");
		screen = nextScreen();
		assertEquals("8", screen.getStringExtra(FAQActivity.SECTION));
		assertNull(tags(screen));

		// A single FAQ opens on the main thread; an empty id is ignored
		HelpshiftMainApplication.openSingleFAQ("");
		HelpshiftMainApplication.openSingleFAQ("42");
		// The FAQ is started from a posted task, so the main looper must run before the screen
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		screen = nextScreen();
		assertEquals("42", screen.getStringExtra(FAQActivity.FAQ));
		// Null here shows that the empty id started nothing.
		assertNull(nextScreen());
	}

	@Test
	public void userLoginLogoutAgeAndLanguage() throws Exception {
		// Without a user id the login is refused
		HelpshiftMainApplication.userLogin("", 1, "Nobody", 1, "guest", "false", 0);
		awaitSerialTasks();
		assertNull(HSContext.instance.user);

		// Numeric arguments land in the custom fields as strings: 42 becomes bbb_id "42" and 7
		// becomes account_level "7".
		HelpshiftMainApplication.userLogin("sup-1", 42L, "Ann", 7, "google", "true", 3);
		awaitSerialTasks();
		Map<String, String> user = new HashMap<>();
		user.put("userId", "sup-1");
		user.put("userName", "Ann");
		assertEquals(user, HSContext.instance.user);
		// Each custom field is a map that holds its type and its value.
		Map cifs = (Map) HSContext.instance.config.get("cifs");
		assertEquals("42", field(cifs, "bbb_id"));
		assertEquals("7", field(cifs, "account_level"));
		assertEquals("true", field(cifs, "paid_user"));
		assertEquals("number", ((Map) cifs.get("total_purchases")).get("type"));

		// This is checked without waiting, so the update reaches the config at once.
		HelpshiftMainApplication.setLastBBBId("41");
		assertEquals("41", field((Map) HSContext.instance.config.get("cifs"), "last_bbb_id"));

		// Age 13 lifts full privacy and age 12 restores it, which puts the boundary between the
		// two.
		HelpshiftMainApplication.setUserAge(13);
		assertEquals(Boolean.FALSE, HSContext.instance.config.get("fullPrivacy"));
		assertEquals("AFTER_VIEWING_FAQS", HSContext.instance.config.get("enableContactUs"));
		HelpshiftMainApplication.setUserAge(12);
		assertEquals(Boolean.TRUE, HSContext.instance.config.get("fullPrivacy"));
		assertEquals("AFTER_MARKING_ANSWER_UNHELPFUL", HSContext.instance.config.get("enableContactUs"));

		HelpshiftMainApplication.setLanguage("fr");
		// The language is set directly, while logout clears the user on the serial thread.
		HelpshiftMainApplication.userLogout();
		awaitSerialTasks();
		assertEquals("fr", HSContext.instance.language);
		assertNull(HSContext.instance.user);
	}

	private Intent nextScreen() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String[] tags(Intent screen) {
		Map filter = (Map) ((Map) screen.getSerializableExtra(FAQActivity.CONFIG)).get("filter");
		// A config without a filter map gives null, which is how an untagged call shows.
		return filter == null ? null : (String[]) filter.get("tags");
	}

	private static Object field(Map cifs, String name) {
		return ((Map) cifs.get(name)).get("value");
	}

	// The support tasks run in order on one thread: one more task marks the end of the earlier ones
	private static void awaitSerialTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		HSContext.instance.hsThreadingService.runSerial(done::countDown);
		// A task that never runs fails the test after ten seconds instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}
}
