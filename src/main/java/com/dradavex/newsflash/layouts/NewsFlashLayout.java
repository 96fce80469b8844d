/*
 * Gives full screen ad layouts a shared lifecycle. The constructor lets the subclass pick its
 * names through setLayoutName, and prepareView inflates the layout resource into the window's
 * decor view or into the content view. The view helpers look each id up through the activity, so
 * they find views only after prepareView has attached them. Impressions, clicks and dismissals go
 * to both NewsFlash and the delegate with the id and placement JSON from getReportParams. Delayed
 * work is kept per view id and cancelled in destroyView, which ends every close and failure path
 * and always tells DisplayManager that the display closed.
 */
package com.dradavex.newsflash.layouts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.AutoResizeTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the full screen ad layouts: puts a layout, found by name, over the activity, fills its
 * views by id and reports the shown ad's impression, clicks and dismissal.
 */
public abstract class NewsFlashLayout {
    protected String LOG_TAG = "NewsFlashLayout";

    protected Activity activity;
    protected NewsFlashDelegate delegate;
    protected NativeAd currentAd;
    /** Whether the layout goes over the whole window rather than over the activity's content */
    protected boolean isBaseView;
    /** Prefix of the names of the layout and its views */
    protected String layoutName;

    // Resource ids of the layout and of its views; 0 for a view the layout lacks
    protected int layout, layoutID, background, closeButton, mainImg;
    protected int actionBtn1, actionBtn2, actionBtn3;
    protected int actionBtnIcon1, actionBtnIcon2, actionBtnIcon3;
    protected int actionBtnImg1, actionBtnImg2, actionBtnImg3;
    protected int actionBtnText1, actionBtnText2, actionBtnText3;
    protected int textPanel, descriptionText, timerText, titleBar, titleImg, titleText;

    /**
     * The inflated root; it is null before prepareView and after destroyView, and destroyView
     * checks its parent before removing it, so a second destroy does nothing to the screen.
     */
    private View view;
    /** Handlers of the views' delayed work, cancelled when the view goes */
    private final Map<Integer, Handler> animations = new HashMap<>();

    public NewsFlashLayout(Activity activity, String networkName, NewsFlashDelegate delegate, boolean isBaseViewGroup) {
        this.activity = activity;
        this.delegate = delegate;
        this.isBaseView = isBaseViewGroup;
        // This runs from the base constructor, so the subclass override runs before the subclass's
        // own field initialisers and constructor body and must not rely on anything they set.
        setLayoutName();
    }

    protected void setLogTag(String tag) {
        LOG_TAG = tag;
    }

    public abstract void setLayoutName();

    public abstract void show(NativeAd ad, Map<String, String> extras);

    /**
     * @return true, after telling the delegate, when the ad cannot be shown
     */
    protected boolean checkForDefaultShowErrors() {
        // Both must be non-null; if either is null, showFailed logs the reason, skips the delegate
        // call when there is no delegate, and still runs destroyView.
        if (activity != null && delegate != null) {
            return false;
        }
        showFailed("No activity or delegate to show the ad");
        return true;
    }

