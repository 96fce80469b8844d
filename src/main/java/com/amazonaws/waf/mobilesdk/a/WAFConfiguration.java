/*
 * Supplies a table of named string values for the WAF mobile token flow, together with the static
 * string decoder those values rely on. builder() maps each WAFToken$valueOf key to a supplier
 * whose get() computes its value only when it is called. Most suppliers return an empty value; one
 * returns the app package name, two read a private SharedPreferences file opened through the
 * Context field, and one returns a fresh random UUID with a suffix that depends on a flag. Each
 * preferences name, key, suffix and message is produced at call time by the static decoder a,
 * which reads the key table and seed that isSetTokenCookie sets from the static initializer. The
 * static counter fields are advanced modulo 128 throughout and are shared by every instance.
 */
package com.amazonaws.waf.mobilesdk.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.state.DecodeState;
import com.amazonaws.waf.mobilesdk.b.WAFToken$valueOf;
import com.amazonaws.waf.mobilesdk.b.getValue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

/**
 * Implements isTokenNullOrEmpty through builder(). SDKError and getValue must be assigned before
 * the package, preferences or suffix suppliers run, because those suppliers dereference them at
 * get() time.
 */
public final class WAFConfiguration implements isTokenNullOrEmpty {
    /**
     * $10 and $11 are updated only inside a, each written from the other plus a constant modulo
     * 128.
     */
    public static int $10;
    public static int $11 = 1;
    /**
     * Key table that a maps character by character and then indexes as a row-major grid that is
     * gridWidth columns wide. It is assigned by isSetTokenCookie.
     */
    public static char[] WAFToken_2;
    /**
     * isTokenNullOrEmpty and valueOf_2 are updated by the static initializer, by builder() and by
     * its suppliers, each written as the other plus a constant modulo 128.
     */
    public static int isTokenNullOrEmpty = 1;
    /**
     * Seed character from which a derives the grid width. It is assigned by isSetTokenCookie.
     */
    public static char values;
    public static int valueOf_2;
    /**
     * Android context used for the package name and for opening SharedPreferences. A null value
     * fails only when one of those suppliers runs.
     */
    public Context SDKError;
    /**
     * Token configuration whose builder flag selects which decoded suffix is appended to the
     * random UUID.
     */
    public com.amazonaws.waf.mobilesdk.token.WAFConfiguration getValue;

