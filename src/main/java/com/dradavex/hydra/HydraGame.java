/*
 * Connects an Android activity to native code. It answers native callers' queries about the
 * device, locale, storage and package, passes sound and music calls through to a SoundMan, and
 * shows dialogs, text-entry screens and external intents. Events bound for native code, such as
 * sound or music finishing, key presses and popup results, are wrapped in Runnables and queued on
 * the GLSurfaceView so the native methods run on its thread. The constructor loads app.properties
 * from assets and then publishes itself as the static singleton. Popup state is shared through
 * current_alert and the one-element cancel_alert_isdone flag: the blocking popup polls the flag,
 * and its dialog listeners and the lifecycle methods set it.
 */
package com.dradavex.hydra;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dradavex.hydra.sound.SoundMan;
import com.dradavex.util.DeviceUuidFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class HydraGame implements SoundMan.EventListener
{
	// Singleton instance
	protected static HydraGame mInstance;
	
	// A string to identify log outputs from any other
	// classes also used for native functionality
	protected final String APP_TAG;
	
	// Contexts and UI references
	protected final Activity mActivity;
	/**
	 * May be null. In that case queueEvent drops every event with a warning and the popups skip
	 * requesting focus.
	 */
	protected final GLSurfaceView mSurface;	
	protected final Context mContext;

	/**
	 * Holds only the dialog created by the blocking popup path. It is set on the UI thread,
	 * cleared after the wait ends or in onClosePopUps, and never set for non-blocking popups, so
	 * onClosePopUps cannot dismiss those.
	 */
	public AlertDialog current_alert;
	/**
	 * A one-element array so the anonymous listeners and runnables can write it. It is false only
	 * while a blocking popup is waiting; every other path that touches it sets it to true.
	 */
	public final boolean[] cancel_alert_isdone = new boolean[1];
	
	// Audio Manager
	protected final SoundMan mSoundMan;
	
	/**
	 * Assigned before the asset is opened, so it stays an empty Properties object when
	 * app.properties is missing or fails to load, and lookups then fall through to "".
	 */
	protected Properties appProperties;
	
	/**
	 * Initialize the game.
	 * 
	 * @param config
	 *            The configuration of the Hydra Game.
	 */
	public HydraGame(HydraConfig config)
	{
		mContext = config.context;
		// mActivity may be null; getActivity then casts mContext to an Activity instead.
		mActivity = config.activity;
		mSurface = config.surface;
		APP_TAG = config.APP_TAG;
		
		// The SoundMan is built from the config's audio settings. Registering this object as its
		// listener routes finish events to soundFinished and musicFinished.
		mSoundMan = new SoundMan(mContext, config.audioMaxSounds,
				config.audioCachedSounds, config.audioSampleRate, config.audioStereo);
		mSoundMan.setEventListener(this);

		mSoundMan.addExternalAssetFile(config.audioAssetLocation);
		
		// Load game properties
		try {
			appProperties = new Properties();
		    AssetManager assetManager = mContext.getAssets();
		    // Try-with-resources closes the asset stream even if load throws.
		    // FileNotFoundException is caught before its parent IOException, so a missing file is
		    // logged at debug level and any other read error at error level.
		    try (InputStream in = assetManager.open("app.properties")) {
		        appProperties.load(in);
		    }
		    
		} catch (java.io.FileNotFoundException e) {
			Log.d(APP_TAG, "No app.properties file");
			
		} catch (IOException e) {
		    Log.e("app.properties", e.toString());
		}
		
		// Assigned last, so GetInstance returns null until a constructor finishes, and each newly
		// built instance replaces the previous one.
		mInstance = this;
	}

	public static HydraGame GetInstance()
	{
		return mInstance;
	}

	public Context getContext()
	{
		return mContext;
	}

	public String getApplicationProperty(String name)
	{
		// Lookup order is JVM system property, then app.properties, then "". A name set in both
		// places returns the system property's value.
		String property = System.getProperty(name);
		if (property == null) {
			if ((property = appProperties.getProperty(name)) == null) {
				property = "";
			}
		}
		return property;
	}
	
	public String getAndroidID() {
		// A null from DeviceUuidFactory is turned into "", so native callers never receive null.
		String ret = DeviceUuidFactory.getAndroidId(getContext());
		if ((ret == null))
			ret = "";

		return ret;
	}
	
	/**
	 * Static cache shared by all instances. It is filled either by the background task through
	 * setGoogleAdvertisingId or on demand by getCachedGoogleAdvertisingId.
	 */
	protected static String mGoogleAdId; 
    public static void fetchGoogleAdvertisingId(Context context) {    	
    	// Runs HydraGameTask with task id 0 on a background thread. That task calls
    	// getGoogleAdvertisingId and stores the result, so this method returns before the id is
    	// known.
    	new HydraGameTask(0).execute(new Context[]{context});    	
    }
    
	public static String getGoogleAdvertisingId(Context context) {
		String ret = "00000000-0000-0000-0000-000000000000";
		try {
			// look up the AdvertisingIdClient methods by reflection
	        Method method = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", 
	            Context.class);  
	        
	        if (method != null) {  
	          Object info = method.invoke(AdvertisingIdClient.class, context);  
	          if (info != null){  
	            method = info.getClass().getMethod("getId");  
	            if (method != null) {  
	            	ret = (String)method.invoke(info);
	            } else {
	            	throw new Exception();   
	            }
	          }  
	          else {  
	            throw new Exception();     
	          }
	        }    
	        else {  
	          throw new Exception();     
	        }

		} catch (final Exception e) {
			ret = "00000000-0000-0000-0000-000000000000";
		}
		return ret;
	}
	public static void setGoogleAdvertisingId (String id) {
		mGoogleAdId = id;
	}
	
	public String getCachedGoogleAdvertisingId() {
		// When nothing is cached yet, the id is fetched synchronously on the calling thread and
		// cached; a later background fetch overwrites the cached value.
		if (mGoogleAdId == null) {
			mGoogleAdId = getGoogleAdvertisingId(getContext());
		}
		return mGoogleAdId;
	}
	
	public String getIMEI() {
		String ret = DeviceUuidFactory.getIMEI(getContext());
		if ((ret == null))
			ret = "";

		return ret;
	}

	public String getMACAddress() {
		// A null MAC address becomes a fixed placeholder string rather than "".
		String ret = DeviceUuidFactory.getMacAddress(getContext());
		if ((ret == null))
			ret = "00:00:00:00:00:00";
		 
		return ret;
	}
	
    public static String md5(String s) {
        // Converts the string to bytes with the platform's default charset, so non-ASCII input can
        // hash differently on devices whose default charset differs.
        return md5(s.getBytes());
    }

	public static String md5(byte[] data) {
	    String md5hash = "";
	    try {
	        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
	        md.update(data);
	        final byte[] digest = md.digest();
	        final StringBuffer hexString = new StringBuffer();
	        for (int i=0; i < digest.length; i++) {
	          // Masking with 0xFF stops negative bytes from sign-extending, and the loop below
	          // pads each byte to two hex digits. Example: byte 0x0A gives "a" then "0a", and byte
	          // -1 gives "ff". A 16-byte digest yields 32 lowercase hex characters; "" is returned
	          // if MD5 is unavailable.
	          String h = Integer.toHexString(0xFF & digest[i]);
	          while (h.length() < 2)
	              h = "0" + h;
	          hexString.append(h);
	        }
	
	        md5hash = hexString.toString();
	
	    } catch (NoSuchAlgorithmException nsae) {
	        nsae.printStackTrace();
		}

		return md5hash;
	}

	public String getUUID() {
		// Creates a new DeviceUuidFactory on every call and returns its UUID in the standard
		// hyphenated text form.
		return new DeviceUuidFactory(getContext()).getDeviceUuid().toString();
	}
	
	public boolean hasMicrophone() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);	
	}

	public String GetCurrentLocaleLang() {
		Configuration config = getContext().getResources().getConfiguration();
		// Returns the three-letter ISO 639-2 code from the resources configuration, whereas
		// GetCurrentLocaleLanguage returns Locale.getDefault()'s code. For English this gives
		// "eng", and the other method gives "en".
		return config.locale.getISO3Language();
	}
	
	public static String GetCurrentLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetCurrentLocaleCountry() {
		return Locale.getDefault().getCountry();
	}

    public String GetCachePath()
	{
        Context context = getContext();
        File cache_dir = context.getCacheDir();
        String cacheDirPath = cache_dir.getAbsolutePath();
        
        return cacheDirPath;
	}

    public String GetFilePath()
	{
        Context context = getContext();
        File filesDir = context.getFilesDir();
        String filesDirPath = filesDir.getAbsolutePath();
        
        return filesDirPath;
	}

	public String getApkPath() {
		return getContext().getApplicationInfo().sourceDir;
	}

	public boolean createParentDirs(String path) {
		try {
			File file = new File(path);
			// Returns true at once if the parent directory exists, otherwise the result of mkdirs.
			// A SecurityException is logged and reported as false.
			if (file.getParentFile().exists()) {
				return true;
			}
			return file.getParentFile().mkdirs();
		} catch (SecurityException e) {
			Log.e(APP_TAG, "ERROR: Unable to create parent directories for '" + path + "'", e);
			return false;
		}
	}
	
	public boolean checkInternetConnection() {
		boolean connected = false;
		ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = manager.getActiveNetworkInfo();

		// True only when an active network exists and is both available and connected; with no
		// active network the result is false.
		if (ni != null && ni.isAvailable() && ni.isConnected())
			connected = true;

		return connected;
	}
	
	public String getVersion() {
		try {
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			return pinfo.versionName;
		} catch (NameNotFoundException e) {
			// A lookup failure for this package's own info yields "unknown" here and 0 in
			// getVersionCode.
			return "unknown";
		}
	}
	
	public int getVersionCode() {
		int ret = 0;
		try {
			PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			ret = pinfo.versionCode;
		} catch (NameNotFoundException e) {
		}
	
		
		return ret;
	}

	public int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	public String getPlatform() {
		String ret = "android";
		try {             
			// Uses the manifest meta-data "platform_name" when it is present and non-empty. If
			// there is no meta-data bundle, no such key or an empty value, the result is
			// "android".
			ApplicationInfo app = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;  
			if (bundle != null)
			{
				String platform = bundle.getString("platform_name");
				if (platform!= null && !platform.equals("") )
				{
					ret = platform;
				}
			}
		} catch (NameNotFoundException e) {
			Log.e(APP_TAG, "Unable to get application meta-data", e);
	    }
		
		return ret;
	}	
	
	public boolean isGoogle() {
		// These three return a constant false; since they are public and non-final, a subclass can
		// override them.
		return false;
	}

	public boolean isAmazon() {
		return false;
	}

	public boolean isSamsung() {
		return false;
	}

	public static boolean isKindleFire() {
		 // True if either Build.MODEL or Build.DEVICE contains the fixed substring. isXperiaPlay
		 // below uses the same pattern.
		 return (Build.MODEL.contains("Kindle Fire")
				 || Build.DEVICE.contains("Kindle Fire"));
	}
	
	public boolean isAmazonStreamBox() {
		// The first test needs a model or device substring match plus a manufacturer match. If it
		// fails, a system feature flag alone is enough to return true.
		if ((Build.MODEL.contains("AFT") || Build.DEVICE.contains("AFT")) &&
			(Build.MANUFACTURER.contains("Amazon"))) {
			return true;
		} else if (getContext().getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
			return true;
		}

		return false;
	}
	
	public static boolean isXperiaPlay() {
		return (Build.MODEL.contains("R800") || Build.DEVICE.contains("R800"));
	}

	
	public String getProxyAddress() {
		String host = "";
		try {
			String proxyAddress = System.getProperty("http.proxyHost");
			String portStr = System.getProperty("http.proxyPort", "80");
			if (proxyAddress != null && !proxyAddress.isEmpty()) {
				// Result is "host:port", or "" when no proxy host is set. An unset port is 80, as
				// for the platform's own HTTP proxy.
				host = proxyAddress + ":" + portStr;
			}
		} catch (Exception e) {
			Log.e(APP_TAG, "Error getting proxy", e);
		}
		// The proxy value is logged even when empty, so the log shows that no proxy host was
		// found.
		Log.d(APP_TAG, "Proxy Address: " + host);
		return host;
	}

	public Display getDefaultDisplay() {
		WindowManager winMan = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		return winMan.getDefaultDisplay();
	}

	public float getDeviceSize()
	{
	    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

	    // Estimates the screen diagonal in inches from pixel counts divided by physical dpi on
	    // each axis, using int-by-float division. Example: 1080x1920 at 480 dpi on both axes gives
	    // 2.25 and 4.0 inches, sqrt(5.0625 + 16) = about 4.59.
	    double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
	    double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		
		return (float)Math.sqrt(x + y);
	}
	
	public float getDeviceVolume() {
		final AudioManager audio = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        final int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        // Returns the music stream volume as a fraction from 0 to 1. Example: level 7 of a maximum
        // of 15 gives about 0.467.
        return (float) currentVolume / (float) maxVolume;
	}
	
	public void setDeviceVolume(float volume) {
		final AudioManager audio = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales the fraction to the stream's steps, truncating toward zero, with flags 0 so no
        // system volume UI appears. Example: 0.5 of 15 gives 7.5, stored as 7, and reading it back
        // gives about 0.467 rather than 0.5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*volume), 0);
	}
	
	public int getScreenOrientation()
	{
		Display display = getDefaultDisplay();
		// Returns Display.getRotation(), one of the ROTATION_0 to ROTATION_270 constants, not a
		// Configuration orientation value.
		return display.getRotation();
	}

	public float getScreenDPI()
	{
	    DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	    float xdpi = dm.xdpi;
	    float ydpi = dm.ydpi;
	    // Returns the larger of the horizontal and vertical dpi.
	    if (xdpi > ydpi)
	    	return xdpi;
	    return ydpi;
	}
	
	public boolean isValidSimPhone() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
        	int phoneType = tm.getPhoneType();
	        Log.d(APP_TAG, "Device determined to be phone type :" + phoneType);
	        // Only GSM and CDMA phone types are considered. For those, the result is true only
	        // when the SIM state is READY; other phone types and a missing TelephonyManager give
	        // false.
	        if (phoneType == TelephonyManager.PHONE_TYPE_GSM || phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
	            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	        }
        }

        return false;
	}

	public void printHeapInfo() {
		// Reports the native heap from Debug, not the Java heap.
		Log.d(APP_TAG, "*** Total Heap: " + Debug.getNativeHeapSize() + " bytes\n" +
						"*** Allocated: " + Debug.getNativeHeapAllocatedSize() + " bytes\n" +
						"*** Free: " + Debug.getNativeHeapFreeSize() + " bytes\n");
	}

	public long getTotalRAM()
	{
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Total device memory in bytes, as reported by ActivityManager.
		return mi.totalMem;
	}
	
	public long getAvailableDiskSpace()
	{
		File path = Environment.getExternalStorageDirectory();

		StatFs stat = new StatFs(path.getAbsolutePath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		// Free space on the external storage volume in bytes. Example: 1,000 available blocks of
		// 4,096 bytes give 4,096,000.
		return availableBlocks * blockSize ;
	}

	public Activity getActivity() {
		// When no activity was configured, the context is cast to an Activity, which throws
		// ClassCastException if it is not one.
		return (mActivity == null) ? (Activity)mContext : mActivity;
	}

	// call when the app is resumed from the background
	public void onResume()
	{
		Log.d(APP_TAG, "HydraGame::onResume()");
		// Releases any thread blocked in showPopupBlocking.
		cancel_alert_isdone[0] = true;
	}

	// call when the app is forced to go into the backgrounded
	public void onPause()
	{
		Log.d(APP_TAG, "HydraGame::onPause()");
		cancel_alert_isdone[0] = true;
		// Besides releasing a blocked popup, pausing also dismisses the tracked dialog.
		onClosePopUps();
	}
	
	// override for pause code
	public void pauseGame() {
		
	}

	// call when the game is put into the backgrounded
	public void onClosePopUps()
	{
		// The dismissal runs on the UI thread. It calls sendMsgPopupTextResult(false) directly
		// there, not through queueEvent, and does so even when no dialog was tracked.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if (current_alert != null) {
					current_alert.dismiss();
				}
				current_alert = null;
				sendMsgPopupTextResult(false);
			}
        });
		// Set on the calling thread right after posting, so a blocked popup can stop waiting
		// before the UI-thread dismissal has run.
		cancel_alert_isdone[0] = true;
	}
	
	public static boolean hasMethod(Class<?> C, String methodName, Class<?>... parameterTypes) {
	    try {
	        // Finds only public methods, including inherited ones. A missing method or any lookup
	        // failure returns false.
	        return C.getMethod(methodName, parameterTypes) != null;
	    } catch (Exception e) {
	        return false;
	    }
	}

	public boolean getStaticBooleanField(Class<?> C, String fieldName) {
		try {
			// Searches only public fields. getBoolean(null) succeeds only for a static boolean
			// field, so an instance field or a field of another type throws, and that is logged
			// and reported as false. A field that is not found also gives false.
			for (Field field : C.getFields()) {
				if (field.getName().equals(fieldName)) {
					return field.getBoolean(null);
				}
			}
			return false;
		} catch (Exception e) {
			Log.d(APP_TAG, "Exception encountered while looking up value of field '" + fieldName + "' : " + e);
			return false;
		}
	}

	public native void init();
	
	public void queueEvent(Runnable r)
	{
		// GLSurfaceView.queueEvent runs the Runnable on the surface's rendering thread, which is
		// where every sendMsg* call routed through here executes.
		if(mSurface != null)
			mSurface.queueEvent(r);
		else
			Log.w(APP_TAG, "No surface set, Runnable will be dropped");
	}

	/**
     * Callback for when an sound is finished playing.
     * Events are forwarded first as a QueuedEvent in the queue, and then
     * called from there in the queue in the native code.
     */
	@Override
	public void soundFinished(final int mpKey)
    {
		// Moves the native call from SoundMan's callback thread onto the surface thread.
		queueEvent(new Runnable() {
            public void run() {
            	sendMsgSoundFinished(mpKey);
            }
		});
    }

	public native void sendMsgSoundFinished(int mpKey);

	public void writeSecureStorage(String gameName, Hashtable<String, String> table) {
		Context context = getContext();
        // The gameName is used as the SharedPreferences file name, so read and write must use the
        // same name.
        SharedPreferences settings = context.getSharedPreferences(gameName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clearing first makes the commit replace the whole file: keys not in the table are
        // removed. commit writes synchronously before returning.
        editor.clear();
        Enumeration<String> e = table.keys();
        while( e.hasMoreElements() ) {
            String next_key = e.nextElement();
            editor.putString(next_key, table.get(next_key));
        }
        editor.commit();
	}

	public void readSecureStorage(String gameName, Hashtable<String, String> table) {
		Context context = getContext();
        SharedPreferences settings = context.getSharedPreferences(gameName, Context.MODE_PRIVATE);
        Map<String,?> keys = settings.getAll();
        // The caller's table is emptied first, and only String values are copied back; preferences
        // of any other type are skipped.
        table.clear();
        
        for(Map.Entry<String,?> entry : keys.entrySet()) {
        	String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
            	table.put(key, (String)value);
            }
        }
    }
	
	//----------------------------------------------------------------------------------------------------------
	 public void quitSound()
	 {
		 mSoundMan.release();
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void addExternalAssetFile(String file)
	 {
		 mSoundMan.addExternalAssetFile(file);
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public int loadSound(String soundName)
	 {
		 return mSoundMan.loadSound(soundName);
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public void cacheSoundData(String soundName)
	 {
		 mSoundMan.cacheSoundData(soundName);
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public void unloadSound(int soundId, boolean isLoaded)
	 {
		 mSoundMan.unloadSound(soundId, isLoaded);
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public int playSound(int soundId, float volume, boolean loop, float pitch)
	 {
		 return mSoundMan.playSound(soundId, volume, loop, pitch);
	 }	

	 //----------------------------------------------------------------------------------------------------------
	 public void playSound(String soundID, float volume)
	 {
		 mSoundMan.playSound(soundID, volume);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void playSound(String soundID, float volume, float pan, float pitch)
	 {
		 // The arguments reach SoundMan in the order volume, pitch, pan, not this method's volume,
		 // pan, pitch order.
		 mSoundMan.playSound(soundID, volume, pitch, pan);
	 }	

	 //----------------------------------------------------------------------------------------------------------
	 public void stopSound(int nSoundId)
	 {
		 mSoundMan.stopSound(nSoundId);
	 }	

	 //----------------------------------------------------------------------------------------------------------
	 public void pauseSound(int nSoundId, boolean pause)
	 {
		mSoundMan.pauseSound(nSoundId, pause);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void setSoundVolume(int nSoundId, float volume)
	 {
		 mSoundMan.setSoundVolume(nSoundId, volume);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void setSoundPan(int nSoundId, float pan)
	 {
		 mSoundMan.setSoundPan(nSoundId, pan);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void setSoundPitch(int nSoundId, float pitch)
	 {
		 mSoundMan.setSoundPitch(nSoundId, pitch);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void setSoundLoop(int nSoundId, boolean loop)
	 {
		 mSoundMan.setSoundLoop(nSoundId, loop);
	 }	
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void pauseAllSounds()
	 {
		 // The same SoundMan call handles both cases: true pauses every sound, and resumeAllSounds
		 // passes false to resume them.
		 mSoundMan.pauseAllSounds(true);
	 }	

	 //----------------------------------------------------------------------------------------------------------
	 public void resumeAllSounds()
	 {
		 mSoundMan.pauseAllSounds(false);
	 }	

	 //----------------------------------------------------------------------------------------------------------
	 public void setMusicVolume(float volume)
	 {
		 mSoundMan.setMusicVolume(volume);
	 }	
	 
	  //----------------------------------------------------------------------------------------------------------
	 public void playMusic(String mpKey)
	 {
		 // Passes -1 as the loop count; the two-argument overload lets the caller choose it.
		 mSoundMan.playMusic(mpKey, -1);
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void playMusic(String mpKey, int nLoops)
	 {
		 mSoundMan.playMusic(mpKey, nLoops);
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void pauseMusic()
	 {
		 mSoundMan.pauseMusic();
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public void resumeMusic()
	 {
		 mSoundMan.resumeMusic();
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public void stopMusic()
	 {
		 mSoundMan.stopMusic();
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public void setMusicCurrentTime(float seconds)
	 {
		 mSoundMan.setMusicCurrentTime(seconds);
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public float getMusicCurrentTime()
	 {
		 return mSoundMan.getMusicCurrentTime();
	 }
	 
	 //----------------------------------------------------------------------------------------------------------
	 public float getMusicDuration()
	 {
		 return mSoundMan.getMusicDuration();
	 }

	 //----------------------------------------------------------------------------------------------------------
	 public boolean isMusicPlaying()
	 {
		 return mSoundMan.isMusicPlaying();
	 }
	 
	 /**
	 * Callback for when music finishes playbak
	 */
	@Override
	public void musicFinished()
	{
		// As with sounds, the native music-finished message is deferred to the surface thread.
		queueEvent(new Runnable(){
			@Override
			public void run(){
				sendMsgMusicFinished();
			}
		});	
	}
	
	public native void sendMsgMusicFinished();
	//----------------------------------------------------------------------------------------------------------

	public void keyDown(final int keyCode)
	{
		// Key events are queued so the native key handlers run on the surface thread in the order
		// the keys were received.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				sendMsgKeyDown(keyCode);
			}
		});
	}	   
	
	public void keyUp(final int keyCode)
	{
		queueEvent(new Runnable() {
			@Override
			public void run() {
				sendMsgKeyUp(keyCode);
			}
		});
	}
	
	public  void resumeGame()
	{
		// Only releases a blocked popup wait. pauseGame above has an empty body and does no
		// pausing.
		cancel_alert_isdone[0] = true;
	}
	
	final native void sendMsgKeyDown(int keycode);
	final native void sendMsgKeyUp(int keycode);
	
	public void showPopup(String str, boolean cancelable) {
		// Always takes the non-blocking path.
		showPopupBlocking(str, cancelable, false);
	}

	public void showPopupBlocking(final String str, final boolean cancelable, final boolean isBlocking) {
        // In the non-blocking path the dialog is neither tracked in current_alert nor tied to the
        // flag. OK sends true; cancel sends false only when cancelable.
        if(!isBlocking) {
        	getActivity().runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			GLSurfaceView v = mSurface;
        			if (v != null) {
        				v.requestFocus();
        			}
        			new AlertDialog.Builder(getActivity())
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setTitle(str)
        			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        			{
        				public void onClick(DialogInterface dialog, int which) {
        					sendMsgPopupTextResult(true);
        				}
        			})
        			.setOnCancelListener(new DialogInterface.OnCancelListener()
        			{
        				public void onCancel(DialogInterface dialog) {
        					if (cancelable)
        					{
        						sendMsgPopupTextResult(false);
        					}
        				}
        			})
        			.setCancelable(cancelable)
        			.show();
        		}
        	});
        } else {
        	// Cleared before posting so that a true left over from an earlier popup or lifecycle
        	// call does not end the wait below at once.
        	cancel_alert_isdone[0] = false;
        	
        	// A holder array lets the UI-thread Runnable build the dialog and record it in
        	// current_alert, so onClosePopUps can dismiss it.
        	final AlertDialog[] tmp = new AlertDialog[1];
        	getActivity().runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			GLSurfaceView v = mSurface;
        			if (v != null) {
        				v.requestFocus();
        			}
        			tmp[0] = new AlertDialog.Builder(getActivity())
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setTitle(str)
        			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        			{
        				public void onClick(DialogInterface dialog, int which) {
        					sendMsgPopupTextResult(true);
        					cancel_alert_isdone[0] = true;
        				}
        			})
	    			.setOnCancelListener(new DialogInterface.OnCancelListener()
	    			{
	    				public void onCancel(DialogInterface dialog) {
	    					if (cancelable)
	    					{
	    						sendMsgPopupTextResult(false);
	    					}
	    					cancel_alert_isdone[0] = true;
	    				}
	    			})
	    			.setCancelable(cancelable)
	    			.create();
        			current_alert = tmp[0];
        			tmp[0].show();
        		}
        	});
			// Busy-waits on the calling thread, polling every 10 ms, until cancel_alert_isdone[0]
			// becomes true: the OK and cancel handlers set it, and so do onResume, onPause,
			// onClosePopUps and resumeGame. The dialog is posted to the UI thread, so this path
			// must not be called on the UI thread itself, or the dialog can never run.
			do {
				try {
					Thread.currentThread().sleep(10);
				} catch (Exception e) {
				}
			} while (!cancel_alert_isdone[0]);
						
        	// Runs on the waiting thread once the wait ends, however it was released.
        	current_alert = null;
        }
	}
	
	public void popupResponse(final boolean positive)
	{
		// Unlike the dialog listeners, which call the native method directly from the UI thread,
		// this routes the result through the surface thread.
		queueEvent(new Runnable() {
			public void run() {
				sendMsgPopupTextResult(positive);
			}
		});
	}
	public native void sendMsgPopupTextResult(boolean isOK);
	
	public void initGoogleCheckout(String productId, int version) {
		// Only logs the request; nothing is launched.
		Log.d(APP_TAG, "HydraGame launch Google Checkout for <" + productId + ":" + version + ">(ignored)");
	}

public void showKeyboardEntry(String titleText, String defaultText, boolean allowCancel, int minLimit, int maxLimit, boolean limitChars) {
	Context context = getContext();
    // Both entry methods start HydraTextEntryActivity with the same extras. The password variant
    // also passes invalidText and sets isPassword to true.
    Intent intent = new Intent(context, HydraTextEntryActivity.class);
    intent.putExtra("titleText", titleText);
	intent.putExtra("defaultText", defaultText);
	intent.putExtra("minLimit", minLimit);
	intent.putExtra("maxLimit", maxLimit);
	intent.putExtra("limitChars", limitChars);
	intent.putExtra("allowCancel", allowCancel);
	intent.putExtra("isPassword", false);
	getActivity().startActivity(intent);
}

public void showPasswordEntry(String titleText, String defaultText, String invalidText, boolean allowCancel, int minLimit, int maxLimit, boolean limitChars) {
	Context context = getContext();
    Intent intent = new Intent(context, HydraTextEntryActivity.class);
    intent.putExtra("titleText", titleText);
	intent.putExtra("defaultText", defaultText);
	intent.putExtra("invalidText", invalidText);
	intent.putExtra("minLimit", minLimit);
	intent.putExtra("maxLimit", maxLimit);
	intent.putExtra("limitChars", limitChars);
	intent.putExtra("allowCancel", allowCancel);
	intent.putExtra("isPassword", true);
	getActivity().startActivity(intent);
}

public native void sendMsgKeyboardEntryResult(String body, boolean isOK);

public void sendEmail(String recipient, String subject, String body) {
	Log.d(APP_TAG, "Sending email ...");
	
	try {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{recipient});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT   , body);
		// Wraps the send intent in a chooser. If no activity can handle it, the
		// ActivityNotFoundException is logged and nothing else happens.
		getActivity().startActivity(Intent.createChooser(i, "Send mail..."));

	} catch (android.content.ActivityNotFoundException e) {
		Log.e(APP_TAG, "ERROR: There are no email clients installed", e);
	}
}

public void launchWebNotView(final String url) {
	// Posted to the UI thread, so a launch failure is only logged there and the caller never
	// learns of it.
	getActivity().runOnUiThread(new Runnable() {
		public void run() {
			Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	        	getActivity().startActivity(intent);
	        } catch (android.content.ActivityNotFoundException e) {
	        	Log.e(APP_TAG, "ERROR: Unable to launch '" + url + "'", e);
	        }
		}
	});
}

public void launchWebPage(String url) {
	try {
		Log.d(APP_TAG, "Launching web page '" + url + "'");
		if (url.startsWith("mailto:")) {
			String to = "";
			String subject = "";
			String body = "";
			// format: "mailto:<address>?subject=<subject>&body=<body>"
			String[] fields = url.split("[?&]");
			for (String field : fields ) {
			    if (field.startsWith("mailto:")) {
			        to = field.substring("mailto:".length());
			    }
			    if(field.startsWith("subject=")) {
			        subject = field.substring("subject=".length());
			    }
			    if (field.startsWith("body=")) {
			        body = field.substring("body=".length());
			    }
			}
			
			try {
				// The three fields are decoded in order, so if decoding fails partway, the later
				// values are still sent encoded.
				to = URLDecoder.decode(to, "UTF-8");
				subject = URLDecoder.decode(subject, "UTF-8");
				body = URLDecoder.decode(body, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				Log.e(APP_TAG, "Error decoding: " + e);
			}
			
			sendEmail(to, subject, body);

		} else {
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			// Unlike launchWebNotView, this starts the activity on the calling thread.
			getActivity().startActivity(intent);
		}

	} catch (android.content.ActivityNotFoundException e) {
		Log.e(APP_TAG, "ERROR: Unable to launch web page '" + url + "'", e);
	}
}

	public byte[] getLocalizedUpper(String untranslated) {
		// Locale.ROOT makes the uppercase form independent of the device locale. The bytes use the
		// platform default charset.
		return (untranslated.toUpperCase(Locale.ROOT).getBytes());
	}
	
	public String getPackage() {
		return getContext().getPackageName();
	}
	
	public boolean showKeyboard(boolean enable) {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the root view of the activity's content view as the target for showing or hiding
		// the soft keyboard.
		View rootView = getActivity().findViewById(android.R.id.content).getRootView();

		// Returns false only when the root view or the input manager is missing; otherwise the
		// request is sent and true is returned.
		if (rootView != null && imm != null) {
			if (enable) {
				imm.showSoftInput(rootView, 0); 
			}
			else {
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);		
			}
		}
		else {
			Log.e(APP_TAG, "ERROR: Unable to get root view or input manager");
			return false;
		}
		
		return true;
	}
}
