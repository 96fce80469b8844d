// Stand-in for the FairBid SDK's banner sizes and options (outside code): what a banner fetch carries.
package com.fyber.fairbid.ads.banner

enum class BannerSize { SMART, MREC }
