// Stand-in for the ad SDK's request to non-traditional networks (the SDK is not part of this source): the state of
// one of its line items that the SDK posts to the test suite.
package com.fyber.fairbid

class NonTraditionalNetworksRequest {
    class NonTraditionalLineItemState(val networkName: String, val instanceId: String,
                                      val state: Waterfall.LineItemStatus, val price: Double?)
}
