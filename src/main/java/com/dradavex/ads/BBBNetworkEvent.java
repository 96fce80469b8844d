/*
 * Represents one ad event as a numeric code, a fixed human-readable message and a JSON object of
 * extra details. The constructor takes an AdError constant, copies its code and picks the matching
 * message; callers then attach details through addData or addJSONData, which both drop keys
 * reserved for the report. getAdapterNetwork reads one optional entry back out of those details.
 * Codes are grouped in hundreds: 1xx for mediation, 2xx for individual networks and 3xx for native
 * ads.
 */
package com.dradavex.ads;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *	Aggregate event class for ad mediation and network events
*/

public class BBBNetworkEvent {
	/**
	 * Despite the name, several constants record ordinary outcomes such as success, loads, shows
	 * and clicks. Nothing enforces unique codes, so a new constant must take an unused number
	 * within its band.
	 */
	public enum AdError {
		
		
		// __________________________________________ MEDIATION-errors ___________________________________
		
		MEDIATION_LOAD_TIMEOUT (100),
		MEDIATION_ALL_NETWORKS_FAILED (101),
		MEDIATION_PLACEMENT_NOT_FOUND (102),
		MEDIATION_IMPRESSION_CAP_MAX (103),
		MEDIATION_FREQUENCY_CAP_MAX (104),
		MEDIATION_LOAD_FAILED (105),
		MEDIATION_SHOW_FAILED (106),
		MEDIATION_NO_DATA_CONSENT(107),
		MEDIATION_SUCCEEDED(108),
		MEDIATION_FAILED(109),
		MEDIATION_CONFIG_ERROR(110),
		
		
		// __________________________________________ NETWORK-errors ______________________________________
		
		NETWORK_UNKNOWN_AD_TYPE (200),
		NETWORK_ERROR_CALLBACK (201),
		NETWORK_MISSING_DATA (202),
		NETWORK_LOAD_FAILED (203),
		NETWORK_SHOW_FAILED (204),
		NETWORK_NOT_READY (205),
		NETWORK_UNSUPPORTED_OS_VERSION (206),
		NETWORK_VIEW_INCOMPLETE (207),
		NETWORK_EXCEPTION (208),
		NETWORK_LOCKED (209),
		NETWORK_CAP_REACHED (210),
		NETWORK_AD_EXPIRED (211),
		NETWORK_SHOW_WITHOUT_LOAD (212),
		
		/**
		 * From 213 on, the network codes describe normal lifecycle steps rather than failures.
		 */
		NETWORK_LOAD (213),
		NETWORK_SHOW (214),
		NETWORK_VIEW_COMPLETE (215),
		NETWORK_CLICK (216),
		NETWORK_DISMISS (217),
		NETWORK_CHILD_DIRECTED (218),
			
		// ________________________________________ NATIVE AD-errors ____________________________________________
		
		NATIVEAD_NO_STORAGE(300),
		NATIVEAD_IMAGE_LOAD_FAILED(301),
		NATIVEAD_IMAGE_LOAD(302),
		NATIVEAD_IMPRESSION(303),
		NATIVEAD_CLICK(304),
		NATIVEAD_DISMISS(305);
			
		// __________________________________________ IMPLEMENTATION ____________________________________________

		public final int eventCode;
		
		private AdError(int adErrorCode){
			eventCode = adErrorCode;
		}
		
		public int getCode() {
			return eventCode;
		}
	}
	/**
	 * Only the number is kept, so the originating AdError constant cannot be recovered from an
	 * event.
	 */
	public final int 			eventCode;
	public final String 		eventMsg;
	/**
	 * The reference is final but the contents are not. getData returns this same object, so
	 * callers can change it directly, which skips the reserved-key check in addData.
	 */
	public final JSONObject 	eventData;

	
	
