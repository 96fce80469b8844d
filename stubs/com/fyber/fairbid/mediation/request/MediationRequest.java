// Stand-in for the FairBid SDK's mediation request (outside code): one request of a placement, as the SDK pieces read
// it both as Kotlin properties and by its getters.
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.banner.BannerOptions;
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;

import java.util.UUID;
import java.util.concurrent.Executor;

public class MediationRequest {
	// One mediation session per process
	private static final String SESSION_ID = UUID.randomUUID().toString();

	private final Constants.AdType adType;
	private final int placementId;
	private final String requestId = UUID.randomUUID().toString();
	private final long timeStartedAt = System.currentTimeMillis();
	private volatile boolean cancelled;
	private volatile boolean impressionStoreUpdated;
	private volatile InternalBannerOptions internalBannerOptions;
	private boolean requestFromAdObject;
	private boolean refresh;
	private int bannerRefreshInterval;
	private int bannerRefreshLimit;
	private final SettableFuture<Boolean> impressionStoreUpdatedFuture = SettableFuture.create();

	public MediationRequest(Constants.AdType adType, int placementId) {
		this.adType = adType;
		this.placementId = placementId;
	}

	// A banner's next request, with its options and refresh settings
	public MediationRequest(MediationRequest other) {
		this(other.adType, other.placementId);
		internalBannerOptions = other.internalBannerOptions;
		requestFromAdObject = other.requestFromAdObject;
		setBannerRefresh(other.bannerRefreshInterval, other.bannerRefreshLimit);
	}

	// A banner view's request
	public MediationRequest(Constants.AdType adType, int placementId, BannerOptions options) {
		this(adType, placementId);
		internalBannerOptions = options.getInternalOptions();
	}

	// Made by an ad object of the app, such as a banner view, rather than by the SDK's own API
	public void setRequestFromAdObject() {
		requestFromAdObject = true;
	}

	public InternalBannerOptions getInternalBannerOptions() {
		return internalBannerOptions;
	}

	public void setInternalBannerOptions(InternalBannerOptions options) {
		internalBannerOptions = options;
	}

	public Constants.AdType getAdType() {
		return adType;
	}

	public int getPlacementId() {
		return placementId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getMediationSessionId() {
		return SESSION_ID;
	}

	public long getTimeStartedAt() {
		return timeStartedAt;
	}

	public boolean isTestSuiteRequest() {
		return false;
	}

	public boolean isFallbackFillReplacer() {
		return false;
	}

	public boolean isFastFirstRequest() {
		return false;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh() {
		refresh = true;
	}

	// Seconds between a banner's refreshes (0: none), and how many refreshes (0: no limit)
	public int getBannerRefreshInterval() {
		return bannerRefreshInterval;
	}

	public int getBannerRefreshLimit() {
		return bannerRefreshLimit;
	}

	public void setBannerRefresh(int interval, int limit) {
		bannerRefreshInterval = interval;
		bannerRefreshLimit = limit;
	}

	// A banner's request is cancelled when its view is destroyed
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setImpressionStoreUpdated(boolean updated) {
		impressionStoreUpdated = updated;
		impressionStoreUpdatedFuture.set(updated);
	}

	public void addImpressionStoreUpdatedListener(SettableFuture.Listener<Boolean> listener, Executor executor) {
		impressionStoreUpdatedFuture.addListener(listener, executor);
	}
}
