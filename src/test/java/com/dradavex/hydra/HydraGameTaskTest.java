/*
 * Runs the game's background tasks under Robolectric. One test starts the activity and polls until
 * the advertising id task stores its result. The other sends the branded ad pixel through a local
 * HTTPS proxy that refuses every tunnel, then checks that the request was made and that both the
 * trace and the error reached the log.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dradavex.ads.BBBLogger;
import com.dradavex.singingmonsters.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HydraGameTaskTest {

	@Test(timeout = 20000)
	public void advertisingIdTaskStoresTheZeroId() throws Exception {
		// Null marks the id as not yet stored, so a value left by an earlier test would end the
		// wait at once.
		HydraGame.mGoogleAdId = null;
		Robolectric.buildActivity(MyActivity.class).setup();
		while (HydraGame.mGoogleAdId == null) {
			// Runs posted callbacks while the task finishes on its own thread; the test timeout
			// bounds the loop.
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
		assertEquals("00000000-0000-0000-0000-000000000000", HydraGame.mGoogleAdId);
	}

	@Test(timeout = 20000)
	public void brandedAdPixelIsRequestedAndItsFailureLogged() throws Exception {
		// No ad server here: a local proxy takes every request (other work may come too) and refuses it
		try (ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			// Trace level is needed for the "Sending" message checked below.
			BBBLogger.level = BBBLogger.LOG_LEVEL_TRACE;
			// The proxy thread writes this list and the test thread reads it.
			final List<String> requests = new CopyOnWriteArrayList<>();
			Thread server = new Thread(() -> {
				while (!proxy.isClosed()) {
					try (Socket s = proxy.accept()) {
						// A client that sends nothing cannot stall the accept loop for long.
						s.setSoTimeout(5000);
						requests.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine());
						OutputStream out = s.getOutputStream();
						// Refusing the CONNECT makes the pixel request fail, which produces the
						// error log.
						out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						out.flush();
					} catch (Exception e) {
						// closed at the test's end, or a client that went away
					}
				}
			});
			server.start();
			try {
				// get blocks until the task is done; the logged URL shows "msm_home" appended to
				// the ad unit path and "12345" as the c parameter.
				new HydraGameTask().execute(new String[] { "msm_home", "12345" }).get();
			} finally {
				// Closing makes accept throw, which ends the loop, and join ensures every request
				// is recorded before the check.
				proxy.close();
				server.join();
			}
			assertTrue(requests.toString(), requests.contains("CONNECT pubads.g.doubleclick.net:443 HTTP/1.1"));
		} finally {
			// Restores the global state so that later tests reach the network and log as before.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			BBBLogger.level = BBBLogger.LOG_LEVEL_ERROR;
		}
		boolean sent = false, failed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BBBMediator")) {
			sent |= item.msg.equals("Sending branded ad impression to: https://pubads.g.doubleclick.net/gampad/ad?iu=/718/pixeltester/msm_home&sz=1x1&c=12345");
			failed |= item.type == Log.ERROR && item.msg.startsWith("Something happened when trying to get the ad URL");
		}
		assertTrue(sent);
		assertTrue(failed);
	}
}
