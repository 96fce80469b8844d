// Stand-in for the FairBid SDK's internal helpers (outside code): its log, ad types, clock and version check, the
// per-ad-type settings, tracking ids, the activity in front, and the offer wall's shared parts.
package com.fyber.fairbid.internal

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.fyber.fairbid.ConfigValues
import com.fyber.fairbid.QueuingEventSender
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.mediation.config.SdkConfiguration
import com.fyber.fairbid.OfferWallAnalyticsReporter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicReference
import kotlin.random.Random

object Logger {
    private const val TAG = "FairBid"
    private var debugLogging = false

    @JvmStatic
    fun setDebugLogging(enabled: Boolean) {
        debugLogging = enabled
    }

    @JvmStatic
    fun debug(message: String) {
        if (debugLogging) Log.d(TAG, message)
    }

    @JvmStatic
    fun debug(message: () -> String) {
        if (debugLogging) Log.d(TAG, message())
    }

    @JvmStatic
    fun info(message: String) = Log.i(TAG, message)

    @JvmStatic
    fun warn(message: String) = Log.w(TAG, message)

    @JvmStatic
    fun error(message: String?) = Log.e(TAG, message.toString())

    @JvmStatic
    fun error(message: String, error: Throwable?) = Log.e(TAG, message, error)

    @JvmStatic
    fun trace(error: Throwable) {
        Log.w(TAG, error)
    }
}

class Constants {
    enum class AdType(val placementType: String) {
        BANNER("banner"), INTERSTITIAL("interstitial"), REWARDED("rewarded"), UNKNOWN("unknown");

        val isFullScreenAd: Boolean
            get() = this == INTERSTITIAL || this == REWARDED
    }
}

open class Utils {
    open class ClockHelper {
        open val currentTimeMillis: Long
            get() = System.currentTimeMillis()
    }

    enum class VersionComparison { EQUAL_OR_GREATER, LESS, UNDETERMINED }

    companion object {
        @JvmStatic
        fun activityExistsInPackage(context: Context, activityClassName: String) = try {
            context.packageManager.getActivityInfo(ComponentName(context, activityClassName), 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        // Dotted numbers compared part by part, a missing part counting as 0
        @JvmStatic
        fun isSemVersionEqualOrGreaterThan(version: String, minimum: String): VersionComparison {
            val have = version.split('.').map { it.toIntOrNull() ?: return VersionComparison.UNDETERMINED }
            val need = minimum.split('.').map { it.toIntOrNull() ?: return VersionComparison.UNDETERMINED }
            for (i in 0 until maxOf(have.size, need.size)) {
                val difference = have.getOrElse(i) { 0 } - need.getOrElse(i) { 0 }
                if (difference != 0) return if (difference > 0) VersionComparison.EQUAL_OR_GREATER else VersionComparison.LESS
            }
            return VersionComparison.EQUAL_OR_GREATER
        }
    }
}

object AdTypeConfigs {
    @JvmStatic
    fun get(adType: Constants.AdType, sdkConfiguration: SdkConfiguration): ConfigValues = when (adType) {
        Constants.AdType.INTERSTITIAL -> sdkConfiguration.interstitial()
        Constants.AdType.REWARDED -> sdkConfiguration.rewarded()
        Constants.AdType.BANNER -> sdkConfiguration.banner()
        Constants.AdType.UNKNOWN -> ConfigValues()
    }
}

class TrackingIdsUtils

// The install's FairBid tracking id, made once per process
class FairBidTrackingIDsUtils {
    val trackingId: Long by lazy { Random.nextLong(1, Long.MAX_VALUE) }
}

// The offer wall's tracking id: the time it was made
class OfferWallTrackingIdUtils {
    val trackingId: Long = System.currentTimeMillis()
}

// The activity in front: the one given to the SDK, then each activity of the app as it resumes
class ActivityProvider {
    fun interface ActivityListener {
        fun onActivityResumed(activityProvider: ContextReference, activity: Activity?)
    }

    // Whether an activity of the app is in front
    class ActivityState(private val provider: ActivityProvider) {
        val isForeground: Boolean
            get() = provider.foregroundActivity != null
    }

    private var activity = WeakReference<Activity>(null)
    val foregroundActivity: Activity?
        get() = activity.get()
    val applicationContext: Context
        get() = foregroundActivity!!.applicationContext
    val activityListeners: MutableCollection<ActivityListener> = CopyOnWriteArrayList()

    private val follower = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) = use(activity)
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    fun updateWithFreshActivity(activity: Activity) {
        activity.application.unregisterActivityLifecycleCallbacks(follower)
        activity.application.registerActivityLifecycleCallbacks(follower)
        use(activity)
    }

    private fun use(activity: Activity) {
        this.activity = WeakReference(activity)
        activityListeners.forEach { it.onActivityResumed(this, activity) }
    }

    fun addActivityListener(listener: ActivityListener) {
        activityListeners.add(listener)
    }

    fun getActivityState() = ActivityState(this)
}

typealias ContextReference = ActivityProvider

class VirtualCurrencySettings(val token: String?, val virtualCurrencyListener: Any?)

class OfferWallEcosystem {
    val applicationContextProvider = ActivityProvider()
    val contextProvider = applicationContextProvider
    val offerWallStartOptions = AtomicReference<OfferWallStartOptions>()
    val offerWallListener = AtomicReference<OfferWallListener>()
    val currencyListener = AtomicReference<Any?>()
    val ecExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "OfferWall").apply { isDaemon = true } }
    val clockHelper = Utils.ClockHelper()
    val ofwAnalyticsReporter = OfferWallAnalyticsReporter()
    val eventSender = QueuingEventSender()
}

object Ecosystems {
    @JvmStatic
    var offerWall = OfferWallEcosystem()
    val fairBid: OfferWallEcosystem
        get() = offerWall
}
