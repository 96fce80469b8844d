// Stand-in for the FairBid SDK's entry point (outside code): the app's set-up before start, and the start, once a
// process (see com.fyber.fairbid.ServiceLocator).
package com.fyber

import android.app.Activity
import com.fyber.fairbid.ServiceLocator
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.o7

class FairBid private constructor(appId: String) {
    @JvmField
    val a = o7(appId)
    private var userIsChild = false
    private var advertisingIdDisabled = false

    fun setUserAChild(isChild: Boolean) = apply { userIsChild = isChild }

    fun disableAdvertisingId() = apply { advertisingIdDisabled = true }

    @Synchronized
    fun start(activity: Activity) {
        if (started) return
        Logger.info("FairBid - starting: ${a.f}")
        val locator = ServiceLocator.instance
        locator.user.isChild = userIsChild
        locator.advertisingIdStatus.isAdvertisingIdDisabled = advertisingIdDisabled
        locator.start(activity)
        started = true
    }

    companion object {
        @Volatile
        private var started = false

        @JvmStatic
        fun configureForAppId(appId: String) = FairBid(appId)

        @JvmStatic
        fun hasStarted() = started

        @JvmStatic
        fun assertStarted() = started
    }
}
