/*
 * Connects the FairBid SDK to the mediator's network interface for rewarded, interstitial and
 * offer-wall ads. onCreate builds the static SDK listeners and runs the one-time mediation and
 * offer-wall setup from the mediator's network JSON. load and show then check that setup and the
 * placement id, bind the shared listener to the calling adapter, and call the SDK. SDK callbacks
 * return through the nested listeners, which report load, show, click, reward and dismiss results
 * to BBBMediator for the bound adapter's placement id and reset its latency timestamp. The
 * configured flags, listeners and first-request flag are static, so every instance shares them;
 * onDestroy clears the two configured flags and the interstitial and rewarded listeners.
 */
package com.dradavex.ads;

import android.util.Log;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.ads.offerwall.ShowOptions;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.o7;
import com.fyber.fairbid.uk;
import com.fyber.fairbid.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BBBFyber extends BBBNetwork {

    /**
     * These listener objects are shared by every adapter instance. load and show rebind them to
     * the calling adapter with setAdapter, so SDK callbacks reach whichever instance bound last,
     * filtered by its placement_id.
     */
    public static BBBFyberOfferWallListener fyberOfferWallListener;
    public static BBBFyberInterstitialListener fyberInterstitialListener;
    public static BBBFyberRewardedListener fyberRewardedListener;

    /**
     * Starts true and is set back to true by each onCreate. configureBeforeFirstRequest clears it
     * only once a positive age has been forwarded, so the age is sent at most once per create.
     */
    public static boolean isFirstRequest = true;
    /**
     * Each flag is set by configureMediation or configureOfferwall after a successful start and
     * cleared by onDestroy. load and show refuse the matching ad types while the flag is false,
     * and a false flag also lets the next configure call run the full setup again.
     */
    public static boolean isMediationConfigured;
    public static boolean isOfferwallConfigured;

    // Forwards the user age once, on the first ad request after it has been set
    public static void configureBeforeFirstRequest() {
        if (isFirstRequest) {
            int theAge = BBBMediator.userAge;
            // An age of zero or less leaves isFirstRequest true, so the next onRequestStart tries
            // again. For example, with age 0 the call only logs an error; after the age becomes
            // 12, the next call forwards 12 and later calls do nothing.
            if (theAge <= 0) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBFyber", "configureBeforeFirstRequest: Age has not been set");
            } else {
                // The flag is cleared before setUserAge runs, so an exception thrown inside
                // setUserAge is not retried on a later request.
                isFirstRequest = false;
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "configureBeforeFirstRequest");
                BBBEventBroadcaster.getInstance().setUserAge(theAge);
            }
        }
    }

    @Override
    public void onCreate() {
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE,"BBBFyber","onCreate");

        // Create fyber listeners. The offer wall keeps the listener of its first start for the
        // whole process, so that one listener stays across re-creates.
        if (fyberOfferWallListener == null) {
            fyberOfferWallListener = new BBBFyberOfferWallListener();
        }
        // Fresh interstitial and rewarded listeners are made on every create because onDestroy
        // nulls them. The SDK keeps whichever listener it was last given until a load or show
        // registers the new one through setRewardedListener or setInterstitialListener.
        fyberInterstitialListener = new BBBFyberInterstitialListener();
        fyberRewardedListener = new BBBFyberRewardedListener();

        // Resetting here lets the user age be forwarded again on the first request after each
        // create. The listeners are built above before the configure calls because
        // configureOfferwall skips OfferWall.start when the offer-wall listener is null.
        isFirstRequest = true;

        // Configure mediation
        configureMediation();
        // Configure offerwall
        configureOfferwall();
    }

    @Override
    public void onDestroy() {
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE,"BBBFyber","onDestroy");
        // The offer-wall listener and isFirstRequest are not touched here. Because both configured
        // flags become false, the next onCreate runs the full mediation and offer-wall setup
        // again.
        isOfferwallConfigured = false;
        isMediationConfigured = false;
        fyberInterstitialListener = null;
        fyberRewardedListener = null;
    }

    @Override
    public void registerEventListener() {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","registerEventListener");
        // this is where the event forwarding takes over
        BBBEventBroadcaster.getInstance().addEventListener(this);

        // Add the default Fyber event listener
        BBBEventBroadcaster.getInstance().addEventListener(new BBBFyberEventListener());

        // Stays null when the eventListeners key is absent, because getString throws a
        // JSONException, which is only logged. No extra listeners are added in that case, but the
        // adapter itself and the default Fyber listener are already registered above.
        String listeners = null;
        try {
            listeners = BBBNetwork.getJSONNetwork("Fyber", BBBMediator.getNetworkString()).getString("eventListeners");
        } catch (JSONException e) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR,"BBBFyber","JSONException reading eventListeners string: " + e);
        }
        if ((listeners != null) && !listeners.isEmpty()) {
            // String.split drops trailing empty entries, so "Foo;" yields only "Foo". An inner
            // empty entry, as in "Foo;;Bar", yields the class name
            // com.dradavex.ads.BBBEventListener.
            String[] listenerArray = listeners.split(";");
            for (int i = 0;i < listenerArray.length;++i) {
                try {
                    // Each ';'-separated name becomes a class name. For example, "Foo;Bar" loads
                    // com.dradavex.ads.BBBFooEventListener and then BBBBarEventListener. Each
                    // class needs a public no-arg constructor and must be a BBBEventListener. Any
                    // failure is logged and only that entry is skipped.
                    BBBEventListener listener = (BBBEventListener) Class.forName("com.dradavex.ads.BBB" + listenerArray[i] + "EventListener").newInstance();
                    BBBEventBroadcaster.getInstance().addEventListener(listener);
                } catch (Exception e) {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR,"BBBFyber","Exception while adding event listener: " + e);
                }
            }
        }
    }

    @Override
    public void initReal(String gameIDKey) {
        // Only logs. The SDK setup happens in onCreate through configureMediation and
        // configureOfferwall, not here.
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","initReal ");
    }

    @Override
    public void load(String placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","load");
        // Stamps the start of this load for latency measurement. The listener callbacks stamp it
        // again when a result arrives.
        latencyTime = System.currentTimeMillis();

        // The placement parameter is not read; the adapter's placement_id field drives every
        // branch. An empty id fails the load with NETWORK_MISSING_DATA before the ad type is
        // checked.
        if (placement_id.isEmpty()) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: missing placement id");
            BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
            netEvent.addData("reason", "missing placement id");
            BBBMediator.loadFailed(this,netEvent);
        } else if (type == AdType.REWARD) {
            if (isMediationConfigured) {
                // The shared listener is rebound and re-registered on every load, so this
                // adapter's placement gets its callbacks even if another instance or a newer
                // listener was bound before.
                fyberRewardedListener.setAdapter(this);
                Rewarded.setRewardedListener(fyberRewardedListener);

                // A cached ad succeeds at once without a new request. Otherwise the result arrives
                // later through onAvailable or onUnavailable on the rewarded listener.
                if (Rewarded.isAvailable(placement_id)) {
                    BBBMediator.loadSucceeded(this);
                } else {
                    Rewarded.request(placement_id);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: network not configured");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.loadFailed(this,netEvent);
            }
        } else if (type == AdType.INTERSTITIAL) {
            if (isMediationConfigured) {
                fyberInterstitialListener.setAdapter(this);
                Interstitial.setInterstitialListener(fyberInterstitialListener);

                // The same rule as the rewarded branch: a ready ad succeeds immediately, otherwise
                // the interstitial listener later reports onAvailable or onUnavailable.
                if (Interstitial.isAvailable(placement_id)) {
                    BBBMediator.loadSucceeded(this);
                } else {
                    Interstitial.request(placement_id);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: network not configured");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.loadFailed(this,netEvent);
            }
        } else if (type == AdType.LIST) {
            // The offer wall makes no request at load time. Once it is configured and the COPPA
            // flag is unchanged, success is reported straight away, and a real failure can surface
            // only at show time through onShowError.
            if (isOfferwallConfigured) {
                // In case the COPPA settings were applied after configuration
                if (BBBMediator.hasCoppaSwitched()) {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: child directed flag switched");
                    BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CHILD_DIRECTED);
                    netEvent.addData("reason", "load failed: child directed flag switched");
                    BBBMediator.loadFailed(this,netEvent);
                } else {
                    BBBMediator.loadSucceeded(this);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: network not configured");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.loadFailed(this,netEvent);
            }
        } else {
            // Any other ad type fails with NETWORK_UNKNOWN_AD_TYPE and, unlike the other failures
            // here, carries no reason data.
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","loadFailed: unsupported ad type");
            BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE);
            BBBMediator.loadFailed(this, netEvent);
        }
    }

    @Override
    public void show(String placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","show");
        // Restarts the latency clock so the show callbacks measure from this call.
        latencyTime = System.currentTimeMillis();

        if (placement_id.isEmpty()) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","showFailed: missing placement id");
            BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
            netEvent.addData("reason", "missing placement id");
            BBBMediator.showFailed(this,netEvent);
        } else if (type == AdType.REWARD) {
            if (isMediationConfigured) {
                fyberRewardedListener.setAdapter(this);
                Rewarded.setRewardedListener(fyberRewardedListener);

                // The show is attempted only when the SDK reports an ad ready for this placement.
                // Otherwise the mediator is told at once with NETWORK_SHOW_FAILED and no reason
                // data. Success is reported later by onShow, not here.
                if (Rewarded.isAvailable(placement_id)) {
                    Rewarded.show(placement_id, BBBAds.getActivity());
                } else {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","Rewarded showFailed: not available");
                    BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
                    BBBMediator.showFailed(this,netEvent);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","Rewarded showFailed: network not ready");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.showFailed(this,netEvent);
            }
        } else if (type == AdType.INTERSTITIAL) {
            if (isMediationConfigured) {
                fyberInterstitialListener.setAdapter(this);
                Interstitial.setInterstitialListener(fyberInterstitialListener);

                // As with rewarded ads, an interstitial is shown on the current activity only if
                // the SDK has one ready; otherwise the show fails immediately.
                if (Interstitial.isAvailable(placement_id)) {
                    Interstitial.show(placement_id, BBBAds.getActivity());
                } else {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","Interstitial showFailed: not available");
                    BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
                    BBBMediator.showFailed(this,netEvent);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","Interstitial showFailed: network not ready");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.showFailed(this,netEvent);
            }
        } else if (type == AdType.LIST) {
            if (isOfferwallConfigured) {
                // In case the COPPA settings were applied after configuration
                if (BBBMediator.hasCoppaSwitched()) {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","showFailed: child directed flag switched");
                    BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CHILD_DIRECTED);
                    netEvent.addData("reason", "show failed: child directed flag switched");
                    BBBMediator.showFailed(this,netEvent);
                } else {
                    // The offer-wall listener is bound to this adapter before the show, so onShow,
                    // onShowError and onClose match this placement id. Unlike the other types, no
                    // availability check is made, and success is reported only when onShow
                    // arrives.
                    fyberOfferWallListener.setAdapter(this);
                    OfferWall.show(new ShowOptions(true), placement_id);
                }
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO,"BBBFyber","OfferWall showFailed: network not ready");
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                netEvent.addData("reason", "network not configured");
                BBBMediator.showFailed(this,netEvent);
            }
        } else {
            // Unknown ad types fail the show without a log line.
            BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_UNKNOWN_AD_TYPE);
            BBBMediator.showFailed(this, netEvent);
        }
    }

    public void configureMediation() {
        // The SDK setup runs only while isMediationConfigured is false; a second call only logs.
        // Any exception, such as a missing appID key that makes getString throw, leaves the flag
        // false and is reported through mediationConfigError with the exception message, so a
        // later call retries.
        if (!isMediationConfigured) {
            try {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Mediation configure: start");
                JSONObject networkDetails = BBBNetwork.getJSONNetwork("Fyber", BBBMediator.getNetworkString());
                String appId = networkDetails.getString("appID");

                // Configure FairBid SDK with appid
                if (appId != null) {
                    // The child flag and the advertising-id choice are applied to this instance
                    // before start is called with the current activity.
                    FairBid fairbid = FairBid.configureForAppId(appId);
                    // Enable SDK logs before start when verbose logging is on
                    if (BBBLogger.getLevel() >= Log.WARN) {
                        // This step is skipped when FairBid reports it has already started. That
                        // happens, for example, on a second configure after onDestroy has cleared
                        // isMediationConfigured.
                        if (!FairBid.hasStarted()) {
                            o7 fairbidState = fairbid.a;
                            fairbidState.f = fairbidState.f + "\n logs: explicitly enabled";
                            Logger.setDebugLogging(true);
                            uk.a = true;
                        }
                    }
                    // Child-directed users are flagged to the SDK, and for those users the
                    // advertising id is also disabled.
                    fairbid.setUserAChild(BBBMediator.isChildDirected());
                    if (BBBMediator.isChildDirected()) {
                        fairbid.disableAdvertisingId();
                    }
                    fairbid.start(BBBAds.getActivity());

                    // The user id is set after start. A null id leaves UserInfo untouched.
                    String userId = BBBMediator.getUserId();
                    if (userId != null) {
                        UserInfo.setUserId(userId);
                    }

                    // The flag is set only after start returns, so an exception from start keeps
                    // it false and leaves the catch to report the error.
                    isMediationConfigured = true;
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Mediation configure: success");
                }
                else {
                    // No appId
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Mediation configure: failed");
                    isMediationConfigured = false;
                    BBBMediator.mediationConfigError("Fyber", "Mediation missing data");
                }
            }
            catch (Exception e) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBFyber", "Mediation configure: error " + e.getMessage());
                isMediationConfigured = false;
                BBBMediator.mediationConfigError("Fyber",e.getMessage());
            }
        } else {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Mediation configure: already done");
        }
    }

    public void configureOfferwall() {
        // Same once-only pattern as configureMediation. A failure is reported under the name
        // FyberOfferwall, which keeps it separate from the mediation error.
        if (!isOfferwallConfigured) {
            try {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Offerwall configure: start");
                JSONObject networkDetails = BBBNetwork.getJSONNetwork("Fyber", BBBMediator.getNetworkString());
                // edgeAppID is always read first, so both keys must be present for a
                // child-directed user. Only coppaEdgeAppID is then used. For example, with the
                // child flag set and no edgeAppID key, getString throws and setup ends in the
                // catch.
                String appId = networkDetails.getString("edgeAppID");
                if (BBBMediator.isChildDirected()) {
                    BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "Offerwall configure: COPPA");
                    appId = networkDetails.getString("coppaEdgeAppID");
                }

                // Configure offerwall
                if (BBBLogger.getLevel() >= Log.WARN) {
                    // Offer-wall debug logging uses the same logger-level test as the mediation
                    // setup.
                    OfferWall.setLogLevel(OfferWall.LogLevel.DEBUG);
                }

                String userId = BBBMediator.getUserId();
                if (userId != null) {
                    // The user id is given to the offer wall before start. A null id skips this
                    // step.
                    OfferWall.setUserId(userId);
                }

                if (appId != null) {
                    // With no listener the offerwall stays unconfigured and no error is reported.
                    // Loads then fail as not ready.
                    if (fyberOfferWallListener != null) {
                        // Connect the offerwall listener and the adapter
                        fyberOfferWallListener.setAdapter(this);
                        // The child flag is read once at configure time. If
                        // BBBMediator.hasCoppaSwitched reports a change later, load and show of
                        // LIST ads fail with NETWORK_CHILD_DIRECTED rather than restarting the
                        // offer wall.
                        OfferWall.start(BBBAds.getActivity(), appId, fyberOfferWallListener, BBBMediator.isChildDirected());
                        // Set right after start returns, so an exception from start or from the
                        // JSON reads keeps it false through the catch.
                        isOfferwallConfigured = true;
                    }
                }
                else {
                    // No appId
                    BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Offerwall configure: failed");
                    isOfferwallConfigured = false;
                    BBBMediator.mediationConfigError("FyberOfferwall", "Offerwall missing data");
                }
            }
            catch (Exception e) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBFyber", "Offerwall configure: error " + e.getMessage());
                isOfferwallConfigured = false;
                BBBMediator.mediationConfigError("FyberOfferwall",e.getMessage());
            }
        } else {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "Offerwall configure: already done");
        }
    }

    // Helper to stuff data into a JSONObject and then forward on to metrics
    public void forwardImpressionData(ImpressionData impData) {
        // A null impression does nothing. Object-valued fields are added only when non-null, while
        // net payout and impression depth are always written. For example, an impression with only
        // a currency set produces the placement, placement_id, net_payout, currency and
        // impression_depth keys.
        if (impData != null) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("placement", placement);
                jsonObj.put("placement_id", placement_id);
                if (impData.getPriceAccuracy() != null)
                    jsonObj.put("price_accuracy", impData.getPriceAccuracy());
                jsonObj.put("net_payout", impData.getNetPayout());
                if (impData.getCurrency() != null)
                    jsonObj.put("currency", impData.getCurrency());
                if (impData.getCountryCode() != null)
                    jsonObj.put("country_code", impData.getCountryCode());
                if (impData.getDemandSource() != null)
                    jsonObj.put("demand_source", impData.getDemandSource());
                jsonObj.put("impression_depth", impData.getImpressionDepth());
                if (impData.getCreativeId() != null)
                    jsonObj.put("creative_id", impData.getCreativeId());
                if (impData.getImpressionId() != null)
                    jsonObj.put("impression_id", impData.getImpressionId());
                if (impData.getRenderingSdk() != null)
                    jsonObj.put("rendering_sdk", impData.getRenderingSdk());
                if (impData.getRenderingSdkVersion() != null)
                    jsonObj.put("rendering_sdk_version", impData.getRenderingSdkVersion());
                if (impData.getNetworkInstanceId() != null)
                    jsonObj.put("network_instance_id", impData.getNetworkInstanceId());
                if (impData.getPlacementType() != null)
                    jsonObj.put("placement_type", impData.getPlacementType());
                if (impData.getVariantId() != null)
                    jsonObj.put("variant_id", impData.getVariantId());
                // The whole object is sent as one JSON string under the fyber_impression event.
                // Any exception while building it, such as a JSONException from a non-finite
                // payout, skips the send and is only logged.
                BBBAds.sendMetricEvent("fyber_impression", "fyber_data", jsonObj.toString());
            } catch (Exception e) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBFyber", "JSON error caught in forwardImpressionData");
            }
        }
    }

    @Override
    public String getClassName() { return "BBBFyber"; }

    /**
     * One instance lives for the whole process. mAdapter is bound by configureOfferwall and again
     * by each LIST show, so offer-wall callbacks go to the adapter that showed last.
     */
    public static class BBBFyberOfferWallListener implements OfferWallListener {
        public BBBFyber mAdapter;

        public BBBFyberOfferWallListener() {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberOfferWallListener()");
            mAdapter = null;
        }

        // After the OfferWall is shown user exited by pressing back button
        @Override
        public void onClose(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberOfferWallListener onClose: " + placementId);
            // Events are dropped when no adapter is bound, the id is null, or the id differs from
            // the bound adapter's placement_id. A close is reported as a dismissal with no event
            // data.
            if (mAdapter != null && placementId != null && placementId.equals(mAdapter.placement_id)) {
                BBBMediator.dismissed(mAdapter, null);
            }
        }

        // OfferWall failed to show
        @Override
        public void onShowError(String placementId, OfferWallError offerWallError) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberOfferWallListener onShowError: " + offerWallError);
            if (mAdapter != null && placementId != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
                // The SDK error object is attached as it is under errorMsg, and the show fails
                // with NETWORK_ERROR_CALLBACK.
                netEvent.addData("errorMsg", offerWallError);
                BBBMediator.showFailed(mAdapter,netEvent);
            }
        }

        // OfferWall is successfully shown
        @Override
        public void onShow(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberOfferWallListener onShow: " + placementId);
            if (mAdapter != null && placementId != null && placementId.equals(mAdapter.placement_id)) {
                // Offer-wall show success is reported here, not in show, because show only asks
                // the SDK to open the wall.
                BBBMediator.showSucceeded(mAdapter);
            }
        }

        public void setAdapter(BBBFyber adapter) {
            // A null adapter is accepted. It stops callbacks from being forwarded until the next
            // bind, since every callback checks mAdapter first.
            mAdapter = adapter;
            if (mAdapter != null) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberOfferWallListener setAdapter: " + mAdapter.placement);
            }
        }
    }

    /**
     * Registered with Interstitial by load and show. Every callback except onRequestStart forwards
     * only when the event's id equals the bound adapter's placement_id.
     */
    public static class BBBFyberInterstitialListener implements InterstitialListener {
        public BBBFyber mAdapter;

        public BBBFyberInterstitialListener() {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener()");
            mAdapter = null;
        }

        /**
         * Callback when an Interstitial has been loaded successfully.
         *
         * @param placementId The {@code placementId} is the ID of the placement for which this ad was available
         */
        @Override
        public void onAvailable(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onAvailable: " + placementId);
            // The impression data, if any, tags the load event with the rendering SDK name and
            // passes that name to BBBAdTest when test mode is active. Without it, the event is
            // sent with no extra data.
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
                ImpressionData impData = Interstitial.getImpressionData(placementId);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                BBBMediator.loadSucceeded(mAdapter, netEvent);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberInterstitialListener reset latency: " + placementId);
                // Resetting latencyTime after the report makes the next measured interval, such as
                // the time until show, start at this callback rather than at the load call.
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onClick(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onClick: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                // Clicks are forwarded with an empty string as the second argument, both here and
                // in the rewarded listener.
                BBBMediator.adClicked(mAdapter,"");
            }
        }

        /**
         * Callback when an Interstitial has been closed and is no longer shown
         *
         * @param placementId The {@code placementId} is the ID of the placement for which this ad was hidden
         */
        @Override
        public void onHide(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onHide: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                // A hide ends the show: the mediator gets a dismissal with no event, and the
                // latency clock restarts.
                BBBMediator.dismissed(mAdapter, null);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberInterstitialListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onRequestStart(String placementId, String impressionId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onRequestStart: " + placementId);
            // Unlike the other callbacks, this one is not filtered by placement or adapter, so any
            // interstitial request may forward the stored user age.
            BBBFyber.configureBeforeFirstRequest();
        }

        /**
         * Callback when an Interstitial is displayed on screen
         *
         * @param placementId The {@code placementId} is the ID of the placement for which this ad was shown
         */
        @Override
        public void onShow(String placementId, ImpressionData impData) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onShow: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                // The rendering SDK tag is added the same way as on load. The impression data is
                // sent to metrics after the success report, and forwardImpressionData ignores a
                // null value.
                BBBMediator.showSucceeded(mAdapter, netEvent);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberInterstitialListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
                // forward on the impression data
                mAdapter.forwardImpressionData(impData);
            }
        }

        /**
         * Callback when an interstitial failed to be displayed
         *
         * @param placementId The {@code placementId} is the ID of the placement for which this ad was shown
         */
        @Override
        public void onShowFailure(String placementId, ImpressionData impData) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onShowFailure: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                // A failure to display is reported as a show failure with NETWORK_ERROR_CALLBACK,
                // tagged with the rendering SDK when it is known.
                BBBMediator.showFailed(mAdapter, netEvent);

                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberInterstitialListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        /**
         * Callback when no ad could be returned for this placement.
         *
         * @param placementId The {@code placementId} is the ID of the placement for which this ad was unavailable
         */
        @Override
        public void onUnavailable(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener onUnavailable: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
                // A no-fill is reported as a load failure with NETWORK_LOAD_FAILED and no extra
                // data.
                BBBMediator.loadFailed(mAdapter, netEvent);

                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberInterstitialListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        public void setAdapter(BBBFyber adapter) {
            mAdapter = adapter;
            if (mAdapter != null) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberInterstitialListener setAdapter: " + mAdapter.placement);
            }
        }
    }

    /**
     * Follows the interstitial listener for rewarded placements and adds the completion callback
     * that grants rewards.
     */
    public static class BBBFyberRewardedListener implements RewardedListener {

        public BBBFyber mAdapter;

        public BBBFyberRewardedListener() {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener()");
            mAdapter = null;
        }


        @Override
        public void onRequestStart(String placementId, String impressionId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onRequestStart: " + placementId);
            // As in the interstitial listener, this callback is not filtered and may forward the
            // user age on any rewarded request.
            BBBFyber.configureBeforeFirstRequest();
        }

        @Override
        public void onAvailable(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onAvailable: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
                ImpressionData impData = Rewarded.getImpressionData(placementId);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                // The load event carries the rendering SDK name when the impression data has one.
                BBBMediator.loadSucceeded(mAdapter,netEvent);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE,"BBBFyber","BBBFyberRewardedListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onClick(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onClick: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBMediator.adClicked(mAdapter,"");
            }
        }

        @Override
        public void onCompletion(String placementId, boolean userRewarded) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onCompletion: " + placementId + " userRewarded: " + userRewarded);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                if (userRewarded) {
                    // A reward is granted only when the SDK reports that the user earned it. It is
                    // reported with the adapter's name and placement and an amount of 0. The
                    // dismissal still comes separately from onHide.
                    BBBMediator.adRewarded(mAdapter.name, mAdapter.placement, 0);
                }
            }
        }

        @Override
        public void onHide(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onHide: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                // A hide is reported as a dismissal with no event data, and the latency clock
                // restarts.
                BBBMediator.dismissed(mAdapter, null);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE,"BBBFyber","BBBFyberRewardedListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onShow(String placementId, ImpressionData impData) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onShow: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                BBBMediator.showSucceeded(mAdapter, netEvent);
                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberRewardedListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
                // The impression data goes to metrics only after the show has been reported to the
                // mediator.
                mAdapter.forwardImpressionData(impData);
            }
        }

        @Override
        public void onShowFailure(String placementId, ImpressionData impData) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onShowFailure: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
                if (impData != null) {
                    String fyberNetwork = impData.getRenderingSdk();
                    if (fyberNetwork != null) {
                        if (BBBAdTest.isActive()) {
                            BBBAdTest.adapterName(fyberNetwork);
                        }
                        netEvent.addData("fyber_network", fyberNetwork);
                    }
                }
                // A display failure is reported as NETWORK_ERROR_CALLBACK, tagged with the
                // rendering SDK when known.
                BBBMediator.showFailed(mAdapter, netEvent);

                BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBFyber", "BBBFyberRewardedListener reset latency: " + placementId);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onUnavailable(String placementId) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener onUnavailable: " + placementId);
            if (mAdapter != null && placementId.equals(mAdapter.placement_id)) {
                BBBNetworkEvent netEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
                // A no-fill reports a load failure with NETWORK_LOAD_FAILED and restarts the
                // latency clock.
                BBBMediator.loadFailed(mAdapter,netEvent);
                mAdapter.latencyTime = System.currentTimeMillis();
            }
        }

        public void setAdapter(BBBFyber adapter) {
            mAdapter = adapter;
            if (mAdapter != null) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBFyber", "BBBFyberRewardedListener setAdapter: " + mAdapter.placement);
            }
        }
    }

}
