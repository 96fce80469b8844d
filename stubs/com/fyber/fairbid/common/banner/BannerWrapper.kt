// Stand-in for the FairBid SDK's shown banner (outside code): the network's banner view.
package com.fyber.fairbid.common.banner

import android.view.View

interface BannerWrapper {
    val realBannerView: View
}
