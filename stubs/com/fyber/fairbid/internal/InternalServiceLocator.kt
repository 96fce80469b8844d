// Stand-in for the ad SDK's service locator of its test suite (the SDK is not part of this source).
package com.fyber.fairbid.internal

import com.fyber.fairbid.TestSuiteAnalytics
import java.util.function.Supplier

object InternalServiceLocator {
    private val analytics = TestSuiteAnalytics()

    val analyticsProvider = Supplier { analytics }
}
