// Stand-in for the offer-wall SDK's requesters (outside code): the offer wall opens as a plain screen over the
// activity; there is no virtual-currency server, so a currency request gets no answer.
package com.fyber.requesters

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.fyber.fairbid.OfferWallRequestCallback
import com.fyber.fairbid.RequestParams
import com.fyber.fairbid.VirtualCurrencyRequestCallback
import com.fyber.fairbid.internal.Logger

enum class RequestError { NULL_CONTEXT_REFERENCE }

class OfferWallRequester(private val callback: OfferWallRequestCallback) {
    val requestParams: Any = RequestParams()

    fun request(activity: Activity?) {
        if (activity == null) {
            callback.onRequestError(RequestError.NULL_CONTEXT_REFERENCE)
            return
        }
        activity.runOnUiThread {
            val wall = FrameLayout(activity)
            wall.tag = "offer_wall"
            wall.setBackgroundColor(Color.rgb(0, 90, 60))
            val text = TextView(activity)
            text.text = "Offer wall ${(requestParams as RequestParams).placementId.orEmpty()}"
            text.setTextColor(Color.WHITE)
            wall.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val close = Button(activity)
            close.tag = "offer_wall_close"
            close.text = "Close"
            close.setOnClickListener {
                (wall.parent as ViewGroup).removeView(wall)
                callback.onOfferWallClosed()
            }
            wall.addView(close, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
            activity.addContentView(wall, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            callback.onOfferWallOpened()
        }
    }
}

class VirtualCurrencyRequester(private val callback: VirtualCurrencyRequestCallback) {
    val requestParams: Any = RequestParams()

    fun request(activity: Activity) = Logger.warn("OfferWall - no virtual currency server")
}
