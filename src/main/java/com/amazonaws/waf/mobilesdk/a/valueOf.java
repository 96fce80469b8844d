/*
 * Collects per-kind device readings and turns each one into a result object whose payload is
 * either the collected string or a description of what went wrong. The entry point values builds a
 * fixed list of four collectors and merges the maps their builder() calls return. It then walks
 * the constants of WAFToken$valueOf in declaration order, handing each constant and its merged
 * source to WAFToken(kind, source), which reads the source, sorts the outcome into a status and
 * converts that status into the payload. Message texts, map keys and format strings are produced
 * at run time by a() and by helper methods found through reflection and cached in a shared
 * integer-keyed map. The static counters getValue_2 and valueOf_2 are shared by all methods here;
 * each step stores a sum modulo 128 and its parity selects branches, so the order of calls changes
 * which path runs.
 */
package com.amazonaws.waf.mobilesdk.a;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.b.WAFToken$getValue;
import com.amazonaws.waf.mobilesdk.b.WAFToken$valueOf;
import com.amazonaws.waf.mobilesdk.publicmodel.builder$getValue;
import com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty$WAFToken;
import com.cipher.state.ByteCipherState;
import com.cipher.state.CharCipherState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class valueOf {
    /**
     * Mixing constant set by valueOf(); together with WAFToken_2 and values_2 it is XORed, after
     * masking, into every character a() produces.
     */
    public static char SDKError;
    public static int WAFToken_2;
    /**
     * Branch counter starting at 1; methods here overwrite it with a sum modulo 128 whose parity
     * picks a path.
     */
    public static int getValue_2 = 1;
    public static long values_2;
    /**
     * Second branch counter; methods write getValue_2 and valueOf_2 from each other's value plus a
     * constant, so a change in one shifts the branches taken later.
     */
    public static int valueOf_2;

    static {
        // Runs first so the mixing constants read by a() are set before any string is built.
        valueOf();
        int i = getValue_2 + 51;
        valueOf_2 = i % 128;
        // With getValue_2 at its initial 1, i is 1 + 51 = 52, which is even, so the throw is
        // skipped and valueOf_2 becomes 52.
        if (i % 2 != 0) {
            throw null;
        }
    }

    // Builds the result for one token kind from its collected source.
    public static com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty WAFToken(WAFToken$valueOf kind, SDKError source) {
        // Every outcome of reading source is funnelled into one isTokenNullOrEmpty$WAFToken record
        // holding kind id, status and value or message, and the code after the labelled blocks
        // turns that record into the returned result; any Throwable escaping the method is
        // rethrown unchanged by its final catch.
        try {
            // The parity of dispatch picks the path: odd runs the normal read below, even takes
            // the second branch, which records a NullPointerException as the unexpected error.
            // Example: if valueOf_2 still holds the 52 left by the static block, dispatch is 103,
            // odd, and getValue_2 becomes 103.
            int dispatch = valueOf_2 + 51;
            getValue_2 = dispatch % 128;
            isTokenNullOrEmpty$WAFToken token;
            // Each way out of this labelled block has filled token with a status and either a
            // value or a message, so the result-building code after it can read them.
            collected: {
                Throwable unexpectedError;
                // Breaking out of this inner block skips to the generic handler that tags the
                // record with WAFToken$getValue.WAFToken_2 and the caught exception's message.
                unexpected: {
                    if (dispatch % 2 != 0) {
                        int counter = com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.values;
                        token = new isTokenNullOrEmpty$WAFToken();
                        // Advances a counter in isTokenNullOrEmpty modulo 128; the token record is
                        // not affected.
                        int step = com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.getMaxErrorTokenRefreshDelayMSec
                                + 53;
                        com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.getTokenRefreshDelaySec = step % 128;
                        // The kind's identifier is stored first so that every outcome, errors
                        // included, carries it into result.getValue.
                        token.getValue_2 = kind.SDKError();
                        succeeded: {
                            Throwable securityError;
                            // Leaving this block by break runs the SecurityException handler that
                            // follows it.
                            denied: {
                                Throwable tokenError;
                                try {
                                    try {
                                        // A kind that no collector supplied arrives with a null
                                        // source; it is reported with status WAFToken_2 and a
                                        // message made of a run-time decoded prefix followed by
                                        // the kind's identifier.
                                        if (source == null) {
                                            token.values = WAFToken$getValue.WAFToken_2;
                                            StringBuilder message = new StringBuilder();
                                            float maxVolume = AudioTrack.getMaxVolume();
                                            // offset and key are derived from platform calls and
                                            // handed to a(), which fills decoded[0].
                                            int offset = 1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                                            char key = (char) (27870 - TextUtils.indexOf("", '0'));
                                            Object[] decoded = new Object[1];
                                            a(offset, key, decoded);
                                            token.valueOf = message.append(((String) decoded[0]).intern())
                                                    .append(kind.SDKError()).toString();
                                            break collected;
                                        }
                                        // A null value is stored as an empty string, so a
                                        // successful read never puts null into the record;
                                        // breaking out of succeeded skips all three error
                                        // handlers.
                                        String value = source.get().getValue();
                                        token.WAFToken_2 = value == null ? "" : value;
                                        break succeeded;
                                    } catch (SecurityException caught) {
                                        securityError = caught;
                                        break denied;
                                    } catch (com.amazonaws.waf.mobilesdk.c.WAFToken caught) {
                                        tokenError = caught;
                                    }
                                } catch (Exception caught) {
                                    unexpectedError = caught;
                                    break unexpected;
                                }
                                // Token-exception outcome: the platform calls return values that
                                // are discarded, then the record gets status WAFToken_2 and the
                                // exception's message.
                                ViewConfiguration.getFadingEdgeLength();
                                ViewConfiguration.getEdgeSlop();
                                kind.SDKError();
                                token.values = WAFToken$getValue.WAFToken_2;
                                token.valueOf = tokenError.getMessage();
                                break collected;
                            }
                            // Security-failure outcome: status SDKError, which later maps the
                            // payload to builder$getValue.values rather than to a detail map.
                            TextUtils.getOffsetBefore("", 0);
                            android.os.Process.myTid();
                            kind.SDKError();
                            token.values = WAFToken$getValue.SDKError;
                            token.valueOf = securityError.getMessage();
                            break collected;
                        }
                        // The success path only advances the counter, setting getValue_2 to
                        // (valueOf_2 + 35) % 128; the record keeps whatever status it had after
                        // construction.
                        int next = valueOf_2 + 35;
                        getValue_2 = next % 128;
                        break collected;
                    }
                    // Even-dispatch path: the record is built with the kind id as above, then
                    // throw null raises a NullPointerException that the catch stores as
                    // unexpectedError, so this kind is reported through the generic handler.
                    int counter = com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.values;
                    token = new isTokenNullOrEmpty$WAFToken();
                    int step = com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.getMaxErrorTokenRefreshDelayMSec
                            + 53;
                    com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.getTokenRefreshDelaySec = step % 128;
                    token.getValue_2 = kind.SDKError();
                    try {
                        try {
                            throw null;
                        } catch (Exception caught) {
                            unexpectedError = caught;
                        }
                    } catch (Throwable caught) {
                        // Rethrows anything that is not an Exception; Exceptions were already
                        // captured by the inner catch.
                        throw caught;
                    }
                }
                // Generic-exception outcome shared by the outer catch and the even-dispatch path:
                // status WAFToken_2 with the exception's message, which may be null.
                ViewConfiguration.getDoubleTapTimeout();
                ViewConfiguration.getWindowTouchSlop();
                kind.SDKError();
                token.values = WAFToken$getValue.WAFToken_2;
                token.valueOf = unexpectedError.getMessage();
            }
            // The payload is chosen by status: SDKError gives builder$getValue.values, valueOf
            // gives builder$getValue.getValue, and any other status gives a HashMap that receives
            // one entry.
            com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty result = new com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty();
            result.getValue = token.getValue_2;
            WAFToken$getValue securityStatus = WAFToken$getValue.SDKError;
            WAFToken$getValue status = token.values;
            if (securityStatus == status) {
                result.WAFToken_2 = builder$getValue.values;
            } else if (WAFToken$getValue.valueOf == status) {
                result.WAFToken_2 = builder$getValue.getValue;
            } else {
                HashMap details = new HashMap<>();
                // Status getValue stores the collected string under the key that
                // isTokenNullOrEmpty.a leaves in decoded[0]; every other status goes to the
                // formatted-error branch.
                if (WAFToken$getValue.getValue == token.values) {
                    // These five arguments come from platform calls and are passed unchanged to
                    // isTokenNullOrEmpty.a.
                    byte keyByte = (byte) (android.os.Process.getGidForName("") + 1);
                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                    int first = 1052872691 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
                    int second = 1567449475 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    int third = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 82;
                    short seed = (short) (ViewConfiguration.getWindowTouchSlop() >> 8);
                    Object[] decoded = new Object[1];
                    com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.a(keyByte, first, second, third, seed, decoded);
                    details.put(((String) decoded[0]).intern(), token.WAFToken_2);
                } else {
                    // Formatted-error branch: the map key comes from isTokenNullOrEmpty.a, and the
                    // value is String.format applied to a pattern assembled below from the byte
                    // table in class values, with the record's status and message as its two
                    // arguments.
                    byte keyByte = (byte) KeyEvent.keyCodeFromString("");
                    int first = (byte) KeyEvent.getModifierMetaStateMask() + 1052872680;
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    int second = 1567449482 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
                    int third = (ViewConfiguration.getTouchSlop() >> 8) - 83;
                    short seed = (short) Gravity.getAbsoluteGravity(0, 0);
                    Object[] decoded = new Object[1];
                    com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty.a(keyByte, first, second, third, seed, decoded);
                    String detailKey = ((String) decoded[0]).intern();
                    WAFToken$getValue failedStatus = token.values;
                    String failedMessage = token.valueOf;
                    // Advances counters held in class values modulo 128; only those counters
                    // change.
                    int step = values.getTokenRefreshDelaySec + 89;
                    values.WAFConfiguration = step % 128;
                    // mask, appendSeed, start, lengthSeed and bias are derived from platform calls
                    // and steer the assembly of the format pattern below.
                    byte mask = (byte) View.resolveSize(0, 0);
                    int appendSeed = -677070566 - View.MeasureSpec.makeMeasureSpec(0, 0);
                    int start = (ViewConfiguration.getEdgeSlop() >> 16) - 1939955694;
                    int lengthSeed = -82 - View.getDefaultSize(0, 0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    short bias = (short) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                    // state carries offset, current, previous and count between the reflective
                    // helpers and the character loop that follows.
                    ByteCipherState state = new ByteCipherState();
                    StringBuilder format = new StringBuilder();
                    int lengthKey = values.WAFToken;
                    int count;
                    try {
                        Object[] args = new Object[2];
                        args[1] = lengthKey;
                        args[0] = lengthSeed;
                        // Helper methods are resolved once: a miss in the shared map loads the
                        // class through d.WAFToken.SDKError and calls getMethod, and the Method is
                        // stored under its integer id so later calls with the same id, here and
                        // elsewhere, reuse it.
                        HashMap methods = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object method = methods.get(-1914883497);
                        if (method == null) {
                            int classIndex = 44 - (ViewConfiguration.getTapTimeout() >> 16);
                            char classKey = (char) (KeyEvent.keyCodeFromString("") + 12657);
                            Class helper = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                    TextUtils.getOffsetBefore("", 0), classKey);
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = helper.getMethod("", parameterTypes);
                            methods.put(-1914883497, method);
                        }
                        // count is the pattern's length as returned by the helper for (lengthSeed,
                        // lengthKey); a result of -1 switches to the table fallback below.
                        count = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable failure) {
                        // Reflection wraps a helper's exception; rethrowing the cause when present
                        // lets callers see the helper's own throwable, and otherwise the
                        // reflection failure itself.
                        Throwable cause = failure.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw failure;
                    }
                    int fallback;
                    // fallback is 1 only when count is -1, and it is also added to the starting
                    // offset later, shifting the first table position by one.
                    if (count == -1) {
                        fallback = 1;
                    } else {
                        fallback = 0;
                    }
                    if (fallback != 0) {
                        // Each byte of values.valueOf is passed through a reflectively found
                        // helper into a fresh array, so the shared table itself is not rewritten.
                        byte[] bytes = values.valueOf;
                        if (bytes != null) {
                            int length = bytes.length;
                            byte[] copy = new byte[length];
                            for (int index = 0; index < length; index++) {
                                byte raw = bytes[index];
                                byte converted;
                                try {
                                    Object[] args = {(int) raw};
                                    HashMap methods = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                                    Object method = methods.get(1611346486);
                                    if (method == null) {
                                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                        int classIndex = (packedPositionForChild < 0L ? -1
                                                : packedPositionForChild == 0L ? 0 : 1) + 55;
                                        int maximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
                                        method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                                KeyEvent.normalizeMetaState(0) + 274,
                                                (char) (maximumFlingVelocity >> 16))).getMethod("", int.class);
                                        methods.put(1611346486, method);
                                    }
                                    converted = (Byte) ((Method) method).invoke(null, args);
                                } catch (Throwable failure) {
                                    Throwable cause = failure.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw failure;
                                }
                                copy[index] = converted;
                            }
                            bytes = copy;
                        }
                        // Throws a NullPointerException when values.valueOf is null, ending the
                        // fallback before the table is indexed.
                        bytes.getClass();
                        int fallbackStep = values.$11 + 99;
                        values.$10 = fallbackStep % 128;
                        byte[] table = values.valueOf;
                        int tableKey = values.SDKError;
                        int position;
                        try {
                            Object[] args = new Object[2];
                            args[1] = tableKey;
                            args[0] = start;
                            HashMap methods = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object method = methods.get(-1914883497);
                            if (method == null) {
                                float minVolume = AudioTrack.getMinVolume();
                                int classIndex = 44 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                                char classKey = (char) (12657 - TextUtils.getOffsetAfter("", 0));
                                Class helper = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                        TextUtils.indexOf("", "", 0), classKey);
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = helper.getMethod("", parameterTypes);
                                methods.put(-1914883497, method);
                            }
                            // position is the table index holding the encoded length, returned by
                            // the helper for (start, tableKey).
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }
                        // Fallback length: the table byte and values.WAFToken are each XORed with
                        // the same 64-bit constant and narrowed, then summed and cast to byte, so
                        // count falls in -128..127 and a zero or negative result leaves the
                        // pattern empty.
                        count = (byte) ((byte) (int) (table[position] ^ 0xc76ae2c37a16acf2L)
                                + (int) (values.WAFToken ^ 0xc76ae2c37a16acf2L));
                    }
                    // With count of zero or less nothing is appended, and String.format on an
                    // empty pattern yields an empty detail string.
                    if (count > 0) {
                        int loopStep = values.$11 + 53;
                        values.$10 = loopStep % 128;
                        // Starting offset: start plus count minus 2, plus values.SDKError after
                        // XOR with the constant, plus fallback; the character loop reads the table
                        // from this index.
                        state.offset = start + count - 2 + (int) (values.SDKError ^ 0xc76ae2c37a16acf2L) + fallback;
                        int firstChar = values.getValue;
                        Object appended;
                        try {
                            // The first character comes from a four-argument helper given state,
                            // appendSeed, values.getValue and format; the builder it returns then
                            // receives state.current, which also becomes previous for the next
                            // step.
                            Object[] args = new Object[4];
                            args[3] = format;
                            args[2] = firstChar;
                            args[1] = appendSeed;
                            args[0] = state;
                            HashMap methods = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object method = methods.get(1490195958);
                            if (method == null) {
                                int classIndex = (ViewConfiguration.getFadingEdgeLength() >> 16) + 44;
                                char classKey = (char) (12657 - TextUtils.getOffsetBefore("", 0));
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class helper = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                        1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), classKey);
                                Class[] parameterTypes = new Class[4];
                                parameterTypes[0] = Object.class;
                                parameterTypes[2] = parameterTypes[1] = int.class;
                                parameterTypes[3] = Object.class;
                                method = helper.getMethod("", parameterTypes);
                                methods.put(1490195958, method);
                            }
                            appended = ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }
                        ((StringBuilder) appended).append(state.current);
                        state.previous = state.current;
                        byte[] bytes = values.valueOf;
                        if (bytes != null) {
                            int copyStep = values.$10 + 31;
                            values.$11 = copyStep % 128;
                            int length;
                            byte[] copy;
                            if (copyStep % 2 == 0) {
                                length = bytes.length;
                                copy = new byte[length];
                            } else {
                                length = bytes.length;
                                copy = new byte[length];
                            }
                            int index = 0;
                            // Counters in values advance once per copied byte, so their final
                            // values depend on the table's length.
                            while (index < length) {
                                int counter = values.$11 + 37;
                                int nextCounter = values.$10 = counter % 128;
                                copy[index] = (byte) (int) (bytes[index] ^ 0xc76ae2c37a16acf2L);
                                index++;
                                int after = nextCounter + 85;
                                values.$11 = after % 128;
                            }
                            bytes = copy;
                        }
                        // bytes ends non-null exactly when values.valueOf is non-null, which is
                        // what hasBytes records.
                        int hasBytes = bytes != null ? 1 : 0;
                        state.count = 1;
                        // state.count starts at 1 because one character is already in format; each
                        // pass appends one more, so the pattern ends with count characters.
                        while (state.count < count) {
                            // If values.valueOf was null, the first pass throws a
                            // NullPointerException after decrementing offset; with count of 1 the
                            // loop body never runs, so there is no throw.
                            if (hasBytes == 0) {
                                state.offset--;
                                throw null;
                            }
                            int charStep = values.$10 + 37;
                            values.$11 = charStep % 128;
                            // charStep's parity picks the character rule; in the odd branch the
                            // table is read backwards from state.offset, and each character is the
                            // previous one plus the masked byte adjusted by bias and XORed with
                            // mask, so characters must be built strictly in order.
                            if (charStep % 2 == 0) {
                                byte[] table = values.valueOf;
                                int position = state.offset;
                                state.offset = position % 1;
                                byte raw = (byte) (int) (table[position] * -4077197183435756302L);
                                state.current = (char) (state.previous >>> ((byte) (raw - bias) ^ mask));
                            } else {
                                byte raw = (byte) (int) (values.valueOf[state.offset--] ^ 0xc76ae2c37a16acf2L);
                                state.current = (char) (state.previous + ((byte) (raw + bias) ^ mask));
                            }
                            format.append(state.current);
                            state.previous = state.current;
                            state.count++;
                        }
                    }
                    // The pattern is filled with the record's status and then its message; it is
                    // formatted anew on every call.
                    String detail = String.format(format.toString().intern(), failedStatus, failedMessage);
                    int finalStep = values.WAFConfiguration + 53;
                    values.getTokenRefreshDelaySec = finalStep % 128;
                    // An odd finalStep throws a NullPointerException before the entry is added,
                    // and the method's catch rethrows it.
                    if (finalStep % 2 != 0) {
                        throw null;
                    }
                    details.put(detailKey, detail);
                }
                // Either branch leaves a single entry in details, which becomes the payload.
                result.WAFToken_2 = details;
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes a hidden string into result[0].
    public static void a(int offset, char key, Object[] result) {
        // The loop rewrites entries of keyCopy and tableCopy, so working on copies lets every call
        // start from the same initial arrays; the output has exactly one char per encoded char.
        try {
            char[] keys = "".toCharArray();
            char[] encoded = ""
                    .toCharArray();
            char[] table = "".toCharArray();
            CharCipherState state = new CharCipherState();
            int keysLength = keys.length;
            char[] keyCopy = new char[keysLength];
            int tableLength = table.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(keys, 0, keyCopy, 0, keysLength);
            System.arraycopy(table, 0, tableCopy, 0, tableLength);
            // Folding key into the first key slot and offset into table slot 2 lets the same
            // arrays yield different strings for different (offset, key) pairs.
            keyCopy[0] ^= key;
            tableCopy[2] += (char) offset;
            int length = encoded.length;
            char[] decoded = new char[length];
            state.index = 0;
            // state.index is the position in encoded; the helpers read and update state, so every
            // step depends on the ones before and characters must be produced in order.
            while (state.index < length) {
                HashMap methods;
                int tableIndex;
                // tableIndex and then keyIndex are returned by two single-argument helpers that
                // read state; their Method objects are cached in the shared map like every other
                // helper.
                try {
                    Object[] args = {state};
                    methods = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = methods.get(-1838651418);
                    if (method == null) {
                        int classIndex = Color.green(0) + 54;
                        char classKey = (char) (ViewConfiguration.getScrollDefaultDelay() >> 16);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                275 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), classKey))
                                .getMethod("", Object.class);
                        methods.put(-1838651418, method);
                    }
                    tableIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                int keyIndex;
                try {
                    Object[] args = {state};
                    Object method = methods.get(-993247766);
                    if (method == null) {
                        int classIndex = ExpandableListView.getPackedPositionChild(0L) + 55;
                        float minVolume = AudioTrack.getMinVolume();
                        char classKey = (char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                        method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                274 - (android.os.Process.myPid() >> 22), classKey)).getMethod("", Object.class);
                        methods.put(-993247766, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // mixed cycles through key slots 0 to 3 by state.index % 4, so index 6 uses slot
                // 2; the three-argument helper is called only for its effect on state.
                int mixed = keyCopy[state.index % 4] * 32718;
                char tableChar = tableCopy[tableIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) tableChar;
                    args[1] = mixed;
                    args[0] = state;
                    Object method = methods.get(465161079);
                    if (method == null) {
                        int classIndex = (byte) KeyEvent.getModifierMetaStateMask() + 44;
                        char classKey = (char) (android.os.Process.myPid() >> 22);
                        Class helper = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                -16777035 - Color.rgb(0, 0, 0), classKey);
                        Class[] parameterTypes = new Class[3];
                        parameterTypes[0] = Object.class;
                        parameterTypes[2] = parameterTypes[1] = int.class;
                        method = helper.getMethod("", parameterTypes);
                        methods.put(465161079, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // The two-int helper turns the scaled key slot and the table entry into charValue.
                int mixedKey = keyCopy[keyIndex] * 32718;
                char nextTableChar = tableCopy[tableIndex];
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) nextTableChar;
                    args[0] = mixedKey;
                    Object method = methods.get(423168326);
                    if (method == null) {
                        int classIndex = 43 - (ViewConfiguration.getPressedStateDuration() >> 16);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        char classKey = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1);
                        Class helper = (Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                View.combineMeasuredStates(0, 0) + 181, classKey);
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = helper.getMethod("", parameterTypes);
                        methods.put(423168326, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Writing charValue back at keyIndex and state.current into keyCopy[keyIndex]
                // feeds both arrays into the next iteration.
                tableCopy[keyIndex] = charValue;
                char current = keyCopy[keyIndex] = state.current;
                int position = state.index;
                // Output char: state.current XOR the encoded char XOR the three constants set by
                // valueOf(), each first XORed with the same 64-bit mask and narrowed.
                decoded[position] = (char) (int) (current ^ encoded[position] ^ (values_2 ^ 0x5bdb413ba44965feL)
                        ^ (int) (WAFToken_2 ^ 0x5bdb413ba44965feL) ^ (char) (int) (SDKError ^ 0x5bdb413ba44965feL));
                state.index = position + 1;
            }
            // result[0] receives a new String; callers intern it before use.
            result[0] = new String(decoded);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds the collectors and merges their builder() maps with putAll, so when two collectors
     * supply the same kind the later one in list order wins; when nothing throws it returns one
     * result per kind in enum order, and any failure is rethrown unchanged.
     */
    public static ArrayList values(Context context, com.amazonaws.waf.mobilesdk.token.WAFConfiguration configuration) {
        try {
            ArrayList results = new ArrayList<>();
            HashMap sources = new HashMap<>();
            List collectorsOnFailure = null;
            Throwable failure;
            failed: {
                ArrayList collectors;
                try {
                    // A failure while building the collectors skips straight to the final throw
                    // with no collector list recorded.
                    collectors = WAFToken(context, configuration);
                } catch (Throwable caught) {
                    failure = caught;
                    break failed;
                }
                iterating: {
                    Iterator iterator;
                    try {
                        iterator = collectors.iterator();
                    } catch (Throwable caught) {
                        failure = caught;
                        break iterating;
                    }
                    // For example, with getValue_2 still at 1, step is 32 and valueOf_2 becomes
                    // 32.
                    int step = getValue_2 + 31;
                    valueOf_2 = step % 128;
                    Iterator kinds;
                    try {
                        while (iterator.hasNext()) {
                            sources.putAll(((isTokenNullOrEmpty) iterator.next()).builder());
                        }
                        // Kinds missing from every collector map make sources.get return null,
                        // which WAFToken(kind, source) reports through its null-source message.
                        kinds = Arrays.asList(WAFToken$valueOf.values()).iterator();
                    } catch (Throwable caught) {
                        failure = caught;
                        break iterating;
                    }
                    while (true) {
                        boolean hasNext;
                        try {
                            hasNext = kinds.hasNext();
                        } catch (Throwable caught) {
                            failure = caught;
                            break;
                        }
                        // loopStep's parity: even adds the result and continues, while odd adds it
                        // and then throws a NullPointerException that is caught, stored as
                        // failure, ends the loop and is rethrown at the end. With getValue_2 at 1,
                        // loopStep is 54, even.
                        if (hasNext) {
                            int loopStep = getValue_2 + 53;
                            valueOf_2 = loopStep % 128;
                            int loopParity = loopStep % 2;
                            try {
                                if (loopParity != 0) {
                                    WAFToken$valueOf kind = (WAFToken$valueOf) kinds.next();
                                    results.add(WAFToken(kind, (SDKError) sources.get(kind)));
                                    throw null;
                                }
                                WAFToken$valueOf kind = (WAFToken$valueOf) kinds.next();
                                results.add(WAFToken(kind, (SDKError) sources.get(kind)));
                                continue;
                            } catch (Throwable caught) {
                                failure = caught;
                                break;
                            }
                        }
                        Iterator remaining = collectors.iterator();
                        int endStep = valueOf_2 + 31;
                        getValue_2 = endStep % 128;
                        while (remaining.hasNext()) {
                            isTokenNullOrEmpty collector = (isTokenNullOrEmpty) remaining.next();
                        }
                        // Reached only after every kind has produced a result.
                        return results;
                    }
                }
                collectorsOnFailure = collectors;
            }
            if (collectorsOnFailure != null) {
                for (isTokenNullOrEmpty collector : (List<isTokenNullOrEmpty>) collectorsOnFailure) {}
            }
            // Each failure path, whether from building, iterating or evaluating a kind, ends here
            // with the captured throwable.
            throw failure;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Collectors are created in a fixed order and only the first gets the Context and
     * configuration; since values merges with putAll, this order decides which collector wins a
     * shared kind. If getValue_2 still holds 1, step is 110, even, so the list is returned and
     * valueOf_2 becomes 110; an odd step throws a NullPointerException instead.
     */
    public static ArrayList WAFToken(Context context, com.amazonaws.waf.mobilesdk.token.WAFConfiguration tokenConfiguration) {
        ArrayList collectors = new ArrayList<>();
        WAFConfiguration configuration = new WAFConfiguration();
        configuration.SDKError = context;
        configuration.getValue = tokenConfiguration;
        collectors.add(configuration);
        collectors.add(new getTokenRefreshDelaySec());
        collectors.add(new WAFToken());
        collectors.add(new getValue());
        int step = getValue_2 + 109;
        valueOf_2 = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return collectors;
    }

    /**
     * Assigns the three mixing constants that a() folds into each output character; the static
     * block calls it before any decoding.
     */
    public static void valueOf() {
        values_2 = 6618955801766225406L;
        SDKError = '\u1974';
        WAFToken_2 = -1538693634;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
