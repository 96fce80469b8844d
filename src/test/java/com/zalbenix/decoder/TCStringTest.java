/*
 * Runs under Robolectric at xhdpi density and checks TCString's static helpers in turn. These are
 * a layout rule taken from an id string, dp-to-px conversion, report building, appending with
 * verbose logging, bracket lookup, and decoding of a consent string both eagerly and with the lazy
 * option.
 */
package com.zalbenix.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import android.widget.RelativeLayout;

import com.iabtcf.decoder.DecoderOption;
import com.iabtcf.exceptions.ByteParseException;
import com.ironsource.mediationsdk.logger.IronLog;
import com.mbridge.msdk.foundation.controller.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TCStringTest {
	// A version 2 consent string, service-specific, with consent for vendors 2 and 5 of 5
	static final String CONSENT = "CO5rKAAO5rKAAAHABBENBkCgAIAAAAAAAAhoACkgAAAA";

	@Test
	@Config(qualifiers = "xhdpi")
	public void helpersReturnTheirResults() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
		// The substring from index 3 of "id/anchor" is "anchor", and the rule value set is that
		// string's hashCode.
		TCString.addRuleFromSubstring("id/anchor", 3, params, RelativeLayout.BELOW);
		assertEquals("anchor".hashCode(), params.getRules()[RelativeLayout.BELOW]);

		// The context is set on c.m() only around dpToPx and reset in finally, so later code does
		// not see the test application.
		c.m().context = RuntimeEnvironment.getApplication();
		try {
			// xhdpi is density 2.0, so 10.5 dp gives 21 px.
			assertEquals(21, TCString.dpToPx(10.5f));
		} finally {
			c.m().context = null;
		}
		assertEquals("install", TCString.buildReport("install").key);

		StringBuilder builder = new StringBuilder("ad: ");
		// The builder is changed in place, and the same full text is logged at VERBOSE under the
		// IronLog tag "ads".
		TCString.appendAndLogVerbose(builder, "loaded ", "banner", new IronLog("ads"));
		assertEquals("ad: loaded banner", builder.toString());
		ShadowLog.LogItem item = ShadowLog.getLogsForTag("ads").get(0);
		assertEquals(Log.VERBOSE, item.type);
		assertEquals("ad: loaded banner", item.msg);

		assertEquals('[', TCString.getBegin(2));
		assertEquals(']', TCString.getEnd(2));
		// Index 2 maps to brackets; index 5 throws NullPointerException instead of giving a
		// default.
		assertThrows(NullPointerException.class, () -> TCString.getBegin(5));

		TCString consent = TCString.decode(CONSENT);
		assertTrue(consent.isServiceSpecific());
		assertTrue(consent.getVendorConsent().contains(2) && consent.getVendorConsent().contains(5));
		assertFalse(consent.getVendorConsent().contains(3));
		assertTrue(TCString.decode(CONSENT, DecoderOption.LAZY).getVendorConsent().contains(5));
		// A string this short is rejected with ByteParseException.
		assertThrows(ByteParseException.class, () -> TCString.decode("DAAA"));
	}
}
