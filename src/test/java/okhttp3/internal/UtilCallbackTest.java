/*
 * UtilCallback wraps one captured object and implements several callback interfaces. The test
 * casts instances to each interface and checks that the call reaches the object captured. Each
 * section builds the object, wraps it, fires the callback and asserts the visible effect: a seek
 * target, a listener notification, a stored field, or download progress plus a handler message.
 */
package okhttp3.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tapjoy.TJTaskHandler;
import com.tapjoy.TapjoyConnectCore;
import com.vungle.ads.BannerView;
import com.vungle.ads.internal.ImpressionTracker;
import com.vungle.ads.internal.platform.AndroidPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilCallbackTest {
	@Test
	public void eachCallbackActsOnItsCapturedObject() {
		BinarySearchSeeker.SeekTimestampConverter seek = new UtilCallback(new FlacStreamMetadata(44100, 100000));
		// With sample rate 44100 and 100000 total samples, 2,000,000 µs maps to 2 × 44100 = 88200.
		assertEquals(88200, seek.timeUsToTargetTime(2000000));
		// 10 s would be 441000, past the end of the stream, so the result is clamped to the last
		// sample index, 99999.
		assertEquals(99999, seek.timeUsToTargetTime(10000000));

		List<Object> told = new ArrayList<>();
		VideoSize size = new VideoSize();
		((ListenerSet.Event<Object>) new UtilCallback(size)).invoke((Player.Listener) told::add);
		Exception error = new Exception("drm");
		DrmSessionEventListener.EventDispatcher dispatcher = new DrmSessionEventListener.EventDispatcher();
		// The error reaches told through the dispatcher's listener list, so told must end as size
		// followed by error.
		dispatcher.listeners.add(told::add);
		((Consumer<Object>) new UtilCallback(error)).accept(dispatcher);
		assertEquals(List.of(size, error), told);

		TapjoyConnectCore core = new TapjoyConnectCore();
		((TJTaskHandler<Object>) new UtilCallback(core)).onComplete("result");
		assertEquals("result", core.taskResult);
		BannerView banner = new BannerView();
		View view = new View(RuntimeEnvironment.getApplication());
		((ImpressionTracker.ImpressionListener) new UtilCallback(banner)).onImpression(view);
		assertSame(view, banner.impressionView);
		AndroidPlatform platform = new AndroidPlatform();
		AppSetIdInfo info = new AppSetIdInfo();
		((OnSuccessListener<Object>) new UtilCallback(platform)).onSuccess(info);
		assertSame(info, platform.appSetIdInfo);

		// Progress goes to the downloader's task; only a new content length is sent to its handler
		List<String> messages = new ArrayList<>();
		DownloadManager.Task task = new DownloadManager.Task();
		task.internalHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				messages.add(message.what + " " + message.arg1 + " " + message.arg2);
			}
		};
		ProgressiveDownloader downloader = new ProgressiveDownloader();
		downloader.progressListener = task;
		CacheWriter.ProgressListener progress = new UtilCallback(downloader);
		// Both updates report the same content length, 1000; only the downloaded count changes,
		// from 100 to 250.
		progress.onProgress(1000, 100);
		progress.onProgress(1000, 250);
		// The handler message is posted to the main looper, not handled inline, so the looper must
		// be idled before messages is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(250, task.downloadProgress.bytesDownloaded);
		// 250 of 1000 bytes is 25 percent. The single message, what 10, arg1 0, arg2 1000, comes
		// from the first update, where the length was new.
		assertEquals(25f, task.downloadProgress.percentDownloaded, 0f);
		assertEquals(List.of("10 0 1000"), messages);
	}
}