	/**
	 * Every event starts with an empty payload. Because eventMsg is final, the switch must assign
	 * it on every path; the default branch satisfies the compiler, and any constant added without
	 * a case gets an empty message.
	 */
	public BBBNetworkEvent(AdError event) {
		// A null event throws NullPointerException here, before the switch is reached.
		eventCode = event.getCode();
		eventData = new JSONObject();
		
		switch(event){
			case MEDIATION_LOAD_TIMEOUT:
				eventMsg = "Ad network load timed out";
				break;
			case MEDIATION_ALL_NETWORKS_FAILED:
				eventMsg = "Mediation found no available networks for the placement";
				break;
			case MEDIATION_PLACEMENT_NOT_FOUND:
				eventMsg = "Mediation found no matching placements for the requested one";
				break;
			case MEDIATION_IMPRESSION_CAP_MAX:
				eventMsg = "The impression cap was reached for the placement";
				break;
			case MEDIATION_FREQUENCY_CAP_MAX:
				eventMsg = "The frequency cap was reached for the placement";
				break;
			case MEDIATION_LOAD_FAILED:
				eventMsg = "Mediation recieved a load fail with no event";
				break;
			case MEDIATION_SHOW_FAILED:
				eventMsg = "Mediation recieved a show fail with no event";
				break;
			case MEDIATION_NO_DATA_CONSENT:
				eventMsg = "Mediation has not recieved data consent";
				break;
			case MEDIATION_SUCCEEDED:
				eventMsg = "Mediation succeeded";
				break;
			case MEDIATION_FAILED:
				eventMsg = "Mediation failed";
				break;
			case MEDIATION_CONFIG_ERROR:
				eventMsg = "Mediation config error";
				break;
				
			case NETWORK_UNKNOWN_AD_TYPE:
				eventMsg = "Ad type unknown to this network.";
				break;
			case NETWORK_ERROR_CALLBACK:
				eventMsg = "Recieved error callback for this network.";
				break;
			case NETWORK_MISSING_DATA:
				eventMsg = "Missing data for this network.";
				break;
			case NETWORK_LOAD_FAILED:
				eventMsg = "Load call failed for this network.";
				break;
			case NETWORK_SHOW_FAILED:
				eventMsg = "Show call failed for this network.";
				break;
			case NETWORK_NOT_READY:
				eventMsg = "Ad not available for this network.";
				break;
			case NETWORK_UNSUPPORTED_OS_VERSION:
				eventMsg = "Os version not supported by this network.";
				break;
			case NETWORK_VIEW_INCOMPLETE:
				eventMsg = "Incomplete view for this network.";
				break;
			case NETWORK_EXCEPTION:
				eventMsg = "Exception thrown by this network.";
				break;
			case NETWORK_LOCKED:
				eventMsg = "Ad network has been locked.";
				break;
			case NETWORK_CAP_REACHED:
				eventMsg = "Ad limit has been reached for this network's placement.";
				break;
			case NETWORK_AD_EXPIRED:
				eventMsg = "Requested ad has expired for this network.";
				break;
			case NETWORK_SHOW_WITHOUT_LOAD:
				eventMsg = "Show Call Failed because there was no ad loaded.";
				break;
				
			case NETWORK_LOAD:
				eventMsg = "Network Loaded";
				break;
			case NETWORK_SHOW:
				eventMsg = "Network shown";
				break;
			case NETWORK_VIEW_COMPLETE:
				eventMsg = "Network dismissed with a completed view";
				break;
			case NETWORK_CLICK:
				eventMsg = "Click for this network.";
				break;
			case NETWORK_DISMISS:
				eventMsg = "Dismiss for this network.";
				break;
			case NETWORK_CHILD_DIRECTED:
				eventMsg = "Child directed flag set.";
				break;
				
			case NATIVEAD_NO_STORAGE:
				eventMsg = "Unable to read/write to phone for this native ad.";
				break;
			case NATIVEAD_IMAGE_LOAD_FAILED:
				eventMsg = "Failed to load image for this native ad.";
				break;
			case NATIVEAD_IMAGE_LOAD:
				eventMsg = "Image load for this native ad.";
				break;
			case NATIVEAD_IMPRESSION:
				eventMsg = "Impression for this native ad.";
				break;
			case NATIVEAD_CLICK:
				eventMsg = "Click for this native ad.";
				break;
			case NATIVEAD_DISMISS:
				eventMsg = "Dismiss for this native ad.";
				break;
			default:
				eventMsg="";
				break;
		}
	}
			
	public int getCode () {
		return eventCode;
	}
			
	public JSONObject getData () {
		return eventData;
	}
			
	public String getMessage () {
		return eventMsg;
	}
		
	// "name", "msg" and "code" are reserved keys in the report
	public void addData (String key, Object value) {
		// Reserved keys are logged and discarded instead of raising an error. A null key throws
		// NullPointerException from equals.
		if(key.equals("name") || key.equals("msg") || key.equals("code")){
			Log.e("BBBNetworkEvent", "addData failed, the string: "+key+" is not allowed as a key for this JSONObject because it is already being used in the report!" );
		}else{
			try {
				// A key that is already present has its earlier value overwritten. If put fails,
				// the error is logged and the value is dropped.
				eventData.put(key, value);
			} catch (JSONException e) {
				Log.e("BBBNetworkEvent", "error: "+e.getMessage() );
			}
		}
	}
	
	/**
	 * Each entry goes through addData, so reserved keys are filtered here too. A null argument
	 * does nothing.
	 */
	public void addJSONData (JSONObject data)
	{
		if(data != null)
		{
			try {
				Iterator<?> keys = data.keys();

				while( keys.hasNext() ){
					final String key = (String)keys.next();
					// Values are read as strings, so after merging, a number such as 5 is stored
					// as "5" and no longer as a number.
					if ( data.get(key) != null ) 
					{
						// Numbers, booleans and other values are copied as their text.
						String value = data.getString(key);
						this.addData(key, value);
					}
				}
			}
			catch ( Exception exception)
			{
				Log.e("BBBNetworkEvent", "JSON error caught in addData(jsonObj)");
			}
		}
	}

	// Returns the "fyber_network" entry if present, otherwise the given network
	public String getAdapterNetwork (String network) {
		try {
			// getString throws JSONException when the key is absent, and the empty catch then
			// leaves the argument unchanged. For example, a payload holding "A" under this key
			// with argument "B" returns "A", while an empty payload returns "B".
			String s = eventData.getString("fyber_network");
			if (s != null) {
				network = s;
			}
		} catch (JSONException e) {}
		return network;
	}
	
	@Override
	public String toString() {
		// Only the code and message appear here; the payload is left out.
		return "eventCode:" + eventCode + ", eventMessage:" + eventMsg;
	}
}
