/*
 * Turns one NativeAd into a selectable thumbnail for a FullScreenSelectCarousel. The constructor
 * decodes the ad's main image file and pulls an optional "timer" object from the ad's JSON extra
 * data. getTag then binds those values to the holder of the row's view through populateTag, which
 * sets the image, runs a once-a-second countdown on a Handler, and shows the selected overlay and
 * the expired dimming. The countdown writes timerExpired, which isSelectable reads, so a thumbnail
 * with a timer stops accepting clicks once its end time passes. onThumbClick hands the ad and its
 * index to the carousel and marks this item selected.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.R;
import com.dradavex.newsflash.layouts.FullScreenSelectCarousel;
import com.dradavex.newsflash.layouts.LayoutUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewCarouselThumbnail implements ListViewItem {
    
    private NativeAd ad;

    private Drawable mainImage;
    private JSONObject timerObj;
    /**
     * Starts true, so an item with a timer is not selectable until populateTag has compared
     * end_time_ms with the clock. A timer without end_time_ms leaves it true. With no timer the
     * flag is ignored.
     */
    private boolean timerExpired = true;
    
    private FullScreenSelectCarousel carousel;
    private View view;
    private int index;
    private boolean isSelected = false;
    
    private static String LOG_TAG = "ListViewCarouselThumbnail";
    
    public ListViewCarouselThumbnail(FullScreenSelectCarousel carousel, int index, NativeAd ad){
        this.carousel = carousel;
        this.ad = ad;
        this.index = index;
        refreshTagValues();
    }
    
    /**
     * Called only from the constructor, so the image and timer are read once per item.
     */
    private void refreshTagValues(){
        
        //Set up the mainImg tag if necessary
        if(!ad.getMainImgUri().isEmpty()){
            
            // decodeFile gives null when the file can't be decoded; mainImage then stays null and
            // populateTag leaves the image view's background unchanged.
            Bitmap mainImg = BitmapFactory.decodeFile(ad.getMainImgUri());
            
            if(mainImg != null) {
                mainImage = new BitmapDrawable(NewsFlash.getInstance().getActivity().getResources(), mainImg);
            }
        }
        
        //Parse any information out of the extra data field
        if(!ad.getExtraData().isEmpty()) {
            
            JSONObject extraData = null;
            
            try {
                extraData = new JSONObject(ad.getExtraData());
                
                //Find any data associated with a timer field
                if(extraData.has("timer")){
                    timerObj = extraData.getJSONObject("timer");
                }
            } catch (JSONException e) {
                // On malformed JSON only the log is written; timerObj stays null, so the item
                // behaves as if it had no timer.
                NewsFlash.log(4, LOG_TAG, "JSONException caught when trying to find timer object for id: " + ad.getUniqueId());
            }
        }
    }
    
    @Override
    public Object getTag(View view){
        
        // No view was passed now and none is remembered from an earlier call, so there is nothing
        // to bind.
        if(this.view == null && view == null){
            return null;
        }
        
        // Remembers the latest view so that later calls may pass null and still reach it.
        if(view != null) {
            this.view = view;
        }
        
        ListViewCarouselThumbnailTag tag;
        
        //If the tag hasn't been created yet, instantiate it
        if(this.view.getTag() == null) {
            tag = new ListViewCarouselThumbnailTag(this.view);
        } else {
            tag = (ListViewCarouselThumbnailTag)this.view.getTag();
            
            //If there's a timer, reset it
            if(tag.timerHandler != null){
                // A reused holder may still have a countdown posted from an earlier binding.
                // Removing every pending callback on its handler keeps that countdown from writing
                // into the same timer text alongside the new one.
                tag.timerHandler.removeCallbacksAndMessages(null);
            }
        }
        
        return populateTag(tag);
    }
    
    @Override
    public View inflateView(ViewGroup parent) {
        
        LayoutInflater li = (LayoutInflater) NewsFlash.getInstance().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stored in this.view, the same field getTag falls back to when it is given no view.
        view = li.inflate(R.layout.selectablecarousel_thumbnail, null);
        
        return view;
    }
    
    /**
     * Selectable when the item is not yet chosen and either the ad has no timer or the last check
     * found time left.
     */
    public boolean isSelectable(){
        //If the ad is not already selected and its not expired, its selectable
        return (!isSelected && (timerObj == null || !timerExpired));
    }
    
    public void onThumbClick(){
        if(!isSelected && isSelectable()){
            carousel.populateView(ad, index);
            setSelected(true);
        }
    }
    
    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
    }
    
    public class ListViewCarouselThumbnailTag {

        public View clickableView;
        public ImageView mainImg;
        public AutoResizeTextView timerText;
        public View timerView;

        public Handler timerHandler;
        
        public View selectedOverlay;
        
        /**
         * Looks up the child views once, so rebinding a holder does not search the view hierarchy
         * again.
         */
        public ListViewCarouselThumbnailTag(View view){
            clickableView = view.findViewById(R.id.selectablecarousel_clickableView);
            mainImg = (ImageView)view.findViewById(R.id.selectablecarousel_mainImg);
            timerText = (AutoResizeTextView)view.findViewById(R.id.selectablecarousel_timerText);
            timerView = view.findViewById(R.id.selectablecarousel_timerTextBg);
            selectedOverlay = view.findViewById(R.id.selectablecarousel_selected);
        }
        
    }
    
    /**
     * Applies this item's state to the holder's views on every bind from getTag. A holder can
     * arrive in any earlier state, so each branch sets visibility and alpha both ways.
     */
    private ListViewCarouselThumbnailTag populateTag(final ListViewCarouselThumbnailTag tag){
        
        NewsFlash.log(4, LOG_TAG, "populateTag: " + tag);
        
        //Set up the mainImg tag if necessary
        if(mainImage != null){

            tag.mainImg.setBackground(mainImage);
        }
        
        //If there's a timer...
        if(timerObj != null){

            // A fresh Handler is made per bind, so the removeCallbacksAndMessages in getTag
            // reaches only the handler from the previous bind.
            tag.timerHandler = new Handler();
            try{
                if(timerObj.has("end_time_ms")){

                    // The end time is shifted by NewsFlash's offset time before it is compared
                    // with the device clock. For example, end 10,000 ms, offset 500 and now 10,200
                    // give 300, so the timer is not expired.
                    timerExpired = timerObj.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis() < 0;

                    tag.timerText.setMaxLines(1);

                    if(timerObj.has("text")){
                        //Apply the timer text attributes with a blank placeholder until the timer field is populated
                        JSONObject textData = timerObj.getJSONObject("text");
                        // Overwrites the "text" key inside the object held by timerObj, so the
                        // attributes are applied with a single space and the first tick fills in
                        // the real value.
                        textData.put("text", " ");
                        LayoutUtils.getInstance().setFieldTextWithAttributes(tag.timerText, textData);
                    }

                    tag.timerView.setVisibility(View.VISIBLE);

                    final Handler h = tag.timerHandler;

                    final Runnable r = new Runnable() {

                        public void run() {
                            try {

                                final long timeLeft = timerObj.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();

                                final String remainingTime = LayoutUtils.getInstance().formatGeneralTime(timeLeft);

                                if(timeLeft > 0){
                                    //Update the timer value
                                    LayoutUtils.getInstance().setFieldText(tag.timerText, remainingTime);

                                    // Reschedules itself one second on while time remains. The
                                    // chain ends only at expiry, on a JSON error, or when getTag
                                    // clears the handler.
                                    h.postDelayed(this, 1000);

                                } else {
                                    NewsFlash.log(4, LOG_TAG, "Thumbnail Ad Expired");
                                    // Later ticks update the flag that isSelectable reads, but the
                                    // dimmed alpha is applied only when populateTag runs again.
                                    timerExpired = true;
                                    if(timerObj.has("end_text")){
                                        LayoutUtils.getInstance().setFieldText(tag.timerText, timerObj.getString("end_text"));
                                    } else {
                                        LayoutUtils.getInstance().setFieldText(tag.timerText, remainingTime);
                                    }
                                }
                            } catch (JSONException e) {
                                NewsFlash.log(2, LOG_TAG, "Exception caught in timer update: " + e.getMessage());
                                // Hides the timer rather than leaving stale text in it.
                                tag.timerView.setVisibility(View.GONE);
                            }
                        }
                    };

                    // Zero delay runs the first tick on the next pass of the message loop, so the
                    // countdown appears without a one-second wait.
                    h.postDelayed(r, 0);
                }

            } catch (JSONException e){
                NewsFlash.log(2, LOG_TAG, "Exception caught parsing timer data");
            }
        } else {
            //No timer, so hide the timer view
            tag.timerView.setVisibility(View.INVISIBLE);
        }
        
        //If this ad is selected...
        if(isSelected){
            tag.selectedOverlay.setVisibility(View.VISIBLE);
            tag.selectedOverlay.setAlpha(.75f);
        } else {
            tag.selectedOverlay.setVisibility(View.GONE);
            tag.selectedOverlay.setAlpha(0f);
        }
        
        //If the timer has expired, fade out the clickable view
        if(timerObj != null && timerExpired){
            // Uses timerExpired as computed earlier in this bind, not any later change made by the
            // countdown.
            tag.clickableView.setAlpha(.25f);
        } else {
            tag.clickableView.setAlpha(1f);
        }
        
        return tag;
    }
}
