/*
 * Converts one settings object to and from a JSON object for Gson; the object is a
 * getTokenRefreshDelaySec holding two enum-valued fields and one double. Neither JSON key names
 * nor enum value names appear as text: read and write rebuild them at run time, through
 * decodeString here or the decode helpers on builder.values and builder.valueOf, and compare the
 * rebuilt text to the input. decodeString runs a keyed 16-round block routine whose round steps
 * are static methods reached by reflection and cached in WAFToken.methodCache, so each method is
 * looked up once per cache key. The static counters are shared by every method and change on each
 * call. Any failure, checked or not, leaves through sneakyThrow without a throws clause.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.block.isSetTokenCookie;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Extends the raw TypeAdapter, so read returns a plain Object and write must cast its argument
 * back to getTokenRefreshDelaySec.
 */
public final class WAFConfiguration extends TypeAdapter {

    // Counters that only drive the obfuscated control flow.
    public static int nextIndexSeed;

    /**
     * Starts at 1 while nextIndexSeed and sessionSeed start at 0; each update is a non-negative
     * sum taken mod 128, so the counters stay within 0 to 127.
     */
    public static int cursorSeed = 1;

    public static int valueSeed = 1;

    public static int sessionSeed;

    // Key words for decodeString.
    public static final int[] encodedWords = {-1254382268, 487074456, -367585993, -1282397371, 2121882910, 1382647477,
            -2005320094, 15152167, -1099335499, 1749621277, 1247408241, 1051565127, 1459281786, 711875380, 2099693663,
            -420877554, 886260293, -249543855};

    /**
     * Holds no state; all working data lives in locals or the static fields.
     */
    public WAFConfiguration() {
    }

