/*
 * Builds a string at run time from a static byte table and integer seeds, and uses it as the
 * format string for toString. The static initializer calls values() to load the table and seeds
 * before anything else runs. Method a fetches helper methods by reflection through a shared
 * HashMap cache keyed by int. It asks helper D for a length, then emits that many characters: the
 * first from helper C, and each later one as a running sum over table bytes read backwards. The
 * static counters are stepped modulo 128 on each call and keep their state between calls.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

public class isTokenNullOrEmpty {
    /**
     * $10 and $11 are step counters. Each update takes a sum modulo 128, so they stay in 0..127
     * while the sums stay non-negative.
     */
    public static int $10;
    public static int $11 = 1;
    /**
     * SDKError, values and isTokenNullOrEmpty are integer seeds set by values(). SDKError feeds
     * the first call to helper D and the length sum, values feeds the second call to D and the
     * start cursor, and isTokenNullOrEmpty is the offset passed to helper C.
     */
    public static int SDKError;
    /**
     * Byte table read by a; values() fills it during class initialisation.
     */
    public static byte[] builder;
    public static int getTokenRefreshDelaySec = 1;
    public static int isTokenNullOrEmpty;
    public static int values;
    public static int getMaxErrorTokenRefreshDelayMSec;
    /**
     * Returned by getValue() and rendered through its own toString() as the second format
     * argument, so it must be set before toString() runs.
     */
    public Serializable WAFToken_2;
    /**
     * String passed as the first format argument in toString().
     */
    public String getValue;

    static {
        // values() must run first, because a reads builder and the three seeds it sets.
        values();
        int step = getTokenRefreshDelaySec + 21;
        getMaxErrorTokenRefreshDelayMSec = step % 128;
    }

    // Decodes an obfuscated string from the byte table into out[0].
    public static void a(byte mask, int cipherKey, int indexKey, int lengthKey, short shift, Object[] out) {
        // Any throwable raised inside is handed to rethrow$, which throws it unchanged without
        // wrapping.
        try {
            com.cipher.state.isTokenNullOrEmpty state = new com.cipher.state.isTokenNullOrEmpty();
            StringBuilder sb = new StringBuilder();
            // Helper D receives lengthKey and the SDKError seed. Its result is the output length,
            // and -1 means the length must be taken from the table instead.
            int seed = SDKError;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = seed;
                args[0] = lengthKey;
                // Reflected Method objects are cached in this shared map under fixed int keys, so
                // each helper is resolved on the first miss and reused afterwards.
                HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object method = cache.get(-1914883497);
                if (method == null) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    // The resolver arguments come from platform calls whose results are fixed for
                    // these inputs. A positive CPU time gives 45 - 1 = 44, and
                    // keyCodeFromString("") yields 0, so the key char is 12657.
                    int classIndex = 45 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
                    char classKey = (char) (KeyEvent.keyCodeFromString("") + 12657);
                    Class resolver = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                            Color.green(0), classKey);
                    Class[] paramTypes = new Class[2];
                    paramTypes[1] = paramTypes[0] = int.class;
                    method = resolver.getMethod("D", paramTypes);
                    cache.put(-1914883497, method);
                }
                // The helper is static, so it is invoked with a null receiver and its boxed
                // Integer result is unboxed into length.
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                // Reflection wraps any exception the helper throws; rethrowing the cause lets
                // callers see the helper's own exception. Other failures, such as a missing
                // method, propagate as they are.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                // Table path: each byte of builder is passed through helper z into a fresh array
                // of the same length.
                byte[] table = builder;
                if (table != null) {
                    int tableStep = $11 + 99;
                    $10 = tableStep % 128;
                    int tableLength;
                    byte[] decoded;
                    if (tableStep % 2 != 0) {
                        tableLength = table.length;
                        decoded = new byte[tableLength];
                    } else {
                        tableLength = table.length;
                        decoded = new byte[tableLength];
                    }
                    for (int j = 0; j < tableLength; j++) {
                        byte encodedByte = table[j];
                        byte byteValue;
                        try {
                            Object[] args = {(int) encodedByte};
                            HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object method = cache.get(1611346486);
                            if (method == null) {
                                int classIndex = 54 - Color.alpha(0);
                                char classKey = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
                                method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 274, classKey))
                                        .getMethod("z", int.class);
                                cache.put(1611346486, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[j] = byteValue;
                    }
                    int doneStep = $10 + 59;
                    $11 = doneStep % 128;
                    table = decoded;
                }
                // Dereferencing table makes a null builder fail here with a NullPointerException
                // before any index is read.
                table.getClass();
                int indexStep = $10 + 27;
                $11 = indexStep % 128;
                byte[] rawTable = builder;
                // A second call to helper D, with indexKey and the values seed, gives the table
                // position that holds the encoded length.
                int indexSeed = values;
                int index;
                try {
                    Object[] args = new Object[2];
                    args[1] = indexSeed;
                    args[0] = indexKey;
                    HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(-1914883497);
                    if (method == null) {
                        int classIndex = 43 - TextUtils.lastIndexOf("", '0');
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        char classKey = (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                + 12657);
                        Class resolver = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                Color.argb(0, 0, 0, 0), classKey);
                        Class[] paramTypes = new Class[2];
                        paramTypes[1] = paramTypes[0] = int.class;
                        method = resolver.getMethod("D", paramTypes);
                        cache.put(-1914883497, method);
                    }
                    index = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Both XOR terms are narrowed to their low 8 bits and their sum is narrowed to a
                // byte again, so length lies in -128..127 and only a positive result produces
                // characters.
                length = (byte) ((byte) (int) (rawTable[index] ^ 0xc76ae2c37a16acf2L)
                        + (int) (SDKError ^ 0xc76ae2c37a16acf2L));
            }
            // A length of zero or less skips decoding, so out[0] receives an empty string.
            if (length > 0) {
                int counter = $10;
                int step = counter + 45;
                $11 = step % 128;
                // start is the cursor for the backward read of the table. On the table path it is
                // raised by one when the stepped counter is odd.
                int start = indexKey + length - 2 + (int) (values ^ 0xc76ae2c37a16acf2L);
                int extra;
                if (fromTable != 0) {
                    counter += 71;
                    $11 = counter % 128;
                    if (counter % 2 != 0) {
                        extra = 1;
                    } else {
                        extra = 0;
                    }
                } else {
                    extra = 0;
                }
                // state.SDKError is the read cursor; the loop below reads at it and decrements it
                // after each byte.
                state.SDKError = start + extra;
                // Helper C receives the state, cipherKey, the isTokenNullOrEmpty seed and the
                // builder. Its result is cast to StringBuilder, and the char left in
                // state.WAFToken is appended to it as the first output character.
                int offset = isTokenNullOrEmpty;
                Object appended;
                try {
                    Object[] args = new Object[4];
                    args[3] = sb;
                    args[2] = offset;
                    args[1] = cipherKey;
                    args[0] = state;
                    HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(1490195958);
                    if (method == null) {
                        int classIndex = TextUtils.getCapsMode("", 0, 0) + 44;
                        char classKey = (char) (12657 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class resolver = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1, classKey);
                        Class[] paramTypes = new Class[4];
                        paramTypes[0] = Object.class;
                        paramTypes[2] = paramTypes[1] = int.class;
                        paramTypes[3] = Object.class;
                        method = resolver.getMethod("C", paramTypes);
                        cache.put(1490195958, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) appended).append(state.WAFToken);
                // state.getValue holds the previous character. Each later character is that value
                // plus ((byte)(encoded byte + shift) XOR mask), so a previous 97 with byte 3,
                // shift 0 and mask 0 gives 100.
                state.getValue = state.WAFToken;
                // hasTable below is 1 when this XORed copy is non-null, that is, when builder is
                // set.
                byte[] decodedTable = builder;
                if (decodedTable != null) {
                    int tableLength = decodedTable.length;
                    byte[] bytes = new byte[tableLength];
                    for (int j = 0; j < tableLength; j++) {
                        bytes[j] = (byte) (int) (decodedTable[j] ^ 0xc76ae2c37a16acf2L);
                    }
                    decodedTable = bytes;
                }
                int position;
                int hasTable;
                // position starts at 1 because the first character came from helper C, so the loop
                // adds length - 1 more. For length 4 it runs for positions 1, 2 and 3.
                if (decodedTable != null) {
                    position = 1;
                    hasTable = 1;
                } else {
                    position = 1;
                    hasTable = 0;
                }
                while (true) {
                    state.valueOf = position;
                    if (state.valueOf >= length) {
                        break;
                    }
                    // Without a table, throw null raises a NullPointerException, so a null builder
                    // never reaches the read below.
                    if (hasTable == 0) {
                        state.SDKError--;
                        throw null;
                    }
                    // Reads builder at the cursor and then moves the cursor one place down, so
                    // characters come from the table in reverse order.
                    byte encodedByte = (byte) (int) (builder[state.SDKError--] ^ 0xc76ae2c37a16acf2L);
                    char decodedChar = state.WAFToken = (char) (state.getValue + ((byte) (encodedByte + shift) ^ mask));
                    int charStep = $10 + 121;
                    $11 = charStep % 128;
                    sb.append(decodedChar);
                    state.getValue = state.WAFToken;
                    position = state.valueOf + 1;
                }
            }
            // The result is handed back through the one-element array rather than as a return
            // value.
            out[0] = sb.toString();
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

    /**
     * Returns WAFToken_2; the counter updates around it do not change the result.
     */
    public final Object getValue() {
        int step = getMaxErrorTokenRefreshDelayMSec + 75;
        int counter = getTokenRefreshDelaySec = step % 128;
        Serializable serializable = WAFToken_2;
        int nextStep = counter + 123;
        getMaxErrorTokenRefreshDelayMSec = nextStep % 128;
        return serializable;
    }

    @Override
    public final String toString() {
        // Counters are stepped as in a; they do not affect the returned text.
        int step = getTokenRefreshDelaySec + 83;
        getMaxErrorTokenRefreshDelayMSec = step % 128;
        // The arguments for a come from platform values that are fixed here. getCapsMode with no
        // requested modes and indexOf of two empty strings are both 0, and AudioTrack.getMinVolume
        // is 0.0, so lengthKey is 0 - 63 = -63.
        byte mask = (byte) (ViewConfiguration.getTouchSlop() >> 8);
        int cipherKey = TextUtils.indexOf("", "") + 1052872733;
        int indexKey = 1567449485 + TextUtils.getCapsMode("", 0, 0);
        float minVolume = AudioTrack.getMinVolume();
        int lengthKey = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 63;
        short shift = (short) (ViewConfiguration.getTapTimeout() >> 16);
        Object[] format = new Object[1];
        // a writes the decoded format string into format[0].
        a(mask, cipherKey, indexKey, lengthKey, shift, format);
        // The decoded text is the format, and getValue and WAFToken_2.toString() fill it in that
        // order, so WAFToken_2 must not be null.
        String text = String.format(((String) format[0]).intern(), getValue, WAFToken_2.toString());
        int nextStep = getMaxErrorTokenRefreshDelayMSec + 121;
        getTokenRefreshDelaySec = nextStep % 128;
        return text;
    }

    /**
     * Loads the byte table and the three seeds. It runs from the static initializer, and a later
     * call resets them to the same values.
     */
    public static void values() {
        builder = new byte[]{-12, -5, 0, -4, 1, -48, -15, 15, -14, -33, -81, 95, -68, -9, 20, -24, 73, 2, -5, -7, 25,
                -92, 6, 75, -68, -9, 20, -24, 73, 10, -2, 1, -68, 87, -14, -14, -14};
        SDKError = 2048306346;
        values = -662424945;
        isTokenNullOrEmpty = -1154949972;
    }

    /**
     * The cast to T is erased to a plain throw, so checked throwables leave the method without
     * being declared or wrapped. The RuntimeException return type lets callers write throw
     * rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
