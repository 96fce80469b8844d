// Stand-in for the FairBid SDK's start options under their shrunk name (outside code): the app id, and a text that
// tells how the SDK was set up.
package com.fyber.fairbid;

public class o7 {
	public final String a;
	public String f;

	public o7(String appId) {
		a = appId;
		f = "app id " + appId;
	}
}
