/*
 * Shows one native ad full screen and, when the ad's JSON turns it on, a horizontal strip of
 * thumbnails for the ads that follow it in the same placement. show() runs its work on the UI
 * thread. It resolves view ids by name, sets the close button, main image and backdrop, and works
 * out which slice of the placement's ad list the strip covers. It then builds the thumbnail items
 * and adapter and hands off to populateView. Tapping a thumbnail goes through onItemSelected back
 * into populateView, which redraws the title, description, action buttons and timer for the chosen
 * ad. seenAdsIds gathers each ad id shown, so an impression is reported once per ad and the ids
 * are sent in getReportParams.
 */
package com.dradavex.newsflash.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.dradavex.newsflash.DisplayManager;
import com.dradavex.newsflash.NativeAd;
import com.dradavex.newsflash.NativeAdManager;
import com.dradavex.newsflash.NativeAdPlacement;
import com.dradavex.newsflash.NewsFlash;
import com.dradavex.newsflash.NewsFlashDelegate;
import com.dradavex.newsflash.layouts.layoutcomponents.HorizontalListView;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewAdapter;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewCarouselThumbnail;
import com.dradavex.newsflash.layouts.layoutcomponents.ListViewItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Full screen layout that shows an ad with a selectable carousel of thumbnails for the placement's other ads.
public class FullScreenSelectCarousel extends FullScreenLayout
{
    /**
     * Index in ads of the ad on screen, not a strip position; -1 until show() finds the ad in its
     * placement list.
     */
    private int 		currentIndex = -1;
    /**
     * Inclusive bounds of the ads slice the strip covers; strip position i maps to ads index
     * minIndex + i. For example, with 5 ads, the current ad at 1 and max_num_ads 3, minIndex is 1
     * and maxIndex is 3.
     */
    private int			minIndex = -1;
    private int			maxIndex = -1;
    /**
     * True only while thumbnails are built; show() clears it whenever the carousel options or the
     * placement lookup fail.
     */
    private boolean 	carousel = false;
    
    private HorizontalListView	listView = null;
    private ListViewAdapter 	listViewAdapter = null;
    /**
     * One ListViewCarouselThumbnail per ads index from minIndex to maxIndex, in order; show()
     * replaces the list on each call, and it stays empty when the carousel is off.
     */
    private List<ListViewItem> 	listViewItems = new LinkedList<ListViewItem>();
    /**
     * The placement's own ad list as returned by NativeAdPlacement; assigned only when the
     * carousel index range is computed, so it stays null for a non-carousel show.
     */
    private List<NativeAd> 		ads;
    /**
     * Unique ids of every ad displayed by this layout, in first-shown order; each add is guarded
     * by contains, so there are no duplicates.
     */
    private List<Integer>		seenAdsIds = new LinkedList<Integer>();
	
    /**
     * Lets the anonymous Runnable in show() pass this layout to each thumbnail, since a bare this
     * inside it would mean the Runnable.
     */
    private FullScreenSelectCarousel self = this;
    
    /**
     * View resource ids resolved by name in show(); 0 until then, and also 0 if the layout has no
     * view with that name.
     */
    private int			descriptionBackgroundImg = 0;
    private int			scrollableThumbList = 0;
	
	/**
	 * Only forwards to FullScreenLayout and sets the tag used by every log call here.
	 */
	public FullScreenSelectCarousel(Activity activity, String networkName, NewsFlashDelegate delegate, boolean isBaseViewGroup) 
    {
		super(activity, networkName, delegate, isBaseViewGroup);
		
		setLogTag("FullScreenSelectCarousel");
	}
	
	
	/**
	 * Receives a strip position from the item click listener, so minIndex is added to reach the
	 * ads index. For example, minIndex 2 and a tap on position 1 show ads.get(3). Thumbnails that
	 * report themselves as not selectable are ignored.
	 */
	private void onItemSelected(int index) 
	{
		ListViewCarouselThumbnail thumbnail = (ListViewCarouselThumbnail)listViewItems.get(index);
		if (!thumbnail.isSelectable()) 
		{
			return;
		}
		
		// The list starts at the placement's ad minIndex
		populateView(ads.get(minIndex + index), minIndex + index);
	}
	
	
	/**
	 * Adds an "ids" array of every ad id seen so far, in the order first shown, to the base report
	 * parameters. A JSON error is only logged, and the base parameters are still returned.
	 */
	@Override
	public JSONObject getReportParams(NativeAd ad, String placementName) 
	{
        JSONObject params = super.getReportParams(ad, placementName);
        
        try
		{
        	if(seenAdsIds != null)
	        {
	        	JSONArray adsIds = new JSONArray();
	        	for (int adInstanceId : seenAdsIds) 
	    		{
					adsIds.put(adInstanceId);
	    		}
	        	
	        	params.put("ids", adsIds);
	        }
		}
		catch (JSONException e) 
		{
			NewsFlash.log(2, LOG_TAG, "getReportParams Error - " + e.toString());
		}
		
		return params;
	}
    
