package com.vungle.ads.internal.platform;

import com.google.android.gms.appset.AppSetIdInfo;

/**
 * Stand-in for an ad network's device platform: keeps the app set id that a lookup answers, under the shrunk name
 * of the callback that receives it.
 */
public final class AndroidPlatform {
	public AppSetIdInfo appSetIdInfo;

	public static void $r8$lambda$tn82dpIUf1_8c8FRLkrVTtitCig(AndroidPlatform platform, AppSetIdInfo info) {
		platform.appSetIdInfo = info;
	}
}
