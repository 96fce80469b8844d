/*
 * Connects a NewsFlash native-ad SDK to the BBB ad-network framework, with one wrapper instance
 * per placement name. The static entry points look up or lazily create a wrapper in a shared list,
 * then forward loads, shows and click, delete and impression reports to the NewsFlash singleton
 * using that wrapper's placement_id. SDK results come back through the NewsFlashDelegate
 * callbacks. Each one is routed either to BBBMediator or, when reportToMediator is false, to the
 * "LoisLane" reporter, which opens a report for the placement on demand. isNewsFlashConfigured is
 * set only by giveDataTrackingConsent, and load and show fail with NETWORK_NOT_READY until it is
 * true.
 */
package com.dradavex.ads;

import android.net.Uri;
import android.util.Log;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import java.util.ArrayList;

import org.json.JSONObject;

public class BBBNewsFlash extends BBBNetwork implements NewsFlashDelegate {
   	/**
   	 * Registry of every wrapper created by getNewsFlashWrapper, shared by all static entry points;
   	 * lookups scan it linearly, and this file only ever adds to it.
   	 */
   	public static final ArrayList nativeWrappers_ = new ArrayList<BBBNewsFlash>();
	/**
	 * Shared by all wrappers; while false, load, show and showNativeAd report NETWORK_NOT_READY
	 * instead of calling the SDK.
	 */
	public static boolean isNewsFlashConfigured = false;
	/**
	 * Chooses where event callbacks go: true sends them to BBBMediator, false records them in the
	 * LoisLane reporter with network and placement_id data. initReal sets it to true, while the
	 * static load and show entry points reset it to false.
	 */
	public boolean reportToMediator = false;

