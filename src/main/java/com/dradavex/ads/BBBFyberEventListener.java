/*
 * Forwards each user id the broadcaster passes on to FairBid's UserInfo; every other event keeps
 * the base class's no-op hook.
 */
package com.dradavex.ads;

import com.fyber.fairbid.user.UserInfo;

/**
 * The default Fyber event listener that BBBFyber registers: the game's user id reaches FairBid.
 */
public class BBBFyberEventListener extends BBBEventListener {
	@Override
	public void setUserId(String userId) {
		UserInfo.setUserId(userId);
	}
}
