/*
 * Gives a single static threshold that filters messages before they reach android.util.Log, and
 * saves a newly chosen threshold to SharedPreferences. Levels are ordered from NONE (0) to TRACE
 * (4); a message is printed only when the current level is at least the message's level.
 */
package com.dradavex.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BBBLogger {
	public static final int LOG_LEVEL_NONE = 0; //LOG_LEVEL_NONE- turns of logging
	public static final int LOG_LEVEL_ERROR = 1; //LOG_LEVEL_ERROR- log errors
	public static final int LOG_LEVEL_WARNING = 2; //LOG_LEVEL_WARNING- log warnings
	public static final int LOG_LEVEL_INFO = 3; //LOG_LEVEL_INFO- log info items
	public static final int LOG_LEVEL_TRACE = 4; //LOG_LEVEL_TRACE- log lots of data
	/**
	 * Defaults to ERROR, so warnings, info and trace messages stay silent until setLevel raises
	 * it.
	 */
	public static int level = LOG_LEVEL_ERROR;
	
    public static void log(int messageLevel, String tag, String msg){
    	// ERROR, WARNING and INFO match only their exact values, while any value of TRACE or above
    	// goes to verbose. A message level of 0 or below is never printed; with level WARNING, a
    	// WARNING message prints but an INFO one does not.
    	if (messageLevel == LOG_LEVEL_ERROR && level >= LOG_LEVEL_ERROR) {
    		Log.e(tag, msg);
    	} else if (messageLevel == LOG_LEVEL_WARNING && level >= LOG_LEVEL_WARNING) {
    		Log.w(tag, msg);
    	} else if (messageLevel == LOG_LEVEL_INFO && level >= LOG_LEVEL_INFO) {
    		Log.d(tag, msg);
    	} else if (messageLevel >= LOG_LEVEL_TRACE && level >= LOG_LEVEL_TRACE) {
    		Log.v(tag, msg);
    	}
    }
    
    public static void setLevel(int newLevel) {
    	if (level >= LOG_LEVEL_ERROR && newLevel != level) {
    		// Written straight to Log.d, so the threshold does not filter it; it appears whenever
    		// the current level is at least ERROR.
    		Log.d("BBBLogger", "Changing log level from " + level + " to level " + newLevel);
    	}
    	
    	// Needs BBBAds.getContext() to return a Context. The value is saved under
    	// "bbb.loggerlevel" in a per-package preferences file, and commit() writes it
    	// synchronously before the in-memory level is changed.
    	SharedPreferences.Editor editor = BBBAds.getContext().getSharedPreferences(
    			BBBAds.getContext().getPackageName() + ".bbb.loggerlevel", Context.MODE_PRIVATE).edit();
		editor.putInt("bbb.loggerlevel", newLevel);
		editor.commit();
		
    	level = newLevel;
    }
    
    public static int getLevel() {
    	return level;
    }
}
