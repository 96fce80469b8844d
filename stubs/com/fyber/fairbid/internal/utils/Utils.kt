// Stand-in for the FairBid SDK's screen and device helpers (outside code): the screen's dp/px conversion, and types the
// SDK pieces hand on.
package com.fyber.fairbid.internal.utils

class ScreenUtils {
    private val density
        get() = android.content.res.Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Int) = (dp * density + 0.5f).toInt()

    fun pxToDp(px: Int) = (px / density + 0.5f).toInt()
}

class DeviceUtils
