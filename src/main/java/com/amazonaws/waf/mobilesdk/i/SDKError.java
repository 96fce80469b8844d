package com.amazonaws.waf.mobilesdk.i;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.state.CipherState;
import com.amazonaws.waf.mobilesdk.b.WAFToken$values;
import com.amazonaws.waf.mobilesdk.d.WAFToken;
import com.amazonaws.waf.mobilesdk.publicmodel.builder;
import com.amazonaws.waf.mobilesdk.publicmodel.getValue;
import com.amazonaws.waf.mobilesdk.publicmodel.values;
import com.amazonaws.waf.mobilesdk.token.WAFConfiguration;
import com.dradavex.hydra.WAFProxy$$ExternalSyntheticLambda0;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Manages fetching and refreshing a token. It owns a scheduler for background refresh and a second
 * executor for token fetches. It holds the current result and a list of callbacks waiting for the
 * next one. getMaxRetryCount guards swaps of the current result together with that list.
 */
public final class SDKError {
    public static int $10;
    public static int $11 = 1;
    public static int getCookieDomain;
    public static int[] isBackgroundRefreshEnabled;
    public static final String getValue;
    public static int getDomainName;
    public final ScheduledExecutorService SDKError_2;
    public final ExecutorService valueOf_2;
    /**
     * Counts consecutive failed background refreshes. The shown code keeps it between 0 and
     * 1,000,000.
     */
    public int isTokenNullOrEmpty;
    public final Object getMaxRetryCount;
    public final Context values_2;
    public final WAFConfiguration WAFConfiguration;
    public valueOf WAFToken_2;
    public final ArrayList getApplicationIntegrationURLObject;
    public final Object getTokenRefreshDelaySec$42ca3765;
    public final Gson builder_2;
    public final Object getMaxErrorTokenRefreshDelayMSec$4d36ca7c;
    public final Object isSetTokenCookie$1d82cb93;
    public final SDKError$$ExternalSyntheticLambda0 getApplicationIntegrationURL;

    static {
        getDomainName = 1;
        getValue();
        getValue = "SDKError";
        int i = getCookieDomain + 43;
        getDomainName = i % 128;
    }

    /**
     * Task body for the background refresh. It runs one attempt against the current result,
     * recording through the metrics helper, and passes the new result on.
     */
    public static void $r8$lambda$rqriOE7DVVjY80KoFfuZnG3Ju2g(SDKError instance) {
        int i = getCookieDomain + 37;
        getDomainName = i % 128;
        int i1 = i % 2;
        Object o = instance.getTokenRefreshDelaySec$42ca3765;
        if (i1 == 0) {
            instance.SDKError(instance.WAFToken$59c05030(instance.WAFToken_2, o));
            throw null;
        }
        instance.SDKError(instance.WAFToken$59c05030(instance.WAFToken_2, o));
    }

