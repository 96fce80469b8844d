/*
 * Converts between JSON and getValue objects as a Gson TypeAdapter with two string properties.
 * Neither property name is stored as text; a decodes each one at run time from packed ints, using
 * an 18-word key schedule and 16 rounds of helpers found by reflection and cached in a shared
 * HashMap. WAFToken reads one object, matching names first by hashCode and then against the
 * decoded name, and read delegates to it. write emits the values field and then the valueOf field
 * under the two decoded names.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.cipher.state.isSetTokenCookie;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class valueOf extends TypeAdapter {
    /**
     * $10 and $11 are step counters for a, kept in 0..127 by taking sums modulo 128.
     */
    public static int $10;
    public static int $11 = 1;
    /**
     * WAFToken_2 and getValue are the counters used by the reading and writing methods, stepped
     * the same way.
     */
    public static int WAFToken_2 = 1;
    public static int getValue;
    /**
     * Eighteen key words, each passed through helper v to build the round schedule in a.
     */
    public static final int[] values = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public valueOf() {}

    // Reads a getValue object; unknown names are skipped and null values consumed.
    public static getValue WAFToken(JsonReader reader) {
        try {
            // Starts from a fresh object built with 0; properties missing from the JSON keep
            // whatever that constructor sets.
            getValue value = new getValue(0);
            reader.beginObject();
            // name holds the last property name read. A NAME token only records it, and the next
            // token is treated as its value.
            String name = null;
            while (reader.hasNext()) {
                int step = getValue + 23;
                WAFToken_2 = step % 128;
                JsonToken token = reader.peek();
                if (token == JsonToken.NAME) {
                    name = reader.nextName();
                    continue;
                }
                // Control breaks out to the nextNull call below when no name has been read yet or
                // the value is JSON null, so null values leave the fields unset.
                nullValue: {
                    if (name != null) {
                        int checkStep = getValue + 29;
                        WAFToken_2 = checkStep % 128;
                        int checkParity = checkStep % 2;
                        int field = 0;
                        if (checkParity == 0) {
                            JsonToken nullToken = JsonToken.NULL;
                            int trap = 45 / 0;
                            if (token == nullToken) {
                                break nullValue;
                            }
                        } else if (token == JsonToken.NULL) {
                            break nullValue;
                        }
                        // The hashCode test rules out most names cheaply. A name with a matching
                        // hash must still equal the decoded name, since different strings can
                        // share a hash.
                        int hashCode = name.hashCode();
                        if (hashCode != 3206119) {
                            if (hashCode == 100358090) {
                                // Decoded name for the values field. A positive scroll friction
                                // makes the length 1 + 4 = 5 of the 8 decoded chars.
                                int[] encodedName = {-2066630903, 1311019652, 1988077841, 647920937};
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                int nameLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 4;
                                Object[] decodedName = new Object[1];
                                a(encodedName, decodedName, nameLength);
                                if (name.equals(((String) decodedName[0]).intern())) {
                                    int matchStep = getValue + 91;
                                    WAFToken_2 = matchStep % 128;
                                } else {
                                    // field is 0 for the values property, 1 for valueOf and -1 for
                                    // any other name, whose value is then skipped.
                                    field = -1;
                                }
                            } else {
                                field = -1;
                            }
                        } else {
                            int[] encodedName = {2104650842, -395391828};
                            // TextUtils.lastIndexOf finds nothing in an empty string and returns
                            // -1, so this name takes -1 + 5 = 4 chars, all of the 4 decoded from
                            // two ints.
                            int nameLength = TextUtils.lastIndexOf("", '0', 0, 0) + 5;
                            Object[] decodedName = new Object[1];
                            a(encodedName, decodedName, nameLength);
                            if (name.equals(((String) decodedName[0]).intern())) {
                                field = 1;
                            } else {
                                field = -1;
                            }
                        }
                        // Unknown names have their whole value skipped, including any nested
                        // object or array.
                        if (field != 0) {
                            int nextStep;
                            if (field != 1) {
                                reader.skipValue();
                                nextStep = getValue + 31;
                                WAFToken_2 = nextStep % 128;
                            } else {
                                // nextString also accepts a number token and returns its text, but
                                // throws on booleans, objects and arrays.
                                value.valueOf = reader.nextString();
                                nextStep = WAFToken_2 + 81;
                                getValue = nextStep % 128;
                            }
                            continue;
                        }
                        value.values = reader.nextString();
                        continue;
                    }
                }
                reader.nextNull();
            }
            // endObject needs every property to be consumed, which the loop ensures by reading,
            // skipping or nulling each value.
            reader.endObject();
            return value;
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

    // Decodes packed chars with an 18-entry key schedule over 16 rounds into out[0].
    public static void a(int[] encoded, Object[] out, int length) {
        try {
            // block carries the decoding state: WAFToken is the index into encoded, and SDKError
            // and values are the left and right halves of the current block.
            isSetTokenCookie block = new isSetTokenCookie();
            char[] chars = new char[4];
            // Each int yields two chars, so result holds twice as many chars as encoded has ints;
            // length then picks how many are kept.
            char[] result = new char[encoded.length * 2];
            int[] key = valueOf.values;
            int[] firstSchedule = new int[18];
            for (int j = 0; j < 18; j++) {
                int loopStep = $10 + 55;
                $11 = loopStep % 128;
                int keyWord = key[j];
                int decodedWord;
                try {
                    Object[] args = {keyWord};
                    HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        int classIndex = 59 - TextUtils.getTrimmedLength("");
                        char classKey = (char) (14335 - View.MeasureSpec.getMode(0));
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                328 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), classKey))
                                .getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    decodedWord = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                firstSchedule[j] = decodedWord;
            }
            int counter = $11;
            int step = counter + 59;
            $10 = step % 128;
            // schedule receives its words from the second pass of helper v over the key.
            int[] schedule = new int[18];
            int nextStep = counter + 99;
            $10 = nextStep % 128;
            int[] secondSchedule = new int[18];
            for (int j = 0; j < 18; j++) {
                int keyWord = key[j];
                int decodedWord;
                try {
                    Object[] args = {keyWord};
                    HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(2029992158);
                    if (method == null) {
                        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so the
                        // class index is -16777157 + 16777216 = 59, the same as in the first loop.
                        int classIndex = -16777157 - Color.rgb(0, 0, 0);
                        char classKey = (char) (Color.alpha(0) + 14335);
                        method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                328 - (ViewConfiguration.getScrollBarSize() >> 8), classKey)).getMethod("v", int.class);
                        cache.put(2029992158, method);
                    }
                    decodedWord = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                secondSchedule[j] = decodedWord;
            }
            System.arraycopy(secondSchedule, 0, schedule, 0, 18);
            block.WAFToken = 0;
            while (true) {
                int position = block.WAFToken;
                // The loop runs while block.WAFToken is inside encoded. This method never advances
                // it, so progress depends on helper A at the end of each block. Each block reads
                // two ints, so encoded is expected to hold pairs.
                if (position < encoded.length) {
                    int high = encoded[position];
                    char first = chars[0] = (char) (high >> 16);
                    char second = chars[1] = (char) high;
                    position++;
                    int low = encoded[position];
                    char third = chars[2] = (char) (low >> 16);
                    char fourth = chars[3] = (char) low;
                    // Each int is split into high and low 16-bit chars and rejoined, so each half
                    // equals its int; 0x00410042 splits into 0x41 and 0x42 and rejoins to
                    // 0x00410042.
                    block.SDKError = (first << 16) + second;
                    block.values = (third << 16) + fourth;
                    // isSetTokenCookie.getValue is applied to the schedule before the 16 rounds
                    // and again after the output step, always in that order.
                    isSetTokenCookie.getValue(schedule);
                    for (int round = 0; round < 16; round++) {
                        int roundStep = $11 + 59;
                        $10 = roundStep % 128;
                        // Each round XORs the left half with the next schedule word and transforms
                        // it with isSetTokenCookie.SDKError. Helper y combines that result with
                        // the block to give the new right half, while the old right half becomes
                        // the new left.
                        int mixed = isSetTokenCookie.SDKError(block.SDKError ^= schedule[round]);
                        int roundResult;
                        try {
                            Object[] args = new Object[4];
                            args[3] = block;
                            args[2] = block;
                            args[1] = mixed;
                            args[0] = block;
                            HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                            Object method = cache.get(1087898695);
                            if (method == null) {
                                int classIndex = 54 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                char classKey = (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                                method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 274, classKey))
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
                        block.SDKError = block.values;
                        block.values = roundResult;
                    }
                    // After the last round the halves are swapped back and XORed with schedule
                    // words 16 and 17, which is why the schedule has 18 words: 16 for the rounds
                    // and 2 here.
                    int left = block.SDKError;
                    int right = block.values;
                    int newRight = left ^ schedule[16];
                    block.values = newRight;
                    int newLeft = right ^ schedule[17];
                    block.SDKError = newLeft;
                    // Each new half is split back into its high and low 16 bits as two chars.
                    chars[0] = (char) (newLeft >>> 16);
                    chars[1] = (char) newLeft;
                    chars[2] = (char) (newRight >>> 16);
                    chars[3] = (char) newRight;
                    isSetTokenCookie.getValue(schedule);
                    // Output is two chars per input int, so the block starting at encoded index i
                    // fills result[2i] to result[2i + 3]; for i = 2 that is result[4..7].
                    int outIndex = block.WAFToken * 2;
                    result[outIndex] = chars[0];
                    result[outIndex + 1] = chars[1];
                    result[outIndex + 2] = chars[2];
                    result[outIndex + 3] = chars[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = block;
                        args[0] = block;
                        HashMap cache = com.amazonaws.waf.mobilesdk.d.WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object method = cache.get(-848723035);
                        if (method == null) {
                            int classIndex = 42 - TextUtils.lastIndexOf("", '0');
                            float maxVolume = AudioTrack.getMaxVolume();
                            char classKey = (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            method = ((Class) com.amazonaws.waf.mobilesdk.d.WAFToken.SDKError(classIndex,
                                    (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 180,
                                    classKey)).getMethod("A", Object.class, Object.class);
                            cache.put(-848723035, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // Only the first length chars are kept, so length must not exceed twice
                // encoded.length. The 4-int name decodes 8 chars and keeps 5 of them when read.
                out[0] = new String(result, 0, length);
                return;
            }
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

    @Override
    public final Object read(JsonReader reader) {
        int step = getValue + 85;
        WAFToken_2 = step % 128;
        int parity = step % 2;
        // Parsing is done by WAFToken, which consumes exactly one JSON object; a top-level null
        // fails, since beginObject requires an object.
        getValue value = WAFToken(reader);
        if (parity == 0) {
            int trap = 39 / 0;
        }
        int nextStep = getValue + 63;
        WAFToken_2 = nextStep % 128;
        if (nextStep % 2 == 0) {
            int trap = 55 / 0;
        }
        return value;
    }

    @Override
    public final void write(JsonWriter writer, Object object) {
        try {
            int step = getValue + 25;
            int counter = WAFToken_2 = step % 128;
            // The cast requires a getValue; any other type fails with ClassCastException, and a
            // null object fails at the first field access below.
            getValue value = (getValue) object;
            int nextStep = counter + 39;
            getValue = nextStep % 128;
            writer.beginObject();
            int[] encodedName = {-2066630903, 1311019652, 1988077841, 647920937};
            // Name lengths come from platform values. The thread id shifted right by 22 is 0 for
            // ids below 4194304, giving 5, and group 0 packs to 0, giving 4; these match the
            // lengths used when reading.
            int nameLength = 5 - (android.os.Process.myTid() >> 22);
            Object[] decodedName = new Object[1];
            a(encodedName, decodedName, nameLength);
            // Properties are written in a fixed order, values first and valueOf second, while
            // reading accepts either order. A null field is passed to value(String), which
            // JsonWriter handles as a null value.
            writer.name(((String) decodedName[0]).intern()).value(value.values);
            int[] encodedSecondName = {2104650842, -395391828};
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int secondNameLength = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 4;
            Object[] decodedSecondName = new Object[1];
            a(encodedSecondName, decodedSecondName, secondNameLength);
            writer.name(((String) decodedSecondName[0]).intern()).value(value.valueOf);
            writer.endObject();
            int afterCounter = WAFToken_2;
            int afterStep = afterCounter + 49;
            getValue = afterStep % 128;
            if (afterStep % 2 != 0) {
                int trap = 13 / 0;
            }
            afterCounter += 13;
            getValue = afterCounter % 128;
            if (afterCounter % 2 != 0) {
                int trap = 38 / 0;
            }
        } catch (Throwable error) {
            throw rethrow$(error);
        }
    }

    /**
     * Ignores its argument and does the same as the no-argument constructor.
     */
    public valueOf(int i) {}

    /**
     * Throws its argument unchanged, erasure turning the cast into a plain throw, so checked
     * throwables need no declaration.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
