/*
 * Full-screen native ad layout. It picks a resource name prefix from the current game, then shows
 * a NativeAd by resolving view and layout ids from that prefix and filling the close button, main
 * image, backdrop and action button from the ad and its JSON extra data. All view work runs on the
 * UI thread through activity.runOnUiThread. The ad counts as shown, through reportImpression, only
 * once both the close button and the main image are set. Failures report to the delegate through
 * onShowFailed and tear down the view.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenLayout extends NewsFlashLayout {

    /**
     * Resource id of the optional action arrow view. It is 0 when the layout has none, which is
     * what getIdentifier returns for a missing name.
     */
    private int actionArrow = 0;

    public FullScreenLayout(Activity currentContext, String networkName, NewsFlashDelegate networkDelegate, boolean isBaseViewGroup)
    {
        super(currentContext, networkName, networkDelegate, isBaseViewGroup);
        setLogTag("FullScreenLayout");
    }

    @Override

    public void setLayoutName()
    {
        // The prefix chosen here is joined with suffixes such as "_native" and "_closeBtn" in
        // show, so each prefix needs a full set of matching resources.
        String currentGame = NewsFlash.getInstance().getGameName();
        switch(currentGame)
        {
            case "concert_kings":
                layoutName = "concertkings";
                break;
            default:
                layoutName = "fullscreenview";
                break;
        }
    }

    @Override
    public void show(NativeAd ad, Map<String, String> extras) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "show");
        // Returns at once when the shared pre-show checks fail.
        if(checkForDefaultShowErrors())
            return;

        // A missing ad is reported synchronously, before any UI work is queued.
        if(ad == null)
        {
            JSONObject showFailedEventExtra = new JSONObject();
            try {
                showFailedEventExtra.put("reason", "showNativeAd Call No Native Ads Found");
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", showFailedEventExtra);

            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before any view lookup, so the layout code that follows sees this ad as
                // current.
                currentAd = ad;

                try {
                    // Ids are looked up by name at run time, and a missing resource gives 0 rather
                    // than throwing. For the prefix "fullscreenview" the root layout is
                    // "fullscreenview_native".
                    layout = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_native",
                                    "layout", activity.getApplicationContext().getPackageName());
                    layoutID = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_native",
                                    "id", activity.getApplicationContext().getPackageName());
                    closeButton = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_closeBtn",
                                    "id", activity.getApplicationContext().getPackageName());
                    mainImg = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_mainImg",
                                    "id", activity.getApplicationContext().getPackageName());
                    actionBtn1 = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_actionBtn",
                                    "id", activity.getApplicationContext().getPackageName());
                    background = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_backdrop",
                                    "id", activity.getApplicationContext().getPackageName());
                    actionArrow = activity.getApplicationContext().getResources()
                            .getIdentifier(layoutName + "_actionArrow",
                                    "id", activity.getApplicationContext().getPackageName());

                    // A false result stops the show, with no delegate call from this method.
                    if(!prepareView())
                        return;

                    JSONObject extraData = null;
                    String closeButtonPath = null;
                    try {
                        extraData = new JSONObject(ad.getExtraData());
                        if (extraData.has("close_button")) {
                            // This local shadows the closeButton id field, which is why the field
                            // is reached through FullScreenLayout.this below.
                            JSONObject closeButton = extraData.getJSONObject("close_button");
                            // The close image path comes from the asset_checksum and asset_url
                            // entries, and close_delay, when present, postpones the button's
                            // activation.
                            closeButtonPath = DisplayManager.getInstance().retriveAssetPath(closeButton, "asset_checksum", "asset_url");
                            if(closeButton != null && closeButton.has("close_delay"))
                                delayCloseButtonActivation(FullScreenLayout.this.closeButton, closeButton.getLong("close_delay"));
                        }
                    } catch (JSONException e) {
                        // unreadable extra data leaves the default close button
                    }

                    // Close button and main image are both required. If either cannot be set, the
                    // view is destroyed and the show ends without an impression.
                    if(!setCloseButtonImg(FullScreenLayout.this.closeButton, closeButtonPath))
                    {
                        destroyView();
                        return;
                    }

                    if (!setImageBackground(FullScreenLayout.this.mainImg, ad.getMainImgUri(), true)) {
                        destroyView();
                        return;
                    }

                    // Reached only after both required images are in place. The backdrop and
                    // action button below are optional and cannot undo the impression.
                    reportImpression();

                    // Backdrop fields are optional. A malformed backdrop is logged and the ad
                    // still shows with an uncustomized backdrop.
                    if (extraData != null && extraData.has("backdrop")) {
                        try {
                            JSONObject backdrop = extraData.getJSONObject("backdrop");
                            if (backdrop != null) {
                                if (backdrop.has("color")) {
                                    String color = backdrop.getString("color");
                                    setBackgroundColor(FullScreenLayout.this.background, color);
                                }
                                if (backdrop.has("alpha")) {
                                    double alpha = backdrop.getDouble("alpha");
                                    setAlpha(FullScreenLayout.this.background, (float) alpha);
                                }
                            }
                        } catch (JSONException e) {
                            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when customizing ad backdrop: " + e.getMessage());
                        }
                    }
                    // Here closeButton is the id field again, since the JSON local of the same
                    // name is out of scope.
                    setCloseButtonClick(closeButton, layoutID, isBaseView);
                    // The arrow starts hidden and is shown only when the first action button asks
                    // for one.
                    setViewVisibility(FullScreenLayout.this.actionArrow, View.INVISIBLE);
                    // With no click target in either the advertiser data or action_buttons, the
                    // action button stays in the layout but cannot be clicked.
                    if(!ad.getAdvertiserData().containsKey("click_url") && (extraData == null || !extraData.has("action_buttons")))
                    {
                        ((Button)activity.findViewById(actionBtn1)).setClickable(false);
                    }
                    else
                    {
                        setViewVisibility(actionBtn1, View.VISIBLE);
                        // The advertiser's own click_url takes priority. An action button's
                        // click_url is used only when this one is absent, so the click is wired
                        // once.
                        if(ad.getAdvertiserData().containsKey("click_url"))
                            setActionNativeAdClick(actionBtn1, layoutID, true, 0);

                        if(extraData != null && extraData.has("action_buttons")) {
                            try {
                                JSONArray actionButtons = extraData.getJSONArray("action_buttons");
                                if (actionButtons != null && actionButtons.length() > 0) {
                                    // Only the first entry of action_buttons is read, and any
                                    // further entries are ignored.
                                    if(actionButtons.get(0) != null) {
                                        JSONObject actionButtonObject = actionButtons.getJSONObject(0);
                                        if (actionButtonObject != null) {
                                            if(!ad.getAdvertiserData().containsKey("click_url")) {
                                                if(actionButtonObject.has("click_url"))
                                                    setActionNativeAdClick(actionBtn1, layoutID, true, 0);
                                            }

                                            // An actionArrow of 0 means the layout has no arrow
                                            // view, so nothing is made visible.
                                            if(actionButtonObject.has("action_arrow") && actionArrow != 0)
                                                setViewVisibility(FullScreenLayout.this.actionArrow, View.VISIBLE);
                                            // Runs whenever the first button object exists.
                                            // getJSONObject throws JSONException when action_arrow
                                            // is absent, and the catch below logs it.
                                            setUpActionArrow(FullScreenLayout.this.actionArrow, actionButtonObject.getJSONObject("action_arrow"), "asset_url", "asset_checksum");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Exception caught when setting up action arrow: " + e.getMessage());
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any other failure during setup ends in onShowFailed with NETWORK_EXCEPTION
                    // and closes the view, passing true to closeView.
                    NewsFlash.log(Log.DEBUG, LOG_TAG, "Uncaught error: " + e.getMessage());
                    JSONObject showFailedEventExtra = new JSONObject();
                    try {
                        showFailedEventExtra.put("reason", e.getMessage());
                    } catch (JSONException e1) {
                        NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
                    }
                    delegate.onShowFailed("NETWORK_EXCEPTION", showFailedEventExtra);
                    closeView(true);
                }
            }
        });
    }
}
