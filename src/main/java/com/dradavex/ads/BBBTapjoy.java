/*
 * Adapts the Tapjoy SDK to the mediation layer by turning load and show requests into placement
 * calls and reporting outcomes to BBBMediator. onCreate connects the SDK once, using a key read
 * from the mediation network settings. Until the SDK reports it is connected, load and show fail
 * with NETWORK_NOT_READY. load creates the TJPlacement on first use and requests content; the
 * result arrives later through the TJPlacementListener callbacks, which report load success or
 * failure, show, dismiss and click. show only displays content that an earlier load made ready.
 */
package com.dradavex.ads;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.json.JSONObject;

public class BBBTapjoy extends BBBNetwork implements TJPlacementListener {
    /**
     * Created by the first load that runs while connected and reused afterwards, so a later change
     * to placement_id does not reach it.
     */
    public TJPlacement tapjoyPlacement = null;

    public BBBTapjoy(){
    }

    @Override
    public void registerEventListener() {
        // Each call adds this adapter plus a new BBBTapjoyEventListener, which forwards user ID,
        // age and consent settings to the SDK.
        BBBEventBroadcaster.getInstance().addEventListener(this);
        BBBEventBroadcaster.getInstance().addEventListener(new BBBTapjoyEventListener());
    }

    public void initReal(String data){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "initReal ");
        // An empty or missing placement_id falls back to the placement name, so load still has an
        // id to request.
        if(placement_id == null || placement_id.equals("")) {
            BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(),"placement id is not set, using placement name instead");
            placement_id = placement;
        }
    }

    public void load(String data){
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "load");
        latencyTime = System.currentTimeMillis();
        // An empty id fails at once with NETWORK_MISSING_DATA and a reason entry, without touching
        // the SDK.
        if(!placement_id.isEmpty()){
            if( Tapjoy.isConnected() ) {
                if( tapjoyPlacement == null)
                    tapjoyPlacement = Tapjoy.getPlacement(placement_id, this);
                // Success is not reported here; it comes later through onRequestSuccess and
                // onContentReady.
                tapjoyPlacement.requestContent();
            } else {
                BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, getClassName(),"Tapjoy SDK must finish connecting before requesting content.");
                BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
                BBBMediator.loadFailed(this, networkEvent);
            }
        } else {
            BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_MISSING_DATA);
            networkEvent.addData("reason", "missing placement id");
            BBBMediator.loadFailed(this, networkEvent);
        }
    }

    public void show(String data){
        latencyTime = System.currentTimeMillis();
        if( Tapjoy.isConnected() ) {
            // A null placement means no load ran while connected, so there is nothing to show.
            if (tapjoyPlacement != null) {

                // Content that is not ready yet fails the show instead of waiting; success is
                // reported later by onContentShow.
                if (tapjoyPlacement.isContentReady()) {
                    tapjoyPlacement.showContent();
                } else {
                    BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
                    BBBMediator.showFailed(this, networkEvent);
                }
            } else {
                BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_FAILED);
                BBBMediator.showFailed(this, networkEvent);
            }
        } else {
            BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, getClassName(),"Tapjoy SDK must finish connecting before showing content.");
            BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_NOT_READY);
            BBBMediator.showFailed(this, networkEvent);
        }
    }

    public void onCreate(){
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(),"onCreate");

        // Skipped when already connected, so repeated onCreate calls do not reconnect.
        if(!Tapjoy.isConnected()) {
            try {

                // A missing Tapjoy entry or sdkKey throws here; the catch logs it and no connect
                // is attempted, so later loads fail with NETWORK_NOT_READY.
                JSONObject network_details = BBBNetwork.getJSONNetwork("Tapjoy", BBBMediator.getNetworkString());
                String sdkKey = network_details.getString("sdkKey");


                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                // SDK logging is turned on only at logger level 5 or above.
                if(BBBLogger.getLevel() >= 5)
                    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
                String userID = BBBMediator.getUserId();
                if( null != userID)
                    connectFlags.put("TJC_OPTION_USER_ID", userID);
                if( BBBMediator.platformName.equals("amazon"))
                    connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");

                Tapjoy.connect(BBBAds.getContext(),
                        sdkKey,
                        connectFlags,
                        new TJConnectListener() {
                            @Override
                            public final void onConnectSuccess() {
                                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onConnectSuccess");
                                // The user ID is set again after connecting, reading the current
                                // value rather than the one placed in the flags.
                                String userID = BBBMediator.getUserId();
                                if( null != userID)
                                    Tapjoy.setUserID(userID, new TJSetUserIDListener() {
                                        @Override
                                        public void onSetUserIDSuccess() {
                                        }

                                        @Override
                                        public void onSetUserIDFailure(String error) {
                                        }
                                    });
                            }

                            @Override
                            public final void onConnectFailure() {
                                // Failure is only logged; load and show keep failing while
                                // Tapjoy.isConnected() is false.
                                BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onConnectFailure");
                            }
                        }
                );

            } catch (Exception ex) {
                BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, getClassName(), "connect exception: " + ex);
            }
        }
    }
    @Override
    public void onDestroy(){
        BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, getClassName(),"onDestroy");
    }

    // Implement the TJPlacementListener interface.
    public void onRequestFailure(TJPlacement placement, TJError error) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onRequestFailure " + error.code + ": " + error.message );
        BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_ERROR_CALLBACK);
        networkEvent.addData("errorCode", error.code);
        networkEvent.addData("errorMsg", error.message);
        BBBMediator.loadFailed(this, networkEvent);
    }

    public void onRequestSuccess(TJPlacement placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onRequestSuccess " + placement.isContentAvailable());
        // A successful request with no content counts as a failed load; with content, success
        // waits for onContentReady.
        if( !placement.isContentAvailable() ) {
            BBBNetworkEvent networkEvent = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD_FAILED);
            BBBMediator.loadFailed(this, networkEvent);
        }
    }

    public void onContentReady(TJPlacement placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onContentReady");

        // loadSucceeded is sent only if the placement reports its content ready when this fires.
        if( placement.isContentReady() )
            BBBMediator.loadSucceeded(this);
    }

    public void onContentShow(TJPlacement placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onContentShow");
        BBBMediator.showSucceeded(this);
    }

    public void onContentDismiss(TJPlacement placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onContentDismiss");
        BBBMediator.dismissed(this, null);
    }

    /**
     * Purchase and reward requests are accepted but ignored, so nothing is reported to the
     * mediator for them.
     */
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
    }

    public void onClick(TJPlacement placement) {
        BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, getClassName(), "onClick");
        BBBMediator.adClicked(this,"");
    }

    @Override
    public String getClassName() {
        // Fixed tag used in every log line from this adapter, including its connect listener.
        return "BBBTapjoy";
    }
}
