// Stand-in for the ad SDK's waterfall (the SDK is not part of this source): the states of its line items and of its
// finish that the SDK posts to the test suite.
package com.fyber.fairbid

class Waterfall {
    class LineItemState(val networkName: String, val instanceId: String, val state: LineItemStatus)

    enum class LineItemStatus { REQUESTING, FILL, NO_FILL, TIMEOUT, SKIPPED, CAPPED, ADAPTER_ERROR, UNSUPPORTED_AD_TYPE }

    enum class FinishState { FILL, NO_FILL, TIMEOUT }
}
