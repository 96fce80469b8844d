/*
 * Lays out a single game view, mView, inside this ViewGroup. onMeasure records the size the parent
 * offers. onLayout, which Android runs after measuring, sizes mView from those stored values, and
 * on Kindle Fire devices replaces them with a fixed 1024 by 580. mView must be assigned before the
 * first layout pass, since onLayout calls layout on it.
 */
package com.dradavex.singingmonsters;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.dradavex.hydra.HydraGame;

public final class MyLayout extends ViewGroup {
    public MyGLView    mView;
    public int         mViewOffsetX;
    public int         mViewOffsetY;
    public int         mViewWidth;
    public int         mViewHeight;
    public int         mScreenWidth;
    public int         mScreenHeight;

    public MyLayout(Context context) {
        super(context);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("libmonsters", "Layout onLayout() ...");

        // Use the screen sizes from earlier
        int     screenWidth = mScreenWidth;
        int     screenHeight = mScreenHeight;
        boolean isKindleFire = HydraGame.isKindleFire();
        
        if (isKindleFire) {
            // Override the aspect ratio for Kindle Fire
            screenWidth = 1024;
            screenHeight = 580;
        }

        // The view takes the full chosen size, so the offsets below work out as (1024 - 1024) / 2
        // = 0.
        mViewWidth = screenWidth;
        mViewHeight = screenHeight;

        mViewOffsetX = (screenWidth - mViewWidth) / 2;
        mViewOffsetY = (screenHeight - mViewHeight) / 2;
        Log.d("libmonsters", "View is: " + mViewWidth + "x" + mViewHeight + " with offset (" + mViewOffsetX + ", " + mViewOffsetY + ")\n");
        
        // Centers the game view
        l = mViewOffsetX;
        t = mViewOffsetY;
        r = l + mViewWidth;
        b = t + mViewHeight;
        mView.layout(l , t, r, b);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("libmonsters", "Layout onMeasure() ...");

        // Grab the screen size from measure spec
        mScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
        mScreenHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("libmonsters", "Screen size determined to be (" + mScreenWidth + ", " + mScreenHeight + ")\n");

        // The inherited measurement sets this layout's own size from the specs; children are not
        // measured here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
