// Stand-in for the FairBid SDK's banner options of a fetch (outside code).
package com.fyber.fairbid.ads.banner.internal

import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize

class InternalBannerOptions(val bannerSize: BannerSize = BannerSize.SMART, val isAdaptive: Boolean = false,
                            val refreshMode: BannerOptions.RefreshMode = BannerOptions.RefreshMode.AUTO)
