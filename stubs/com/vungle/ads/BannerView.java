package com.vungle.ads;

import android.view.View;

/**
 * Stand-in for an ad network's banner: keeps the view that its impression tracker reports as seen, under the
 * shrunk name of the callback that receives it. No ad is served.
 */
public final class BannerView {
	public View impressionView;

	public static void $r8$lambda$BMA1SE7hoRIomX_yMWw8osAzf24(BannerView banner, View view) {
		banner.impressionView = view;
	}
}
