// Stand-in for the ad SDK's constants (the SDK is not part of this source): the ad types.
package com.fyber.fairbid.internal

class Constants {
    enum class AdType { BANNER, INTERSTITIAL, REWARDED, UNKNOWN }
}
