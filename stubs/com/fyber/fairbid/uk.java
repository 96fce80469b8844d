// Stand-in for the FairBid SDK's debug-log switch under its shrunk name (outside code), read by DebugLogger.
package com.fyber.fairbid;

public class uk {
	public static boolean a;
}
