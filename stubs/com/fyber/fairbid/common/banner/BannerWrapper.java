// Stand-in for the FairBid SDK's shown banner (outside code): the network's banner view, its size, and its end. The
// SDK pieces read it both as Kotlin properties and by its getters.
package com.fyber.fairbid.common.banner;

import android.view.View;

public interface BannerWrapper {
	interface OnSizeChangeListener {
		void onSizeChange(int width, int height);
	}

	View getRealBannerView();

	int getAdWidth();

	int getAdHeight();

	boolean isViewAvailable();

	boolean isUsingFullWidth();

	void setSizeChangeListener(OnSizeChangeListener listener);

	boolean destroyBanner(boolean removeView);

	void onBannerAttachedToView();
}
