// Stand-in for the FairBid SDK's service locator of its banner views (outside code): the parts of the running SDK
// (com.fyber.fairbid.ServiceLocator) that a banner view uses.
package com.fyber.fairbid.internal

import com.fyber.fairbid.BannerHeightCalculator
import com.fyber.fairbid.DisplayManager
import com.fyber.fairbid.PlacementTracker
import com.fyber.fairbid.RequestStarter
import com.fyber.fairbid.TaskExecutor
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.ServiceLocator as Sdk

internal object ServiceLocator {
    private val taskExecutor = TaskExecutor()
    private val placementTracker = PlacementTracker()

    fun executor() = Sdk.instance.executor

    fun taskExecutor() = taskExecutor

    fun displayManager() = DisplayManager(Sdk.instance)

    fun analytics() = Sdk.instance.analyticsReporter

    fun clock() = Sdk.instance.clock

    fun requestStarter() = RequestStarter(Sdk.instance)

    fun userSessionTracker() = Sdk.instance.sessionTracker

    fun placementTracker() = placementTracker

    fun heightCalculator() = BannerHeightCalculator(ScreenUtils())
}
