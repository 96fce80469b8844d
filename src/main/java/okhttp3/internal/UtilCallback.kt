/*
 * Holds one captured object and implements several callback interfaces from the media player, ad,
 * task and app-set-ID libraries, so a single instance can be registered wherever one of those
 * callbacks is expected. Each callback casts the captured object, and often its argument, to the
 * type that callback needs, then forwards to that object or updates its fields. Which callback is
 * meaningful depends on what was captured. A mismatched cast throws ClassCastException.
 */
package okhttp3.internal

import android.view.Display
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.extractor.BinarySearchSeeker
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.ProgressiveDownloader
import com.google.android.exoplayer2.upstream.cache.CacheWriter
import com.google.android.exoplayer2.util.Consumer
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnSuccessListener
import com.tapjoy.TJTaskHandler
import com.tapjoy.TapjoyConnectCore
import com.vungle.ads.BannerView
import com.vungle.ads.internal.ImpressionTracker
import com.vungle.ads.internal.platform.AndroidPlatform

class UtilCallback(val captured: Any) :
    ListenerSet.Event<Any>,
    Consumer<Any>,
    BinarySearchSeeker.SeekTimestampConverter, TJTaskHandler<Any?>, ImpressionTracker.ImpressionListener,
    OnSuccessListener<Any?>, VideoFrameReleaseHelper.DisplayHelper.Listener, CacheWriter.ProgressListener {

    /**
     * Maps microseconds to a sample index by multiplying before dividing, which keeps sub-second
     * precision. The result is clamped to the range 0 to totalSamples minus 1. For example, at
     * 44100 Hz, 2,000,000 us gives 88200, which is clamped down if the stream is shorter.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long {
        return com.google.android.exoplayer2.util.Util.constrainValue(
            timeUs * (this.captured as FlacStreamMetadata).sampleRate / 1000000L,
            0L, (this.captured as FlacStreamMetadata).totalSamples - 1L
        )
    }

    /**
     * Delivers the captured VideoSize to each listener the event set passes in.
     */
    override operator fun invoke(event: Any) {
        (event as Player.Listener).onVideoSizeChanged(
            captured as VideoSize)
    }

    /**
     * Reports the captured exception to each dispatcher passed in.
     */
    override fun accept(event: Any) {
        (event as DrmSessionEventListener.EventDispatcher).drmSessionManagerError(
            captured as Exception)
    }

    /**
     * Forwards the task result as a String, together with the captured object, to the static
     * helper on TapjoyConnectCore.
     */
    override fun onComplete(result: Any?) {
        TapjoyConnectCore.`$r8$lambda$Fi3vjez_sTBSqM6IKiqZDZ7HAQw`(
            captured as TapjoyConnectCore, result as String)
    }

    override fun onImpression(view: View?) {
        BannerView.`$r8$lambda$BMA1SE7hoRIomX_yMWw8osAzf24`(
            captured as BannerView,  view)
    }

    override fun onSuccess(result: Any?) {
        AndroidPlatform.`$r8$lambda$tn82dpIUf1_8c8FRLkrVTtitCig`(
            captured as AndroidPlatform, result as AppSetIdInfo)
    }

    override fun onDefaultDisplayChanged( defaultDisplay: Display?) {
        // Derives the vsync period from the display refresh rate, with the offset at 80 percent of
        // it. For example, 60 Hz gives 16,666,666 ns and an offset of 13,333,332 ns.
        val helper = captured as VideoFrameReleaseHelper
        if (defaultDisplay != null) {
            val defaultDisplayRefreshRate = defaultDisplay.refreshRate.toDouble()
            helper.vsyncDurationNs = (1000000000 / defaultDisplayRefreshRate).toLong()
            helper.vsyncOffsetNs = helper.vsyncDurationNs * 80 / 100
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // Without a display, both values become TIME_UNSET so they are marked as unknown.
            helper.vsyncDurationNs = C.TIME_UNSET
            helper.vsyncOffsetNs = C.TIME_UNSET
        }
    }

    override fun onProgress(contentLength: Long, bytesDownloaded: Long) {
        val downloader = captured as ProgressiveDownloader
        val listener =
            downloader.progressListener
        if (listener != null) {
            val percentDownloaded = run {
                // An unknown or zero length would make the division meaningless, so the percentage
                // is reported as unset instead. For example, 50 of 200 bytes gives 25.
                if (contentLength != C.LENGTH_UNSET.toLong() && contentLength != 0L) {
                    100f * bytesDownloaded / contentLength
                } else {
                    C.PERCENTAGE_UNSET.toFloat()
                }
            }
            val task = listener as DownloadManager.Task
            task.downloadProgress.bytesDownloaded = bytesDownloaded
            task.downloadProgress.percentDownloaded = percentDownloaded
            // Sends a message only when the length differs from the one the task already holds, so
            // repeated progress calls add no extra messages.
            if (contentLength != task.contentLength) {
                task.contentLength = contentLength
                // For a length of 2^32 plus 5, the arguments are 1 and 5.
                if (task.internalHandler != null) {
                    // 10: content length changed message, length split into high and low ints
                    task.internalHandler!!.obtainMessage(10,
                        (contentLength shr 32).toInt(),
                        contentLength.toInt(), task)
                        .sendToTarget()
                }
            }
        }

    }

}