    // Decodes an encrypted string: each pair of ints passes a 16-round Feistel network keyed by encodedWords.
    public static void decodeString(int[] src, Object[] dest, int textLength) {
        // Contract: src holds ints in pairs, because each block reads src[i] and src[i + 1], so an
        // odd length fails at the second read. Each int yields two chars and dest[0] gets the
        // first textLength of them; a 4-int input gives 8 chars and a caller asking for 5 keeps 5.
        // A textLength above 2 * src.length makes the String constructor throw.
        try {
            // Working state for the block loop: WAFToken is the index of the current int pair, and
            // SDKError and values are the left and right 32-bit halves being transformed.
            isSetTokenCookie tEA = new isSetTokenCookie();
            char[] charArray = new char[4];
            // Two 16-bit chars per input int, filled four at a time, one whole pair per block.
            char[] charArray2 = new char[src.length * 2];
            int[] encodedData = encodedWords;
            int[] keyInt = new int[18];
            // Passes each of the 18 words in encodedWords through the same reflective static
            // method and keeps the 18 results in index order.
            int n6 = 0;
            while (n6 < 18) {
                int word = encodedData[n6];
                int parseInt;
                try {
                    Object[] args = {word};
                    // Reflection is resolved once per cache key: on a miss the class comes from
                    // WAFToken.SDKError, the method is found by name and parameter types and
                    // stored, and later calls skip the lookup.
                    HashMap cache = com.amazonaws.waf.mobilesdk.internal.WAFToken.methodCache;
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        // TextUtils.indexOf on an empty string finds nothing and returns -1, so
                        // nameLength works out to 59.
                        int nameLength = TextUtils.indexOf("", '0', 0) + 60;
                        char nameKey = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 14335);
                        long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                        method = ((Class) com.amazonaws.waf.mobilesdk.internal.WAFToken.SDKError(nameLength,
                                (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 328, nameKey))
                                .getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    // A null receiver works because the resolved method is static; the returned
                    // Integer is unboxed into the key word.
                    parseInt = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                keyInt[n6] = parseInt;
                ++n6;
            }
            // Builds the same 18 derived words again into tempKeyInt and copies them into keyInt2,
            // the array the rounds and the final whitening read from.
            int[] keyInt2 = new int[18];
            int[] tempKeyInt = new int[18];
            int number2 = 0;
            while (number2 < 18) {
                int word = encodedData[number2];
                int parseInt2;
                try {
                    Object[] args = {word};
                    HashMap cache = com.amazonaws.waf.mobilesdk.internal.WAFToken.methodCache;
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        // convertQuartSecToDecDegrees(0) is 0.0, so the sign term is 0 and
                        // nameLength is 59, the same value the first pass derives.
                        double decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int nameLength = (decDegrees > 0.0 ? 1 : decDegrees == 0.0 ? 0 : -1) + 59;
                        char nameKey = (char) (14335 - View.MeasureSpec.getMode(0));
                        method = ((Class) com.amazonaws.waf.mobilesdk.internal.WAFToken.SDKError(nameLength,
                                328 - (ViewConfiguration.getScrollBarSize() >> 8), nameKey)).getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    parseInt2 = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                tempKeyInt[number2] = parseInt2;
                number2++;
            }
            // Counter update only; it does not feed any block value.
            int n8 = nextIndexSeed + 39;
            cursorSeed = n8 % 128;
            System.arraycopy(tempKeyInt, 0, keyInt2, 0, 18);
            // Block processing starts at the first int of src.
            tEA.WAFToken = 0;
            while (true) {
                int currentPos = tEA.WAFToken;
                // When the pair index reaches src.length, every pair has been decoded and the loop
                // falls to the else branch that builds the result.
                if (currentPos < src.length) {
                    int n4 = cursorSeed + 97;
                    nextIndexSeed = n4 % 128;
                    // Each int splits into its upper and lower 16 bits as unsigned chars and is
                    // rebuilt with (high << 16) + low; for 0x12345678 that is 0x1234 and 0x5678,
                    // which add back to 0x12345678 because the shifted part has no low bits set.
                    int pos1 = src[currentPos];
                    char high1 = charArray[0] = (char) (pos1 >> 16);
                    char low1 = charArray[1] = (char) pos1;
                    currentPos++;
                    int pos2 = src[currentPos];
                    char high2 = charArray[2] = (char) (pos2 >> 16);
                    char low2 = charArray[3] = (char) pos2;
                    tEA.SDKError = (high1 << 16) + low1;
                    tEA.values = (high2 << 16) + low2;
                    // keyInt2 goes through isSetTokenCookie.getValue before the rounds of every
                    // block and again after them, so each block sees it in the same condition.
                    isSetTokenCookie.getValue(keyInt2);
                    int n45 = 0;
                    // Sixteen rounds, each using keyInt2[0] to keyInt2[15] in order: the left half
                    // is XORed with the round word and passed through isSetTokenCookie.SDKError,
                    // the reflective call yields a new value, and the halves shift.
                    while (n45 < 16) {
                        int temp = isSetTokenCookie.SDKError(tEA.SDKError ^= keyInt2[n45]);
                        int roundValue;
                        try {
                            // The four arguments are the working state three times and the round
                            // temp value in the second slot, matching the parameter list (Object,
                            // int, Object, Object) resolved below.
                            Object[] args = new Object[4];
                            args[3] = tEA;
                            args[2] = tEA;
                            args[1] = temp;
                            args[0] = tEA;
                            HashMap cache = com.amazonaws.waf.mobilesdk.internal.WAFToken.methodCache;
                            Object method = cache.get(1087898695);
                            if (method == null) {
                                int nameLength = 54 - (ViewConfiguration.getEdgeSlop() >> 16);
                                char nameKey = (char) (-1 - ImageFormat.getBitsPerPixel(0));
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class) com.amazonaws.waf.mobilesdk.internal.WAFToken.SDKError(nameLength,
                                        (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 273,
                                        nameKey))
                                        .getMethod("y", Object.class, int.class, Object.class, Object.class);
                                cache.put(1087898695, method);
                            }
                            roundValue = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw th;
                        }
                        // Old right becomes the new left and the reflective result becomes the new
                        // right, the usual half swap between rounds.
                        tEA.SDKError = tEA.values;
                        tEA.values = roundValue;
                        n45++;
                    }
                    // Output step: the halves swap once more and are whitened with the last two
                    // words, so values becomes left ^ keyInt2[16] and SDKError becomes right ^
                    // keyInt2[17].
                    int getValue = tEA.SDKError;
                    int valueOf = tEA.values;
                    int valueOf2 = getValue ^ keyInt2[16];
                    tEA.values = valueOf2;
                    int getValue2 = valueOf ^ keyInt2[17];
                    tEA.SDKError = getValue2;
                    // The unsigned shift takes the top 16 bits without sign fill, and the char
                    // cast keeps only the low 16, so each 32-bit half becomes exactly two chars.
                    charArray[0] = (char) (getValue2 >>> 16);
                    charArray[1] = (char) getValue2;
                    charArray[2] = (char) (valueOf2 >>> 16);
                    charArray[3] = (char) valueOf2;
                    isSetTokenCookie.getValue(keyInt2);
                    // Output position is the pair index times two: the pair starting at int 2
                    // fills chars 4 to 7, and the last pair, starting at src.length - 2, ends at
                    // the final slot of charArray2.
                    int charArrayIndex = tEA.WAFToken * 2;
                    charArray2[charArrayIndex] = charArray[0];
                    charArray2[charArrayIndex + 1] = charArray[1];
                    charArray2[charArrayIndex + 2] = charArray[2];
                    charArray2[charArrayIndex + 3] = charArray[3];
                    try {
                        // The shown loop body never assigns tEA.WAFToken after setting it to 0, so
                        // moving to the next pair, and the exit test above, depend on this
                        // reflective call changing it.
                        Object[] args = new Object[2];
                        args[1] = tEA;
                        args[0] = tEA;
                        HashMap cache = com.amazonaws.waf.mobilesdk.internal.WAFToken.methodCache;
                        Object method = cache.get(-848723035);
                        if (method == null) {
                            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so
                            // nameLength comes out as 43.
                            int nameLength = Color.rgb(0, 0, 0) + 16777259;
                            char nameKey = (char) KeyEvent.keyCodeFromString("");
                            method = ((Class) com.amazonaws.waf.mobilesdk.internal.WAFToken.SDKError(nameLength,
                                    181 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), nameKey))
                                    .getMethod("A", Object.class, Object.class);
                            cache.put(-848723035, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                } else {
                    // Keeps only the first textLength decoded chars; the padding left in the last
                    // block is dropped.
                    dest[0] = new String(charArray2, 0, textLength);
                    return;
                }
            }
        } catch (Throwable th) {
            // A reflective failure or an index error surfaces to the caller as the original
            // throwable, not a wrapped one.
            throw sneakyThrow(th);
        }
    }

    /**
     * Expects one JSON object and returns a new getTokenRefreshDelaySec(0) filled from it. Three
     * recognised keys set its WAFToken, valueOf and SDKError fields; any other key is skipped, a
     * null value is consumed and leaves the field as the constructor set it, and a missing key
     * also leaves its field unchanged.
     */
    @Override // com.google.gson.TypeAdapter
    public final Object read(JsonReader jsonReader) {
        try {
            int n8 = sessionSeed + 55;
            valueSeed = n8 % 128;
            getTokenRefreshDelaySec getTokenRefreshDelaySec = new getTokenRefreshDelaySec(0);
            jsonReader.beginObject();
            // Holds the most recent key: tokens alternate name and value, so the token after a
            // NAME is that key's value.
            String str = null;
            while (jsonReader.hasNext()) {
                JsonToken peek = jsonReader.peek();
                if (peek == JsonToken.NAME) {
                    str = jsonReader.nextName();
                    int n11 = sessionSeed + 55;
                    valueSeed = n11 % 128;
                    continue;
                }
                // A non-null value under a known name goes through key matching; a JSON null drops
                // to nextNull below.
                if (str != null && peek != JsonToken.NULL) {
                    // Two-step match: the hash code picks at most one candidate, then exact
                    // equality with the decoded key text confirms it, so a colliding hash still
                    // falls to -1 and the value is skipped.
                    int hashCode = str.hashCode();
                    int b2 = -1;
                    int b;
                    if (hashCode != 3373707) {
                        if (hashCode != 3594628) {
                            if (hashCode == 111972721) {
                                // Four ints decode to eight chars, of which five are kept, since
                                // TextUtils.indexOf("", "") is 0.
                                int[] encoded = {163803126, -262897614, -1257977294, 1834458049};
                                int length = TextUtils.indexOf("", "") + 5;
                                Object[] decoded = new Object[1];
                                decodeString(encoded, decoded, length);
                                // Equality compares content; intern does not change the result.
                                if (str.equals(((String) decoded[0]).intern())) {
                                    b = 1;
                                } else {
                                    b = -1;
                                }
                            } else {
                                b = -1;
                            }
                        } else {
                            int[] encoded = {117119449, -723391864};
                            int length = MotionEvent.axisFromString("") + 5;
                            Object[] decoded = new Object[1];
                            decodeString(encoded, decoded, length);
                            if (str.equals(((String) decoded[0]).intern())) {
                                // The chosen code depends on the counter's parity: 2 reads the
                                // value as an enum below, while 5 matches no branch and the value
                                // is skipped.
                                int n12 = sessionSeed + 45;
                                valueSeed = n12 % 128;
                                if (n12 % 2 == 0) {
                                    b = 5;
                                } else {
                                    b = 2;
                                }
                            } else {
                                b = -1;
                            }
                        }
                    } else {
                        int[] encoded = {-1626753433, -1949021567};
                        int length = 4 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                        Object[] decoded = new Object[1];
                        decodeString(encoded, decoded, length);
                        if (str.equals(((String) decoded[0]).intern())) {
                            int n13 = valueSeed + 31;
                            sessionSeed = n13 % 128;
                            b = 0;
                        } else {
                            b = -1;
                        }
                    }
                    // Codes map to fields: 0 reads an enum into WAFToken, 1 reads a double into
                    // valueOf, 2 reads an enum into SDKError, and anything else skips the value,
                    // including nested objects or arrays.
                    if (b != 0) {
                        if (b != 1) {
                            if (b != 2) {
                                jsonReader.skipValue();
                                continue;
                            }
                            // The value must be a JSON string; four candidate names are tried by
                            // hash and confirmed by decodeChars, setting b2 to 0 through 3.
                            String nextString = jsonReader.nextString();
                            builder.values initialValue = builder.values.valueOf;
                            switch (nextString.hashCode()) {
                                case -1000041669: {
                                    char key = (char) (3791 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                    int offset = 12 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                                    int blue = Color.blue(0);
                                    Object[] decoded = new Object[1];
                                    builder.values.decodeChars(key, offset, blue, decoded);
                                    if (nextString.equals(((String) decoded[0]).intern())) {
                                        b2 = 0;
                                    }
                                    break;
                                }
                                case -660217249: {
                                    float length = PointF.length(0.0F, 0.0F);
                                    char key = (char) (61120 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1));
                                    int offset = android.os.Process.getGidForName("") + 8;
                                    int count = 24 - ExpandableListView.getPackedPositionType(0L);
                                    Object[] decoded = new Object[1];
                                    builder.values.decodeChars(key, offset, count, decoded);
                                    if (nextString.equals(((String) decoded[0]).intern())) {
                                        int seed = builder.values.builderSeed + 15;
                                        builder.values.WAFConfiguration = seed % 128;
                                        b2 = 2;
                                    }
                                    break;
                                }
                                case 2433880: {
                                    // Color.argb(0, 0, 0, 0) is 0, so the decode key here is the
                                    // zero char.
                                    char key = (char) Color.argb(0, 0, 0, 0);
                                    int offset = 4 - (android.os.Process.myPid() >> 22);
                                    int count = TextUtils.getTrimmedLength("") + 31;
                                    Object[] decoded = new Object[1];
                                    builder.values.decodeChars(key, offset, count, decoded);
                                    if (!nextString.equals(((String) decoded[0]).intern())) {
                                        break;
                                    }
                                    b2 = 3;
                                    break;
                                }
                                case 249515570: {
                                    char key = (char) View.resolveSizeAndState(0, 0, 0);
                                    int offset = -16777204 - Color.rgb(0, 0, 0);
                                    int count = View.resolveSizeAndState(0, 0, 0) + 12;
                                    Object[] decoded = new Object[1];
                                    builder.values.decodeChars(key, offset, count, decoded);
                                    if (nextString.equals(((String) decoded[0]).intern())) {
                                        int seed = builder.values.WAFConfiguration + 19;
                                        builder.values.builderSeed = seed % 128;
                                        b2 = 1;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            builder.values builderenums;
                            // b2 picks the builder.values constant; an unmatched string leaves b2
                            // at -1 and fails with IllegalArgumentException instead of keeping a
                            // default.
                            if (b2 != 0) {
                                if (b2 != 1) {
                                    if (b2 != 2) {
                                        if (b2 != 3) {
                                            char key = (char) (KeyEvent.getMaxKeyCode() >> 16);
                                            int offset = 28 - TextUtils.getOffsetAfter("", 0);
                                            int count = TextUtils.getCapsMode("", 0, 0) + 35;
                                            Object[] decoded = new Object[1];
                                            builder.values.decodeChars(key, offset, count, decoded);
                                            // The decoded text is a format pattern into which the
                                            // unrecognised input is substituted for the exception
                                            // message.
                                            String message = String.format(((String) decoded[0]).intern(), nextString);
                                            throw new IllegalArgumentException(message);
                                        }
                                        builderenums = builder.values.WAFTokenValue;
                                    } else {
                                        int seed = builder.values.WAFConfiguration + 3;
                                        builder.values.builderSeed = seed % 128;
                                        builderenums = builder.values.SDKError;
                                    }
                                } else {
                                    builderenums = builder.values.values;
                                }
                            } else {
                                builderenums = builder.values.valueOf;
                            }
                            getTokenRefreshDelaySec.SDKError = builderenums;
                            continue;
                        }
                        // Gson's nextDouble accepts a JSON number or a string holding a number,
                        // and throws NumberFormatException if the text is not numeric.
                        getTokenRefreshDelaySec.valueOf = jsonReader.nextDouble();
                        continue;
                    }
                    // The WAFToken key accepts ten names: each hash case decodes its candidate
                    // with either the five-argument decodeString or the three-argument decodeChars
                    // and sets index 0 to 9 only on an exact match.
                    String nextString = jsonReader.nextString();
                    builder.valueOf initialType = builder.valueOf.values;
                    int index;
                    switch (nextString.hashCode()) {
                        case -1782550986: {
                            short shortKey = (short) (22 - AndroidCharacter.getMirror('0'));
                            int first = -1001170577 - (ViewConfiguration.getScrollBarSize() >> 8);
                            int second = -104 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            byte byteKey = (byte) (TextUtils.lastIndexOf("", '0', 0) + 1);
                            int third = -1519462996 - ExpandableListView.getPackedPositionGroup(0L);
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                index = 6;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case -412251848: {
                            char key = (char) (KeyEvent.getMaxKeyCode() >> 16);
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            int offset = 25 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                            int count = TextUtils.indexOf("", '0', 0, 0) + 29;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeChars(key, offset, count, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                index = 7;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case -55676278: {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            short shortKey = (short) (67 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            int first = -1001170584
                                    - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                            int second = -104 - (ViewConfiguration.getScrollBarSize() >> 8);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            byte byteKey = (byte) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                            int third = ExpandableListView.getPackedPositionType(0L) - 1519463108;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            // This name's index depends on the counter's parity, so the same text
                            // can map to index 1 or index 0 on different calls.
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                int seed = builder.valueOf.integrationSeed + 99;
                                builder.valueOf.getDomainName = seed % 128;
                                if (seed % 2 == 0) {
                                    index = 1;
                                    break;
                                }
                                index = 0;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case -2300480: {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            short shortKey = (short) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)
                                    - 45);
                            int first = -1001170586 - TextUtils.indexOf("", '0', 0, 0);
                            int second = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 104;
                            long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
                            byte byteKey = (byte) (1
                                    - (zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1));
                            int third = -1519463035 - TextUtils.indexOf("", "", 0);
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            if (!nextString.equals(((String) decoded[0]).intern())) {
                                index = -1;
                                break;
                            }
                            int seed = builder.valueOf.getDomainName + 111;
                            builder.valueOf.integrationSeed = seed % 128;
                            index = 3;
                            break;
                        }
                        case 854679170: {
                            char key = (char) (TextUtils.lastIndexOf("", '0') + 1);
                            int offset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 22;
                            int count = (ViewConfiguration.getJumpTapTimeout() >> 16) + 72;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeChars(key, offset, count, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                int seed = builder.valueOf.getDomainName + 125;
                                builder.valueOf.integrationSeed = seed % 128;
                                index = 9;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case 986475099: {
                            char key = (char) (16117 - Color.argb(0, 0, 0, 0));
                            int offset = Color.rgb(0, 0, 0) + 16777244;
                            int count = ImageFormat.getBitsPerPixel(0) + 1;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeChars(key, offset, count, decoded);
                            if (!nextString.equals(((String) decoded[0]).intern())) {
                                index = -1;
                                break;
                            }
                            index = 4;
                            break;
                        }
                        case 1322833683: {
                            short shortKey = (short) (74 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                            int first = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 1001170585;
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            int second = -103
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                            byte byteKey = (byte) (android.os.Process.myTid() >> 22);
                            float length = PointF.length(0.0F, 0.0F);
                            int third = -1519463086 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                index = 1;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case 1721168992: {
                            short shortKey = (short) (TextUtils.indexOf("", '0', 0, 0) - 108);
                            float length = PointF.length(0.0F, 0.0F);
                            int first = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) - 1001170585;
                            int second = View.MeasureSpec.getMode(0) - 104;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            byte byteKey = (byte) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                            int third = -1519463058 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            if (!nextString.equals(((String) decoded[0]).intern())) {
                                index = -1;
                                break;
                            }
                            int seed = builder.valueOf.getDomainName + 23;
                            builder.valueOf.integrationSeed = seed % 128;
                            index = 2;
                            break;
                        }
                        case 1801592861: {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            char key = (char) (52887
                                    - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                            int offset = TextUtils.lastIndexOf("", '0', 0, 0) + 20;
                            int count = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 53;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeChars(key, offset, count, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                index = 8;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        case 1803035142: {
                            short shortKey = (short) (-60 - Color.red(0));
                            int first = (ViewConfiguration.getTapTimeout() >> 16) - 1001170583;
                            int second = -104 - (ViewConfiguration.getEdgeSlop() >> 16);
                            byte byteKey = (byte) (ViewConfiguration.getPressedStateDuration() >> 16);
                            int third = ExpandableListView.getPackedPositionGroup(0L) - 1519463011;
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeString(byteKey, first, second, third, shortKey, decoded);
                            if (nextString.equals(((String) decoded[0]).intern())) {
                                index = 5;
                                break;
                            }
                            index = -1;
                            break;
                        }
                        default:
                            index = -1;
                            break;
                    }
                    builder.valueOf typeValue;
                    // index maps one to one onto a builder.valueOf constant; -1 means no name
                    // matched.
                    switch (index) {
                        case 0:
                            typeValue = builder.valueOf.values;
                            break;
                        case 1:
                            typeValue = builder.valueOf.SDKError;
                            break;
                        case 2:
                            typeValue = builder.valueOf.valueOf;
                            break;
                        case 3:
                            typeValue = builder.valueOf.getValue;
                            break;
                        case 4:
                            typeValue = builder.valueOf.WAFTokenValue;
                            break;
                        case 5:
                            typeValue = builder.valueOf.getTokenRefreshDelaySec;
                            break;
                        case 6:
                            typeValue = builder.valueOf.builderValue;
                            break;
                        case 7:
                            typeValue = builder.valueOf.getMaxErrorTokenRefreshDelayMSec;
                            break;
                        case 8:
                            typeValue = builder.valueOf.WAFConfiguration;
                            break;
                        case 9:
                            typeValue = builder.valueOf.isTokenNullOrEmpty;
                            break;
                        // Unknown values are rejected with IllegalArgumentException carrying the
                        // raw string, so malformed input cannot pass with a default type.
                        default: {
                            char key = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 24221);
                            int offset = (ViewConfiguration.getTouchSlop() >> 8) + 24;
                            float maxVolume = AudioTrack.getMaxVolume();
                            int count = 95 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                            Object[] decoded = new Object[1];
                            builder.valueOf.decodeChars(key, offset, count, decoded);
                            String message = String.format(((String) decoded[0]).intern(), nextString);
                            throw new IllegalArgumentException(message);
                        }
                    }
                    getTokenRefreshDelaySec.WAFToken = typeValue;
                    continue;
                }
                // Covers JSON null values, consuming the token so the reader stays aligned with
                // the next key.
                jsonReader.nextNull();
            }
            // endObject succeeds only once hasNext is false, meaning every member of the object
            // was read or skipped.
            jsonReader.endObject();
            int n15 = sessionSeed + 109;
            valueSeed = n15 % 128;
            return getTokenRefreshDelaySec;
        } catch (Throwable th) {
            // Malformed JSON and rejected enum names reach Gson as the original exceptions.
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes the three fields in fixed order with the same encoded key arrays that read matches
     * against. The enums are written with toString, so a round trip holds only when toString gives
     * one of the names read accepts. A null value fails on the first field access.
     */
    @Override // com.google.gson.TypeAdapter
    public final void write(JsonWriter jsonWriter, Object value) {
        try {
            int first = sessionSeed + 5;
            int current = valueSeed = first % 128;
            // The cast throws ClassCastException for any other type, since the adapter is raw and
            // does not check.
            getTokenRefreshDelaySec data = (getTokenRefreshDelaySec) value;
            int second = current + 47;
            sessionSeed = second % 128;
            jsonWriter.beginObject();
            int[] firstName = {-1626753433, -1949021567};
            // getTrimmedLength("") is 0, so four chars of the decoded key are kept, the same count
            // read uses for this key.
            int firstLength = TextUtils.getTrimmedLength("") + 4;
            Object[] firstDecoded = new Object[1];
            decodeString(firstName, firstDecoded, firstLength);
            jsonWriter.name(((String) firstDecoded[0]).intern()).value(data.WAFToken.toString());
            int[] secondName = {163803126, -262897614, -1257977294, 1834458049};
            // resolveOpacity(0, 0) returns 0 because both arguments match, leaving five chars as
            // in read.
            int secondLength = 5 - Drawable.resolveOpacity(0, 0);
            Object[] secondDecoded = new Object[1];
            decodeString(secondName, secondDecoded, secondLength);
            // JsonWriter rejects NaN and infinite doubles unless lenient, throwing
            // IllegalArgumentException here.
            jsonWriter.name(((String) secondDecoded[0]).intern()).value(data.valueOf);
            int[] thirdName = {117119449, -723391864};
            int thirdLength = 4 - (ViewConfiguration.getTouchSlop() >> 8);
            Object[] thirdDecoded = new Object[1];
            decodeString(thirdName, thirdDecoded, thirdLength);
            // The key decoded here uses the same two-int array that read matches for the SDKError
            // field.
            jsonWriter.name(((String) thirdDecoded[0]).intern()).value(data.SDKError.toString());
            // Closes the object opened at the top, so the writer's nesting stays balanced for
            // whatever Gson writes next.
            jsonWriter.endObject();
            int seed = sessionSeed;
            int third = seed + 93;
            valueSeed = third % 128;
            int fourth = seed + 117;
            valueSeed = fourth % 128;
            if (fourth % 2 == 0) {
                int i = 38 / 0;
            }
        } catch (Throwable th) {
            // Writer I/O errors, which are checked, leave without a throws clause on write.
            throw sneakyThrow(th);
        }
    }

    /**
     * The int argument is ignored; this builds the same stateless adapter as the no-argument
     * constructor.
     */
    public WAFConfiguration(int unused) {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast does nothing and the original throwable is thrown.
        // The RuntimeException return type lets callers write throw sneakyThrow(th), so the
        // compiler treats the call site as ending the method; the method itself never returns.
        throw (T) thrown;
    }
}
