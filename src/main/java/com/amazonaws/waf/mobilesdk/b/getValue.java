/*
 * Wraps a single string and gives equals and hashCode over it, plus a toString whose fixed prefix
 * and suffix are decoded at run time from packed int arrays. The static decoder a turns each pair
 * of ints into a left and right half, runs sixteen rounds against eighteen keys derived from the
 * static table getValue, and writes four chars per pair. Key derivation, the round step and the
 * index advance are methods looked up by reflection and cached in the shared map
 * WAFToken.WAFConfiguration$ApplicationIntegrationURL. getValue() throws unless WAFToken_2 holds
 * an even non-negative value, and each path through the instance methods either leaves it
 * unchanged or writes an even value back.
 */
package com.amazonaws.waf.mobilesdk.b;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.amazonaws.waf.mobilesdk.d.WAFToken;
import com.cipher.block.BlockCipherState;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class getValue {

    // Control-flow counters advanced by every member
    public static int WAFToken_2;
    /**
     * Written by each instance method and read back by getValue(), equals and hashCode to compute
     * the next WAFToken_2.
     */
    public static int values = 1;
    /**
     * Eighteen-entry table; in a, each entry goes through the reflected method v to give one round
     * key.
     */
    public static final int[] getValue = {922743543, -1561051970, 1255122579, -1502522905, -458748165, 1327598558, 1076482245, 43398569, -833628344, -2023252543, -840005292, 1323908167, 7549051, -1577306780, -389706261, 518632599, 650921323, -956571948};
    /**
     * The wrapped string, possibly null; the other members read it only through getValue().
     */
    public final String valueOf;

    public getValue(String str) {
        this.valueOf = str;
    }

    // Decodes the packed blocks in data and stores the first end characters in out[0]
    public static void a(int[] data, Object[] out, int end) {
        // Preconditions: data holds whole pairs of ints, since each pass reads data[index+1], and
        // end is at most data.length*2, since chars has two slots per int and new String throws
        // StringIndexOutOfBoundsException past that.
        try {
            BlockCipherState state = new BlockCipherState();
            char[] block = new char[4];
            char[] chars = new char[data.length * 2];
            int[] keySource = getValue;
            int[] discardedKeys = new int[18];
            for (int i = 0; i < 18; i++) {
                int key = keySource[i];
                int decoded;
                try {
                    Object[] args = {key};
                    HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    // Method objects are cached under a fixed integer id, so the lookup through
                    // WAFToken.SDKError runs only on a cache miss; here its arguments evaluate to
                    // 59, 328 and 14335 for the empty inputs given.
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        int firstArg = View.MeasureSpec.getSize(0) + 59;
                        char thirdArg = (char) (14335 - TextUtils.getOffsetAfter("", 0));
                        method = ((Class) WAFToken.SDKError(firstArg, Drawable.resolveOpacity(0, 0) + 328, thirdArg))
                                .getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    decoded = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflection wraps the callee's exception in InvocationTargetException;
                    // throwing the cause instead lets the callee's own exception reach the caller.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                discardedKeys[i] = decoded;
            }
            int[] keys = new int[18];
            int[] decodedKeys = new int[18];
            // Derives the round keys: table entry i becomes keys[i], with keys[0] to keys[15] used
            // one per round and keys[16] and keys[17] applied after the last round.
            for (int i = 0; i < 18; i++) {
                int key = keySource[i];
                int decoded;
                try {
                    Object[] args = {key};
                    HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        float length = PointF.length(0.0F, 0.0F);
                        int firstArg = 59 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                        char thirdArg = (char) (TextUtils.indexOf("", "", 0, 0) + 14335);
                        method = ((Class) WAFToken.SDKError(firstArg, (ViewConfiguration.getLongPressTimeout() >> 16) + 328, thirdArg))
                                .getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    decoded = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                decodedKeys[i] = decoded;
            }
            System.arraycopy(decodedKeys, 0, keys, 0, 18);
            // The block index is advanced by the reflective call at the end of each pass
            for (state.index = 0; state.index < data.length; ) {
                // Each pass consumes two ints: the first becomes the left half and the second the
                // right half, each also split into high and low 16-bit chars in block.
                int index = state.index;
                int first = data[index];
                char leftHigh = block[0] = (char) (first >> 16);
                char leftLow = block[1] = (char) first;
                index++;
                int second = data[index];
                char rightHigh = block[2] = (char) (second >> 16);
                char rightLow = block[3] = (char) second;
                // Rebuilding from the chars gives back the original int, because a char widens
                // without sign extension.
                state.left = (leftHigh << 16) + leftLow;
                state.right = (rightHigh << 16) + rightLow;
                BlockCipherState.permuteKeys(keys);
                for (int round = 0; round < 16; round++) {
                    // The left half is mixed with this round's key and passed through roundInput;
                    // y receives that value and the state, and its result becomes the new right
                    // half while the old right moves to the left.
                    int mixed = BlockCipherState.roundInput(state.left ^= keys[round]);
                    int roundResult;
                    try {
                        Object[] args = new Object[4];
                        args[3] = state;
                        args[2] = state;
                        args[1] = mixed;
                        args[0] = state;
                        HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object method = cache.get(1087898695);
                        if (method == null) {
                            int firstArg = AndroidCharacter.getMirror('0') + 6;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            char thirdArg = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                            method = ((Class) WAFToken.SDKError(firstArg, TextUtils.indexOf("", '0') + 275, thirdArg))
                                    .getMethod("y", Object.class, int.class, Object.class, Object.class);
                            cache.put(1087898695, method);
                        }
                        roundResult = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    state.left = state.right;
                    state.right = roundResult;
                }
                // After sixteen rounds the halves are swapped back and combined with the last two
                // keys: right gets left XOR keys[16], left gets right XOR keys[17].
                int oldLeft = state.left;
                int oldRight = state.right;
                int newRight = oldLeft ^ keys[16];
                state.right = newRight;
                int newLeft = oldRight ^ keys[17];
                state.left = newLeft;
                block[0] = (char) (newLeft >>> 16);
                block[1] = (char) newLeft;
                block[2] = (char) (newRight >>> 16);
                block[3] = (char) newRight;
                // permuteKeys runs before and after each block's rounds on the same keys array,
                // which carries over from one block to the next.
                BlockCipherState.permuteKeys(keys);
                // Each int in data yields two chars, so a pair starting at int index 2 fills chars
                // 4 to 7.
                int offset = state.index * 2;
                chars[offset] = block[0];
                chars[offset + 1] = block[1];
                chars[offset + 2] = block[2];
                chars[offset + 3] = block[3];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(-848723035);
                    if (method == null) {
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int firstArg = 44 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                        char thirdArg = (char) (ViewConfiguration.getTouchSlop() >> 8);
                        method = ((Class) WAFToken.SDKError(firstArg, 181 - (ViewConfiguration.getEdgeSlop() >> 16), thirdArg))
                                .getMethod("A", Object.class, Object.class);
                        cache.put(-848723035, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Keeps only the first end chars; toString asks for all 24 chars from twelve ints and
            // 1 of the 4 chars from two ints.
            out[0] = new String(chars, 0, end);
        } catch (Throwable thrown) {
            // Checked throwables from the reflective calls escape through rethrow even though a
            // declares none.
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // The counters move before any comparison, so even the identity shortcut leaves values
        // changed.
        int next = WAFToken_2 + 31;
        int bucket = next % 128;
        values = bucket;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof getValue)) {
            bucket += 61;
            WAFToken_2 = bucket % 128;
            return false;
        }

        getValue other = (getValue) obj;

        String str = getValue();
        String str2 = other.getValue();
        // Two null strings compare equal; when only this string is null the result is false and
        // WAFToken_2 is advanced from values. A null other string reaches String.equals, which
        // returns false.
        if (str == null) {
            if (str2 == null) {
                return true;
            }
            int step = values + 53;
            WAFToken_2 = step % 128;
        } else if (str.equals(str2)) {
            return true;
        }

        return false;
    }

    // Throws when the control-flow counters are out of step
    public final String getValue() {
        // Worked case: with WAFToken_2 at 0, next is 91 (odd, no throw), values becomes 91, bucket
        // is 116 (even, no throw) and WAFToken_2 becomes 116. An even non-negative counter always
        // passes and stays even, while an odd one throws NullPointerException at the first check.
        int next = WAFToken_2 + 91;
        int bucket = next % 128;
        values = bucket;
        if (next % 2 == 0) {
            throw null;
        }
        bucket += 25;
        WAFToken_2 = bucket % 128;
        if (bucket % 2 != 0) {
            throw null;
        }
        return valueOf;
    }

    @Override
    public final int hashCode() {
        String str = getValue();
        int hash;
        // With WAFToken_2 even, next is odd, so a null string hashes to 59+43=102. Otherwise the
        // result is 59 plus String.hashCode, so "a" gives 59+97=156.
        if (str == null) {
            int next = WAFToken_2 + 67;
            values = next % 128;
            hash = next % 2 == 0 ? 42 : 43;
        } else {
            hash = str.hashCode();
            int next = values + 79;
            WAFToken_2 = next % 128;
        }
        return 59 + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        int[] prefix = {744040609, 1673276298, 1723999835, -956664558, 1929837876, -53376344, 73281529, -1025422479, 1723999835, -956664558, -65699111, 100180831};
        // Color.green(0) is 0, so the prefix length is 24; likewise Color.blue(0) is 0 and the
        // suffix length is 1.
        int prefixLength = 24 - Color.green(0);
        Object[] prefixOut = new Object[1];
        a(prefix, prefixOut, prefixLength);
        StringBuilder withValue = sb.append(((String) prefixOut[0]).intern()).append(getValue());
        int[] suffix = {-481052034, -490229444};
        int suffixLength = 1 - Color.blue(0);
        Object[] suffixOut = new Object[1];
        a(suffix, suffixOut, suffixLength);
        String result = withValue.append(((String) suffixOut[0]).intern()).toString();
        // Only values is advanced here; WAFToken_2 keeps the even value getValue() left.
        int next = WAFToken_2 + 61;
        values = next % 128;
        return result;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts any
        // Throwable, and the erased cast throws the original object unchanged. The return type
        // lets callers write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
