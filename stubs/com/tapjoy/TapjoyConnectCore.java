package com.tapjoy;

/**
 * The SDK's connection core (Tapjoy stand-in): keeps the result that a task hands it, under the shrunk name of the
 * callback that receives it.
 */
public final class TapjoyConnectCore {
	public String taskResult;

	public static void $r8$lambda$Fi3vjez_sTBSqM6IKiqZDZ7HAQw(TapjoyConnectCore core, String result) {
		core.taskResult = result;
	}
}