	/**
	 * Redraws the whole ad area for one ad; index must be an ads index, not a strip position. Any
	 * exception, including bad extra data JSON, ends in onShowFailed with NETWORK_EXCEPTION and
	 * the view being closed.
	 */
	public void populateView(NativeAd ad, int index)
	{
		NewsFlash.log(4, LOG_TAG, "populateView");
		try
		{
			currentAd = ad;
			currentIndex = index;
			// Set the correct items to selected
			for (int i = 0; i < listViewItems.size(); ++i)
			{
				// Marks exactly the thumbnail whose ads index equals currentIndex; with the
				// carousel off the list is empty and nothing is marked.
				if(i + minIndex == currentIndex)
				{
					ListViewCarouselThumbnail item = (ListViewCarouselThumbnail)listViewItems.get(i);
					item.setSelected(true);
				}
				else
				{	
					ListViewCarouselThumbnail item = (ListViewCarouselThumbnail)listViewItems.get(i);
					item.setSelected(false);
				}
			}
			
			// Setting the adapter again forces every thumbnail to redraw with its new selected
			// state. The scroll offset is saved first and restored after, so the strip does not
			// jump back to its start on each tap.
			int scrollPos = listView.getCurrentScrollPosition();
			listView.setAdapter(listViewAdapter);
	        listView.scrollTo(scrollPos);
	        listViewAdapter.notifyDataSetChanged();
	    	
        	// Report that the ad shows
	        
	        if (!seenAdsIds.contains(currentAd.getUniqueId())) 
			{
				seenAdsIds.add(currentAd.getUniqueId());
				NewsFlash.getInstance().reportNativeAdImpression(currentAd.getUniqueId(), currentAd.getPlacementName());
			}
	        
	        // Set the animation on the action buttons
	        addAnimation(actionBtn1, null);
        	addAnimation(actionBtn2, null);
        	addAnimation(actionBtn3, null);
        	
        	// Set image
        	if(!setImageBackground(mainImg, ad.getMainImgUri(), true))
            {
                destroyView();
                return;
            }
        	// extraData is parsed again for each displayed ad; a parse failure here falls to the
        	// outer catch and fails the show.
        	JSONObject extraData = new JSONObject(ad.getExtraData());
        	
        	// Set Title
        	boolean titleSet = false;
            // titleSet becomes true when a title block exists and is cleared if its text or its
            // image asset cannot be applied. A title block with neither text nor asset therefore
            // still counts as set.
            if (extraData.has("title"))
            {
            	titleSet = true;
                setViewVisibility(titleBar, View.VISIBLE);
        		
        		try
        		{
        			JSONObject titleData = extraData.getJSONObject("title");
        			// Set Title Text
        			if (titleData.has("text"))
                    {
                    	JSONObject titleTextData = titleData.getJSONObject("text");
                    	setMaxTextLines(titleText, 2);
                    	titleSet = titleSet && setFieldTextWithAttributes(titleText, titleTextData);
                    }
                    // Set Title Image Asset
        			if (titleData.has("asset")) 
                    {
        				JSONObject titleAssetData = titleData.getJSONObject("asset");
        				// A null asset path counts as a failed title, the same as an image that
        				// fails to load.
        				String titleImageUri = DisplayManager.getInstance().retriveAssetPath(titleAssetData, "asset_checksum", "asset_url");
        				if(titleImageUri == null || !setImageBackground(titleImg, titleImageUri, false)) 
        				{
        					titleSet = false;
        				}
        				
        				// Set Tint Color
        				if (titleAssetData.has("asset_color")) 
        				{
        					String titleColor = titleAssetData.getString("asset_color");
        					setColorFilter(titleImg, titleColor);
        				}
					}
                }
        		catch (JSONException e)
        		{
        			NewsFlash.log(2, LOG_TAG, "Exception caught when setting up title: " + e.getMessage());
        			titleSet = false;
        		}
            }
            
            if (!titleSet) 
            {
            	setViewVisibility(titleBar, View.GONE);
            }
            
            // Set Description
            boolean descriptionSet = extraData.has("description");
            // The description is only tried when the title succeeded; otherwise descriptionSet is
            // cleared below.
            if (descriptionSet && titleSet)
            {
                setViewVisibility(descriptionText, View.VISIBLE);
            	
        		try
        		{
        			JSONObject descriptionData = extraData.getJSONObject("description");
        			
        			// Set Description Text
        			if (descriptionData.has("text"))
                    {
                    	JSONObject descriptionTextData = descriptionData.getJSONObject("text");
                    	setMaxTextLines(descriptionText, 20);
                    	descriptionSet = descriptionSet && setFieldTextWithAttributes(descriptionText, descriptionTextData);
                    }
                    // Set Description Background Image Asset
        			if (descriptionData.has("asset")) 
                    {
        				JSONObject descriptionAssetData = descriptionData.getJSONObject("asset");
        				
        				String bgImg = DisplayManager.getInstance().retriveAssetPath(descriptionAssetData, "asset_checksum", "asset_url");
        				if(bgImg == null || !setImageBackground(descriptionBackgroundImg, bgImg, false)) 
        				{
        					descriptionSet = false;
        				}
        				
        				if (descriptionAssetData.has("asset_color")) 
        				{
        					String bgImgColor = descriptionAssetData.getString("asset_color");
        					setColorFilter(descriptionBackgroundImg, bgImgColor);
        				}
					}
                }
        		catch (JSONException e)
        		{
        			NewsFlash.log(2, LOG_TAG, "Exception caught when setting up description: " + e.getMessage());
        			descriptionSet = false;
        		}
            }
            
            // A missing or failed description also forces titleSet false, so the text panel and
            // the timer below need both title and description to appear.
            if (!descriptionSet) 
            {
            	setViewVisibility(descriptionText, View.GONE);
            	titleSet = false;
            }
            
            boolean actionButtonsSet = false;
            // Buttons fill the slots from the right. One entry uses slot 3, two use slots 2 and 3,
            // and three or more use all three slots, with entries past the third ignored. Each
            // slot whose setupButton fails is hidden on its own.
            if (extraData.has("action_buttons"))
            {
            	actionButtonsSet = true;
            	
            	try
            	{
            		JSONArray actionBtnData = extraData.getJSONArray("action_buttons");
            		NewsFlash.log(4, LOG_TAG, "Found " + actionBtnData.length() + " action buttons");
            		// An empty array is treated like a missing one and hides all three buttons.
            		if(actionBtnData.length() == 0)
            		{
            			actionButtonsSet = false;
            		}
            		else
            		{
        				if(actionBtnData.length() == 1)
	                	{
	                		setViewVisibility(actionBtn1, View.GONE);
	                		setViewVisibility(actionBtn2, View.GONE);
	                		setViewVisibility(actionBtn3, View.VISIBLE);
	                		if (!setupButton(actionBtnData.getJSONObject(0), 0, actionBtn3, actionBtnText3, actionBtnIcon3, actionBtnImg3)) 
	                		{
	                            setViewVisibility(actionBtn3, View.GONE);
	                        }
	                	}
	                	else if(actionBtnData.length() == 2)
	                	{
	                		setViewVisibility(actionBtn1, View.GONE);
	                		setViewVisibility(actionBtn2, View.VISIBLE);
	                		setViewVisibility(actionBtn3, View.VISIBLE);
	                		if (!setupButton(actionBtnData.getJSONObject(0), 0, actionBtn2, actionBtnText2, actionBtnIcon2, actionBtnImg2)) 
		                	{
		                        setViewVisibility(actionBtn2, View.GONE);
		                    }
	                		if (!setupButton(actionBtnData.getJSONObject(1), 1, actionBtn3, actionBtnText3, actionBtnIcon3, actionBtnImg3)) 
	                		{
	                            setViewVisibility(actionBtn3, View.GONE);
	                        }
	                	}
	                	else 
	                	{
	                		setViewVisibility(actionBtn1, View.VISIBLE);
	                		setViewVisibility(actionBtn2, View.VISIBLE);
	                		setViewVisibility(actionBtn3, View.VISIBLE);
	                		if (!setupButton(actionBtnData.getJSONObject(0), 0, actionBtn1, actionBtnText1, actionBtnIcon1, actionBtnImg1)) 
	                		{
	                            setViewVisibility(actionBtn1, View.GONE);
	                		}
	                		if (!setupButton(actionBtnData.getJSONObject(1), 1, actionBtn2, actionBtnText2, actionBtnIcon2, actionBtnImg2)) 
	                		{
	                            setViewVisibility(actionBtn2, View.GONE);
	                		}
	                		if (!setupButton(actionBtnData.getJSONObject(2), 2, actionBtn3, actionBtnText3, actionBtnIcon3, actionBtnImg3)) 
	                		{
	                            setViewVisibility(actionBtn3, View.GONE);
	                        }
	                	} 
            		}
            	}
            	catch (JSONException e)
            	{
            		NewsFlash.log(2, LOG_TAG, "Exception caught when setting up action buttons: " + e.getMessage());
            		actionButtonsSet = false;
            	}
            }
            
            if (!actionButtonsSet) 
            {
            	NewsFlash.log(4, LOG_TAG, "No action buttons");
            	setViewVisibility(actionBtn1, View.GONE);
            	setViewVisibility(actionBtn2, View.GONE);
            	setViewVisibility(actionBtn3, View.GONE);
            }
            
    		// Setup timer
            boolean timerSet = false;
            // The timer needs both a timer block and a server clock offset. Remaining time is
            // end_time_ms + offset - now.
            if (extraData.has("timer") && NewsFlash.getInstance().getOffsetTime() != null) 
            {
            	timerSet = true;
            	// Only started when both title and description were set; otherwise the timer
            	// view's visibility is left as it was.
            	if(titleSet == true)
            	{
            		setViewVisibility(timerText, View.VISIBLE);

        			try
        			{
        				final JSONObject timerData = extraData.getJSONObject("timer");
        				
                    	if (timerData.has("end_time_ms")) 
                    	{
                    		// Already expired at setup: for example, end 10000, offset 500 and now
                    		// 11000 give -500, so the buttons are hidden at once.
                    		if (timerData.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis() < 0)
                    		{
                    			setViewVisibility(actionBtn1, View.GONE);
                    			setViewVisibility(actionBtn2, View.GONE);
                    			setViewVisibility(actionBtn3, View.GONE);
                    		}
                    		
                    		setMaxTextLines(timerText, 2);
                    		// Placeholder text until the timer update fills it in
                    		if (timerData.has("text"))
                            {
                    			JSONObject text = timerData.getJSONObject("text");
        						// Fills the text attributes with a blank string so the styling
        						// applies before the first tick writes the real countdown. The
        						// object belongs to this call's freshly parsed extraData, so the
        						// ad's stored data is unchanged.
        						text.put("text", " ");
        						setFieldTextWithAttributes(timerText, text);
                            }
        					// The Handler binds to the calling thread's looper. show() reaches
        					// here on the UI thread, so each tick runs there.
        					final Handler mHandler = new Handler();
        					mHandler.postDelayed(new Runnable() 
                            {
        						// Captures the id of the ad this timer was started for. Once a
        						// thumbnail tap switches currentAd to another ad, the old runnable
        						// stops reposting itself.
        						int adId = currentAd.getUniqueId();
                                @Override
                                public void run() 
                                {
                                	try
                                	{
	                                	if (currentAd.getUniqueId() == adId)
	                                	{
	                                		// Stops ticking once the timer view is no longer in
	                                		// the activity, for example after the layout is
	                                		// removed.
	                                		if (activity.findViewById(timerText) != null) {
		        				        		long remainingTime = timerData.getLong("end_time_ms") + NewsFlash.getInstance().getOffsetTime() - System.currentTimeMillis();
		        				        		String timeString = LayoutUtils.getInstance().formatTime(remainingTime);
		                                        if (timerData.has("prefix"))
		        	                    		{
		        	                    			String prefix = timerData.getString("prefix");
		        	                    			if (prefix != null && !prefix.isEmpty()) 
		        	                    			{
		        	                    				timeString = prefix + " " + timeString;
		        	                    			}
		        	                    		}
		                                        if (timerData.has("suffix"))
		        	                    		{
		        	                    			String suffix = timerData.getString("suffix");
		        	                    			if (suffix != null && !suffix.isEmpty()) 
		        	                    			{
		        	                    				timeString = timeString + " " + suffix;
		        	                    			}
		        	                    		}
		        				        		setFieldText(timerText, timeString);
		        				        		
		        								// Reposts every 500 ms while time remains. At zero
		        								// or below, it hides the buttons, shows end_text if
		        								// given, and stops.
		        								if (remainingTime > 0) 
		        				        		{
		        									mHandler.postDelayed(this, 500);
		        				        		}
		        				        		else
		        				        		{
		        				        			NewsFlash.log(4, LOG_TAG, "Ad Expired");
		            				        		setViewVisibility(actionBtn1, View.GONE);
		            				        		setViewVisibility(actionBtn2, View.GONE);
		            				        		setViewVisibility(actionBtn3, View.GONE);
		            				        		
		            				        		if (timerData.has("end_text")) 
		            				        		{
		        				        				setFieldText(timerText, timerData.getString("end_text"));
		        				        			}
		        				        		}
	        			        			}
	                                	}
                                	}
                            		catch (JSONException e)
                                	{
                    					// A JSON error during a tick hides the timer; since no
                    					// repost happens, the countdown ends there.
                    					NewsFlash.log(2, LOG_TAG, "Exception caught in timer update: " + e.getMessage());
                    					setViewVisibility(timerText, View.GONE);
                    				}
                                }
                            }, 0);
                    	} 
                    	else 
                		{
                    		// A timer block without end_time_ms counts as no timer and is hidden
                    		// below.
                    		timerSet = false;
                		}
        			}
        			catch (JSONException e)
        			{
        				NewsFlash.log(2, LOG_TAG, "Exception caught when setting up timer: " + e.getMessage());

        				timerSet = false;
        			}
            	}
            }
            
            if (!timerSet) {
            	setViewVisibility(timerText, View.GONE);
            	// Only the missing clock offset case is logged here, since the other failures have
            	// already logged their own reason.
            	if (extraData.has("timer") && NewsFlash.getInstance().getOffsetTime() == null) 
    			{
            		NewsFlash.log(2, LOG_TAG, "Timer defined, but Newsflash doesn't have an offset");
    			}
            }
            
            // Hide Text Panel if the title or description isn't set
            if (!titleSet) 
            {
            	// INVISIBLE rather than GONE keeps the panel's space in the layout while hiding
            	// it.
            	setViewVisibility(textPanel, View.INVISIBLE);
			}
			else
			{
				setViewVisibility(textPanel, View.VISIBLE);
			}

		}
		catch (Exception e)
		{
			NewsFlash.log(2, LOG_TAG, "Exception caught trying to update carousel: " + e.getMessage());
			JSONObject error = new JSONObject();
			try 
    		{
				error.put("reason", e.getMessage());
			}
    		catch (JSONException e1) 
	        {
	        	NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
	        }
			
			delegate.onShowFailed("NETWORK_EXCEPTION", error);
			closeView(true);
		}
	}
	
	
	/**
	 * Pulses the button to 1.125x over 450 ms and back (one reversed repeat, 900 ms in total).
	 * Each later pulse starts 2500 - 900 = 1600 ms after the previous one ends, and the first one
	 * starts 2000 ms after setup. Each handler is passed to addAnimation with the button id.
	 */
	public void pulseAnimation(final int actionBtnId) 
	{
		final View v = activity.findViewById(actionBtnId);
		if(v != null)
		{
			final ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(v, 
				PropertyValuesHolder.ofFloat("scaleX", 1.125f), 
				PropertyValuesHolder.ofFloat("scaleY", 1.125f)
			);
			scaleAnimator.setDuration(450);
			scaleAnimator.setRepeatCount(1);
			scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			scaleAnimator.addListener(new AnimatorListenerAdapter() 
			{
	            @Override
	            public void onAnimationEnd(Animator animation) 
	            {
	            	Handler mHandler2 = new Handler();
					mHandler2.postDelayed(new Runnable() {
	            		@Override
						public void run() 
	            	    {
	            	    	// Restart the animation so it repeats every 2.5 seconds
	            	    	v.clearAnimation();
	                		// Stops the loop for good once the button has left the activity or is
	                		// no longer visible, such as after the timer expires.
	                		if(activity.findViewById(actionBtnId) == null || v.getVisibility() != View.VISIBLE) 
	                		{
	                			return;
	                		}
	                		scaleAnimator.start();
	                	}
	            	}, 2500 - ((scaleAnimator.getDuration()) * 2));
					addAnimation(actionBtnId, mHandler2);
	            }
	        });
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() 
			{
	            @Override
	            public void run() 
	            {
	            	v.clearAnimation();
            		scaleAnimator.start();
	            }
	        }, 2000);
			addAnimation(actionBtnId, mHandler);
		}
	}
	
	
	@Override
	public void setLayoutName()
	{
		// Prefix for every resource name looked up in show(), for example
		// "fullscreenselectcarousel_mainImg".
		layoutName = "fullscreenselectcarousel";
	}
	
	// Sets up an action button's background, text, icon, animation and click from its JSON data
	public boolean setupButton(JSONObject actionBtnData, int buttonIndex, int actionBtnId, int actionBtnText, int actionBtnIconId, int actionBtnImgId)
    {
		if (actionBtnData == null) 
		{
			return false;
		}
		
		String iconUri = null;
		try
    	{
			boolean buttonTextSet = false;
    		JSONObject actionButtonTextData = null;
    		JSONObject actionIconData = null;
			// Only when the layout has a background image view is an "asset" object required;
			// without one, getJSONObject throws and the button is rejected.
			if(actionBtnImgId > 0)
            {
            	NewsFlash.log(4, LOG_TAG, "setupButton: Setting up button background");
            	JSONObject bgImgdata = actionBtnData.getJSONObject("asset");
            	
            	String bgImg = DisplayManager.getInstance().retriveAssetPath(bgImgdata, "asset_checksum", "asset_url");
				if(bgImg == null || !setImageBackground(actionBtnImgId, bgImg, true)) 
				{
	                return false;
				}
            	
            	if(bgImgdata.has("asset_color"))
                {
                	setColorFilter(actionBtnImgId, bgImgdata.getString("asset_color"));
                }
            }
    		
    		setMaxTextLines(actionBtnText, 2);
    		
    		// Set Product Button Data
    		if (actionBtnData.has("button_type") && actionBtnData.getString("button_type").equals("product"))
    		{
				NewsFlash.log(4, LOG_TAG, "setupButton: Setting up product button");
				if (actionBtnData.has("product_info")) 
        		{
					JSONObject product_info = actionBtnData.getJSONObject("product_info");
					if (product_info.has("product_id")) 
					{
						String localizedPrice = delegate.getLocalizedPrice(product_info.getString("product_id"));
						JSONObject text = new JSONObject();
						if (actionBtnData.has("text")) 
						{
							// Copies the text object through its JSON string so that putting the
							// price in does not overwrite the ad's own text data.
							text = new JSONObject(actionBtnData.getJSONObject("text").toString());
						}
						
						if (localizedPrice != null) 
						{
							text.put("text", localizedPrice);
						}
						buttonTextSet = setFieldTextWithAttributes(actionBtnText, text);
					}
        		}
    		} 
    		
    		// Set Button Text
    		if (actionBtnData.has("text")) 
    		{
    			actionButtonTextData = actionBtnData.getJSONObject("text");
    		}
    		// Plain text is used only when the product path did not already set the text.
    		if(!buttonTextSet && actionButtonTextData != null && actionButtonTextData.has("text")) 
    		{
    			NewsFlash.log(4, LOG_TAG, "setupButton: Setting up regular button text: " + actionBtnData.getString("text"));
    			buttonTextSet = setFieldTextWithAttributes(actionBtnText, actionButtonTextData);
    		}
    		
    		NewsFlash.log(4, LOG_TAG, "setupButton: Text was set? " + buttonTextSet);
    		if (!buttonTextSet) 
    		{
				return false;
			}
    		
    		// Set Button Icon
    		if (buttonTextSet) 
    		{
    			NewsFlash.log(4, LOG_TAG, "setupButton: Setting up button icon");
    			setViewVisibility(actionBtnIconId, View.VISIBLE);
    			
    			if (actionBtnData.has("icon")) 
    			{
    				actionIconData = actionBtnData.getJSONObject("icon");
    			}
				iconUri = DisplayManager.getInstance().retriveAssetPath(actionIconData, "icon_checksum", "icon_url");
				// A null icon path or a failed load hides only the icon; the button is still kept.
				if(iconUri == null || !setImageBackground(actionBtnIconId, iconUri, false)) 
				{
					setViewVisibility(actionBtnIconId, View.GONE);
				}
				else if (actionIconData != null && actionIconData.has("icon_color")) 
				{
					setColorFilter(actionBtnIconId, actionIconData.getString("icon_color"));
				}
			}
    		
    		// Require a click URL
    		if (!actionBtnData.has("click_url"))
            {
            	NewsFlash.log(2, LOG_TAG, "setupButton: No Click URL defined for button index: " + buttonIndex);
	            return false;
            }
    		
    		// Set Animation
            if (actionBtnData.has("animate")) 
            {
                try {
                    String animateEffect = actionBtnData.getString("animate");
                    if (animateEffect != null && animateEffect.equals("pulse")) {
                        pulseAnimation(actionBtnId);
                    }
                }
                catch (JSONException e) 
                {
                    NewsFlash.log(2, LOG_TAG, "Exception caught when setting up button animation: " + actionBtnData.toString() + " with error: " + e.getMessage());
                }
            }
    		
    		// Set Button Text Color
    		if (actionButtonTextData != null && actionButtonTextData.has("text_color")) 
    		{
    			setTextColor(actionBtnText, actionButtonTextData.getString("text_color"));
    		}
    		
    		setTextFont(actionBtnText);
    		// The button index passed to the click handler is the entry's position in the
    		// action_buttons array, not the slot number.
    		setActionNativeAdClick(actionBtnId, layoutID, true, buttonIndex);
    		return true;
    	}
    	catch (JSONException e) 
    	{
    		NewsFlash.log(2, LOG_TAG, "Exception caught when setting up button: " + actionBtnData.toString() + " with error: " + e.getMessage());
            return false;
		}
    }
	
	@Override
	public void show(NativeAd ad, Map<String, String> options)
    {
		NewsFlash.log(3, LOG_TAG, "show");
		// The base class checks run first and, when they fail, return before any work.
		if(checkForDefaultShowErrors())
		{
			return;
		}
       
        // A null ad fails with NETWORK_SHOW_FAILED instead of the NETWORK_EXCEPTION used for
        // errors during setup.
        if (ad == null) 
        {
			JSONObject error = new JSONObject();
	        try 
	        {
	            error.put("reason", "showNativeAd Call No Native Ads Found");
	        } 
	        catch (JSONException e) 
	        {
	            NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason in showNativeCardForAd. No native Ads Found");
	        } 
	        delegate.onShowFailed("NETWORK_SHOW_FAILED", error);
			return;
		}
        
        currentAd = ad;
        // Adding the first ad's id here, before populateView runs, keeps populateView from
        // reporting a second impression for it; reportImpression below covers this ad.
        if (!seenAdsIds.contains(currentAd.getUniqueId())) 
		{
			seenAdsIds.add(currentAd.getUniqueId());
		}
           
        // All view lookups and changes happen inside this Runnable on the UI thread. Exceptions
        // are caught inside it and reported through the delegate.
        activity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() 
	        {
	        	try 
				{
	        	    // Every id is found by name as layoutName plus a suffix; getIdentifier returns
	        	    // 0 for a name the app's resources lack.
	        	    layout = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "layout", activity.getApplicationContext().getPackageName());
					layoutID = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_native", "id", activity.getApplicationContext().getPackageName());
					background = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_backdrop", "id", activity.getApplicationContext().getPackageName());
		            closeButton = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_closeBtn", "id", activity.getApplicationContext().getPackageName());
		            mainImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_mainImg", "id", activity.getApplicationContext().getPackageName());
			        textPanel = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_textPanel", "id", activity.getApplicationContext().getPackageName());
			        descriptionText = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_description", "id", activity.getApplicationContext().getPackageName());
			        timerText = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_timer", "id", activity.getApplicationContext().getPackageName());
			        titleBar = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_titleBar", "id", activity.getApplicationContext().getPackageName());
			        titleImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_titleImg", "id", activity.getApplicationContext().getPackageName());
			        titleText = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_title", "id", activity.getApplicationContext().getPackageName());
			        actionBtn1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1", "id", activity.getApplicationContext().getPackageName());
			        actionBtnIcon1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Icon", "id", activity.getApplicationContext().getPackageName());
			        actionBtnImg1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Img", "id", activity.getApplicationContext().getPackageName());
			        actionBtnText1 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn1Text", "id", activity.getApplicationContext().getPackageName());
			        actionBtn2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2", "id", activity.getApplicationContext().getPackageName());
			        actionBtnIcon2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Icon", "id", activity.getApplicationContext().getPackageName());
			        actionBtnImg2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Img", "id", activity.getApplicationContext().getPackageName());
			        actionBtnText2 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn2Text", "id", activity.getApplicationContext().getPackageName());
			        actionBtn3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3", "id", activity.getApplicationContext().getPackageName());
			        actionBtnIcon3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Icon", "id", activity.getApplicationContext().getPackageName());
			        actionBtnImg3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Img", "id", activity.getApplicationContext().getPackageName());
			        actionBtnText3 = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_actionBtn3Text", "id", activity.getApplicationContext().getPackageName());
			        
			        scrollableThumbList = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_scrollList", "id", activity.getApplicationContext().getPackageName());
			        descriptionBackgroundImg = activity.getApplicationContext().getResources().getIdentifier(layoutName + "_descriptionBackground", "id", activity.getApplicationContext().getPackageName());
			        
			        prepareView();
			        
			        // Set close button image and delay
		            JSONObject extraData = new JSONObject(ad.getExtraData());
		            String CloseBtnImg = null;
		            try
		            {
		            	extraData = new JSONObject(ad.getExtraData());
		            	if (extraData.has("close_button"))
		                {
		                    JSONObject closeBtnData = extraData.getJSONObject("close_button");
		                    if (closeBtnData != null) 
		                    {
		                    	if (closeBtnData.has("asset")) 
		                        {
		                    		CloseBtnImg = DisplayManager.getInstance().retriveAssetPath(closeBtnData.getJSONObject("asset"), "asset_checksum", "asset_url");
		                        }
		                    	
		                    	// Close Delay
		                        if (closeBtnData.has("close_delay"))
		                        {
		                            long closeDelay = closeBtnData.getLong("close_delay");
		                            delayCloseButtonActivation(closeButton, closeDelay);
		                        }
		                    }
		                }
					} 
		            catch (JSONException e) 
		            {
		            	NewsFlash.log(2, LOG_TAG, "Exception caught when parsing extra data: " + e.getMessage());
					}
                    
                    // A close button image that cannot be set tears the view down before any
                    // impression is reported.
                    if(!setCloseButtonImg(closeButton, CloseBtnImg))
                    {
                    	destroyView();
                    	return;
                    }
                    setCloseButtonClick(closeButton, layoutID, isBaseView);
                    
                    // Set image
                    if(!setImageBackground(mainImg, ad.getMainImgUri(), true))
                    {
                        destroyView();
                        return;
                    }
                    
                    // Reported only after the close button and main image have both been set.
                    reportImpression();
                    
                    // Change background tint if applicable
                    if (extraData.has("backdrop"))
                    {
                        try
                        {
                            JSONObject backdropData = extraData.getJSONObject("backdrop");
                            if (backdropData != null) 
                            {
                                if (backdropData.has("color"))
                                {
                                    String color = backdropData.getString("color");
									setBackgroundColor(background, color);
                                }
                                if (backdropData.has("alpha"))
                                {
                                    double alpha = backdropData.getDouble("alpha");
                                    setAlpha(background, (float)alpha);
                                }
                            }
                        }
                        catch(JSONException e) 
                        {
                        	NewsFlash.log(2, LOG_TAG, "Exception caught when customizing ad backdrop: " + e.getMessage());
                        }
                    }
                    
                    // Carousel Calculations
                    
                    int maxNumAds = 1;
                    // maxNumAds defaults to 1, and a carousel parse error resets it to 1; the
                    // carousel is then turned off below.
                    if (extraData.has("carousel"))
                    {
                        NewsFlash.log(4, LOG_TAG, "Ad defines carousel, parsing options");
                        try
                        {
                            JSONObject carouselData = extraData.getJSONObject("carousel");
                            if (carouselData != null) 
                            {
                                if (carouselData.has("active") && carouselData.getBoolean("active")) 
                                {
                                    // carousel is set only when "active" is true; a missing or
                                    // false flag leaves it as it was, and the range check below
                                    // then decides.
                                    carousel = true;
                                    if (carouselData.has("max_num_ads"))
                                    {
                                        maxNumAds = carouselData.getInt("max_num_ads");
                                    }
                                }
                            }
                        }
                        catch(JSONException e) 
                        {
                        	NewsFlash.log(2, LOG_TAG, "Exception caught when parsing carousel options: " + e.getMessage());
                            maxNumAds = 1;
                        }
                    }
                    
                    // Set indexes
                    if (carousel && (maxNumAds > 1 || maxNumAds == -1)) 
                    {
                        NewsFlash.log(4, LOG_TAG, "Calculating Carousel indices");
                        NativeAdPlacement nativeAdPlacement = NativeAdManager.getInstance().getNativeAdPlacement(ad.getPlacementName());
                        if (nativeAdPlacement != null && nativeAdPlacement.getNativeAds() != null) 
                        {
                        	ads = nativeAdPlacement.getNativeAds();
                            // indexOf returns -1 when the ad is not in its placement's list, which
                            // turns the carousel off below.
                            currentIndex = ads.indexOf(ad);
                            
                            if (maxNumAds == -1) 
                            {
                                maxNumAds = ads.size();
                            }
                            
                            // The slice always starts at the current ad, never before it.
                            minIndex = currentIndex;
                            NewsFlash.log(4, LOG_TAG, "test 1: " + (ads.size()-1-minIndex) + " num ads: " + maxNumAds);
                            
                            // Clamps the slice to the end of the list. For example, with 5 ads,
                            // minIndex 1 and maxNumAds 10, the 3 ads after index 1 are fewer than
                            // 10, so maxIndex is 4. With maxNumAds 2, maxIndex is 1 + 2 - 1 = 2.
                            if(maxNumAds > ads.size()-1-minIndex)
							{
								maxIndex = ads.size()-1;
							}
							else 
							{
								maxIndex = minIndex + maxNumAds - 1;
							}
                        }
                        
                        // Also covers a missing placement, where currentIndex keeps its earlier
                        // value.
                        if (currentIndex < 0) 
                        {
                            carousel = false;
                        }
                    }
                    else
                    {
                        carousel = false;
                    }
                    
                    listViewItems = new LinkedList<ListViewItem>();
                    if (carousel)
                    {
                        // Generate subList
                        for(int i = minIndex; i <= maxIndex; ++i)
                        {
                        	NewsFlash.log(4, LOG_TAG, "adding item to list: " + (i-minIndex+1));
                        	// Each thumbnail gets its ads index i, not its strip position.
                        	ListViewCarouselThumbnail item = new ListViewCarouselThumbnail(self, i, ads.get(i));
    	    				listViewItems.add(item);
                        }
                    }
                    else 
                    {
                    	NewsFlash.log(3, LOG_TAG, "Carousel is off");
					}
                    
                    // The adapter is set even when the list is empty, so a non-carousel ad shows
                    // an empty strip.
                    listView = (HorizontalListView)activity.findViewById(scrollableThumbList);
    				listViewAdapter = new ListViewAdapter(listViewItems);
    				listView.setAdapter(listViewAdapter);
    				
    				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    				{ 
    					@Override
    					public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    					{
    						NewsFlash.log(1, LOG_TAG, "CLICK!!!");
    						// position is a strip position; onItemSelected adds minIndex to it.
    						onItemSelected(position);
    					}
    				}
    				);
    				
    				// Passes currentIndex, which is -1 when the carousel was off from the start;
    				// with an empty strip that value is never used as a list index.
    				populateView(ad, currentIndex);
				} 
	        	catch (Exception e) 
	        	{
					// Any failure while building the view reports NETWORK_EXCEPTION with the
					// exception message and closes the view.
					NewsFlash.log(3, LOG_TAG, "Uncaught error: " + e.getMessage());
					JSONObject error = new JSONObject();
					try 
		        	{
						error.put("reason", e.getMessage());
					}
		        	catch (JSONException e1) 
			        {
			        	NewsFlash.log(1, LOG_TAG, "Error adding showFailed reason");
			        }
					
					delegate.onShowFailed("NETWORK_EXCEPTION", error);
					closeView(true);
					return;
				}
	        }
        }); 
	}
}