    public SDKError(Context context, WAFConfiguration configuration) {
        try {
            HashMap map;
            ScheduledExecutorService service;
            try {
                map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                // Resolved reflective members are cached in the shared map under a fixed int key,
                // so each lookup runs once. Every site using the same key must resolve the same
                // member with the same signature. For example, all uses of -316308661 expect
                // SDKError(builder.valueOf, double, builder.values).
                Object o = map.get(1444914293);
                if (o == null) {
                    int i = ImageFormat.getBitsPerPixel(0) + 43;
                    char c = (char) (-1 - TextUtils.indexOf("", '0', 0, 0));
                    o = ((Class) WAFToken.SDKError(i, 44 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), c))
                            .getMethod("values", null);
                    map.put(1444914293, o);
                }
                service = (ScheduledExecutorService) ((Method) o).invoke(null, null);
            } catch (Throwable e) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException. Rethrowing the cause lets callers see the original
                // exception.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            SDKError_2 = service;
            ExecutorService service1;
            try {
                Object o = map.get(1841608249);
                if (o == null) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int i = 43 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                    char c = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    o = ((Class) WAFToken.SDKError(i, Color.green(0) + 44, c)).getMethod("valueOf", null);
                    map.put(1841608249, o);
                }
                service1 = (ExecutorService) ((Method) o).invoke(null, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            valueOf_2 = service1;
            isTokenNullOrEmpty = 0;
            getMaxRetryCount = new Object();
            this.values_2 = context;
            WAFConfiguration = configuration;
            // The instance starts with an empty result and no pending callbacks.
            valueOf$values values1 = new valueOf$values();
            WAFToken_2 = new valueOf(values1);
            getApplicationIntegrationURLObject = new ArrayList<>();
            Object o;
            try {
                Object o1 = map.get(573284085);
                if (o1 == null) {
                    int i = 53 - TextUtils.lastIndexOf("", '0', 0);
                    char c = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                    o1 = ((Class) WAFToken.SDKError(i, 274 - KeyEvent.normalizeMetaState(0), c))
                            .getDeclaredConstructor(null);
                    map.put(573284085, o1);
                }
                o = ((Constructor) o1).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            getTokenRefreshDelaySec$42ca3765 = o;
            // The adapter factory applies to both the request serialization and the response
            // parsing that use builder_2.
            builder_2 = new GsonBuilder().registerTypeAdapterFactory(new com.amazonaws.waf.mobilesdk.e.WAFToken())
                    .create();
            Object o1;
            try {
                Object o2 = map.get(-910712154);
                if (o2 == null) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    int i = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 42;
                    char c = (char) Color.red(0);
                    o2 = ((Class) WAFToken.SDKError(i, TextUtils.indexOf("", "", 0, 0) + 181, c))
                            .getDeclaredConstructor(null);
                    map.put(-910712154, o2);
                }
                o1 = ((Constructor) o2).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            getMaxErrorTokenRefreshDelayMSec$4d36ca7c = o1;
            Object o2;
            try {
                Object o3 = map.get(-783591737);
                if (o3 == null) {
                    int i = 44 - View.MeasureSpec.getMode(0);
                    char c = (char) Color.alpha(0);
                    o3 = ((Class) WAFToken.SDKError(i, View.resolveSize(0, 0) + 86, c)).getDeclaredConstructor(null);
                    map.put(-783591737, o3);
                }
                o2 = ((Constructor) o3).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            isSetTokenCookie$1d82cb93 = o2;
            // When background refresh is enabled, the first refresh is queued on the scheduler
            // right away. The same task object is kept so builder() can reschedule it.
            if (configuration.builder) {
                int i = getCookieDomain + 113;
                getDomainName = i % 128;
                if (i % 2 == 0) {
                    SDKError_2.execute(getApplicationIntegrationURL = new SDKError$$ExternalSyntheticLambda0(this, 1));
                    throw null;
                }
                SDKError_2.execute(getApplicationIntegrationURL = new SDKError$$ExternalSyntheticLambda0(this, 0));
            } else {
                // With background refresh off, no task exists, and builder() must not be reached.
                getApplicationIntegrationURL = null;
            }
        } catch (Throwable thrown) {
            // Every failure in construction, checked or not, reaches the caller unwrapped and
            // undeclared.
            throw sneakyThrow(thrown);
        }
    }

    public static void SDKError(valueOf$values values1, com.amazonaws.waf.mobilesdk.publicmodel.WAFToken token) {
        int i = getCookieDomain + 99;
        getDomainName = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        if (token == null) {
            values1.WAFToken = WAFToken$values.valueOf;
            values1.values = "Security token returned is null or empty";
            return;
        }
        values1.getValue = token;
        values1.WAFToken = WAFToken$values.SDKError;
    }

    public static com.amazonaws.waf.mobilesdk.publicmodel.WAFToken WAFToken(Gson gson, String s) {
        int i = getDomainName + 37;
        getCookieDomain = i % 128;
        com.amazonaws.waf.mobilesdk.publicmodel.WAFToken token = gson.fromJson(s,
                com.amazonaws.waf.mobilesdk.publicmodel.WAFToken.class);
        int i2 = getDomainName + 53;
        getCookieDomain = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return token;
    }

    // Decrypts the packed string in encrypted and stores the first length chars in out[0].
    public static void a(int[] encrypted, Object[] out, int length) {
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            char[] chars = new char[encrypted.length * 2];
            int[] key = SDKError.isBackgroundRefreshEnabled;
            if (key != null) {
                int keyLength = key.length;
                int[] decodedKey = new int[keyLength];
                for (int i1 = 0; i1 < keyLength; i1++) {
                    int i2 = $11 + 31;
                    $10 = i2 % 128;
                    int word = key[i1];
                    int intValue;
                    try {
                        Object[] args = {word};
                        HashMap map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object cached = map.get(2029992158);
                        if (cached == null) {
                            int i5 = 59 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                            char c = (char) (Color.alpha(0) + 14335);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            cached = ((Class) WAFToken.SDKError(i5,
                                    329 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                    c)).getMethod("v", int.class);
                            map.put(2029992158, cached);
                        }
                        intValue = (Integer) ((Method) cached).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedKey[i1] = intValue;
                }
                key = decodedKey;
            }
            // A null key table fails here with NullPointerException.
            int keyLength = key.length;
            int[] roundKeys = new int[keyLength];
            int[] sourceKey = SDKError.isBackgroundRefreshEnabled;
            if (sourceKey != null) {
                int i1 = $10 + 25;
                $11 = i1 % 128;
                int sourceLength;
                int[] decodedKey;
                int i2;
                if (i1 % 2 == 0) {
                    sourceLength = sourceKey.length;
                    decodedKey = new int[sourceLength];
                    i2 = 1;
                } else {
                    sourceLength = sourceKey.length;
                    decodedKey = new int[sourceLength];
                    i2 = 0;
                }
                for (; i2 < sourceLength; i2++) {
                    int word = sourceKey[i2];
                    int intValue;
                    try {
                        Object[] args = {word};
                        HashMap map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object cached = map.get(2029992158);
                        if (cached == null) {
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            int i4 = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 60;
                            char c = (char) (14334 - MotionEvent.axisFromString(""));
                            cached = ((Class) WAFToken.SDKError(i4, 327 - MotionEvent.axisFromString(""), c))
                                    .getMethod("v", int.class);
                            map.put(2029992158, cached);
                        }
                        intValue = (Integer) ((Method) cached).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedKey[i2] = intValue;
                }
                sourceKey = decodedKey;
            }
            System.arraycopy(sourceKey, 0, roundKeys, 0, keyLength);
            state.index = 0;
            int i1 = $10 + 67;
            $11 = i1 % 128;
            while (true) {
                int i3 = state.index;
                // Each block takes two ints, split into high and low 16-bit halves, and yields
                // four chars at offset index * 2. For example, four ints give up to eight chars.
                if (i3 < encrypted.length) {
                    int i4 = $11 + 7;
                    $10 = i4 % 128;
                    int first = encrypted[i3];
                    char c = block[0] = (char) (first >> 16);
                    char c1 = block[1] = (char) first;
                    i3++;
                    int second = encrypted[i3];
                    char c2 = block[2] = (char) (second >> 16);
                    char c3 = block[3] = (char) second;
                    state.left = (c << 16) + c1;
                    state.right = (c2 << 16) + c3;
                    CipherState.prepareKey(roundKeys);
                    // Sixteen rounds. Each XORs the left half with a round key, mixes it, and
                    // moves halves so the mixed value becomes the new right.
                    for (int round = 0; round < 16; round++) {
                        int mixed = CipherState.roundFunction(state.left ^= roundKeys[round]);
                        int intValue;
                        try {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            HashMap map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object cached = map.get(1087898695);
                            if (cached == null) {
                                int i10 = 54 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                                char c4 = (char) ExpandableListView.getPackedPositionGroup(0L);
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                cached = ((Class) WAFToken.SDKError(i10,
                                        274 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                        c4)).getMethod("y", Object.class, int.class, Object.class, Object.class);
                                map.put(1087898695, cached);
                            }
                            intValue = (Integer) ((Method) cached).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        state.left = state.right;
                        state.right = intValue;
                    }
                    int left = state.left;
                    int right = state.right;
                    // After the rounds the halves are swapped back and each is XORed with one of
                    // the last two key words.
                    int newRight = left ^ roundKeys[16];
                    state.right = newRight;
                    int newLeft = right ^ roundKeys[17];
                    state.left = newLeft;
                    block[0] = (char) (newLeft >>> 16);
                    block[1] = (char) newLeft;
                    block[2] = (char) (newRight >>> 16);
                    block[3] = (char) newRight;
                    CipherState.prepareKey(roundKeys);
                    int offset = state.index * 2;
                    chars[offset] = block[0];
                    chars[offset + 1] = block[1];
                    chars[offset + 2] = block[2];
                    chars[offset + 3] = block[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        HashMap map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object cached = map.get(-848723035);
                        if (cached == null) {
                            int i12 = android.os.Process.getGidForName("") + 44;
                            char c4 = (char) Color.blue(0);
                            cached = ((Class) WAFToken.SDKError(i12, 181 - TextUtils.indexOf("", "", 0), c4))
                                    .getMethod("A", Object.class, Object.class);
                            map.put(-848723035, cached);
                        }
                        ((Method) cached).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Only the first length chars are kept, which drops padding in the last block.
                String s = new String(chars, 0, length);
                int i4 = $11 + 59;
                $10 = i4 % 128;
                out[0] = s;
                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Records refresh metrics through o. The retry count is always recorded. The status value is
     * recorded only when the result has a status, and the expiry only when it has one. The expiry
     * is recorded as epoch milliseconds.
     */
    public static void getValue$52fc065a(Object o, valueOf of, int i) {
        try {
            builder.valueOf metric = builder.valueOf.getTokenRefreshDelaySec;
            double d = i;
            builder.values unit = builder.values.WAFToken_2;
            HashMap map;
            try {
                Object[] os = new Object[3];
                os[2] = unit;
                os[1] = d;
                os[0] = metric;
                map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object o1 = map.get(-316308661);
                if (o1 == null) {
                    int i1 = 54 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                    char c = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                    float maxVolume = AudioTrack.getMaxVolume();
                    o1 = ((Class) WAFToken.SDKError(i1, 275 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), c))
                            .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                    map.put(-316308661, o1);
                }
                ((Method) o1).invoke(o, os);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            WAFToken$values status = (WAFToken$values) of.SDKError;
            if (status != null) {
                builder.valueOf statusMetric = builder.valueOf.values;
                int i1 = WAFToken$values.builder + 115;
                int i2 = WAFToken$values.getTokenRefreshDelaySec = i1 % 128;
                int i4 = i2 + 45;
                WAFToken$values.builder = i4 % 128;
                if (i4 % 2 == 0) {
                    throw null;
                }
                double statusValue = status.values;
                try {
                    Object[] os = new Object[3];
                    os[2] = unit;
                    os[1] = statusValue;
                    os[0] = statusMetric;
                    Object o1 = map.get(-316308661);
                    if (o1 == null) {
                        int i5 = 54 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                        char c1 = (char) (-16777216 - Color.rgb(0, 0, 0));
                        o1 = ((Class) WAFToken.SDKError(i5, 274 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                c1)).getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                        map.put(-316308661, o1);
                    }
                    ((Method) o1).invoke(o, os);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int i5 = getDomainName + 103;
                getCookieDomain = i5 % 128;
            }
            Date expiry = (Timestamp) of.valueOf;
            if (expiry != null) {
                int i1 = getDomainName + 31;
                getCookieDomain = i1 % 128;
                builder.valueOf expiryMetric = builder.valueOf.getValue;
                double d1 = expiry.getTime();
                builder.values expiryUnit = builder.values.values;
                try {
                    Object[] os = new Object[3];
                    os[2] = expiryUnit;
                    os[1] = d1;
                    os[0] = expiryMetric;
                    Object o1 = map.get(-316308661);
                    if (o1 == null) {
                        int i3 = 54 - Color.alpha(0);
                        char c = (char) (-1 - TextUtils.indexOf("", '0', 0));
                        o1 = ((Class) WAFToken.SDKError(i3, 274 - View.MeasureSpec.makeMeasureSpec(0, 0), c))
                                .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                        map.put(-316308661, o1);
                    }
                    ((Method) o1).invoke(o, os);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int i3 = getCookieDomain + 91;
                getDomainName = i3 % 128;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Returns whether a network is connected, or null when the network state cannot be read.
    public static Boolean values(Context context) {
        int i = getDomainName + 101;
        getCookieDomain = i % 128;
        int i1 = i % 2;
        try {
            if (i1 == 0) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    int i2 = getCookieDomain + 9;
                    getDomainName = i2 % 128;
                    return true;
                }
                return false;
            }
            ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
        throw null;
    }

    /**
     * Runs one refresh attempt and returns a new result. The result carries over the previous
     * token and expiry, then takes the status and message, or a returned token, from this attempt.
     * It never throws for an Exception raised during the attempt; such a failure becomes a failure
     * status instead.
     */
    public final valueOf WAFToken$59c05030(valueOf of, Object o) {
        try {
            Context context = this.values_2;
            valueOf$values values1 = new valueOf$values();
            values1.getValue = (com.amazonaws.waf.mobilesdk.publicmodel.WAFToken) of.getValue;
            values1.SDKError = (Timestamp) of.valueOf;
            // Start time of the attempt. The finally block subtracts it to get the total duration.
            long currentTimeMillis = System.currentTimeMillis();
            new Timestamp(currentTimeMillis);
            Object previousRefresh = of.WAFToken;
            if ((Timestamp) previousRefresh != null) {
                int i = getCookieDomain + 99;
                getDomainName = i % 128;
                ((Timestamp) previousRefresh).getTime();
            }
            builder.valueOf startMetric = builder.valueOf.builder_2;
            double d = currentTimeMillis;
            builder.values unit = builder.values.values;
            HashMap map;
            try {
                Object[] os = new Object[3];
                os[2] = unit;
                os[1] = d;
                os[0] = startMetric;
                map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object o3 = map.get(-316308661);
                if (o3 == null) {
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int i = 55 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                    char c = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                    o3 = ((Class) WAFToken.SDKError(i, Color.green(0) + 274, c))
                            .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                    map.put(-316308661, o3);
                }
                ((Method) o3).invoke(o, os);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Metrics in the finally block are recorded whether the attempt succeeded, failed, or
            // bailed out for lack of network.
            try {
                Boolean b = values(context);
                if (b != null) {
                    int i = getCookieDomain + 117;
                    getDomainName = i % 128;
                }
                // Only an explicit false from values(Context) skips the request. A null, meaning
                // the network state could not be read, still goes ahead and tries.
                if (b != null && !b) {
                    values1.WAFToken = WAFToken$values.WAFToken_2;
                    values1.values = "Cannot refresh token without network, Please enable network to get new token";
                } else {
                    // The token fetch is submitted before data collection starts, so the two run
                    // at the same time on different executors. tokenFuture.get() below waits for
                    // the fetch.
                    Future tokenFuture = getTokenRefreshDelaySec();
                    long currentTimeMillis1 = System.currentTimeMillis();
                    // Only the collection step is timed here, as the elapsed milliseconds between
                    // the two clock reads.
                    ArrayList list = com.amazonaws.waf.mobilesdk.a.valueOf.values(context, WAFConfiguration);
                    builder.valueOf collectMetric = builder.valueOf.WAFConfiguration;
                    double d1 = System.currentTimeMillis() - currentTimeMillis1;
                    try {
                        Object[] os = new Object[3];
                        os[2] = unit;
                        os[1] = d1;
                        os[0] = collectMetric;
                        Object o3 = map.get(-316308661);
                        if (o3 == null) {
                            int i = 54 - View.resolveSize(0, 0);
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            char c = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            o3 = ((Class) WAFToken.SDKError(i,
                                    (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 273, c))
                                    .getMethod("SDKError", builder.valueOf.class, double.class,
                                            builder.values.class);
                            map.put(-316308661, o3);
                        }
                        ((Method) o3).invoke(o, os);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    String s;
                    try {
                        Object[] os = {list};
                        Object o3 = map.get(-1157986008);
                        if (o3 == null) {
                            int i = Color.red(0) + 42;
                            char c = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
                            o3 = ((Class) WAFToken.SDKError(i,
                                    44 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), c))
                                    .getMethod("valueOf", List.class);
                            map.put(-1157986008, o3);
                        }
                        s = (String) ((Method) o3).invoke(null, os);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Future.get blocks until the fetch finishes. A failed fetch surfaces as
                    // ExecutionException, and an interrupted wait as InterruptedException. Both
                    // are caught below and turned into a failure result.
                    values tokenResponse = (values) tokenFuture.get();
                    tokenResponse.SDKError = s;
                    String s1 = values(tokenResponse);
                    long currentTimeMillis2 = System.currentTimeMillis();
                    String s2 = values(tokenResponse, list, s, s1);
                    // Times only the request call, not the token fetch or the collection.
                    long l = System.currentTimeMillis() - currentTimeMillis2;
                    try {
                        Object o3 = map.get(633856849);
                        if (o3 == null) {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            int i = 55 - (currentThreadTimeMillis < -1L ? -1
                                    : currentThreadTimeMillis == -1L ? 0 : 1);
                            char c = (char) ExpandableListView.getPackedPositionType(0L);
                            o3 = ((Class) WAFToken.SDKError(i,
                                    274 - (ViewConfiguration.getPressedStateDuration() >> 16), c))
                                    .getMethod("SDKError", null);
                            map.put(633856849, o3);
                        }
                        ((Method) o3).invoke(o, null);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    builder.valueOf requestMetric = builder.valueOf.WAFToken_2;
                    double d2 = l;
                    try {
                        Object[] os = new Object[3];
                        os[2] = unit;
                        os[1] = d2;
                        os[0] = requestMetric;
                        Object o3 = map.get(-316308661);
                        if (o3 == null) {
                            int i = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 54;
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            char c = (char) (1 - (zoomControlsTimeout < 0L ? -1
                                    : zoomControlsTimeout == 0L ? 0 : 1));
                            float minVolume = AudioTrack.getMinVolume();
                            o3 = ((Class) WAFToken.SDKError(i,
                                    (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 274, c))
                                    .getMethod("SDKError", builder.valueOf.class, double.class,
                                            builder.values.class);
                            map.put(-316308661, o3);
                        }
                        ((Method) o3).invoke(o, os);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // Gson returns null for null or empty JSON input, so the parsed token here may
                    // be null.
                    SDKError(values1, WAFToken(this.builder_2, s2));
                    int i = getCookieDomain + 69;
                    getDomainName = i % 128;
                }
            } catch (Exception e) {
                Log.e(getValue, "Exception occurred during token refresh", e);
                values1.WAFToken = WAFToken$values.valueOf;
                values1.values = "Unable to refresh WAF token";
            } finally {
                long currentTimeMillis1 = System.currentTimeMillis();
                builder.valueOf endMetric = builder.valueOf.SDKError;
                double d1 = currentTimeMillis1;
                try {
                    Object[] os = new Object[3];
                    os[2] = unit;
                    os[1] = d1;
                    os[0] = endMetric;
                    Object o3 = map.get(-316308661);
                    if (o3 == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        int i = 55 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                        char c = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                        o3 = ((Class) WAFToken.SDKError(i, KeyEvent.getDeadChar(0, 0) + 274, c))
                                .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                        map.put(-316308661, o3);
                    }
                    ((Method) o3).invoke(o, os);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                builder.valueOf durationMetric = builder.valueOf.valueOf;
                // Total duration covers everything from the start time through the end time,
                // including the network-skip path.
                double d2 = currentTimeMillis1 - currentTimeMillis;
                try {
                    Object[] os = new Object[3];
                    os[2] = unit;
                    os[1] = d2;
                    os[0] = durationMetric;
                    Object o3 = map.get(-316308661);
                    if (o3 == null) {
                        int i = ExpandableListView.getPackedPositionType(0L) + 54;
                        char c = (char) KeyEvent.normalizeMetaState(0);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        o3 = ((Class) WAFToken.SDKError(i,
                                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 273, c))
                                .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                        map.put(-316308661, o3);
                    }
                    ((Method) o3).invoke(o, os);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return new valueOf(values1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Schedules the next refresh for the stored due time. With no stored time the delay is 0, so
     * it runs at once. A due time already past gives a negative delay, which
     * ScheduledExecutorService treats as run now.
     */
    public final void builder() {
        int i = getCookieDomain + 63;
        int i1 = i % 128;
        getDomainName = i1;
        long l = 0L;
        if ((Timestamp) WAFToken_2.WAFToken != null) {
            i1 += 11;
            getCookieDomain = i1 % 128;
            l = i1 % 2 != 0 ? ((Timestamp) WAFToken_2.WAFToken).getTime() / System.currentTimeMillis()
                    : ((Timestamp) WAFToken_2.WAFToken).getTime() - System.currentTimeMillis();
        }
        // This task is null when configuration.builder was false at construction. The
        // ScheduledExecutorService contract rejects a null task with NullPointerException.
        SDKError$$ExternalSyntheticLambda0 refreshTask = this.getApplicationIntegrationURL;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        SDKError_2.schedule(refreshTask, l, unit);
    }

    /**
     * Returns true when no due time is stored, or when now is strictly before the due time.
     */
    public final boolean getMaxErrorTokenRefreshDelayMSec() {
        int i = getCookieDomain + 37;
        int i1 = i % 128;
        getDomainName = i1;
        if ((Timestamp) WAFToken_2.WAFToken == null) {
            i1 += 21;
            getCookieDomain = i1 % 128;
            return true;
        }
        return new Timestamp(System.currentTimeMillis()).before((Timestamp) WAFToken_2.WAFToken);
    }

    public final Future getTokenRefreshDelaySec() {
        int i = getCookieDomain + 121;
        getDomainName = i % 128;
        SDKError$$ExternalSyntheticLambda1 lambda = new SDKError$$ExternalSyntheticLambda1(this, 0);
        Future future = valueOf_2.submit(lambda);
        int i2 = getDomainName + 63;
        getCookieDomain = i2 % 128;
        return future;
    }

    /**
     * Publishes a new result and takes all waiting callbacks in one step under getMaxRetryCount.
     * The list is copied before clearing so the callbacks can run after the lock is released. A
     * callback added later lands in the fresh list and waits for the next result.
     */
    public final ArrayList WAFToken(valueOf of) {
        ArrayList list;
        synchronized (getMaxRetryCount) {
            WAFToken_2 = of;
            list = new ArrayList<>(getApplicationIntegrationURLObject);
            getApplicationIntegrationURLObject.clear();
        }
        return list;
    }

    /**
     * Handles the outcome of one background refresh. It picks the delay, records when the next
     * refresh is due, and either publishes the result or retries silently. Pending callbacks are
     * notified only on success or once retries run out. Metrics are recorded on every path.
     */
    public final void SDKError(valueOf of) {
        int domain = SDKError.getDomainName;
        int i = domain + 41;
        getCookieDomain = i % 128;
        resetCheck: {
            if ((Timestamp) WAFToken_2.WAFToken == null) {
                domain += 85;
            } else {
                // The failure counter is reset only when no refresh time is stored, or when this
                // result arrives more than 5000 ms after the stored time. For a stored time T, a
                // result at T + 6000 starts counting again from zero. A result at T + 3000 keeps
                // the running count.
                if (System.currentTimeMillis() <= ((Timestamp) WAFToken_2.WAFToken).getTime() + 5000L) {
                    break resetCheck;
                }
                domain = SDKError.getDomainName + 21;
            }
            getCookieDomain = domain % 128;
            int i3 = getCookieDomain + 95;
            SDKError.getDomainName = i3 % 128;
            isTokenNullOrEmpty = 0;
        }
        // The delay uses the counter value from before this call changes it. Successive failures
        // with counter 0, 1 and 2 wait 100, 200 and 400 ms.
        long delay = values(of, isTokenNullOrEmpty);
        // This stored time is what builder() schedules against and what
        // getMaxErrorTokenRefreshDelayMSec() compares with now.
        of.WAFToken = new Timestamp(System.currentTimeMillis() + delay);
        if (WAFToken$values.SDKError == (WAFToken$values) of.SDKError) {
            int i2 = getCookieDomain + 111;
            SDKError.getDomainName = i2 % 128;
            if (i2 % 2 == 0) {
                ArrayList list = WAFToken(of);
                builder();
                SDKError(WAFToken_2, list);
                isTokenNullOrEmpty = 1;
            } else {
                ArrayList list = WAFToken(of);
                builder();
                SDKError(WAFToken_2, list);
                isTokenNullOrEmpty = 0;
            }
        } else if (isTokenNullOrEmpty <= WAFConfiguration.SDKError) {
            // Same lock as WAFToken(valueOf), so the result swap never interleaves with draining
            // the pending list.
            synchronized (getMaxRetryCount) {
                WAFToken_2 = of;
            }
            isTokenNullOrEmpty++;
            builder();
        } else {
            ArrayList list = WAFToken(of);
            builder();
            SDKError(WAFToken_2, list);
            // The cap keeps the counter from overflowing int under endless failures.
            isTokenNullOrEmpty = Math.min(isTokenNullOrEmpty + 1, 1000000);
        }
        // Metrics take the counter after this call's update, so they show the retry count that led
        // to the next attempt.
        getValue$52fc065a(getTokenRefreshDelaySec$42ca3765, of, isTokenNullOrEmpty);
    }

    /**
     * Passes the token response to the helper in getMaxErrorTokenRefreshDelayMSec$4d36ca7c. The
     * time that call took is recorded in milliseconds.
     */
    public final String values(values tokenResponse) {
        try {
            int i = getDomainName + 125;
            getCookieDomain = i % 128;
            long currentTimeMillis = System.currentTimeMillis();
            Object o = getMaxErrorTokenRefreshDelayMSec$4d36ca7c;
            HashMap map;
            String s;
            try {
                Object[] os = {tokenResponse};
                map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object o1 = map.get(-2067177343);
                if (o1 == null) {
                    int i2 = 42 - TextUtils.indexOf("", '0', 0);
                    char c = (char) Gravity.getAbsoluteGravity(0, 0);
                    o1 = ((Class) WAFToken.SDKError(i2, 180 - TextUtils.lastIndexOf("", '0', 0), c))
                            .getMethod("WAFToken", values.class);
                    map.put(-2067177343, o1);
                }
                s = (String) ((Method) o1).invoke(o, os);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            long l = System.currentTimeMillis() - currentTimeMillis;
            Object o1 = getTokenRefreshDelaySec$42ca3765;
            builder.valueOf metric = builder.valueOf.isTokenNullOrEmpty;
            double d = l;
            builder.values unit = builder.values.values;
            try {
                Object[] os = new Object[3];
                os[2] = unit;
                os[1] = d;
                os[0] = metric;
                Object o2 = map.get(-316308661);
                if (o2 == null) {
                    int i2 = TextUtils.lastIndexOf("", '0') + 55;
                    char c = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                    o2 = ((Class) WAFToken.SDKError(i2, 274 - (ViewConfiguration.getTouchSlop() >> 8), c))
                            .getMethod("SDKError", builder.valueOf.class, double.class, builder.values.class);
                    map.put(-316308661, o2);
                }
                ((Method) o2).invoke(o1, os);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int i2 = getCookieDomain + 119;
            getDomainName = i2 % 128;
            return s;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the token request from the fetched token, the collected data and its serialized form,
     * and sends it to configuration.values. Returns the response body as a string.
     */
    public final String values(values tokenResponse, ArrayList collected, String collectedData,
            String tokenString) {
        try {
            getValue value = tokenResponse.getValue();
            int[] encrypted = {371397970, 821411714, -1961571711, 1477519375};
            int length = 7 - TextUtils.indexOf("", "", 0);
            Object[] out = new Object[1];
            a(encrypted, out, length);
            // intern() makes repeated calls share one String instance for the decrypted value.
            String s = ((String) out[0]).intern();
            WAFConfiguration configuration = WAFConfiguration;
            String configValue = configuration.getMaxErrorTokenRefreshDelayMSec;
            ((com.amazonaws.waf.mobilesdk.publicmodel.WAFToken) WAFToken_2.getValue).getClass();
            Object o = getTokenRefreshDelaySec$42ca3765;
            HashMap map;
            List list;
            try {
                map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object o1 = map.get(20401573);
                if (o1 == null) {
                    int i1 = 54 - (ViewConfiguration.getScrollBarSize() >> 8);
                    char c1 = (char) (-1 - TextUtils.indexOf("", '0', 0));
                    o1 = ((Class) WAFToken.SDKError(i1, View.MeasureSpec.makeMeasureSpec(0, 0) + 274, c1))
                            .getMethod("values", null);
                    map.put(20401573, o1);
                }
                list = (List) ((Method) o1).invoke(o, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            com.amazonaws.waf.mobilesdk.b.values request = new com.amazonaws.waf.mobilesdk.b.values(0);
            request.WAFToken = value;
            request.values = tokenString;
            request.valueOf = collectedData;
            request.getValue = s;
            request.SDKError = configValue;
            request.getMaxErrorTokenRefreshDelayMSec = collected;
            request.builder = null;
            request.getTokenRefreshDelaySec = list;
            // Serialized with builder_2, so the registered adapter factory shapes the JSON.
            String s1 = builder_2.toJson(request);
            Object o1 = isSetTokenCookie$1d82cb93;
            URL url = configuration.values;
            String s2;
            try {
                Object[] os1 = new Object[2];
                os1[1] = s1;
                os1[0] = url;
                Object o2 = map.get(1510886470);
                if (o2 == null) {
                    int i1 = 44 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    char c1 = (char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
                    o2 = ((Class) WAFToken.SDKError(i1, (ViewConfiguration.getEdgeSlop() >> 16) + 86, c1))
                            .getMethod("SDKError", URL.class, String.class);
                    map.put(1510886470, o2);
                }
                s2 = (String) ((Method) o2).invoke(o1, os1);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            String tag = getValue;
            // Pretty-prints the request with a 2-space indent for logging, after it has been sent.
            // JSONObject throws JSONException if s1 is not a JSON object, which fails the whole
            // call.
            String s3 = new JSONObject(s1).toString(2);
            try {
                Object[] os1 = new Object[2];
                os1[1] = s3;
                os1[0] = tag;
                Object o2 = map.get(-980178106);
                if (o2 == null) {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int i1 = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 42;
                    char c1 = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    o2 = ((Class) WAFToken.SDKError(i1, 44 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1), c1))
                            .getMethod("getValue", String.class, String.class);
                    map.put(-980178106, o2);
                }
                ((Method) o2).invoke(null, os1);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int i1 = getDomainName + 103;
            getCookieDomain = i1 % 128;
            if (i1 % 2 != 0) {
                int i2 = 82 / 0;
            }
            return s2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Computes the delay in milliseconds before the next refresh attempt. A success waits the
     * configured refresh interval. A failure uses exponential backoff from 100 ms, capped by
     * configuration.valueOf. Once the attempt count i passes configuration.SDKError, a failure
     * waits the cap itself.
     */
    public final long values(valueOf of, int i) {
        WAFToken$values success = WAFToken$values.SDKError;
        WAFToken$values status = (WAFToken$values) of.SDKError;
        WAFConfiguration configuration = WAFConfiguration;
        long l;
        if (success == status) {
            // configuration.WAFToken is in seconds, so 300 becomes 300000 ms.
            l = configuration.WAFToken * 1000L;
            int i1 = getDomainName + 107;
            getCookieDomain = i1 % 128;
        } else {
            l = configuration.valueOf;
            if (i <= configuration.SDKError) {
                int i1 = getCookieDomain + 41;
                getDomainName = i1 % 128;
                // The cast applies to 2^i before the multiply. With a cap of 5000: i = 0 gives 100
                // ms, i = 3 gives 800 ms, and i = 6 gives 6400, which the cap cuts to 5000.
                l = Math.min((long) Math.pow(2.0, i) * 100L, l);
            }
        }
        return l;
    }

    /**
     * Notifies each waiting callback of the result. Each element must be a
     * WAFProxy$$ExternalSyntheticLambda0. The cast sits outside the try, so a ClassCastException
     * escapes and stops notifying the rest. Exceptions raised inside the try are only logged, so
     * one failing callback does not stop the others.
     */
    public static void SDKError(valueOf of, List list) {
        int i = getDomainName + 103;
        getCookieDomain = i % 128;
        of.getValue();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            int i2 = getDomainName + 109;
            getCookieDomain = i2 % 128;
            WAFProxy$$ExternalSyntheticLambda0 lambda = (WAFProxy$$ExternalSyntheticLambda0) iterator.next();
            try {
                com.amazonaws.waf.mobilesdk.publicmodel.SDKError[] errors = com.amazonaws.waf.mobilesdk.publicmodel.SDKError.$VALUES;
                lambda.getClass();
                Log.e("WafProxy", "WAF Token Failed");
            } catch (Exception e) {
                Log.e(getValue, "Exception occurred in customer implementation of tokenResultCallback", e);
            }
        }
    }

    /**
     * Refreshes synchronously on the calling thread. After each failed attempt it sleeps for the
     * backoff delay. The loop stops once an attempt succeeds, i reaches WAFConfiguration.SDKError
     * or any Exception is thrown. The last result becomes the current one and is also returned.
     */
    public final valueOf values() {
        try {
            valueOf$values values1 = new valueOf$values();
            valueOf of = new valueOf(values1);
            valueOf of1 = WAFToken_2;
            int i = 0;
            Object o;
            try {
                HashMap map = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object o1 = map.get(573284085);
                if (o1 == null) {
                    int i1 = 54 - TextUtils.getCapsMode("", 0, 0);
                    char c = (char) TextUtils.getTrimmedLength("");
                    o1 = ((Class) WAFToken.SDKError(i1, Color.alpha(0) + 274, c)).getDeclaredConstructor(null);
                    map.put(573284085, o1);
                }
                o = ((Constructor) o1).newInstance(null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int i1 = getCookieDomain + 41;
            SDKError.getDomainName = i1 % 128;
            while (true) {
                try {
                    of.getValue();
                    int domain = SDKError.getDomainName;
                    int i3 = domain + 9;
                    getCookieDomain = i3 % 128;
                    // With configuration.SDKError = 0 no attempt is made, and the current result
                    // is returned unchanged.
                    if (i < WAFConfiguration.SDKError) {
                        of = WAFToken$59c05030(of1, o);
                        if (WAFToken$values.SDKError != (WAFToken$values) of.SDKError) {
                            // An interrupt during this sleep raises InterruptedException, which
                            // the catch below turns into leaving the loop with the last result.
                            // Thread.sleep clears the interrupt status when it throws, and this
                            // method does not set it again.
                            Thread.sleep(values(of, i));
                            i++;
                            getValue$52fc065a(o, of, i);
                            of1 = of;
                            continue;
                        }
                        of1 = of;
                    }
                    domain += 13;
                    getCookieDomain = domain % 128;
                    break;
                } catch (Exception e) {
                    Log.e(getValue, "Unable to retrieve a new token", e);
                    break;
                }
            }
            WAFToken_2 = of1;
            return of1;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the key table used by a(). It is called from the static initializer so the table
     * exists before any decryption.
     */
    public static void getValue() {
        isBackgroundRefreshEnabled = new int[]{741222971, -1943531535, 1954784146, -1141371583, 1906424936, -1975554077,
                1417218102, 1710605076, 2050555595, 1239452000, 1153872506, 1835968833, -1818382621, 18573712,
                -1514569282, 557785784, 2146422758, 2054022029};
    }

    // Rethrows any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
