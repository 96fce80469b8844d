/*
 * Holds static state set during class initialization: a byte array and three int constants loaded
 * by values(), plus the WAFConfiguration counter. The static block first sets WAFConfiguration and
 * calls values(), so the table exists before the rest of the block runs. It then makes a series of
 * Android platform calls and finally recomputes WAFConfiguration from getTokenRefreshDelaySec
 * modulo 128.
 */
package com.amazonaws.waf.mobilesdk.a;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public final class values {
    public static int $10;
    /**
     * $11 starts at 1; $10 and getTokenRefreshDelaySec keep the int default of 0 because nothing
     * in the shown code assigns them.
     */
    public static int $11 = 1;
    public static int SDKError;
    public static int WAFToken;
    public static int getTokenRefreshDelaySec;
    public static int getValue;
    /**
     * Replaced by a new array on each values() call, so a reference read earlier keeps pointing at
     * the previous array.
     */
    public static byte[] valueOf;
    public static int WAFConfiguration;

    static {
        WAFConfiguration = 1;
        // Running values() here means valueOf, WAFToken, SDKError and getValue are set before
        // class initialization finishes.
        values();
        View.combineMeasuredStates(0, 0);
        Color.rgb(0, 0, 0);
        AudioTrack.getMinVolume();
        KeyEvent.getDeadChar(0, 0);
        TextUtils.lastIndexOf("", '0', 0);
        TypedValue.complexToFraction(0, 0.0f, 0.0f);
        Color.rgb(0, 0, 0);
        KeyEvent.normalizeMetaState(0);
        TextUtils.indexOf("", "");
        ViewConfiguration.getWindowTouchSlop();
        Gravity.getAbsoluteGravity(0, 0);
        TextUtils.indexOf("", '0');
        CdmaCellLocation.convertQuartSecToDecDegrees(0);
        ViewConfiguration.getMinimumFlingVelocity();
        TextUtils.indexOf("", '0', 0);
        ViewConfiguration.getLongPressTimeout();
        TextUtils.lastIndexOf("", '0', 0);
        ViewConfiguration.getPressedStateDuration();
        ViewConfiguration.getScrollFriction();
        android.os.Process.myPid();
        View.MeasureSpec.getSize(0);
        ViewConfiguration.getWindowTouchSlop();
        ExpandableListView.getPackedPositionForGroup(0);
        View.MeasureSpec.makeMeasureSpec(0, 0);
        Color.blue(0);
        CdmaCellLocation.convertQuartSecToDecDegrees(0);
        TextUtils.indexOf("", '0', 0);
        PointF.length(0.0f, 0.0f);
        TextUtils.indexOf("", '0', 0, 0);
        TextUtils.indexOf("", "", 0);
        ViewConfiguration.getScrollFriction();
        ViewConfiguration.getLongPressTimeout();
        ViewConfiguration.getKeyRepeatDelay();
        AndroidCharacter.getMirror('0');
        Collections.unmodifiableList(Arrays.asList(new UUID[]{new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(-1301668207276963122L, -6645017420763422227L),
                new UUID(1186680826959645954L, -5988876978535335093L),
                new UUID(-2129748144642739255L, 8654423357094679310L)}));
        new HashMap<>();
        // getTokenRefreshDelaySec is still 0 here, so next is 77 and WAFConfiguration becomes 77;
        // because 77 is odd, the branch below is skipped and initialization completes.
        int next = getTokenRefreshDelaySec + 77;
        WAFConfiguration = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    // Loads the byte table and its companion int constants.
    public static void values() {
        // Each call allocates a fresh array and reassigns the three ints, so calling values()
        // again restores all four fields to these values.
        valueOf = new byte[]{-68, -9, 20, -24, 73, 12, -12, 28, -14, -4, -22, -33, 92, -15, 15, -14, -33, -41, 6, 75, -68, -9, 20, -24, 73, -13, 7, -34, -47, 95, 12, -13, -31, 31, -45, 6, -1, 0, 12, -28, 31, -1, 7, -29, 8, 29, -1, 7, -29, -16, -1, 0, 12, -28, 20, -27, -15, 25, -3, 0, -26, 25, -9, -13, -3, 25, 13, -31, -15, 8, 29, -1, 7, -29, -16, 29, -1, 7, -29, -16, 29, -1, 7, -29, -16, 1, -9, -5, 10, -9, 6, -9, -1, -58, 62, 6, 15, -16, -77, -14, -14, -14, -14, -14, -14, -14};
        WAFToken = 2048306308;
        SDKError = 163050268;
        getValue = 1380838347;
    }
}