	/**
	 * Passes the SDK the wrapper's placement_id; if no wrapper could be created, the raw placement
	 * name is used as the id instead.
	 */
	public static String getNativePlacementJson(String placement) {
		BBBNetwork wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null)
			return NewsFlash.getInstance().getNativePlacementJson(wrapper.placement_id);
		return NewsFlash.getInstance().getNativePlacementJson(placement);
	}
		
   	/**
   	 * Matching ignores case, so "Feed" and "feed" share one wrapper; a miss creates, initializes
   	 * and registers a new wrapper, and creation failure yields null, which every caller in this
   	 * class checks.
   	 */
   	static public BBBNewsFlash getNewsFlashWrapper(String placement) {
   		BBBNewsFlash wrapper;
   		for (Object wrapper_ : nativeWrappers_) {
   			wrapper = (BBBNewsFlash)wrapper_;
            if (wrapper.placement.equalsIgnoreCase(placement)) {
            	return wrapper;
            }
        }

    	// No wrapper for this placement yet, so create and register one
    	try {
    		// Reflective construction throws checked exceptions, and any failure here or in init
    		// is caught below and turned into a null return.
    		wrapper = BBBNewsFlash.class.newInstance();
        	wrapper.init("NewsFlash", placement, -1L, System.currentTimeMillis(), 1, "0", "", null);
        	nativeWrappers_.add(wrapper);
        	return wrapper;
        } catch (Exception e) {
        	Log.e("BBBNewsFlash", "Not able to create a new wrapper" + e.toString());
        	return null;
        }
    } 

    /**
     * Looks only at the ad at index 0; a null ad or an empty video URL means false, and the two
     * branches differ only in whether the wrapper's placement_id or the raw name is the key.
     */
    public static boolean isNewsFlashVideo(String placement) {
    	BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null) { 
			NativeAd ad = NewsFlash.getInstance().getNativeAd(wrapper.placement_id, 0);
	    	if (ad != null && !ad.getVideoUrl().equals(""))
	    	   	return true;
	    } else {
			NativeAd ad = NewsFlash.getInstance().getNativeAd(placement, 0);
	    	if (ad != null && !ad.getVideoUrl().equals(""))
	    	   	return true;
	    }
    	return false;
    }

    public static void loadNewsFlash(String placement, String parameter) {
    	BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
    	if (wrapper != null) {
    		// Clearing the flag routes this load's success or failure to the LoisLane reporter
    		// rather than to the mediator.
    		wrapper.reportToMediator = false;
    		wrapper.load(parameter);
    	}
    }

    public static boolean onBackPressed() {
        return NewsFlash.getInstance().onBackPressed();
    }	

    public static void reportNativeAdClick(int id, String placement) {
    	// Defaults the click position to 0.
    	reportNativeAdClick(id, placement, 0);
    }

    /**
     * The caller's id selects the ad, but the event records the ad's own unique id. Ads with a
     * video URL play the video instead, and no click event is recorded for them.
     */
    public static void reportNativeAdClick(int id, String placement, int position) {
    	BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper == null)
			return;

		// An unknown id only logs an error; no event is sent in that case.
		NativeAd ad = NewsFlash.getInstance().getNativeAdById(wrapper.placement_id, id);
		if (ad != null) {
			if (ad.getVideoUrl().equals("")) {
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_CLICK);
				event.addData("id", String.valueOf(ad.getUniqueId()));
				wrapper.adClicked(event);
				NewsFlash.getInstance().reportNativeAdClick(id, wrapper.placement_id, position);
			} else {
				NewsFlash.getInstance().showVideoForAd(ad);
			}
		} else {
			Log.e("BBBNewsFlash", "BBBNewsFlash - reportClick Failed. No ad found for ID: " + id);
		}
	}

	/**
	 * Records a dismiss event for the ad and then tells the SDK it was deleted; in the reporter
	 * path, dismissed also closes the open report.
	 */
	public static void reportNativeAdDelete(int id, String placement) {
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper == null)
			return;

		NativeAd ad = NewsFlash.getInstance().getNativeAdById(wrapper.placement_id, id);
		if (ad != null) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_DISMISS);
			event.addData("id", String.valueOf(ad.getUniqueId()));
			wrapper.dismissed(event);
			NewsFlash.getInstance().reportNativeAdDelete(id, wrapper.placement_id);
		} else {
			Log.e("BBBNewsFlash", "BBBNewsFlash - reportDelete Failed. No ad found for ID: " + id);
		}
	}

	/**
	 * Same dismiss path as reportNativeAdDelete but with no ad id in the event and no SDK call.
	 */
	public static void reportNativeAdDismissed(String placement) {
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_DISMISS);
			wrapper.dismissed(event);
		}
	}

	/**
	 * Only ads without a video URL count an impression here; video ads and unknown ids are just
	 * logged.
	 */
	public static void reportNativeAdImpression(int id, String placement) {
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper == null)
			return;

		NativeAd ad = NewsFlash.getInstance().getNativeAdById(wrapper.placement_id, id);
		if (ad != null) {
			if (ad.getVideoUrl().equals("")) {
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMPRESSION);
				event.addData("id", String.valueOf(ad.getUniqueId()));
				wrapper.showSucceeded(event);
				NewsFlash.getInstance().reportNativeAdImpression(id, wrapper.placement_id);
			} else {
				Log.e("BBBNewsFlash", "BBBNewsFlash - reportShow Failed. This ad has a video URL.");
			}
		} else {
			Log.e("BBBNewsFlash", "BBBNewsFlash - reportShow Failed. No ad found for ID: " + id);
		}
	}

	public static void showNewsFlash(String placement) {
		// The debug line is printed only when the logger level is at or above the warning
		// constant.
		if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING)
			Log.d("BBBNewsFlash", "showNewsFlash");
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null) {
			wrapper.reportToMediator = false;
			// The empty argument is not read by show, which always displays the ad at index 0.
			wrapper.show("");
		} else if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING) {
			Log.d("BBBNewsFlash", "News Flash Wrapper was null for placement " + placement);
		}
	}

	/**
	 * Looks the ad up by its SDK id; see showByID.
	 */
	public static void showNewsFlashById(String placement, int id) {
		if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING)
			Log.d("BBBNewsFlash", "showNewsFlash");
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null) {
			wrapper.reportToMediator = false;
			wrapper.showByID(id);
		} else if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING) {
			Log.d("BBBNewsFlash", "News Flash Wrapper was null for placement " + placement);
		}
	}

	/**
	 * The second argument is used as a list index, not an ad id; see showAtIndex.
	 */
	public static void showNewsFlashByIndex(String placement, int id) {
		if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING)
			Log.d("BBBNewsFlash", "showNewsFlash");
		BBBNewsFlash wrapper = getNewsFlashWrapper(placement);
		if (wrapper != null) {
			wrapper.reportToMediator = false;
			wrapper.showAtIndex(id);
		} else if (BBBLogger.getLevel() >= BBBLogger.LOG_LEVEL_WARNING) {
			Log.d("BBBNewsFlash", "News Flash Wrapper was null for placement " + placement);
		}
	}

	/**
	 * In the reporter path, a report is opened for the placement if none is open, so events are
	 * never added without one.
	 */
	public void adClicked(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			BBBMediator.adClicked(this, "", network_event);
		} else {
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
				BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
			BBBReporter.getReporter("LoisLane").addEvent(placement, "clicked", network_event);
		}
	}

	/**
	 * Unlike the other reporter paths, a dismiss also finalizes the open report, so the next event
	 * for this placement starts a new one.
	 */
	public void dismissed(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			BBBMediator.dismissed(this, network_event);
		} else {
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
				BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
			BBBReporter.getReporter("LoisLane").addEvent(placement, "dismiss", network_event);
			BBBReporter.getReporter("LoisLane").finalizeReport(placement);
		}
	}

	@Override
	public String getLocalizedPrice(String skuId) {
		return BBBAds.getLocalizedPrice(skuId); 
	}

	@Override
	public void initReal(String jsonString) {
		NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "init");
		reportToMediator = true;
		if (placement_id == null || placement_id.isEmpty()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBNewsFlash", "placement id is not set, using placement name instead");
			placement_id = placement;
		}
	}

	@Override
	public void load(String jsonString) {
		NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "load: " + placement + " with placement id: " + placement_id);
    	if (isNewsFlashConfigured) {
			latencyTime = System.currentTimeMillis();
			// Forces image loading unless the caller mentions load_images at all: "" becomes
			// "load_images=true", "a=1" becomes "a=1&load_images=true", and "load_images=false" is
			// left as it is.
			if (!jsonString.contains("load_images")) { 
				if (jsonString.isEmpty())
					jsonString = "load_images=true";
				else
					jsonString += "&load_images=true";
			}
			NewsFlash.getInstance().load(placement_id, jsonString, this);
    	} else {
    		BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBNewsFlash", "NewsFlash is not intialized yet: " + placement);
    		// The failure is reported synchronously, so latency comes from the previous
    		// latencyTime value.
    		loadFailed(new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
    	}
	}

	/**
	 * In the reporter path, latency is now minus latencyTime; for example, a load started at 1000
	 * ms and failing at 1250 ms records "250". The mediator path adds no latency.
	 */
	public void loadFailed(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			BBBMediator.loadFailed(this, network_event);
		} else {
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
        		BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("latency", String.valueOf(System.currentTimeMillis() - latencyTime));
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
	   		BBBReporter.getReporter("LoisLane").addEvent(placement, "load_failed", network_event);
		}
	}

	public void loadSucceeded(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			// Only the wrapper is passed to the mediator; the event and its data are not
			// forwarded.
			BBBMediator.loadSucceeded(this);
		} else {
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
				BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("latency", String.valueOf(System.currentTimeMillis() - latencyTime));
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
		    BBBReporter.getReporter("LoisLane").addEvent(placement, "load", network_event);
		}
	}

	@Override
	public void onAdClicked(String eventName, JSONObject data) {
		try {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onAdClicked with eventName: " + eventName + " and data: " + data);
			BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(eventName));
			networkEvent.addJSONData(data);
			adClicked(networkEvent);
		} catch (Exception e) {
			Log.e("BBBNewsFlash", "onAdClicked eventName does not exist: " + eventName);
		}
	}

	@Override
	public void onCreate() {
		// Does not set isNewsFlashConfigured; loading stays blocked until giveDataTrackingConsent
		// runs.
		BBBNews.init();
		NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onCreate");
	}

	@Override
	public void onDismissed(String eventName, JSONObject data) {
		try {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onDismissed with eventName: " + eventName + " and data: " + data);
			BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(eventName));
			networkEvent.addJSONData(data);
			dismissed(networkEvent);
		} catch (Exception e) {
			Log.e("BBBNewsFlash", "onDismissed eventName does not exist: " + eventName);
		}
	}

	@Override
	public void onHandleIntent(String url) {
		try {
			String deepLink = BBBDeepLink.saveDeepLink(Uri.parse(url));
			if (deepLink != null)
				BBBDeepLink.handleDeepLink(deepLink);
		} catch (NullPointerException e) {
			Log.e("BBBNewsFlash", "Error: url is null " + e);
		}
	}

	@Override
	public void onImageDataDownloadComplete(String jsonDataUrl) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onImageDataDownloadComplete: " + jsonDataUrl);
		BBBNews.newsFlashImageDataDownloadComplete(placement);
		loadSucceeded(new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD));
	}

	@Override
	public void onImageDataDownloaded(String jsonDataUrl, int adId) {
		BBBNews.newsFlashImageDataDownloaded(placement, adId);
	}

	@Override
	public void onImageDataFailed(String jsonDataUrl, int adId, String errorMsg) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onImageDataFailed");
		BBBNews.newsFlashImageDataFailed(placement, adId, errorMsg);

		if (!reportToMediator) {
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
        		BBBReporter.getReporter("LoisLane").createReport(placement);
        	BBBNetworkEvent network_event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NATIVEAD_IMAGE_LOAD_FAILED);
			// The failing adId is passed as the second argument of getNativeAd. If no ad is found,
			// the event is recorded without an id.
			NativeAd ad = NewsFlash.getInstance().getNativeAd(placement_id, adId);
			if (ad != null)
				network_event.addData("id", String.valueOf(ad.getUniqueId()));
        	network_event.addData("errorMsg", errorMsg);
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
			BBBReporter.getReporter("LoisLane").addEvent(placement, "load_failed", network_event);
		}
	}

	@Override
	public void onJsonDataDownloaded(String jsonDataUrl) {
		BBBNews.newsFlashJsonDataDownloaded(placement);
	}

	@Override
	public void onJsonDataFailed(String jsonDataUrl, String errorMsg) {
		BBBNews.newsFlashJsonDataFailed(placement, errorMsg);
  		BBBNetworkEvent network_event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
        network_event.addData("reason", "network error, JSON data could not be downloaded");
		network_event.addData("errorMsg", errorMsg);
        loadFailed(network_event);
	}

	@Override
	public void onShowFailed(String eventName, JSONObject data) {
		try {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onShowFailed with eventName: " + eventName + " and data: " + data);
			BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(eventName));
			networkEvent.addJSONData(data);
			showFailed(networkEvent);
		} catch (Exception e) {
			Log.e("BBBNewsFlash", "onShowFailed eventName does not exist: " + eventName);
		}
	}
	
	@Override
	public void onShowSucceeded(String eventName, JSONObject data) {
		try {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "onShowSucceeded with eventName: " + eventName + " and data: " + data);
			BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.valueOf(eventName));
			networkEvent.addJSONData(data);
			showSucceeded(networkEvent);
		} catch (Exception e) {
			Log.e("BBBNewsFlash", "onShowSucceeded eventName does not exist: " + eventName);
		}
	}

	@Override
	public void show(String jsonString) {
		latencyTime = System.currentTimeMillis();
	   	NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "show: " + placement + " with placement_id: " + placement_id);

		if (isNewsFlashConfigured) { 
			showNativeAd(NewsFlash.getInstance().getNativeAd(placement_id, 0));
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBNewsFlash", "NewsFlash is not intialized yet: " + placement);
			showFailed(new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
		}
	}

	/**
	 * Skips the configured check done by show, but showNativeAd repeats it, so an unconfigured SDK
	 * still ends in NETWORK_NOT_READY.
	 */
	public void showAtIndex(int index) {
		NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "show at index: " + index + " for placement: " + placement + " with placement_id: " + placement_id);
		showNativeAd(NewsFlash.getInstance().getNativeAd(placement_id, index));
	}

	/**
	 * The id is the SDK's ad id; an unknown id gives a null ad, which showNativeAd reports as a
	 * show failure.
	 */
	public void showByID(int id) {
		NewsFlash.setLogLevel(BBBLogger.getLevel());
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "show by id: " + id + " for placement: " + placement + " with placement_id: " + placement_id);
		showNativeAd(NewsFlash.getInstance().getNativeAdById(placement_id, id));
	}

	/**
	 * The reporter path also notifies BBBAds.adDidFailShow with the event's message before
	 * recording the event.
	 */
	public void showFailed(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			BBBMediator.showFailed(this, network_event);
		} else {
			BBBAds.adDidFailShow(placement, name, network_event.getMessage());
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
        		BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("latency", String.valueOf(System.currentTimeMillis() - latencyTime));
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
            BBBReporter.getReporter("LoisLane").addEvent(placement, "show_failed", network_event);
        }
	}

	/**
	 * Final, so the shared configured check and null-ad handling cannot be overridden. A null ad
	 * becomes NETWORK_SHOW_FAILED with a reason instead of an SDK call.
	 */
	public final void showNativeAd(NativeAd ad) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBNewsFlash", "showNativeAd: for placement: " + placement);

		if (isNewsFlashConfigured) { 
			latencyTime = System.currentTimeMillis();

			if (ad != null) {
				NewsFlash.getInstance().show(ad);
			} else {
				BBBNetworkEvent network_event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
		   		network_event.addData("reason", "show Call No Native Ads Found");
				showFailed(network_event);
			}
			
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBNewsFlash", "NewsFlash has not had onCreate called yet: " + placement);
			showFailed(new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY));
		}
	}

	/**
	 * The reporter path notifies BBBAds.adDidShow before recording the show event with its
	 * latency.
	 */
	public void showSucceeded(BBBNetworkEvent network_event) {
		if (reportToMediator) {
			BBBMediator.showSucceeded(this, network_event);
		} else {
			BBBAds.adDidShow(placement, name);
			if (!BBBReporter.getReporter("LoisLane").hasOpenReport(placement))
        		BBBReporter.getReporter("LoisLane").createReport(placement);
			network_event.addData("latency", String.valueOf(System.currentTimeMillis() - latencyTime));
			network_event.addData("network", String.valueOf(name));
			network_event.addData("placement_id", String.valueOf(placement_id));
            BBBReporter.getReporter("LoisLane").addEvent(placement, "show", network_event);
        }
	}

	@Override
	public void giveDataTrackingConsent(boolean give) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBNewsFlash", "giveDataTrackingConsent: " + give);
		NewsFlash.getInstance().giveDataTrackingConsent(BBBAds.getActivity(), give);
		NewsFlash.getInstance().init(BBBAds.getActivity(), "", BBBMediator.paramsFromGame);
		isNewsFlashConfigured = true;
	}

	@Override
	public String getClassName() {
		return "BBBNewsFlash";
	}

}
