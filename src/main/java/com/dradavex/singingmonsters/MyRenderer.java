/*
 * Drives the game from a GLSurfaceView. The constructor builds MyLib and HydraSocial from fixed
 * config, and the input handlers forward touch and accelerometer data to MyLib. On each surface
 * change the renderer measures a display cutout or status-bar margin. It then computes a logical
 * screen size that keeps a 480 by 320 base and stretches one side to match the surface's aspect
 * ratio, and passes both to MyLib.init. Both onSurfaceCreated and onSurfaceChanged call
 * resumeGame.
 */
package com.dradavex.singingmonsters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.MotionEvent;

import com.dradavex.hydra.HydraConfig;
import com.dradavex.hydra.HydraSocial;
import com.dradavex.hydra.HydraSocialConfig;
import com.dradavex.hydra.controllers.HydraControllerListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {
    // Library objects
    public final MyLib mLib;
    public final HydraSocial mSocial;
    
    // controller updates are done every 30 frames
    public int deviceRefreshTimer = 1;

    public MyRenderer(Context context, GLSurfaceView surface) {
        Log.d("libmonsters", "Renderer (" + this + ") Created ...");

        // Setup library config
        HydraConfig config = new HydraConfig();
        config.context = context.getApplicationContext();
        // The context must be an Activity, or this cast throws ClassCastException.
        config.activity = (Activity) context;
        config.surface = surface;
        config.APP_TAG = "libmonsters";
        config.audioMaxSounds = 0;
        config.audioCachedSounds = 1;
        config.audioSampleRate = 22050;
        config.audioStereo = false;

        // Create my library
        mLib = new MyLib(config);

        // Setup social config
        HydraSocialConfig socialConfig = new HydraSocialConfig();
        socialConfig.context = context;
        socialConfig.APP_TAG = "libmonsters";
        socialConfig.surface = surface;

        // Create social object
        mSocial = new HydraSocial(socialConfig);
    }

    /**
     * action is compared with the masked action codes, so pointer down and up events match only
     * when the caller passes the masked action.
     */
    public void handleTouchEvent(int action, float x, float y) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            mLib.touchDown(x, y);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            mLib.touchUp(x, y);
            break;

        case MotionEvent.ACTION_MOVE:
            // Generate the corresponding touch movement event
            mLib.touchMove(x, y);
            break;

        default:
            Log.d("libmonsters", "What event is this: " + action);
            break;
        }
    }

    public void handleTouchStateEvent(float[] xs, float[] ys) {
        mLib.touchState(xs, ys);
    }

    public void handleAccelEvent(float x, float y, float z) {
        mLib.accel(x, y, z);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        
        deviceRefreshTimer -= 1;
        if( deviceRefreshTimer <= 0 ) {
            deviceRefreshTimer = 30;
            HydraControllerListener.getInstance().refreshGamePadConnectedState();
        }
        mLib.tick();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("libmonsters", "Renderer (" + this + ") onSurfacedChanged() to " + width + "x" + height);

        // Get side margin
        int sideMargin = 0;

    	// On API 28 and up, the largest of the four cutout insets becomes the margin; any
    	// exception leaves the margin at 0.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Read cutouts from the default display
            try {
                Display display = MyLib.getInstance().getDefaultDisplay();
                DisplayCutout dc = display.getCutout();
                if( dc != null) {
                    int topInset = dc.getSafeInsetTop();
                    int leftInset = dc.getSafeInsetLeft();
                    int rightInset = dc.getSafeInsetRight();
                    int bottomInset = dc.getSafeInsetBottom();
                    Log.d("libmonsters", String.format("cutout margins: T: %d B: %d L: %d R: %d", topInset, bottomInset, leftInset, rightInset));
                    int marginLen = Math.max(topInset, bottomInset);
                    marginLen = Math.max(marginLen, leftInset);
                    marginLen = Math.max(marginLen, rightInset);
                    sideMargin = marginLen;
                }
            } catch (NoSuchMethodError e) {
                Log.e("libmonsters", e.getMessage());
            } catch (Exception e) {
                Log.e("libmonsters", e.getMessage());
          }
    	} else {
            // Before API 28 the status bar height is used only when it exceeds the standard 24 dp
            // in pixels. At 480 dpi that is 24 * 3 = 72 px, so a 75 px bar counts and a 72 px bar
            // does not.
            Activity act = MyLib.getInstance().getActivity();
            Resources resources = act.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
          	  int statusBar = resources.getDimensionPixelSize(resourceId);
          	  int statusBarEstimate = Math.round( 24 * (Resources.getSystem().getDisplayMetrics().densityDpi/160.0f));
          	  if (statusBar > statusBarEstimate) {
          		  Log.d("libmonsters", "statusBar margin " + statusBar);
          		  sideMargin = statusBar;
          	  }
            }
        }
        // Runs on every surface change, not only the first.
        mSocial.init();

        // Determine aspect ratio and compute adaptive screen size
        float aspectRatio = (float)(width * 320) / (float)(height * 480);
        float logicalWidth = 480.0f;
        float logicalHeight = 320.0f;
    	
        if (aspectRatio > 1.0f) {
            logicalWidth = logicalWidth * aspectRatio;
        }
        else if (aspectRatio < 1.0f) {
            logicalHeight = logicalHeight / aspectRatio;
        }
        
        Log.d("libmonsters", "sideMargin " + sideMargin);
        if( sideMargin > 0 ) {
        	// Converts the pixel margin to the 480-wide base scale; for example, 80 px on a
        	// 1920-wide surface becomes 20.
        	sideMargin = Math.round( (sideMargin * 480.0f) / (float)width  );
            Log.d("libmonsters", "scaled sideMargin " + sideMargin);
        }

        // Called with fresh sizes on each size change, and resumeGame follows so the game runs
        // again after every resize.
        mLib.init(mLib.getApkPath(), width, height, logicalWidth, logicalHeight, sideMargin);
        mLib.resumeGame();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("libmonsters", "Renderer (" + this + ") onSurfaceCreated() ...");
        // GL state is set up here on the render thread before any frame is drawn.
        mLib.initGL();
        mLib.resumeGame();
    }

    public void onPause() {
        Log.d("libmonsters", "Rendering/Game (" + this + ") thread paused ...\n");

        mLib.pauseGame();
    }

    public void onDestroy() {
        Log.d("libmonsters", "Rendering/Game (" + this + ") thread destroyed ...\n");

        // Sound is shut down before the library is killed, and the social object is killed last.
        mLib.quitSound();
        mLib.kill();

        mSocial.kill();
    }

    public void onResume() {
        // Only logs; resumeGame is called from the surface callbacks instead.
        Log.d("libmonsters", "Rendering/Game (" + this + ") thread resumed ...\n");
    }
}
