/*
 * Coordinates ad placements for a game. It loads a mediation config by starting
 * BBBDownloadSettingsTask, or from a cached string or a bundled raw resource when parameters are
 * missing, and builds Placement objects whose networks are created by class name. It then picks
 * which network loads each requested ad. BBBNetwork objects report back through the static
 * loadSucceeded, loadFailed, showSucceeded, showFailed, adClicked and dismissed methods, which
 * drive fallback to the next network, auto-show after load, and report events and BBBAds
 * notifications. All state is static and shared: the placement list, the config text in
 * networkString, user id, age and consent, plus per-placement counters kept in SharedPreferences.
 * onCreate must run first, and load and show calls only find placements once getMediationData or a
 * fallback has filled the list.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dradavex.hydra.HydraGameTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBBMediator 
{
	/**
	 * Replaced with a new list rather than cleared in clearMediationData and
	 * giveDataTrackingConsent, so a loop already holding the old list keeps iterating it; volatile
	 * makes the new reference visible to other threads.
	 */
	public static volatile ArrayList<Placement> placements = new ArrayList<Placement>();
	
	/**
	 * Each handle is opened lazily by whichever method first needs it; the file name is the
	 * package name followed by a suffix such as "bbb.consent.session", with no separating dot.
	 */
	public static SharedPreferences sessionSettings = null;
	public static SharedPreferences placementSettings = null;
	public static SharedPreferences consentSettings = null;
	public static SharedPreferences coppaSettings = null;
	
	public static ProgressBar loadingIndicator;
	public static LinearLayout indicatorLayout;
	
	/**
	 * Set at the start of getMediationData and subtracted in mediationSucceeded and
	 * mediationFailed to report the whole request's latency in milliseconds.
	 */
	public static long latencyTime;
	public static String mediationID = ""; 
	public static String uaID = "";
	public static String deviceParams = "";
	public static String paramsFromGame = "";
	public static String platformName = "";
	/**
	 * Null until getMediationData sets it or getUserId restores it from the ".bbb.user"
	 * preferences file.
	 */
	public static String userID = null;
	
	/**
	 * Config JSON text; getNetworksArray reads its "networkkeys"."networks" list, and an empty
	 * string makes getNetworkString and getNetworksArray look the config up again.
	 */
	public static String networkString = "";
	
	public static boolean hasDataConsent = false;
	
	/**
	 * -1 means no age is known; isChildDirected treats that as a child and updateContentRating
	 * maps it to "G".
	 */
	public static int userAge = -1;
	/**
	 * Set only by setUserAge when an age above 12 is replaced by one of 12 or less, and cleared
	 * again by updateUserAge.
	 */
	public static boolean coppaSwitch = false;
	
	public static String contentRating = "G";
	
	/**
	 * Error kinds passed to loadCachedMediationAfterError; the numeric code, 0 to 2, goes into the
	 * reported event as "errorCode".
	 */
	static public enum MediationError {
		NETWORK_ISSUES(0), BAD_DATA(1), MISSING_PARAMS(2);
		
		public final int errorCode;
	    private MediationError(int code) {
	    	this.errorCode = code;
	    }
	    
	    public int getCode() {
	        return this.errorCode;
	    }
	}
	
	/**
	 * Start-up sequence. The logger level comes from its own preferences file and defaults to the
	 * error level. Order matters: resetSharedPreferences runs before updateUserAge, so a new game
	 * version leaves userAge at -1. Consent and age are loaded before the broadcaster receives
	 * them at the end. Network objects are created here only to register their event listeners and
	 * are not kept.
	 */
	public static void onCreate()
	{
		int loggerLevel = BBBLogger.LOG_LEVEL_ERROR;
		
		SharedPreferences settings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.loggerlevel", Context.MODE_PRIVATE);

		loggerLevel = settings.getInt("bbb.loggerlevel", loggerLevel);
		BBBLogger.setLevel(loggerLevel);
		
		BBBEventBroadcaster.getInstance().clearEventListeners();
		
		// A new game version clears the stored state; the networks still start in this session.
		if (resetSharedPreferences()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "onCreate - resetSharedPreferences");
		}
		
		updateDataConsent();
		updateUserAge();
		
		BBBReporter.onCreate();
		BBBDeepLink.onCreate();
		 
		if(networkString == null || networkString.isEmpty()) {
			// After this assignment networkString holds the cached config, else the bundled one,
			// or "" when both are empty.
			networkString = getNetworkString();	
		}
		
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "addNetworkEventListeners()");
		try {
			JSONArray networks = getNetworksArray();
			// Each network is handled in its own try block, so one class that fails to load or
			// cast doesn't stop the others from registering.
			for (int j=0; j<networks.length(); j++) 
			{
				JSONObject network = new JSONObject();
				try 
				{
					network = networks.getJSONObject(j);
					// Network classes are found by name as com.dradavex.ads.BBB plus the
					// "name" field. A name with no matching class only logs and is skipped.
					Class<?> c = Class.forName( "com.dradavex.ads.BBB" + network.getString("name"));
					BBBNetwork n = (BBBNetwork) c.newInstance();
					n.registerEventListener();
				}
				catch (Exception e) {
					BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "failed to add event listener for network: " + network.getString("name") + " for reason: " + e.toString());
				}
			}
		} catch (Exception e) {
			Log.w("BBBMediator", "failed to add event listeners for reason: " + e);
		}
		
		// Pushes stored identity and consent to the broadcaster; the age is passed only once it is
		// known (0 or more).
		if(getUserId() != null) {
			BBBEventBroadcaster.getInstance().setUserId(getUserId());
		}
		
		if(userAge >= 0) {
			BBBEventBroadcaster.getInstance().setUserAge(userAge);
		}
		
		BBBEventBroadcaster.getInstance().giveDataTrackingConsent(BBBMediator.hasDataConsent);
		
		BBBEventBroadcaster.getInstance().onCreate();
	}
	
	/**
	 * Compares the current game version name with the one saved as "session.version", which
	 * defaults to "unknown", so a first run counts as a change unless the version name is itself
	 * "unknown". On a change it saves the new version, removes "is.first.session" so the next
	 * loadPlacementsFromJSON runs as a first session, blanks the cached config and removes the
	 * stored user age. Returns true only when it reset something; fields in memory are left for
	 * the caller to reload.
	 */
	public static boolean resetSharedPreferences() {
		String version = BBBDeviceDataGrabber.getGameVersionName(); 
		
		if(sessionSettings == null) {
			sessionSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
		}
		
		String sessionVersion = sessionSettings.getString("session.version", "unknown");
		
		if(!version.equals(sessionVersion)) { 
			SharedPreferences.Editor sessionSettingsEditor = sessionSettings.edit();
			sessionSettingsEditor.remove("is.first.session");
			sessionSettingsEditor.putString("session.version", version);
			sessionSettingsEditor.apply();
			
	        // clear the cached network preferences
			SharedPreferences cacheSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor mEditor = cacheSettings.edit();
			// Blanked rather than removed; getNetworkString and loadCachedMediationAfterError both
			// treat "" as no cache.
			mEditor.putString("bbb.networkCache", "");
			mEditor.apply();
			
			 // Reset coppa settings 
			if(coppaSettings == null) {
				coppaSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.coppa", Context.MODE_PRIVATE);
			}
			
			SharedPreferences.Editor coppaSettingsEditor = coppaSettings.edit();
			coppaSettingsEditor.remove("userAge");
			coppaSettingsEditor.apply();
			
			return true; 
		}
		
		return false;
	}
	
	public static void onResume() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onResume");
		BBBEventBroadcaster.getInstance().onResume();
	}
	
	public static void onPause() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onPause");
		BBBEventBroadcaster.getInstance().onPause();
	}
	
	public static void onStart() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onStart");
		BBBEventBroadcaster.getInstance().onStart();
	}
	
	public static void onStop() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onStop");
		BBBReporter.onStop();
		BBBEventBroadcaster.getInstance().onStop();
	}
	
	public static void onDestroy() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onDestroy");
	    BBBDeepLink.onDestroy();
		BBBEventBroadcaster.getInstance().onDestroy();
	}
	
	/**
	 * Only the request code is forwarded; resultCode and data are not used here.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
	    return BBBEventBroadcaster.getInstance().onActivityResult(requestCode);
	}
	
	/**
	 * Asks each configured network class, in config order, through its onBackPressed method. The
	 * method is invoked with no instance, so only a static one works. The first class returning
	 * true stops the loop. A class without the method, or one that throws, is logged and skipped.
	 * Returns false when nothing handles the press or the network list is empty.
	 */
	public static boolean onBackPressed() {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "onBackPressed");
		
		boolean didHandle = false;
		
		JSONArray networks = getNetworksArray();
		for(int i = 0; i < networks.length(); i++)
		{
			try
			{
				JSONObject item = networks.getJSONObject(i);
				Class<?> c = Class.forName("com.dradavex.ads.BBB" + item.getString("name"));
				Method onBackPressedMethod = c.getMethod("onBackPressed");
				didHandle = (boolean) onBackPressedMethod.invoke(c);
				
				if(didHandle == true) break;
			}
			catch (Exception e)
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "failed calling onBackPressed for reason" + e );
			}
		}
		return didHandle;
	}
	
	/**
	 * Forwards a broadcast to each configured network class's static onReceive(Context, Intent). A
	 * class lacking that method is logged by name and the loop continues.
	 */
	public static void onReceive(Context context, Intent intent) {
		try
		{
			JSONArray networks = getNetworksArray();
			for(int i = 0; i < networks.length(); i++)
			{
				JSONObject item = networks.getJSONObject(i);
				try
				{
					Class<?> c = Class.forName("com.dradavex.ads.BBB" + item.getString("name"));
					Method onReceiveMethod = c.getMethod("onReceive", Context.class, Intent.class);
					onReceiveMethod.invoke(c, context, intent);
				} catch (Exception e) {
					BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "failed calling onReceive for class: " + item.getString("name"));
				}
			}
		}
		catch (Exception e)
		{
			Log.d("BBBMediator", "failed calling onReceive for json error: " + e);
		}
	}

	/**
	 * Starts a mediation request only when no placements are loaded, so repeat calls are ignored
	 * unless forceNewMediation clears them first. It stores the user id, builds the request query
	 * and requires game, platform and client_version in params. Without them it loads the cached
	 * or bundled config instead. The download runs in a task started on the UI thread, and this
	 * method returns before it finishes.
	 */
	public static void getMediationData(String userId, String params, boolean forceNewMediation) 
	{
		// Taken before any early return, so mediationSucceeded and mediationFailed measure from
		// the start of this call.
		latencyTime = System.currentTimeMillis();
		
		if(placements == null) {
			return;
		}
		 
		if(forceNewMediation == true) {
			clearMediationData();
		}
		
		//Verify if the length of the mediation is zero so this method will only be called once. 
		if(placements.isEmpty()) 
		{
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "getMediationData");
			
			//set Attribution userId
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "setUserId: " + userId);
			
			BBBMediator.userID = userId;
			
			// Also saved so getUserId can restore the id in a later session before
			// getMediationData runs.
			SharedPreferences idSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.user", Context.MODE_PRIVATE);
			SharedPreferences.Editor mIdEditor = idSettings.edit();
			mIdEditor.putString("bbb.id", BBBMediator.userID);
			mIdEditor.apply();
			
			// Example: with no stored age and params "game=g&platform=android&client_version=1.0"
			// this gives "mv=3&child=1&rating=G&game=g&platform=android&client_version=1.0". The
			// child flag and rating come from the age in memory, so setUserAge must run before
			// this to affect the request.
			paramsFromGame = "mv=3&child=" + (BBBMediator.isChildDirected() ? "1" : "0") + "&rating=" + contentRating + "&" + params;
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "paramsFromGame " + paramsFromGame);
		
			// split params string into array for parsing
			String [] paramsArray;
			
			//set platform name, game name and client version from the params
			platformName = "";
			String gameName = "";
			String clientVersion = "";
			
			// Only a string containing "&" is parsed, so params holding a single pair leaves all
			// three values empty and ends in MISSING_PARAMS. A pair whose value itself contains
			// "=" splits into more than two parts and is ignored.
			if(params.contains("&")) {
				paramsArray = params.split("&");
				
				for (int j = 0; j < paramsArray.length; j++) 
				{ 	
					if(paramsArray[j].contains("="))
					{
						String [] pairArray = paramsArray[j].split("=");

						if(pairArray.length == 2)
						{
							if(pairArray[0].equals("platform")) {
								platformName = pairArray[1];
							}
							
							if(pairArray[0].equals("game")) {
								gameName = pairArray[1];
							}
							
							if(pairArray[0].equals("client_version")) {
								clientVersion = pairArray[1];
							}
						}
					}
				}	
			}
			 
			// A client_version of "unknown" counts as missing too.
			if(gameName.equals("") || platformName.equals("") || clientVersion.equals("") || clientVersion.equals("unknown")) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "MediationError: MISSING_PARAMS");
        		// Get cached data if any, then fallback on local json.
        		loadCachedMediationAfterError(MediationError.MISSING_PARAMS, "");
        		return;
			}
			 
			//get settings from mediation
			BBBAds.getActivity().runOnUiThread(new Runnable(){
				public void run(){
					BBBDownloadSettingsTask task = new BBBDownloadSettingsTask();
					task.execute(paramsFromGame);
				}}
			);
		} 
		else
		{
			Log.w("BBBMediator", "Clear mediation data before downloading new stuff");
		}
	}
	
	/**
	 * Swaps in an empty list, so getMediationData will start a new request. Any network callback
	 * for an old placement then finds no match and is logged as late. It also closes the ad-test
	 * UI if it is open and clears the test-user flag.
	 */
	public static void clearMediationData()
	{ 
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "clearMediationData");
		
		if(placements != null) {
			placements = new ArrayList<Placement>();
		}
		
		if(BBBAdTest.isActive()) {
			BBBAdTest.DestroyUI();
		}
		
		BBBReporter.setIsTestUser(false);
	}
		
	/**
	 * Builds one Placement per entry of the "mediation" array and appends it to placements.
	 * Returns false for empty input, missing network keys, an empty mediation array or any JSON
	 * error. Required fields are "uaid" and "mediationid" at the top, "placement", "type" and
	 * "networks" per entry, and "name" and "rank" per network. A missing field throws
	 * JSONException, which empties placements. A network class that fails to load is only logged,
	 * so a placement may end up with fewer networks or none.
	 */
	public static boolean loadPlacementsFromJSON(String jsonData)
	{	
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "loadPlacementsFromJSON");
		
		if(jsonData != null && !jsonData.isEmpty()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "loadPlacementsFromJSON: " + jsonData);
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "loadMediation: null or empty jsonData");
			return false;
		}
		
		if(sessionSettings == null) {
			sessionSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
		}
		
		// A missing key counts as a first session. That happens after install, a game version
		// change or a consent change, since all three remove the key.
		boolean isFirstSession = sessionSettings.getBoolean("is.first.session", true);
		
		// Marks the flag as used and syncs player prefs on the UI thread. On this path the method
		// later returns before pushing user id, age and consent to the broadcaster.
		if(isFirstSession) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "This is the first session after consent");
			// update session settings
	     	if(sessionSettings == null) {
				sessionSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
			}
	     	
			SharedPreferences.Editor sessionSettingsEditor = sessionSettings.edit();
			sessionSettingsEditor.putBoolean("is.first.session", false);
			sessionSettingsEditor.apply();
			
			// set player prefs shared preferences to same as game
      		BBBAds.getActivity().runOnUiThread(new Runnable(){
      			public void run(){
      				BBBAds.syncPlayerPrefs();
      			}}
			);
		}

		try 
		{ 
			JSONObject reader = new JSONObject(jsonData);
			
			BBBMediator.uaID = reader.getString("uaid");
			BBBMediator.mediationID = reader.getString("mediationid");
			
			// Checks the network keys parsed from networkString, not from jsonData;
			// loadCachedMediationAfterError sets networkString to the same text before calling.
			JSONArray networkKeys = getNetworksArray();
			if (networkKeys.length() == 0) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "No network keys.");
				return false;
		    }
			
			JSONArray mediation = reader.getJSONArray("mediation");
			
			if (mediation.length() == 0) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "No placements.");
				return false;
		    }
			
			// One timestamp for every placement of this load, also passed to each network's init.
			// Later callbacks compare the network's timeCreated with the placement's to ignore
			// networks from an older load.
			long timeStamp = System.currentTimeMillis();
			
			for(int i = 0; i < mediation.length(); i++)
			{
				JSONObject mediationObject = mediation.getJSONObject(i);
				Placement placement = new Placement();
				placement.name = mediationObject.getString("placement");
				placement.rankType = mediationObject.getString("type");
				// Defaults: no loaded ad and no auto-show. The timeout is -1 unless "timeout" is
				// given, and frequency and capping are 0, meaning no limit.
				placement.loadedNetwork = null;
				placement.autoShow = false;
				placement.networks = new ArrayList<BBBNetwork>(); 
				placement.timeCreated = timeStamp;
				placement.timeoutValue = -1;
				placement.frequencyInMs = 0;
				placement.cappingInMs = 0;
				placement.impressionCap = 0;
				placement.loadTimeoutTimer = null;
				
				HashMap<String, String> params = new HashMap<String, String>();
				
				if(mediationObject.has("params")) {
					JSONObject item = mediationObject.getJSONObject("params");
					Iterator<String> keys = item.keys();
		      		
		      		while (keys.hasNext()) {
						String key = keys.next();
						// All values are read as strings; numeric settings such as "timeout" and
						// "ua_imp" are parsed from this text later.
						params.put(key, item.getString(key));
					}
				}
				
				placement.params = params;
				
				try
				{
					if(params.containsKey("timeout")) {
						BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "Timout settings exist: " + params.get("timeout")
							+ " for placement: " + placement.name);
						
						// A value that isn't a whole number is caught below and the placement
						// keeps the default of -1.
						placement.timeoutValue = Long.valueOf(params.get("timeout"));
					}
				}
				catch (Exception e)
				{
					// do nothing, let placement use default 
				}
				
				// Only the first object of the "frequency" array is read. Example:
				// {"value":2,"unit":"hour"} gives frequencyInMs 7,200,000, the time after a
				// dismiss before loadPlacement allows another load. A value of 0 or less leaves no
				// gap.
				boolean nullFrequencies = mediationObject.isNull("frequency"); 
				
				if(!nullFrequencies) {
					JSONArray frequencies = mediationObject.getJSONArray("frequency");
					if(frequencies.length() > 0 && !frequencies.isNull(0) && frequencies.getJSONObject(0).length() > 0) {
						JSONObject frequency = frequencies.getJSONObject(0);
						
						if(!frequency.isNull("value") && !frequency.isNull("unit")) {
							int value = frequency.optInt("value");
							String unit = frequency.getString("unit");
							
							if(value > 0) {
								BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Frequency settings exist for placement: " + placement.name);
								
								placement.frequencyInMs = getValueInMs(value, unit);
							} else { 
								placement.frequencyInMs = 0;
							}
						}
					} else {
						placement.frequencyInMs = 0;
					}
				}
				
				// Capping is read as "value impressions per one unit". Example:
				// {"value":5,"unit":"day"} gives impressionCap 5 and cappingInMs 86,400,000, since
				// only one unit is converted to milliseconds. A value of 0 or less turns capping
				// off.
				if(!mediationObject.isNull("capping")) {
					JSONArray cappings = mediationObject.getJSONArray("capping");
					
					if(cappings.length() > 0 && !cappings.isNull(0) && cappings.getJSONObject(0).length() > 0) 
					{
						JSONObject capping = cappings.getJSONObject(0);
						
						if(!capping.isNull("value") && !capping.isNull("unit")) {
							placement.impressionCap = capping.optInt("value");
							String unit = capping.getString("unit");
							
							if(placement.impressionCap > 0) {
								BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Capping settings exist for placement: " + placement.name);
								
								placement.cappingInMs = getValueInMs(1, unit);

							 } else { 
								 placement.impressionCap = 0;
								 placement.cappingInMs = 0;
					 		 }
						}
					}
				}
				
				JSONArray networks = mediationObject.getJSONArray("networks");
				
				for(int j = 0; j < networks.length(); j++)
				{ 
					JSONObject network = networks.getJSONObject(j);
					String name = network.getString("name");
					int rank = network.getInt("rank");
					// The type defaults to "interstitial" and is passed upper-cased, e.g.
					// "INTERSTITIAL".
					String format = network.optString("type", "interstitial");
					
					HashMap<String, String> networkParameters = new HashMap<String, String>();
					
					if(network.has("params")) {
						JSONObject item = network.getJSONObject("params");
						
						Iterator<String> keys = item.keys();
			      		
			      		while (keys.hasNext()) {
							String key = keys.next();
							networkParameters.put(key, item.getString(key));
						}
					}
					
					try
					{
						BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Attempting to initialize new network: " + name);
						Class<?> c = Class.forName( "com.dradavex.ads.BBB" + name);
						BBBNetwork n = (BBBNetwork) c.newInstance();
						
						BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "Network parameters: " 
								+ "placement: " + placement.name 
								+ " rank: " + rank
								+ " user ID: " + getUserId()
								+ " type: " + format.toUpperCase()
								);
						
						if(n != null) {
							n.init(name, placement.name, placement.timeoutValue, timeStamp, rank, getUserId(), format.toUpperCase(), networkParameters);
							placement.networks.add(n);
						} else {
							Log.e("BBBMediator", "Network Object was null and could not be initialized: " + name);
						}
					}
					catch (Exception e)
					{
						Log.e("BBBMediator", "Network: " + name + " failed to initialize, " + e.toString());
					}
				}
				// Sorting uses BBBNetwork's own compareTo; the priority mode in loadPlacement
				// takes the first untried network in this order.
				Collections.sort(placement.networks);
				placements.add(placement);
				// Called for its side effect. If this placement's capping window has passed, or
				// was never started because a missing start time reads as 0, it stores now as the
				// window start and zeroes the impression count.
				BBBMediator.isCapTimerExpired(placement.name);
			}
			
			// A first session returns here without pushing user id, age and consent; onCreate
			// pushes them on every start.
			if(isFirstSession) {
				return true;
			}

			if(getUserId() != null) {
				BBBEventBroadcaster.getInstance().setUserId(getUserId());
			}
			
			if(userAge >= 0) {
				BBBEventBroadcaster.getInstance().setUserAge(userAge);
			}
			
			BBBEventBroadcaster.getInstance().giveDataTrackingConsent(BBBMediator.hasDataConsent);
			
		} 
		catch (JSONException e) 
		{
			// Placements added before the error are dropped too, so a partly parsed config is
			// never left loaded; uaID and mediationID may already hold the new values.
			BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "malformed JSON data in mediation: " + e.toString());
			placements.clear();
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Looks up the config in three places: memory, then the ".bbb.networkCache" preference, then
	 * the bundled raw resource. Only a cached value is kept in networkString. The bundled JSON is
	 * returned without being stored, so a later call reads the file again unless the caller
	 * assigns it.
	 */
	public static String getNetworkString() {
	
		if(networkString.equals("")) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Network string == null, getting string from cache");
			SharedPreferences cacheSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
			networkString = cacheSettings.getString("bbb.networkCache", "");
		}
		
		if(networkString.equals("")) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Could not get a Network String, returning the local mediation string");
			return getLocalMedJSON();
		} 
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Returning Network String");
		return networkString;
	}
	
	// Get the JSON from the raw settings resource
	public static String getLocalMedJSON() {
		
		String json = "";
		
    	try (InputStream is = BBBAds.getActivity().getResources().openRawResource(R.raw.settings);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF8"))) {
            String line = reader.readLine();
            StringBuilder sb = new StringBuilder();

            while (line != null) {
                sb.append(line).append("\n");
                line = reader.readLine();
            }
            
            json = sb.toString();
    		return json;
    	  } catch (Exception e) {
    		  BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "Get Local Mediation JSON failed for reason: " + e); 
    	  }
    	
    	return json;
	}
	
	/**
	 * Returns the "networks" array inside "networkkeys" of the config. On any failure, such as no
	 * config or a missing key, it returns a new empty array, so callers' loops run zero times.
	 */
	public static JSONArray getNetworksArray()
	{
		try
		{
			if(networkString.equals("")) {
				networkString = getNetworkString();
			}
			
			JSONObject reader = new JSONObject(networkString);
			JSONObject networkKeys = reader.getJSONObject("networkkeys");
			return networkKeys.getJSONArray("networks");
		}
		catch (Exception e)
		{
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "failed getting the Network array with error: " + e);
			return new JSONArray();
		}
	}
	
	/**
	 * Notifies BBBAds, then adds a "succeeded" event with the request latency to the "mediation"
	 * report, opening the report if needed and finalizing it at once. A null event gets a default
	 * MEDIATION_SUCCEEDED one; the cache and bundled fallbacks pass their own with "load_type".
	 */
	public static void mediationSucceeded(BBBNetworkEvent event)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Mediation succeeded.");
		
		BBBAds.mediationSucceeded();
		
		if(BBBReporter.getReporter("ClarkKent").hasOpenReport("mediation") == false) {
			BBBReporter.getReporter("ClarkKent").createReport("mediation");
		}
		
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SUCCEEDED);
		}
		
		long stopTime = System.currentTimeMillis() - BBBMediator.latencyTime;
		event.addData("latency", String.valueOf(stopTime));
		BBBReporter.getReporter("ClarkKent").addEvent("mediation", "succeeded", event);
		BBBReporter.getReporter("ClarkKent").finalizeReport("mediation");				
	}
	
	/**
	 * Records a config problem for one network in its own "mediation" report. Unlike the two
	 * methods beside it, it neither notifies BBBAds nor adds latency.
	 */
	public static void mediationConfigError(String name, String reason)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Mediation config error: " + name + " " + reason);
		
		if(BBBReporter.getReporter("ClarkKent").hasOpenReport("mediation") == false) {
			BBBReporter.getReporter("ClarkKent").createReport("mediation");
		}
		
		BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_CONFIG_ERROR);
		event.addData("network", name);
		event.addData("reason", reason);
		BBBReporter.getReporter("ClarkKent").addEvent("mediation", "config_error", event);
		BBBReporter.getReporter("ClarkKent").finalizeReport("mediation");				
	}
	
	/**
	 * Mirrors mediationSucceeded with a "failed" event and a call to BBBAds.mediationFailed.
	 */
	public static void mediationFailed(BBBNetworkEvent event)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Mediation failed.");
		BBBAds.mediationFailed();
		
		if(BBBReporter.getReporter("ClarkKent").hasOpenReport("mediation") == false) {
			BBBReporter.getReporter("ClarkKent").createReport("mediation");
		}
		
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_FAILED);
		}
		
		long stopTime = System.currentTimeMillis() - BBBMediator.latencyTime;
		event.addData("latency", String.valueOf(stopTime));
		
		BBBReporter.getReporter("ClarkKent").addEvent("mediation", "failed", event);
		BBBReporter.getReporter("ClarkKent").finalizeReport("mediation");				
	}
	
	/**
	 * True only when the placement exists and holds a loaded ad not yet shown; showPlacement
	 * clears loadedNetwork when it shows.
	 */
	public static boolean isPlacementLoaded(String placementName)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "isPlacementLoaded");
		
		Placement placement = getPlacementFromString(placementName);
		if(placement != null && placement.loadedNetwork != null) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Placement Is Loaded");
			return true;
		}

		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Placement is NOT loaded");
		return false;
	}
	
	public static boolean hasPlacement(String placementName)
	{
		Placement placement = getPlacementFromString(placementName);
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "hasPlacement?: " + (placement != null));
		
		return placement == null ? false : true;
	}
	
	/**
	 * An unknown placement counts as capped. With capping set, an expired window means not capped,
	 * and isCapTimerExpired also resets that window. Otherwise the cap is reached once stored
	 * impressions equal or exceed it: cap 3 with 2 impressions gives false, with 3 gives true.
	 * Without capping it returns false.
	 */
	public static boolean isCapReached(String placementName)
	{
		Placement placement = BBBMediator.getPlacementFromString(placementName);
		
		if(placement == null) {
			return true;
		}
		 
		if(placement.impressionCap > 0 && placement.cappingInMs > 0) {
			boolean timerExpired = BBBMediator.isCapTimerExpired(placementName);
			
			if(timerExpired) {
				return false;
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Placement: " + placement.name
					+ ", Impression Cap: " + placement.impressionCap
					+ ", Current Impressions: " + BBBMediator.getIntPlacementPref("Impressions", placement.name));
				 
			return placement.impressionCap > BBBMediator.getIntPlacementPref("Impressions", placement.name) ? false : true;
		} 
		
		return false;
	}
	
	/**
	 * True when no frequency is set or enough time has passed since the start time stored by
	 * dismissed. Example: frequencyInMs 60,000 and a stored start of 1,000,000 give true only once
	 * the clock passes 1,060,000. A placement never dismissed has a start of 0, so it counts as
	 * expired at once. An unknown placement returns false.
	 */
	public static boolean isFrequencyTimerExpired(String name) {
		Placement placement = BBBMediator.getPlacementFromString(name);
		
		if(placement == null) {
			return false;
		}
		
		if(placement.frequencyInMs > 0) {
			if(System.currentTimeMillis() > placement.frequencyInMs + BBBMediator.getLongPlacementPref("FrequencyStartTime", placement.name)) {
				return true;
			}
			return false;
		} 

		return true;
	}
	
	/**
	 * Changes state as well as answering. When the window start plus cappingInMs is in the past,
	 * it restarts the window at the current time, sets the impression count to 0 and returns true.
	 * Example: a one-day window started 25 hours ago resets and returns true; one started 2 hours
	 * ago returns false. Without capping it returns true and leaves the preferences alone.
	 */
	public static boolean isCapTimerExpired(String name) {
		Placement placement = BBBMediator.getPlacementFromString(name);
		
		if(placement == null) {
			return false;
		}
		
		if(placement.impressionCap > 0 && placement.cappingInMs > 0) {
			boolean cappingTimerExpired = System.currentTimeMillis() > BBBMediator.getLongPlacementPref("CapStartTime", placement.name) + placement.cappingInMs;
			
			if(cappingTimerExpired) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "Resetting cap timer for placement: " + placement.name 
																		  + " because it expired");
				BBBMediator.setLongPlacementPref("CapStartTime", placement.name, System.currentTimeMillis());
				BBBMediator.setIntPlacementPref(0, "Impressions", placement.name);
			}
		
			return cappingTimerExpired;
		} 
		
		// no capping configured for this placement
		return true;
	}
	
	/**
	 * True when the impression cap is reached or the frequency gap hasn't passed; an unknown
	 * placement gives false. The log line runs both checks once more, and isCapReached may reset
	 * an expired window during either call.
	 */
	public static boolean isPlacementLimitReached(String name) {
		Placement placement = BBBMediator.getPlacementFromString(name);
		
		if(placement == null) {
			return false;
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "isPlacementLimitReached?: " + placement.name
				+ ", isCapReached: " + isCapReached(placement.name)
				+ " isFrequencyTimerExpired: " + isFrequencyTimerExpired(placement.name));
		
		if(isCapReached(placement.name) || !isFrequencyTimerExpired(placement.name)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A known placement has three outcomes. A preloaded ad is shown now. If requireLoad is set and
	 * nothing is loaded, the call fails at once. Otherwise autoShow is set and the ad is loaded,
	 * so loadSucceeded shows it later. requireLoad therefore means "show only an already loaded
	 * ad". An unknown placement reports MEDIATION_PLACEMENT_NOT_FOUND through adDidFailShow with
	 * no report event.
	 */
	public static void showPlacement(String placementName, String params, boolean requireLoad, boolean requireLoadingIndicator) 
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "showPlacement: " + placementName 
				+ " with param: " + params
				+ " require preload? " + requireLoad
				+ " requireLoadingIndicator? " + requireLoadingIndicator);
		
		Placement placement = getPlacementFromString(placementName);
		if(placement != null) 
		{
			//show preloaded ad if it exists
			if(placement.loadedNetwork != null)
			{
				if(BBBReporter.getReporter("ClarkKent").hasOpenReport(placementName) == false) {
					BBBReporter.getReporter("ClarkKent").createReport(placementName);
				}
				
				endLoadingIndicator();
				
				final BBBNetwork network = placement.loadedNetwork;
				BBBAds.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						network.showAd();
					}
				});
				
				// Cleared right away, before the posted showAd runs, so a second show call can't
				// show the same ad and must load a new one.
				placement.loadedNetwork = null;
				placement.autoShow = false;
			}
			else if(requireLoad) // don't load
			{
				if(BBBReporter.getReporter("ClarkKent").hasOpenReport(placementName) == false) {
					BBBReporter.getReporter("ClarkKent").createReport(placementName);
				}
				
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "placement to show has no preloaded ad");
				
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW_WITHOUT_LOAD);
				BBBAds.adDidFailShow(placementName, "", Integer.toString(event.getCode()));
				BBBReporter.getReporter("ClarkKent").addEvent(placementName, "show_fail", event);
				BBBReporter.getReporter("ClarkKent").finalizeReport(placementName);
			}
			else //load and set it to be shown automatically
			{
				// The overlay is built only when no indicator exists. It is a full-screen layout
				// added over the activity content, and endLoadingIndicator removes it when the ad
				// is shown or loading fails.
				if(requireLoadingIndicator) { 
					BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "startLoadingIndicator");
					
					if(loadingIndicator == null && indicatorLayout == null) {
						BBBAds.getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() 
							{
								loadingIndicator = new ProgressBar(BBBAds.getActivity());
								
								loadingIndicator.setVisibility(View.VISIBLE);
								loadingIndicator.setIndeterminate(true);
								loadingIndicator.setProgress(49);
										
								// lock everything instantly
								indicatorLayout = new LinearLayout(BBBAds.getActivity());
								
								LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								indicatorLayout.setLayoutParams(layoutParams);
								indicatorLayout.setGravity(Gravity.CENTER);
								
								// add progress bar to layout
								indicatorLayout.addView(loadingIndicator);
								
								// add layout to parent activity
								BBBAds.getActivity().addContentView(indicatorLayout, layoutParams);
							}
						});
					}
				}
				
				// Set before loading so loadSucceeded, which runs later from a network callback,
				// knows to call showPlacement again with requireLoad false.
				placement.autoShow = true;
				loadPlacement(placementName, params);
			}
		}
		else
		{
			BBBAds.adDidFailShow(placementName, "", Integer.toString(new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_PLACEMENT_NOT_FOUND).getCode()));
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "placement_not_found");
		}
	}
	
	/**
	 * Opens a report for the placement, stores the params for retries and refuses to load while
	 * the impression cap or frequency gap blocks it. Otherwise it picks one untried network and
	 * starts its load on the UI thread. The result comes back through loadSucceeded or loadFailed,
	 * and loadFailed calls this method again to try the next network. When no untried network
	 * remains, it reports MEDIATION_ALL_NETWORKS_FAILED and resets every network's tried flag.
	 */
	public static void loadPlacement(String placementName, String params)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "loadPlacement: " + placementName + " with param: " + params);
		
		Placement placement = getPlacementFromString(placementName);
		
		if(placement != null) 
		{
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(placementName) == false) {
				BBBReporter.getReporter("ClarkKent").createReport(placementName);
			}
			
			// store last params if we auto show after load
			placement.requestParams = params;
			
			// view cap reached
			if(isCapReached(placement.name)) {
				endLoadingIndicator();
				
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "view_cap_reached");

				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_IMPRESSION_CAP_MAX);
				event.addData("reason", "View Cap Reached");
				
				BBBAds.adDidFailLoad(placementName, "", Integer.toString(event.getCode()));
				BBBReporter.getReporter("ClarkKent").addEvent(placementName, "load_fail", event);
				BBBReporter.getReporter("ClarkKent").finalizeReport(placementName);
				
				// Clearing the tried flags and autoShow means the next request starts over with
				// all networks and isn't shown automatically.
				resetLoadStatusOfNetworks(placement.networks);
				placement.autoShow = false;
				
				if(BBBAdTest.isActive()) {
					BBBAdTest.allNetworksFailed("load");
				}
				
				return;
			}
			
			// frequency cap reached
			if(!isFrequencyTimerExpired(placement.name)) {
				endLoadingIndicator();
				
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "frequency_cap_reached");
				
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_FREQUENCY_CAP_MAX);
				event.addData("reason", "Frequency Cap Reached");
				
				BBBAds.adDidFailLoad(placementName, "", Integer.toString(event.getCode()));
				BBBReporter.getReporter("ClarkKent").addEvent(placementName, "load_fail", event);
				BBBReporter.getReporter("ClarkKent").finalizeReport(placementName);
				
				resetLoadStatusOfNetworks(placement.networks);
				placement.autoShow = false;
				
				if(BBBAdTest.isActive()) {
					BBBAdTest.allNetworksFailed("load");
				}
				
				return;
			}
			
			// pick the next network that has not been attempted yet
			ArrayList<BBBNetwork> networks = placement.networks;
			String rankType = placement.rankType;
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "getNextNetwork");
			
			BBBNetwork nextNetwork = null;
			
			// Weighted random choice over untried networks. Example: ranks 50, 30 and 20 with none
			// tried give a sum of 100; a random 65 skips the first range 0–49, falls in 50–79 and
			// picks the second. Tried networks add nothing to the sum or the stop point, so their
			// share goes to the others. A sum of 0 matches nothing and leads to the all-failed
			// branch.
			if(rankType.equalsIgnoreCase("percent"))
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "RankType is percentage");
				
				// set first stopping point
				int sum = 0;
				for(BBBNetwork i : networks)
				{
					if(i.loadAttempted == false) {
						sum += i.rank;
					}
				}
				
				int randomNum = (int)(Math.random() * (sum));
				int stopPoint = 0;
				
				for(BBBNetwork network : networks)
				{
					// move stopping point forward
					
					if(network.loadAttempted == false) {
						if(randomNum >= stopPoint && randomNum < stopPoint + network.rank)
						{
							BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "getNextNetwork returning: " + network.name);
							nextNetwork = network;
							break;
						} 
						
						stopPoint += network.rank;
					}
				}
			}
			else if(rankType.equalsIgnoreCase("priority"))
			{
				// Takes the first untried network in sorted order. A rankType other than "percent"
				// or "priority" leaves nextNetwork null and so also ends in the all-failed branch.
				BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "RankType is priority");
				for(int i=0; i< networks.size();i++)
				{
					if(networks.get(i).loadAttempted == false) {
						BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "getNextNetwork: " + networks.get(i).name);
						nextNetwork = networks.get(i);
						break;
					}
				}
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Is timer active? " + (placement.loadTimeoutTimer != null));

			// A running load timer means this placement is already loading, so the call returns
			// without starting another. The check comes after the cap and frequency checks, which
			// still run and can fail the request first.
			if(placement.loadTimeoutTimer != null) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "placement is already loading");
				return;
			}
			
			if(nextNetwork != null)
			{
				final BBBNetwork network = nextNetwork;
				final Placement currentPlacement = placement;
				BBBAds.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						currentPlacement.addLoadTimer(network);
						network.loadAd(currentPlacement.requestParams, currentPlacement.name);
					} 
				});
			} 
			else
			{
				// all_networks_failed
				endLoadingIndicator();
				
				BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "all_networks_failed");
				
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_ALL_NETWORKS_FAILED);
				
				BBBAds.adDidFailLoad(placementName, "", Integer.toString(event.getCode()));
				BBBReporter.getReporter("ClarkKent").addEvent(placementName, "load_fail", event);
				BBBReporter.getReporter("ClarkKent").finalizeReport(placementName);
				
				resetLoadStatusOfNetworks(placement.networks);
				placement.autoShow = false;
				
				if(BBBAdTest.isActive()) {
					BBBAdTest.allNetworksFailed("load");
				}
			}
		} 
		else
		{
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "placement_not_found");
			
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_PLACEMENT_NOT_FOUND);
			
			BBBAds.adDidFailLoad(placementName, "", Integer.toString(event.getCode()));
		}
	}

	public static void loadSucceeded(BBBNetwork network)
	{
		loadSucceeded(network, null);
	}
	
	/**
	 * Acts only for a network from the current load of an existing placement; others are logged as
	 * late callbacks. The first network to succeed becomes loadedNetwork, and a second success for
	 * the same placement is ignored. On success it stops the timer, resets the tried flags, tells
	 * BBBAds and adds a "load" event with latency, leaving the report open for the show. If
	 * showPlacement asked for auto-show, the ad is shown at once.
	 */
	public static void loadSucceeded(BBBNetwork network, BBBNetworkEvent event)
	{
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_LOAD);
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "loadSucceeded network(" + network.name + ") placement(" + network.placement + ")");
		
		Placement placement = getPlacementFromString(network.placement);
		// A reload gives the placement a new timeCreated, so a network object from an earlier
		// config fails this match even when the placement name is the same.
		if(placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				BBBAdTest.loadSucceeded(network.name, placement.name);
			}
			
			// stop any current timer
			placement.cancelLoadTimer();
			
			if(placement.loadedNetwork == null) {
				placement.loadedNetwork = network;
				
				resetLoadStatusOfNetworks(placement.networks);
				
				BBBAds.adDidLoad(network.placement, event.getAdapterNetwork(network.name));
				
				long stopTime = System.currentTimeMillis() - network.latencyTime;
				event.addData("latency", String.valueOf(stopTime));
				event.addData("network", String.valueOf(network.name));
				event.addData("placement_id", String.valueOf(network.placement_id));
				
				if(BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement) == false) {
					BBBReporter.getReporter("ClarkKent").createReport(network.placement);
				}
			
				BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "load", event);			

				// Calling showPlacement takes its preloaded branch, which uses up loadedNetwork
				// and removes the loading indicator.
				if(placement.autoShow) {
					placement.autoShow = false;
					showPlacement(placement.name, "", false, false);
				}
			}
			else
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Placement loaded a different network already.");
			}
		}
		else
		{
			if(BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.loadSucceeded(networkName, network.placement);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") load succeeded but placement(" + network.placement + ") is old and no longer exists");
		}
	}

	/**
	 * Drops the failure silently when the network is null or its placement is unknown; otherwise
	 * the placement's stored params go to the retry.
	 */
	public static void loadFailed(BBBNetwork network, BBBNetworkEvent event)
	{
		if(network != null)
		{
			Placement placement = getPlacementFromString(network.placement);
			if(placement != null) {
				loadFailed(network, event, placement.requestParams);
			}
		}
	}
	
	/**
	 * For a current network it stops the timer and adds a "load_fail" event. The first time this
	 * network fails, it marks it tried and then either ends the request, when it is the only
	 * network, or calls loadPlacement to pick the next one. A repeat failure from a network
	 * already tried, or a failure with no open report, does nothing more. Callbacks from an old
	 * load only remove the loading indicator.
	 */
	public static void loadFailed(BBBNetwork network, BBBNetworkEvent event, String requestParams)
	{
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_LOAD_FAILED);
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "loadFailed network(" + network.name + ") placement(" + network.placement + ") event(" + event.toString() + ") eventData(" + event.getData().toString() + ")");
		
		Placement placement = getPlacementFromString(network.placement);
		if(placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				BBBAdTest.loadFailed(network.name);
			}
			
			// stop any current timer
			placement.cancelLoadTimer();
			
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement))
			{
				long stopTime = System.currentTimeMillis() - network.latencyTime;
				event.addData("latency", String.valueOf(stopTime));
				event.addData("network", String.valueOf(network.name));
				event.addData("placement_id", String.valueOf(network.placement_id));
				BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "load_fail", event);			
				
				// loadAttempted is set only here, after a failure, so the network currently
				// loading still counts as untried while its load runs.
				if(!network.loadAttempted) {
					
					if(requestParams == null || requestParams.isEmpty()) {
						requestParams = placement.requestParams;
					}
					
					network.loadAttempted = true;
					
					// If the network is the only network, then send the fail messages back now
					if(placement.networks.size() == 1) {
						endLoadingIndicator();
						BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "solo_network_failed");
						
						// Example: a network named "Alpha" failing with code 12 reports "ALP12",
						// from the first three letters of its name plus the event code.
						String failCode = (network.name.substring(0,3) + Integer.toString(event.getCode())).toUpperCase();
						BBBAds.adDidFailLoad(network.placement, network.name, failCode);

						BBBReporter.getReporter("ClarkKent").finalizeReport(network.placement);
						
						resetLoadStatusOfNetworks(placement.networks);
						placement.autoShow = false;
						
						if(BBBAdTest.isActive()) {
							BBBAdTest.allNetworksFailed("load");
						}
					}
					else {
						loadPlacement(network.placement, requestParams);
					}
				}
			}
			else
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "No open report available to log event.");
			}
		}
		else
		{
			endLoadingIndicator();
			
			if(BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.loadFailed(networkName);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") load failed but placement(" + network.placement + ") is old and no longer exists");
		}
	}

	public static void showSucceeded(BBBNetwork network)
	{
		showSucceeded(network, null);
	}
	
	/**
	 * Notifies BBBAds and adds a "show" event to the open report, which stays open until dismissed
	 * or showFailed finalizes it. Impressions for capping are counted in dismissed, not here; this
	 * method only counts the "ua_imp" milestone.
	 */
	public static void showSucceeded(BBBNetwork network, BBBNetworkEvent event)
	{
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_SHOW);
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "showSucceeded network(" + network.name + ") placement(" + network.placement + ")");
		
		Placement placement = getPlacementFromString(network.placement);
		if(placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				BBBAdTest.showSucceeded(network.name);
			}
			
			BBBAds.adDidShow(network.placement, event.getAdapterNetwork(network.name));
			
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement) == true)
			{
				long stopTime = System.currentTimeMillis() - network.latencyTime;
				event.addData("latency", String.valueOf(stopTime));
				event.addData("network", String.valueOf(network.name));
				event.addData("placement_id", String.valueOf(network.placement_id)); 
				BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "show", event);			
			}
			else 
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "No open report available to log event.");
			}

			/* handle ua_imp event */
			if (placement.params.containsKey("ua_imp"))
			{
				int uaImpCount = Integer.valueOf( placement.params.get("ua_imp") );
				if (uaImpCount > 0)
				{
					int impressionCount = getIntPlacementPref("ua_imp", placement.name);
					BBBLogger.log(5, "BBBMediator", "check ua_imp value(" + impressionCount + ") placement(" + placement.name + ")");
					// Incrementing stops at Integer.MAX_VALUE so the stored count can't wrap to a
					// negative number.
					if (impressionCount < Integer.MAX_VALUE)
					{
						setIntPlacementPref(impressionCount+1, "ua_imp", placement.name);
						if (impressionCount+1 == uaImpCount)
						{
							BBBLogger.log(5, "BBBMediator", "send ua_imp event");
							BBBAds.sendMetricEvent(placement.name + "_ua_imp_" + uaImpCount);
						}
					}
				}
			}			
		}
		else
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.showSucceeded(networkName);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") show succeeded but placement(" + network.placement + ") is old and no longer exists");
		}
	}

	/**
	 * Removes the loading indicator for any callback. For a current network it then reports a fail
	 * code to BBBAds and finalizes the report with a "show_fail" event. The fail code uses the
	 * same first-three-letters scheme as loadFailed. showPlacement has already cleared
	 * loadedNetwork, so the next show needs a new load.
	 */
	public static void showFailed(BBBNetwork network, BBBNetworkEvent event)
	{
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SHOW_FAILED);
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "showFailed network(" + network.name + ") placement(" + network.placement + ") event(" + event.toString() + ") eventData(" + event.getData().toString() + ")");
		
		endLoadingIndicator();
		
		Placement placement = getPlacementFromString(network.placement);
		if(placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				BBBAdTest.showFailed(network.name);
			}
			
			String failCode = (network.name.substring(0,3) + Integer.toString(event.getCode())).toUpperCase();
			BBBAds.adDidFailShow(network.placement, event.getAdapterNetwork(network.name), failCode);
			
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement))
			{
				long stopTime = System.currentTimeMillis() - network.latencyTime;
				event.addData("latency", String.valueOf(stopTime));
				event.addData("network", String.valueOf(network.name));
				event.addData("placement_id", String.valueOf(network.placement_id));
				BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "show_fail", event);			
				BBBReporter.getReporter("ClarkKent").finalizeReport(network.placement);
			}
			else
			{
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "No open report available to log event.");
			}
		}
		else
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.showFailed(networkName);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") show failed but placement(" + network.placement + ") is old and no longer exists");
		}
	}
	
	public static void adClicked(BBBNetwork network, String auctionID)
	{
		adClicked(network, auctionID, null);
	}
	
	/**
	 * Adds a "click" event to the placement's report, opening one if needed but leaving it open,
	 * and passes the auction id through to BBBAds.
	 */
	public static void adClicked(BBBNetwork network, String auctionID, BBBNetworkEvent event)
	{
		if(event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_CLICK);
		}
	
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "adClicked network(" + network.name + ") placement(" + network.placement + ")");
		
		Placement placement = getPlacementFromString(network.placement);
		if(placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				BBBAdTest.adWasClicked(network.name);
			}
			
			if(BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement) == false) {
				BBBReporter.getReporter("ClarkKent").createReport(network.placement);
			}
			
			event.addData("network", String.valueOf(network.name));
			event.addData("placement_id", String.valueOf(network.placement_id));
			BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "click", event);	

			BBBAds.adWasClicked(network.placement, network.name, auctionID);
		}
		else
		{
			// give adtest a heads up.
			if(BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.adWasClicked(networkName);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") clicked but placement(" + network.placement + ") is old and no longer exists");
		}
	}
	
	/**
	 * Passes the reward straight to BBBAds with no placement lookup or timestamp check, unlike the
	 * other callbacks.
	 */
	public static void adRewarded(String network, String placementName, int amount)
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "adRewarded");
		BBBAds.adRewarded(network, placementName, amount);
	}
	
	/**
	 * Closes out a shown ad: it counts an impression toward the cap, restarts the frequency gap,
	 * records a "dismiss" event, finalizes the report and notifies BBBAds.
	 */
	public static void dismissed(BBBNetwork network, BBBNetworkEvent event) {
		if (event == null) {
			event = new BBBNetworkEvent(BBBNetworkEvent.AdError.NETWORK_DISMISS);
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "dismissed network(" + network.name + ") placement(" + network.placement + ")");
		
		Placement placement = getPlacementFromString(network.placement);
		if (placement != null && placement.timeCreated == network.timeCreated)
		{
			// give adtest a heads up.
			if (BBBAdTest.isActive()) {
				BBBAdTest.adDismissed(network.name);
			}
			
			// Increment impressions if capping exists for placement. 
			if (placement.impressionCap > 0 && placement.cappingInMs > 0) {
				int impressions = BBBMediator.getIntPlacementPref("Impressions", placement.name);
				
				// Increment impressions
				impressions++;
				 
				BBBMediator.setIntPlacementPref(impressions, "Impressions", placement.name);
				
				BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "New impression count for placement " + placement.name + " is: " + impressions);
			}
			
			// The start time is written only once the previous gap has passed, which always holds
			// when no frequency is set, so the next gap is measured from this dismiss. Example:
			// with a 60,000 ms gap, a dismiss at time T blocks loadPlacement until after T +
			// 60,000.
			if (BBBMediator.isFrequencyTimerExpired(placement.name)) {
				if (placement.frequencyInMs > 0) {
					BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "Resetting frequency timer for placement: " + placement.name 
							+ " because it is expired");
				}
				
				BBBMediator.setLongPlacementPref("FrequencyStartTime", placement.name, System.currentTimeMillis());
			}
			
			// The "placement_id" network parameter is added when non-empty; the network's
			// placement_id field is then added under the same key.
			String adUnitId = network.getNetworkParameter("placement_id");
			if (!adUnitId.isEmpty()) {
				event.addData("placement_id", adUnitId);
			}
			
			if (BBBReporter.getReporter("ClarkKent").hasOpenReport(network.placement) == false) {
				BBBReporter.getReporter("ClarkKent").createReport(network.placement);
			}
			
			event.addData("network", String.valueOf(network.name));
			event.addData("placement_id", String.valueOf(network.placement_id));
			BBBReporter.getReporter("ClarkKent").addEvent(network.placement, "dismiss", event);			
			BBBReporter.getReporter("ClarkKent").finalizeReport(network.placement);
			
			BBBAds.adDidDismiss(network.placement, network.name);
		}
		else
		{
			// give adtest a heads up.
			if (BBBAdTest.isActive()) {
				String networkName = network.name + " (late callback)";
				BBBAdTest.adDismissed(networkName);
			}
			
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "network(" + network.name + ") dismissed but placement(" + network.placement + ") is old and no longer exists");
		}
	}

	//	**************** HELPER FUNCTIONS ***********************

	public static void resetLoadStatusOfNetworks(ArrayList<BBBNetwork> networks) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "resetLoadStatusOfNetworks");
		
		for(BBBNetwork i : networks)
		{
			i.loadAttempted = false;
		}
	}
	
	/**
	 * Returns "" for an unknown placement, for an unset value, and for a capping or frequency key
	 * when that limit is off. Named keys are computed from the capping and frequency state; any
	 * other name is looked up in the placement's "params" from the config. Example: a one-day cap
	 * window started at time S gives an "end_capping_ms" of S + 86,400,000.
	 */
	public static String getPlacementParameter(String placementName, String parameter) 
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "getPlacementParameter: " + parameter + " from placement: " + placementName);
		
        Placement placement = getPlacementFromString(placementName);
        String parameterValue = "";
        
        if(placement != null) {
        	switch(parameter) {
        		case "impression_cap":
            		parameterValue = placement.cappingInMs == 0 ? parameterValue : Long.toString(placement.impressionCap);
            		break;
        		case "total_capping_ms":
        			parameterValue = placement.cappingInMs == 0 ? parameterValue : Long.toString(placement.cappingInMs);
        			break;					
        		case "impression_count": 
        			parameterValue = placement.cappingInMs == 0 ? parameterValue : Integer.toString(BBBMediator.getIntPlacementPref("Impressions", placement.name));
        			break;
	        	case "end_capping_ms":
	        		parameterValue = placement.cappingInMs == 0 ? parameterValue : Long.toString(BBBMediator.getLongPlacementPref("CapStartTime", placement.name) + placement.cappingInMs);            		
					break;
	        	case "total_frequency_ms":
	        		parameterValue = placement.frequencyInMs == 0 ? parameterValue : Long.toString(placement.frequencyInMs);
					break;					
	        	case "end_frequency_ms": 
	        		parameterValue = placement.frequencyInMs == 0 ? parameterValue : Long.toString(BBBMediator.getLongPlacementPref("FrequencyStartTime", placement.name) + placement.frequencyInMs);
        			break;
	        	case "loaded_network":
	        		parameterValue = placement.loadedNetwork == null ? parameterValue : placement.loadedNetwork.name;
					break;
            	default:
            		// This will load placement specific parameters.
            		if(placement.params != null) {
            			if(placement.params.containsKey(parameter)) {
                			parameterValue = placement.params.get(parameter);
            			}
            		}
            		break;
        	}
		}
        
		return parameterValue;
	}

	/**
	 * Does nothing when consent is unchanged. A change is saved under the package name as key and
	 * removes the first-session flag. It also clears the config in memory, the placements and the
	 * cached config, so getMediationData must run again before any placement can load. The
	 * broadcaster isn't told here; onCreate and loadPlacementsFromJSON pass hasDataConsent on.
	 */
	public static void giveDataTrackingConsent(boolean dataConsent) {
		 
		BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "giveDataTrackingConsent: " + dataConsent + " and current: " + BBBMediator.hasDataConsent);
		
		if(dataConsent != BBBMediator.hasDataConsent) {
			BBBMediator.hasDataConsent = dataConsent;
			
			if(consentSettings == null) {
				consentSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE);
			}
			
			SharedPreferences.Editor consentSettingsEditor = consentSettings.edit();
			consentSettingsEditor.putBoolean(BBBAds.getContext().getPackageName(), dataConsent);
			consentSettingsEditor.apply();

			if(sessionSettings == null) {
				sessionSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.consent.session", Context.MODE_PRIVATE);
			}
			
			SharedPreferences.Editor sessionSettingsEditor = sessionSettings.edit();
			sessionSettingsEditor.remove("is.first.session");
			sessionSettingsEditor.apply();

			// clear the cached network string
			networkString = "";
			
			// clear placements
			placements = new ArrayList<Placement>();

			SharedPreferences cacheSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = cacheSettings.edit();
			mEditor.putString("bbb.networkCache", "");
			mEditor.apply();
		}
	}
	
	/**
	 * Reads the stored choice into hasDataConsent and returns it, defaulting to false when none is
	 * saved.
	 */
	public static boolean updateDataConsent() {
		
		if(consentSettings == null) {
			consentSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.data.consent", Context.MODE_PRIVATE); 
		}
		
		BBBMediator.hasDataConsent = consentSettings.getBoolean(BBBAds.getContext().getPackageName(), false);
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "updateDataConsent: " + BBBMediator.hasDataConsent);
		
		return BBBMediator.hasDataConsent;
	}
	
	/**
	 * Prefers the id in memory, then the ".bbb.user" preference; an empty stored id is returned as
	 * null. A found id is kept in userID, so later calls skip the preference read.
	 */
	public static String getUserId() {
		if(userID != null) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "getUserId: " + userID);
			return userID;
		}
		
		SharedPreferences idSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.user", Context.MODE_PRIVATE);
		String newUserId = idSettings.getString("bbb.id", BBBMediator.userID);
		
		if(newUserId == null || newUserId.isEmpty()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "getUserId: null");
			return null;
		}
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "getUserId: " + newUserId);
		userID = newUserId;
		return newUserId;
	}

	/**
	 * Ignores ages of 0 or less. Example: a stored age of 20 changed to 10 sets coppaSwitch, while
	 * -1 changed to 10 does not, since -1 isn't above 12. The age is saved and the content rating
	 * updated. Nothing here re-requests mediation, so loaded placements keep the child flag and
	 * rating they were requested with.
	 */
	public static void setUserAge(int age) {
		BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "setUserAge");
		
		if(age > 0) {
			if(BBBMediator.userAge > 12 && age <= 12) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "switched from adult to child in this session");
				BBBMediator.coppaSwitch = true;
			}
			
			BBBMediator.userAge = age;
			
			updateContentRating();
			
			if(coppaSettings == null) { 
				coppaSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.coppa", Context.MODE_PRIVATE);
			}
				
			SharedPreferences.Editor coppaSettingsEditor = coppaSettings.edit();
			coppaSettingsEditor.putInt("userAge", BBBMediator.userAge);
			coppaSettingsEditor.apply();
		}
	}
	
	public static boolean hasCoppaSwitched() {
		return BBBMediator.coppaSwitch;
	}
	
	/**
	 * Any age up to 12 counts, including the -1 used when no age is stored.
	 */
	public static boolean isChildDirected() {
		return BBBMediator.userAge <= 12; // default to child directed.
	}
	
	/**
	 * Reloads the stored age, -1 if none, and clears coppaSwitch, so a switch is only reported in
	 * the session where setUserAge saw it.
	 */
	public static void updateUserAge() {
		
		if(coppaSettings == null) {
			coppaSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.coppa", Context.MODE_PRIVATE); 
		}
		
		BBBMediator.userAge = coppaSettings.getInt("userAge", -1);
		BBBMediator.coppaSwitch = false;
		
		updateContentRating();
		
		BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "updateUserAge: " + BBBMediator.userAge);
	}
	
	/**
	 * Example: ages of 6 or less, including -1, give "G"; 7 to 11 give "PG"; 12 to 17 give "T";
	 * above 17 gives "MA". getMediationData puts this rating into the request.
	 */
	public static void updateContentRating() {
		
		if(BBBMediator.userAge <= 6) {
			BBBMediator.contentRating = "G";
		} else if(BBBMediator.userAge <= 11) {
			BBBMediator.contentRating = "PG";
		} else if(BBBMediator.userAge <= 17) {
			BBBMediator.contentRating = "T";
		} else if(BBBMediator.userAge > 17) {
			BBBMediator.contentRating = "MA";
		}
	}
	
	/**
	 * Linear, case-insensitive search where the first match in list order wins; returns null when
	 * nothing matches, and every caller here checks for that.
	 */
	public static Placement getPlacementFromString(String placementName) 
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "getPlacementFromString: " + placementName);
		
		Placement placement = null;
		for(Placement i : placements)
		{ 
			if(i.name.equalsIgnoreCase(placementName)) {
				BBBLogger.log(BBBLogger.LOG_LEVEL_TRACE, "BBBMediator", "found placement: " + placementName);
				placement = i;
				break;
			}
		}
		
		if(placement == null) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "Placement not found. Returning Null ");
		}
				
		return placement;
	}
	
	/**
	 * Runs on the UI thread and may be called when no indicator exists. It removes the overlay
	 * from its parent if present and always nulls both fields, so showPlacement can build a fresh
	 * one next time.
	 */
	public static void endLoadingIndicator()
	{
		BBBLogger.log(BBBLogger.LOG_LEVEL_INFO, "BBBMediator", "endLoadingIndicator");
		
		BBBAds.getActivity().runOnUiThread(new Runnable()
		{
			public void run() 
			{ 					
				if(indicatorLayout != null) { 
					indicatorLayout.removeView(loadingIndicator);
					ViewGroup parent = (ViewGroup) indicatorLayout.getParent();
					if(parent != null) {
						parent.removeView(indicatorLayout);
					}
				}
						
				indicatorLayout = null;
				loadingIndicator = null;
			} 
		});
	}
	
	/**
	 * Needs a non-empty id and timestamp; otherwise it logs and returns. The two values are passed
	 * in that order to a HydraGameTask started on the UI thread.
	 */
	public static void sendBrandedAdImpression(String advertisementId, String timestamp) {
		
		if(advertisementId == null || advertisementId.isEmpty()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "Null or empty string found for entity");
			return;
		}
		
		if(timestamp == null || timestamp.isEmpty()) {
			BBBLogger.log(BBBLogger.LOG_LEVEL_WARNING, "BBBMediator", "Null or empty string found for timestamp");
			return;
		}
		
		BBBAds.getActivity().runOnUiThread(new Runnable()
		{
			public void run() 
			{
				HydraGameTask task = new HydraGameTask();
        		
        		String [] params = new String[2];
        		params[0] = advertisementId;
        		params[1] = timestamp;
        		task.execute(params);
			} 
		});
	}
	
	/**
	 * Converts a count and a unit to milliseconds, treating any unit other than "hour", "day" or
	 * "week" as minutes. Examples: (2, "hour") gives 2 × 60,000 × 60 = 7,200,000, (1, "week")
	 * gives 604,800,000, and (0, any unit) gives 0.
	 */
	public static long getValueInMs(int value, String unit) {
		if(value <= 0 || unit == null) {
			return 0;
		}
		
		long valueInMs = value * 60 * 1000;
	
		switch(unit) {
			case "hour":
				valueInMs *= 60;
				break;
			case "day":
				valueInMs *= (24 * 60);
				break;
			case "week":
				valueInMs *= (24 * 60 * 7);
				break;
		}
		
		return valueInMs;
	}

	/**
	 * Placement counters share one preferences file and are keyed by placement name plus counter
	 * name, e.g. "level_endImpressions" for placement "level_end". They last across sessions and
	 * config reloads.
	 */
	public static void setIntPlacementPref(int val, String prefName, String placementName) {
		
		if(placementSettings == null) { 
			placementSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		}
			
		SharedPreferences.Editor mEditor = placementSettings.edit();
		mEditor.putInt(placementName + prefName, val);
		mEditor.apply();
	}
	
	public static void setLongPlacementPref(String prefName, String placementName, long val) {
		
		if(placementSettings == null) { 
			placementSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		}
			
		SharedPreferences.Editor mEditor = placementSettings.edit();
		mEditor.putLong(placementName + prefName, val);
		mEditor.apply();
	}
	
	/**
	 * An unset counter reads as 0, which the cap and frequency checks treat as never started.
	 */
	public static int getIntPlacementPref(String prefName, String placementName) {
		
		if(placementSettings == null) { 
			placementSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		}
			
		int value = placementSettings.getInt(placementName + prefName, 0);
		
		return value;
	}
	
	public static long getLongPlacementPref(String prefName, String placementName) {
		
		if(placementSettings == null) { 
			placementSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + "bbb.placementSettings", Context.MODE_PRIVATE);
		}
			
		long value = placementSettings.getLong(placementName + prefName, 0);
		
		return value;
	}
	
	/**
	 * Called by getMediationData, with an error code, when required params are missing. It tries
	 * the cached config, then the bundled file, and reports success with "load_type" "cache" or
	 * "local" plus the error code, or failure when neither loads. networkString is set to each
	 * candidate before parsing because loadPlacementsFromJSON reads the network keys from it.
	 * Example: MISSING_PARAMS adds an errorCode of 2.
	 */
	public static void loadCachedMediationAfterError(MediationError code, String errorMsg) {
		
 		// check for cache
		BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "Trying cached network preferences");
		 
		SharedPreferences cacheSettings = BBBAds.getContext().getSharedPreferences(BBBAds.getContext().getPackageName() + ".bbb.networkCache", Context.MODE_PRIVATE);
		networkString = cacheSettings.getString("bbb.networkCache", "");
		
		if(BBBMediator.loadPlacementsFromJSON(networkString)) {
			BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SUCCEEDED);
			event.addData("errorCode", code.getCode());
			
			if(errorMsg != null && !errorMsg.equals("")) {
				event.addData("errorMsg", errorMsg);
			}
			
			event.addData("load_type", "cache");
			
			BBBMediator.mediationSucceeded(event);
			
		} else {
			BBBLogger.log(BBBLogger.LOG_LEVEL_ERROR, "BBBMediator", "No cached preferences, using local JSON data");
			networkString = BBBMediator.getLocalMedJSON();
			
			if(BBBMediator.loadPlacementsFromJSON(networkString)) {
				 
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_SUCCEEDED);
				event.addData("errorCode", code.getCode());
				
				if(errorMsg != null && !errorMsg.equals("")) {
					event.addData("errorMsg", errorMsg);
				}
				
				event.addData("load_type", "local");
				
				BBBMediator.mediationSucceeded(event);
				
			} else {
				// Cleared so the next getNetworkString or getNetworksArray call looks the config
				// up again instead of reusing text that failed to load.
				networkString = "";
				
				BBBNetworkEvent event = new BBBNetworkEvent(BBBNetworkEvent.AdError.MEDIATION_FAILED);
				event.addData("errorCode", code.getCode());
				
				if(errorMsg != null && !errorMsg.equals("")) {
					event.addData("errorMsg", errorMsg);
				}
				
				event.addData("load_type", "local");
				
				BBBMediator.mediationFailed(event);
			}
		}
	}
	
}
