// Stand-in for the FairBid SDK's user (outside code): whether the app marked its user a child.
package com.fyber.fairbid.internal.user

class IUser(@Volatile var isChild: Boolean = false)
