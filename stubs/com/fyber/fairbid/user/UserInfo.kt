// Stand-in for the FairBid SDK's user info (outside code): the app's user id.
package com.fyber.fairbid.user

object UserInfo {
    @JvmStatic
    @Volatile
    var userId: String? = null
}