    /**
     * Puts the layout over the activity.
     *
     * @return false, after telling the delegate, when the layout cannot be made
     */
    protected boolean prepareView() {
        try {
            // A base view goes on the decor view and so also covers the system bars; otherwise it
            // goes on android.R.id.content. The catch of RuntimeException also covers a null
            // activity, a parent that is not a ViewGroup and a bad or zero layout id.
            ViewGroup parent = (ViewGroup) (isBaseView ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content));
            // The layout is inflated with attachToRoot false, so its root takes layout params from
            // the parent, and then it is added explicitly on the next step.
            view = activity.getLayoutInflater().inflate(layout, parent, false);
            parent.addView(view);
            return true;
        } catch (RuntimeException e) {
            showFailed("Could not make the layout " + layoutName + ": " + e.getMessage());
            return false;
        }
    }

    private void showFailed(String reason) {
        NewsFlash.log(1, LOG_TAG, reason);
        if (delegate != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("reason", reason);
            } catch (JSONException e) {
                NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
            }
            delegate.onShowFailed("NETWORK_SHOW_FAILED", data);
        }
        // destroyView runs even when there is no delegate, so a failed show always removes any
        // partly attached view and tells DisplayManager.
        destroyView();
    }

    /**
     * Takes the layout off the screen without telling the delegate.
     */
    protected void destroyView() {
        // Pending runnables are cancelled first, so no delayed task from this layout runs after it
        // is gone.
        for (Handler handler : animations.values()) {
            handler.removeCallbacksAndMessages(null);
        }
        animations.clear();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        // DisplayManager hears of every destroy, including failures from checkForDefaultShowErrors
        // where no view was ever added.
        DisplayManager.getInstance().displayClosed(this);
    }

    /**
     * @param reportDismiss whether the delegate is told that the ad was dismissed
     */
    public void closeView(boolean reportDismiss) {
        // A dismiss is reported only once an ad has been set as currentAd and there is a delegate;
        // otherwise the layout closes silently.
        if (reportDismiss && delegate != null && currentAd != null) {
            delegate.onDismissed("NETWORK_DISMISS", getReportParams(currentAd, currentAd.getPlacementName()));
        }
        destroyView();
    }

    protected void reportImpression() {
        // Uses currentAd and delegate without null checks, so call it only after currentAd is set
        // and checkForDefaultShowErrors has passed.
        NewsFlash.getInstance().reportNativeAdImpression(currentAd.getUniqueId(), currentAd.getPlacementName());
        delegate.onShowSucceeded("NETWORK_SHOW", getReportParams(currentAd, currentAd.getPlacementName()));
    }

    /**
     * @return the data that goes with the delegate's events for the ad
     */
    public JSONObject getReportParams(NativeAd ad, String placementName) {
        // Never returns null; if a put fails, the object is returned without that field.
        JSONObject params = new JSONObject();
        try {
            params.put("id", ad.getUniqueId());
            params.put("placement", placementName);
        } catch (JSONException e) {
            NewsFlash.log(2, LOG_TAG, "getReportParams Error - " + e);
        }
        return params;
    }

    /**
     * Hides the close button for delayMs.
     */
    protected void delayCloseButtonActivation(final int viewId, long delayMs) {
        // The button is hidden at once and shown again by a Handler made on the calling thread's
        // Looper, so this must be called from a thread that has one, such as the main thread.
        setViewVisibility(viewId, View.INVISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setViewVisibility(viewId, View.VISIBLE);
            }
        }, delayMs);
        // Registering under the view id cancels any earlier timer for the same view, so calling
        // this twice for one button keeps only the latest delay.
        addAnimation(viewId, handler);
    }

    /**
     * @param path the image file, or null to keep the layout's own close image
     */
    protected boolean setCloseButtonImg(int viewId, String path) {
        if (path == null) {
            // With no path, success means only that the close view exists.
            return activity.findViewById(viewId) != null;
        }
        return setImageBackground(viewId, path, false);
    }

    protected void setCloseButtonClick(int closeViewId, int layoutViewId, boolean isBaseView) {
        View closeView = activity.findViewById(closeViewId);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeView(true);
                }
            });
        }
    }

    /**
     * Puts the image file on the view, stretched over it as its background when fill is true,
     * otherwise as an ImageView's image.
     *
     * @return false when the view or the image is missing
     */
    protected boolean setImageBackground(int viewId, String filePath, boolean fill) {
        View target = activity.findViewById(viewId);
        // decodeFile gives null for a missing or unreadable file, which is handled the same way as
        // a missing view.
        Bitmap bitmap = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (target == null || bitmap == null) {
            NewsFlash.log(2, LOG_TAG, "Could not show image " + filePath);
            return false;
        }
        // With fill set, or for a view that is not an ImageView, the bitmap becomes a stretched
        // background; otherwise it is the ImageView's image and follows its scale type.
        if (fill || !(target instanceof ImageView)) {
            target.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            ((ImageView) target).setImageBitmap(bitmap);
        }
        return true;
    }

    protected void setBackgroundColor(int viewId, String color) {
        View target = activity.findViewById(viewId);
        try {
            if (target != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot read; the
                // catch logs it and leaves the view's colour as it was.
                target.setBackgroundColor(Color.parseColor(LayoutUtils.getHexColorFromString(color)));
            }
        } catch (RuntimeException e) {
            NewsFlash.log(2, LOG_TAG, "Bad colour " + color);
        }
    }

    protected void setColorFilter(int viewId, String color) {
        View target = activity.findViewById(viewId);
        try {
            // Views that are not ImageViews are skipped without a log.
            if (target instanceof ImageView) {
                ((ImageView) target).setColorFilter(Color.parseColor(LayoutUtils.getHexColorFromString(color)));
            }
        } catch (RuntimeException e) {
            NewsFlash.log(2, LOG_TAG, "Bad colour " + color);
        }
    }

    protected void setAlpha(int viewId, float alpha) {
        View target = activity.findViewById(viewId);
        if (target != null) {
            target.setAlpha(alpha);
        }
    }

    protected void setViewVisibility(int viewId, int visibility) {
        View target = activity.findViewById(viewId);
        if (target != null) {
            target.setVisibility(visibility);
        }
    }

    /**
     * A click on the view reports a click on the shown ad's button and opens its URL; the layout
     * then closes when closeOnClick is set.
     */
    protected void setActionNativeAdClick(int viewId, int layoutViewId, final boolean closeOnClick, final int buttonIndex) {
        View target = activity.findViewById(viewId);
        if (target == null) {
            return;
        }
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentAd is read when the click happens, not when the listener is set, so the
                // click is reported for whichever ad is current at that moment.
                NativeAd ad = currentAd;
                // buttonIndex goes with the click so the report tells which of the ad's buttons
                // was pressed.
                NewsFlash.getInstance().reportNativeAdClick(ad.getUniqueId(), ad.getPlacementName(), buttonIndex);
                delegate.onAdClicked("NETWORK_CLICK", getReportParams(ad, ad.getPlacementName()));
                if (closeOnClick) {
                    // Closing with reportDismiss true means the delegate receives the click first
                    // and then the dismiss.
                    closeView(true);
                }
            }
        });
    }

    protected void setUpActionArrow(int viewId, JSONObject arrowData, String urlKey, String checksumKey) {
        // A null path leaves the view as the layout made it.
        String path = DisplayManager.getInstance().retriveAssetPath(arrowData, checksumKey, urlKey);
        if (path != null) {
            setImageBackground(viewId, path, false);
        }
    }

    /**
     * Keeps the handler of a view's delayed work, to be cancelled when the layout goes; a null
     * handler cancels the view's work.
     */
    protected void addAnimation(int viewId, Handler handler) {
        // put returns the handler it replaces and remove returns the one it drops. For example,
        // addAnimation(5, h1) then addAnimation(5, h2) cancels h1, and addAnimation(5, null)
        // removes and cancels h2. Adding the same handler again cancels nothing.
        Handler old = handler == null ? animations.remove(viewId) : animations.put(viewId, handler);
        if (old != null && old != handler) {
            old.removeCallbacksAndMessages(null);
        }
    }

    protected boolean setFieldTextWithAttributes(int viewId, JSONObject data) {
        // The cast throws ClassCastException if the id names a view of another type; a missing
        // view passes null on to LayoutUtils.
        return LayoutUtils.getInstance().setFieldTextWithAttributes((AutoResizeTextView) activity.findViewById(viewId), data);
    }

    protected boolean setFieldText(int viewId, String text) {
        return LayoutUtils.getInstance().setFieldText((TextView) activity.findViewById(viewId), text);
    }

    protected void setMaxTextLines(int viewId, int maxLines) {
        LayoutUtils.getInstance().setMaxTextLines((TextView) activity.findViewById(viewId), maxLines);
    }

    protected void setTextColor(int viewId, String color) {
        LayoutUtils.getInstance().setTextColor((TextView) activity.findViewById(viewId), color);
    }

    protected void setTextFont(int viewId) {
        LayoutUtils.getInstance().setTextFont((TextView) activity.findViewById(viewId));
    }
}
