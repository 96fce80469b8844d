// Stand-in for the FairBid SDK's screen and device helpers (outside code): types the SDK pieces hand on.
package com.fyber.fairbid.internal.utils

class ScreenUtils

class DeviceUtils