    static {
        // Sets the key table and seed before anything else in the class runs, so any later call to
        // a finds them assigned.
        isSetTokenCookie();
        ViewConfiguration.getScrollDefaultDelay();
        android.os.Process.myPid();
        // Seeds valueOf_2 from isTokenNullOrEmpty. With the initial value 1, this gives (1 + 35) %
        // 128 = 36.
        int i = (isTokenNullOrEmpty + 35) % 128;
        valueOf_2 = i;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Decodes an encoded string two characters at a time against the key table and stores it in result[0].
     */
    public static void a(byte shift, String input, int length, Object[] result) {
        try {
            // Advances $11 from $10. Both branches take the same character array from input.
            int counter = $10 + 45;
            $11 = counter % 128;
            char[] charArray;
            if (counter % 2 == 0) {
                charArray = input.toCharArray();
                int fault = 32 / 0;
            } else {
                charArray = input.toCharArray();
            }
            // decodeState is passed to the reflective helpers as an argument. The row and column
            // fields read after those calls are not assigned in this method beforehand.
            DecodeState decodeState = new DecodeState();
            char[] keyTable = WAFToken_2;
            // When a key table is present, each entry is replaced by the character a helper
            // returns for it. The results go into a new array, so WAFToken_2 itself stays
            // unchanged and only the local keyTable points at the mapped copy.
            if (keyTable != null) {
                int keyLength = keyTable.length;
                char[] mappedTable = new char[keyLength];
                for (int k = 0; k < keyLength; k++) {
                    char keyChar = keyTable[k];
                    char mapped;
                    try {
                        Object[] args = {(int) keyChar};
                        HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        // The resolved Method is cached in the shared map under a fixed integer
                        // key. Reflective lookup therefore runs only the first time, and later
                        // calls reuse the stored Method.
                        Object method = cache.get(764533256);
                        if (method == null) {
                            int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 68;
                            char classKey = (char) TextUtils.indexOf("", "", 0);
                            method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classId,
                                    387 - KeyEvent.normalizeMetaState(0), classKey)).getMethod("", int.class);
                            cache.put(764533256, method);
                        }
                        mapped = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps an exception thrown by its target in an
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and a throwable without a cause is rethrown as it is.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mappedTable[k] = mapped;
                }
                keyTable = mappedTable;
            }
            // The grid width comes from the seed through the same cache key as the key-table
            // mapping. Once cached, one Method serves both lookups.
            char keySeed = values;
            char gridWidth;
            try {
                Object[] args = {(int) keySeed};
                HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object method = cache.get(764533256);
                if (method == null) {
                    long cpuTime = android.os.Process.getElapsedCpuTime();
                    int classId = (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1) + 67;
                    long cpuTime2 = android.os.Process.getElapsedCpuTime();
                    char classKey = (char) ((cpuTime2 < 0L ? -1 : cpuTime2 == 0L ? 0 : 1) - 1);
                    method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classId,
                            387 - Drawable.resolveOpacity(0, 0), classKey)).getMethod("", int.class);
                    cache.put(764533256, method);
                }
                gridWidth = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            char[] decoded = new char[length];
            int pairLength;
            // An odd length leaves one character without a partner. That character is decoded by
            // subtracting the shift alone and is kept out of the pair loop; for length 7,
            // pairLength is 6 and only index 6 takes this path.
            if (length % 2 != 0) {
                int oddCounter = $11 + 5;
                $10 = oddCounter % 128;
                pairLength = length - 1;
                decoded[pairLength] = (char) (charArray[pairLength] - shift);
            } else {
                pairLength = length;
            }
            // Pairs are processed from index 0 while index is below pairLength. Because pairLength
            // is even, the second index of a pair never reaches it.
            if (pairLength > 1) {
                decodeState.index = 0;
                while (true) {
                    // The loop index lives in decodeState rather than in a local variable, so it
                    // is the same value the helpers receive.
                    int index = decodeState.index;
                    if (index >= pairLength) {
                        break;
                    }
                    int step = $10 + 1;
                    int stepCounter = step % 128;
                    $11 = stepCounter;
                    char first = charArray[index];
                    decodeState.first = first;
                    int nextIndex = index + 1;
                    char second = charArray[nextIndex];
                    decodeState.second = second;
                    // A pair of identical characters skips the grid lookup, and each character is
                    // decoded by subtracting the shift. For example, shift 3 turns 'g','g' into
                    // 'd','d'.
                    if (first == second) {
                        decoded[index] = (char) (first - shift);
                        decoded[nextIndex] = (char) (second - shift);
                        stepCounter += 87;
                        $10 = stepCounter % 128;
                    } else {
                        HashMap cache;
                        int lookupColumn;
                        try {
                            // The helper receives decodeState and gridWidth in a fixed interleaved
                            // order that matches the parameter types built below. Its int result
                            // is compared with col2 to detect the same-column case.
                            Object[] args = new Object[13];
                            args[12] = decodeState;
                            args[11] = (int) gridWidth;
                            args[10] = decodeState;
                            args[9] = decodeState;
                            args[8] = (int) gridWidth;
                            args[7] = decodeState;
                            args[6] = decodeState;
                            args[5] = (int) gridWidth;
                            args[4] = decodeState;
                            args[3] = decodeState;
                            args[2] = (int) gridWidth;
                            args[1] = decodeState;
                            args[0] = decodeState;
                            cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object method = cache.get(82454042);
                            if (method == null) {
                                int classId = 43 - (ViewConfiguration.getTapTimeout() >> 16);
                                char classKey = (char) KeyEvent.normalizeMetaState(0);
                                Class target = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classId,
                                        Color.blue(0) + 181, classKey);
                                Class[] paramTypes = new Class[13];
                                paramTypes[0] = Object.class;
                                paramTypes[1] = Object.class;
                                Class<Integer> intType = int.class;
                                paramTypes[2] = intType;
                                paramTypes[3] = Object.class;
                                paramTypes[4] = Object.class;
                                paramTypes[5] = intType;
                                paramTypes[6] = Object.class;
                                paramTypes[7] = Object.class;
                                paramTypes[8] = intType;
                                paramTypes[9] = Object.class;
                                paramTypes[10] = Object.class;
                                paramTypes[11] = intType;
                                paramTypes[12] = Object.class;
                                method = target.getMethod("", paramTypes);
                                cache.put(82454042, method);
                            }
                            // Unboxing the Integer result assumes the helper returns a non-null
                            // int.
                            lookupColumn = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        int column2 = decodeState.col2;
                        // Same-column case: the first output position comes from a second helper,
                        // and the second output position is computed directly from row2 and col2.
                        if (lookupColumn == column2) {
                            int sameCounter = $10 + 45;
                            $11 = sameCounter % 128;
                            int firstPosition;
                            try {
                                Object[] args = new Object[11];
                                args[10] = decodeState;
                                args[9] = (int) gridWidth;
                                args[8] = decodeState;
                                args[7] = (int) gridWidth;
                                args[6] = (int) gridWidth;
                                args[5] = decodeState;
                                args[4] = decodeState;
                                args[3] = (int) gridWidth;
                                args[2] = (int) gridWidth;
                                args[1] = decodeState;
                                args[0] = decodeState;
                                // This helper is cached under its own key in the same map, which
                                // was fetched just above.
                                Object method = cache.get(-2092995127);
                                if (method == null) {
                                    int classId = Gravity.getAbsoluteGravity(0, 0) + 44;
                                    char classKey = (char) (AndroidCharacter.getMirror('0') + 12609);
                                    Class target = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classId,
                                            Color.rgb(0, 0, 0) + 16777216, classKey);
                                    Class[] paramTypes = new Class[11];
                                    paramTypes[0] = Object.class;
                                    paramTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    paramTypes[2] = intType;
                                    paramTypes[3] = intType;
                                    paramTypes[4] = Object.class;
                                    paramTypes[5] = Object.class;
                                    paramTypes[6] = intType;
                                    paramTypes[7] = intType;
                                    paramTypes[8] = Object.class;
                                    paramTypes[9] = intType;
                                    paramTypes[10] = Object.class;
                                    method = target.getMethod("", paramTypes);
                                    cache.put(-2092995127, method);
                                }
                                firstPosition = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // Row-major position: with gridWidth 5, row2 2 and col2 3, this is 2 *
                            // 5 + 3 = 13.
                            int secondPosition = decodeState.row2 * gridWidth + decodeState.col2;
                            int pairIndex = decodeState.index;
                            decoded[pairIndex] = keyTable[firstPosition];
                            decoded[pairIndex + 1] = keyTable[secondPosition];
                        } else {
                            int row1 = decodeState.row1;
                            int row2 = decodeState.row2;
                            // Same-row case: both columns move one step left with wrap-around.
                            // Adding gridWidth before subtracting 1 keeps the value non-negative,
                            // so with gridWidth 5, column 0 becomes 4 and column 3 becomes 2. The
                            // shifted columns are also stored back into decodeState.
                            if (row1 == row2) {
                                int col1 = decodeState.col1 = (decodeState.col1 + gridWidth - 1) % gridWidth;
                                int col2 = decodeState.col2 = (column2 + gridWidth - 1) % gridWidth;
                                int pairIndex = decodeState.index;
                                decoded[pairIndex] = keyTable[row1 * gridWidth + col1];
                                decoded[pairIndex + 1] = keyTable[row2 * gridWidth + col2];
                            } else {
                                // Rectangle case: each character keeps its own row and takes the
                                // other character's column. With gridWidth 5, row1 1, col1 2, row2
                                // 3 and col2 0, the outputs are keyTable[5] and keyTable[17].
                                int secondPosition = row2 * gridWidth + decodeState.col1;
                                int pairIndex = decodeState.index;
                                decoded[pairIndex] = keyTable[row1 * gridWidth + column2];
                                decoded[pairIndex + 1] = keyTable[secondPosition];
                            }
                        }
                    }
                    // Moves to the next pair. This runs after every branch, including the
                    // identical-pair one.
                    decodeState.index += 2;
                }
            }
            // The last pass covers every character, including the unpaired one, and XORs each with
            // 0x359a. Because it runs after the pair step, the grid logic works on values that are
            // still masked.
            for (int j = 0; j < length; j++) {
                decoded[j] ^= 0x359a;
            }
            // The decoded string is returned through result[0] because the method itself returns
            // nothing.
            result[0] = new String(decoded);
        } catch (Throwable e) {
            // Any failure leaves a unwrapped through rethrow, and result[0] is then left
            // unassigned.
            throw rethrow(e);
        }
    }

    @Override
    public final HashMap builder() {
        // Each entry stores a supplier object rather than a value. Nothing is read from the
        // context or preferences until a caller invokes get() on an entry.
        HashMap hashMap = new HashMap();
        hashMap.put(WAFToken$valueOf.WAFToken_2, new SDKError() {
            @Override
            public final getValue get() {
                // Yields an empty value; the counter update only changes shared static state.
                getValue value = new getValue("");
                int i = (WAFConfiguration.valueOf_2 + 15) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                if (i % 2 == 0) {
                    int fault = 42 / 0;
                }
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.values, new SDKError() {
            @Override
            public final getValue get() {
                // Yields an empty value and advances isTokenNullOrEmpty from valueOf_2.
                getValue value = new getValue("");
                int i = (WAFConfiguration.valueOf_2 + 37) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.SDKError, new SDKError() {
            @Override
            public final getValue get() {
                // The value is the package name of the context held in SDKError, read at get()
                // time rather than when the map is built.
                getValue value = new getValue(WAFConfiguration.this.SDKError.getPackageName());
                int i = (WAFConfiguration.isTokenNullOrEmpty + 89) % 128;
                WAFConfiguration.valueOf_2 = i;
                if (i % 2 != 0) {
                    throw null;
                }
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.getValue, new SDKError() {
            @Override
            public final getValue get() {
                // Yields an empty value and advances valueOf_2 from isTokenNullOrEmpty.
                getValue value = new getValue("");
                int i = (WAFConfiguration.isTokenNullOrEmpty + 27) % 128;
                WAFConfiguration.valueOf_2 = i;
                if (i % 2 != 0) {
                    throw null;
                }
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.valueOf, new SDKError() {
            @Override
            public final getValue get() {
                // The next three entries each yield an empty value and differ only in the constant
                // added to the counter.
                getValue value = new getValue("");
                int i = (WAFConfiguration.valueOf_2 + 49) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.getTokenRefreshDelaySec, new SDKError() {
            @Override
            public final getValue get() {
                getValue value = new getValue("");
                int i = (WAFConfiguration.valueOf_2 + 51) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.isTokenNullOrEmpty, new SDKError() {
            @Override
            public final getValue get() {
                getValue value = new getValue("");
                int i = (WAFConfiguration.valueOf_2 + 103) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                return value;
            }
        });
        hashMap.put(WAFToken$valueOf.WAFConfiguration, new SDKError() {
            @Override
            public final getValue get() {
                // Opens the private preferences file (mode 0, MODE_PRIVATE) whose name a decodes,
                // then reports whether a decoded key is missing. The result is the string "true"
                // when the key is absent and "false" when it is present.
                long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                byte prefsShift = (byte) ((actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1) + 25);
                int scrollDefaultDelay = 47 + (ViewConfiguration.getScrollDefaultDelay() >> 16);
                Object[] prefsName = new Object[1];
                WAFConfiguration.a(prefsShift, "", scrollDefaultDelay, prefsName);
                String intern = ((String) prefsName[0]).intern();
                SharedPreferences preferences = WAFConfiguration.this.SDKError.getSharedPreferences(intern, 0);
                byte keyShift = (byte) (3 - android.os.Process.getGidForName(""));
                Object[] keyName = new Object[1];
                WAFConfiguration.a(keyShift, "", -16777203 - Color.rgb(0, 0, 0), keyName);
                // The key name is decoded and interned on every call; nothing is cached between
                // calls.
                return new getValue(Boolean.toString(!preferences.contains(((String) keyName[0]).intern())));
            }
        });
        hashMap.put(WAFToken$valueOf.builder, new SDKError() {
            @Override
            public final getValue get() {
                // Returns an identifier kept in preferences. On first use, when the checked key is
                // absent, a random UUID is stored, and later calls return whatever string is found
                // under the key that is read.
                int i = (WAFConfiguration.valueOf_2 + 35) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                byte prefsShift = (byte) (ExpandableListView.getPackedPositionChild(0L) + 27);
                int myPid = 47 + (android.os.Process.myPid() >> 22);
                Object[] prefsName = new Object[1];
                WAFConfiguration.a(prefsShift, "", myPid, prefsName);
                String intern = ((String) prefsName[0]).intern();
                SharedPreferences preferences = WAFConfiguration.this.SDKError.getSharedPreferences(intern, 0);
                byte checkShift = (byte) (3 - ExpandableListView.getPackedPositionChild(0L));
                Object[] checkKey = new Object[1];
                WAFConfiguration.a(checkShift, "", 13 - (ViewConfiguration.getScrollDefaultDelay() >> 16), checkKey);
                // apply() updates the in-memory preferences immediately and writes to disk in the
                // background, so the getString below can see the new value without waiting for the
                // write.
                if (!preferences.contains(((String) checkKey[0]).intern())) {
                    int addCounter = (WAFConfiguration.valueOf_2 + 77) % 128;
                    WAFConfiguration.isTokenNullOrEmpty = addCounter;
                    SharedPreferences.Editor edit = preferences.edit();
                    byte gidForName = (byte) (android.os.Process.getGidForName("") + 5);
                    int doubleTapTimeout = 13 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    Object[] storeKey = new Object[1];
                    WAFConfiguration.a(gidForName, "", doubleTapTimeout, storeKey);
                    edit.putString(((String) storeKey[0]).intern(), UUID.randomUUID().toString()).apply();
                }
                byte scrollBarSize = (byte) (4 - (ViewConfiguration.getScrollBarSize() >> 8));
                Object[] readKey = new Object[1];
                WAFConfiguration.a(scrollBarSize, "", 13 - Color.alpha(0), readKey);
                // getString returns null when the read key is absent, and that case ends in the
                // exception below instead of returning an empty value.
                String string = preferences.getString(((String) readKey[0]).intern(), null);
                if (string != null) {
                    getValue value = new getValue(string);
                    int foundCounter = (WAFConfiguration.valueOf_2 + 103) % 128;
                    WAFConfiguration.isTokenNullOrEmpty = foundCounter;
                    return value;
                }
                byte windowTouchSlop = (byte) (50 - (ViewConfiguration.getWindowTouchSlop() >> 8));
                Object[] errorMessage = new Object[1];
                WAFConfiguration.a(windowTouchSlop, "", ImageFormat.getBitsPerPixel(0) + 55, errorMessage);
                // A missing identifier is reported as a c.WAFToken exception whose message is
                // decoded by a.
                throw new com.amazonaws.waf.mobilesdk.c.WAFToken(((String) errorMessage[0]).intern());
            }
        });
        hashMap.put(WAFToken$valueOf.getMaxErrorTokenRefreshDelayMSec, new SDKError() {
            @Override
            public final getValue get() {
                String str;
                // Each call starts from a new random UUID, so repeated calls produce different
                // values; only the suffix is fixed by the flag.
                StringBuilder sb = new StringBuilder();
                sb.append(UUID.randomUUID().toString());
                // The flag is read at get() time, so changing getValue.builder after the map is
                // built still changes the suffix.
                if (WAFConfiguration.this.getValue.builder) {
                    byte suffixShift = (byte) (71 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
                    int maximumFlingVelocity = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2;
                    Object[] suffix = new Object[1];
                    WAFConfiguration.a(suffixShift, "", maximumFlingVelocity, suffix);
                    str = ((String) suffix[0]).intern();
                } else {
                    byte suffixShift = (byte) (ImageFormat.getBitsPerPixel(0) + 31);
                    int offsetBefore = TextUtils.getOffsetBefore("", 0) + 2;
                    Object[] suffix = new Object[1];
                    WAFConfiguration.a(suffixShift, "", offsetBefore, suffix);
                    str = ((String) suffix[0]).intern();
                    // This counter update happens only on the false branch; both branches then
                    // share the update below.
                    int suffixCounter = (WAFConfiguration.valueOf_2 + 57) % 128;
                    WAFConfiguration.isTokenNullOrEmpty = suffixCounter;
                }
                sb.append(str);
                getValue value = new getValue(sb.toString());
                int i = (WAFConfiguration.valueOf_2 + 55) % 128;
                WAFConfiguration.isTokenNullOrEmpty = i;
                return value;
            }
        });
        // This update runs once per builder() call, at build time, and is separate from the
        // updates each supplier makes when it runs.
        valueOf_2 = (isTokenNullOrEmpty + 69) % 128;
        return hashMap;
    }

    /**
     * Sets the decoder's seed and key table. a reads both on every call, so reassigning them here
     * changes all later decoding.
     */
    public static void isSetTokenCookie() {
        values = '\ua07a';
        WAFToken_2 = new char[]{};
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
        // checked exception needs declaring. The RuntimeException return type lets callers write
        // throw rethrow(e), so the compiler treats that branch as ending there.
        throw (T) thrown;
    }
}
