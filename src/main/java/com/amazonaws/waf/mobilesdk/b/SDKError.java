/*
 * Serializes and deserializes the values model as a JSON object for Gson, with write and read
 * handing off to writeValues and readValues. Each JSON property name is produced at run time by
 * decodeString. decodeString builds an 18-character table and a shift from methods resolved by
 * reflection and cached in a HashMap held by WAFToken, then maps each input byte through that
 * table. Nested objects and list elements go through adapters taken from the gson field, so that
 * field must be set before any read or write. Many of the methods also step four static counters
 * that all instances share.
 */
package com.amazonaws.waf.mobilesdk.b;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.d.WAFToken;
import com.amazonaws.waf.mobilesdk.publicmodel.getTokenRefreshDelaySec;
import com.amazonaws.waf.mobilesdk.publicmodel.isTokenNullOrEmpty;
import com.codec.state.DecodeCursor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SDKError extends TypeAdapter {
    // Counters driving the parity checks spread through the methods below.
    public static int stateOne = 0;
    /**
     * Each update takes a sum modulo 128, so these counters stay in 0..127 when they start
     * non-negative.
     */
    public static int stateTwo = 1;
    public static int stateThree = 0;
    public static int stateFour = 1;
    /**
     * Source characters for the lookup table built in decodeString; table position p is derived
     * from position p here.
     */
    public static final char[] encodedChars = {};
    /**
     * Supplies the adapters for the nested getValue object and for list elements; it is public and
     * not assigned in this class, so it must be set before read or write is called.
     */
    public Gson gson;

    // Decodes the encoded bytes through a reflectively resolved character table and stores the result in out[0].
    public static void decodeString(int offset, String encoded, Object[] out) {
        try {
            // Worked step: with stateOne at 0, counter is 75 and stateTwo becomes 75, then next
            // becomes 174 and stateOne becomes 46.
            int counter = stateOne + 75;
            int next = counter % 128;
            stateTwo = next;
            if (counter % 2 == 0) {
                int unused = 94 / 0;
            }
            next += 99;
            stateOne = next % 128;
            if (next % 2 != 0) {
                encoded.getBytes("");
                throw null;
            }
            // The byte count of the encoded string fixes the length of the decoded result.
            byte[] bytes = encoded.getBytes("");
            DecodeCursor cursor = new DecodeCursor();
            char[] source = encodedChars;
            // The table holds 18 characters, so every byte plus offset must land in 0..17 or the
            // lookup in the loop below throws ArrayIndexOutOfBoundsException.
            char[] table = new char[18];
            for (int position = 0; position < 18; position++) {
                char sourceChar = source[position];
                char mapped;
                try {
                    Object[] args = {(int) sourceChar};
                    // Resolved methods are memoized in a HashMap shared through WAFToken under
                    // fixed integer keys, so the reflective lookup runs only on a cache miss and
                    // later calls reuse the stored Method.
                    HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                    Object method = cache.get(1610810248);
                    if (method == null) {
                        int classKey = TextUtils.lastIndexOf("", '0') + 55;
                        char classSeed = (char) (AndroidCharacter.getMirror('0') - 48);
                        // The value from WAFToken.SDKError is cast to Class; its method taking one
                        // int is looked up and then invoked statically with a null receiver.
                        method = ((Class) WAFToken.SDKError(classKey, 273 - TextUtils.lastIndexOf("", '0', 0, 0), classSeed))
                                .getMethod("", int.class);
                        cache.put(1610810248, method);
                    }
                    mapped = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps a failure inside the target in
                    // InvocationTargetException, so the cause is rethrown to surface the real
                    // error; a throwable with no cause is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                table[position] = mapped;
            }
            int shift;
            // One shift value is fetched per call and subtracted from every table character in the
            // loop.
            try {
                Object[] args = {-688998510};
                HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                Object method = cache.get(1610780457);
                if (method == null) {
                    int classKey = 54 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                    char classSeed = (char) (MotionEvent.axisFromString("") + 1);
                    method = ((Class) WAFToken.SDKError(classKey, 274 - Color.green(0), classSeed)).getMethod("", int.class);
                    cache.put(1610780457, method);
                }
                shift = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int setupCounter = stateTwo + 21;
            stateOne = setupCounter % 128;
            // The result gets one character per input byte, and the cursor records that length and
            // starts at index 0.
            char[] result = new char[cursor.length = bytes.length];
            cursor.index = 0;
            while (true) {
                int index = cursor.index;
                int length = cursor.length;
                if (index < length) {
                    int loopCounter = stateTwo + 81;
                    stateOne = loopCounter % 128;
                    length--;
                    // Bytes are consumed from the end: the position read is length minus one minus
                    // index, so index 0 reads the last byte and, for a three-byte input, index 2
                    // reads byte 0. The byte plus offset picks a table entry, and shift is
                    // subtracted from it.
                    result[index] = (char) (table[bytes[length - index] + offset] - shift);
                    try {
                        Object[] args = new Object[2];
                        // The reflective two-argument method gets the cursor in both slots; the
                        // loop ends only when cursor.index reaches cursor.length, so this call
                        // must advance the index.
                        args[1] = cursor;
                        args[0] = cursor;
                        HashMap cache = WAFToken.WAFConfiguration$ApplicationIntegrationURL;
                        Object method = cache.get(1724423867);
                        if (method == null) {
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            int classKey = 60 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                            float pointLength = PointF.length(0.0F, 0.0F);
                            char classSeed = (char) (14335 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1));
                            method = ((Class) WAFToken.SDKError(classKey, 328 - (ViewConfiguration.getFadingEdgeLength() >> 16), classSeed))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(1724423867, method);
                        }
                        ((Method) method).invoke(null, args);
                        // continue re-reads index and length from the cursor, so whatever the
                        // invoked method changed takes effect on the next pass.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                String decoded = new String(result);
                int endCounter = stateOne + 13;
                stateTwo = endCounter % 128;
                if (endCounter % 2 == 0) {
                    throw null;
                }
                // The text goes back through out[0], so callers pass an array of length at least
                // one and cast that element to String.
                out[0] = decoded;
                return;
            }
        } catch (Throwable undeclared) {
            // Every throwable, checked ones from reflection included, leaves unchanged through
            // rethrow, which is why the method declares no exceptions.
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes eight properties in a fixed order: the nested WAFToken object, four strings, the
     * first list, builder, then the second list; each name is decoded just before it is written.
     */
    public final void writeValues(JsonWriter jsonWriter, values model) {
        try {
            int counter = stateThree + 71;
            stateFour = counter % 128;
            jsonWriter.beginObject();
            // makeMeasureSpec(0, 0) is 0, so the offset passed is 127.
            int tokenKey = View.MeasureSpec.makeMeasureSpec(0, 0) + 127;
            Object[] tokenName = new Object[1];
            decodeString(tokenKey, "", tokenName);
            jsonWriter.name(((String) tokenName[0]).intern());
            // The nested object is written by Gson's adapter for getValue, taken from the gson
            // field.
            this.gson.getAdapter(com.amazonaws.waf.mobilesdk.publicmodel.getValue.class).write(jsonWriter, model.WAFToken);
            // Color.alpha(0) is 0, giving offset 127 again.
            int valuesKey = Color.alpha(0) + 127;
            Object[] valuesName = new Object[1];
            decodeString(valuesKey, "", valuesName);
            jsonWriter.name(((String) valuesName[0]).intern()).value(model.values);
            int valueOfKey = MotionEvent.axisFromString("") + 128;
            Object[] valueOfName = new Object[1];
            decodeString(valueOfKey, "", valueOfName);
            jsonWriter.name(((String) valueOfName[0]).intern()).value(model.valueOf);
            int getValueKey = Color.green(0) + 127;
            Object[] getValueName = new Object[1];
            decodeString(getValueKey, "", getValueName);
            jsonWriter.name(((String) getValueName[0]).intern()).value(model.getValue);
            long threadTime = SystemClock.currentThreadTimeMillis();
            // For a positive thread time the sign term is 1 and the offset is 127; a time of
            // exactly 0 would give 126.
            int errorKey = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 126;
            Object[] errorName = new Object[1];
            decodeString(errorKey, "", errorName);
            jsonWriter.name(((String) errorName[0]).intern()).value(model.SDKError);
            float maxVolume = AudioTrack.getMaxVolume();
            // getMaxVolume returns a positive value, so the sign term is 1 and the offset is 127.
            int errorListKey = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
            Object[] errorListName = new Object[1];
            decodeString(errorListKey, "", errorListName);
            jsonWriter.name(((String) errorListName[0]).intern());
            // Written as a JSON array whose elements use the isTokenNullOrEmpty adapter; the list
            // must not be null, because writeList iterates it directly.
            writeList(jsonWriter, model.getMaxErrorTokenRefreshDelayMSec, isTokenNullOrEmpty.class);
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216 as an int, so the offset
            // is -16777089 + 16777216 = 127.
            int builderKey = -16777089 - Color.rgb(0, 0, 0);
            Object[] builderName = new Object[1];
            decodeString(builderKey, "", builderName);
            jsonWriter.name(((String) builderName[0]).intern()).value(model.builder);
            // The jump-tap timeout shifted right by 16 is 0 for any timeout under 65536 ms, which
            // leaves 127.
            int delayListKey = 127 - (ViewConfiguration.getJumpTapTimeout() >> 16);
            Object[] delayListName = new Object[1];
            decodeString(delayListKey, "", delayListName);
            jsonWriter.name(((String) delayListName[0]).intern());
            writeList(jsonWriter, model.getTokenRefreshDelaySec, getTokenRefreshDelaySec.class);
            // Closes the object opened at the start; the counter step after it changes no output.
            jsonWriter.endObject();
            int endCounter = stateThree + 107;
            stateFour = endCounter % 128;
            if (endCounter % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a fresh values model and fills it from one JSON object by matching each property name
     * to a field index and reading the value with the type that field needs.
     */
    public final values readValues(JsonReader jsonReader) {
        try {
            values model = new values(0);
            jsonReader.beginObject();
            // Holds the last property name read; each non-name token is interpreted against it.
            String name = null;
            while (jsonReader.hasNext()) {
                JsonToken token = jsonReader.peek();
                if (token == JsonToken.NAME) {
                    name = jsonReader.nextName();
                } else if (name != null && token != JsonToken.NULL) {
                    int fieldIndex = -1;
                    // The hashCode switch narrows the candidates cheaply, and each case still
                    // checks equals against the decoded name, so a different name with the same
                    // hash leaves fieldIndex at -1.
                    switch (name.hashCode()) {
                        case -1357712437: {
                            int key = TextUtils.indexOf("", '0', 0, 0) + 128;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                fieldIndex = 3;
                            }
                            break;
                        }
                        case -1326197564: {
                            // getPackedPositionType(0L) is the group type, 0, so the offset is
                            // 127.
                            int key = ExpandableListView.getPackedPositionType(0L) + 127;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                int counter = stateThree + 99;
                                stateFour = counter % 128;
                                fieldIndex = 4;
                            }
                            break;
                        }
                        case 166968901: {
                            // The long-press timeout shifted right by 16 is 0 for timeouts under
                            // 65536 ms, so the offset is 127.
                            int key = (ViewConfiguration.getLongPressTimeout() >> 16) + 127;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                int counter = stateFour + 27;
                                stateThree = counter % 128;
                                fieldIndex = 6;
                            }
                            break;
                        }
                        case 955826371: {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            int key = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 127;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                fieldIndex = 7;
                            }
                            break;
                        }
                        case 1402633315: {
                            int key = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 127;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                fieldIndex = 0;
                            }
                            break;
                        }
                        case 1491946873: {
                            float maxVolume = AudioTrack.getMaxVolume();
                            int key = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                fieldIndex = 1;
                            }
                            break;
                        }
                        case 1536908355: {
                            int key = 126 - TextUtils.lastIndexOf("", '0', 0, 0);
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                int counter = stateThree + 111;
                                stateFour = counter % 128;
                                fieldIndex = 2;
                            }
                            break;
                        }
                        case 2088265419: {
                            long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            // A positive global action key timeout gives a sign term of 1, so the
                            // offset is 128 - 1 = 127.
                            int key = 128 - (actionKeyTimeout < 0L ? -1 : actionKeyTimeout == 0L ? 0 : 1);
                            Object[] decoded = new Object[1];
                            decodeString(key, "", decoded);
                            if (name.equals(((String) decoded[0]).intern())) {
                                fieldIndex = 5;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // fieldIndex -1, from an unknown name or a hash match whose equals failed,
                    // falls to default, where skipValue discards the whole value, nested arrays or
                    // objects included.
                    switch (fieldIndex) {
                        case 0:
                            model.WAFToken = this.gson.getAdapter(com.amazonaws.waf.mobilesdk.publicmodel.getValue.class).read(jsonReader);
                            break;
                        case 1:
                            // nextString also accepts a JSON number and returns its text; a
                            // boolean, array or object makes it throw.
                            model.values = jsonReader.nextString();
                            break;
                        case 2:
                            model.valueOf = jsonReader.nextString();
                            break;
                        case 3:
                            model.getValue = jsonReader.nextString();
                            break;
                        case 4:
                            model.SDKError = jsonReader.nextString();
                            break;
                        case 5:
                            jsonReader.beginArray();
                            // Each occurrence of the property starts a new ArrayList, so if the
                            // name appears twice only the last array is kept.
                            model.getMaxErrorTokenRefreshDelayMSec = new ArrayList<>();
                            while (jsonReader.hasNext()) {
                                int counter = stateThree + 9;
                                stateFour = counter % 128;
                                if (counter % 2 == 0) {
                                    model.getMaxErrorTokenRefreshDelayMSec.add((isTokenNullOrEmpty) this.gson.getAdapter(isTokenNullOrEmpty.class).read(jsonReader));
                                    throw null;
                                }
                                // Elements are read one at a time with the isTokenNullOrEmpty
                                // adapter until hasNext reports the array's end.
                                model.getMaxErrorTokenRefreshDelayMSec.add((isTokenNullOrEmpty) this.gson.getAdapter(isTokenNullOrEmpty.class).read(jsonReader));
                            }
                            jsonReader.endArray();
                            break;
                        case 6:
                            model.builder = jsonReader.nextString();
                            break;
                        case 7: {
                            jsonReader.beginArray();
                            // Same rule as the other list: a repeated property replaces the
                            // earlier list instead of appending to it.
                            model.getTokenRefreshDelaySec = new ArrayList<>();
                            int counter = stateFour + 65;
                            stateThree = counter % 128;
                            while (jsonReader.hasNext()) {
                                model.getTokenRefreshDelaySec.add((getTokenRefreshDelaySec) this.gson.getAdapter(getTokenRefreshDelaySec.class).read(jsonReader));
                            }
                            jsonReader.endArray();
                            break;
                        }
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                } else {
                    // Consumes the JSON null so the reader moves on; the field keeps its prior
                    // value.
                    jsonReader.nextNull();
                }
            }
            // endObject needs every property consumed, and the loop ensures that by reading,
            // skipping or nulling each value.
            jsonReader.endObject();
            return model;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Object read(JsonReader jsonReader) {
        // The counter is stepped before parsing; the model is returned as Object to match the raw
        // TypeAdapter signature.
        int counter = stateFour + 13;
        stateThree = counter % 128;
        int parity = counter % 2;
        values model = readValues(jsonReader);
        if (parity != 0) {
            int unused = 98 / 0;
        }
        return model;
    }

    /**
     * Fetches the element adapter once and reuses it for every element; an empty list produces an
     * empty JSON array.
     */
    public final void writeList(JsonWriter jsonWriter, List list, Class elementType) throws IOException {
        jsonWriter.beginArray();
        TypeAdapter adapter = this.gson.getAdapter(elementType);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            int counter = stateFour + 93;
            stateThree = counter % 128;
            adapter.write(jsonWriter, iterator.next());
            int nextCounter = stateThree + 77;
            stateFour = nextCounter % 128;
        }
        jsonWriter.endArray();
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object value) {
        // The value is cast to values, so any other type fails with ClassCastException before
        // anything is written.
        int counter = stateThree + 103;
        stateFour = counter % 128;
        int parity = counter % 2;
        writeValues(jsonWriter, (values) value);
        if (parity == 0) {
            throw null;
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked and the original throwable propagates.
        // The RuntimeException return type only lets callers write throw rethrow(e), which the
        // compiler treats as ending the block.
        throw (T) thrown;
    }
}
