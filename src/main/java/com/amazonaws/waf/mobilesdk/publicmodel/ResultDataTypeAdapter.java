/*
 * Converts ResultData to and from a JSON object for Gson, covering details, code, status and
 * message. Member names are not written as literals: each one comes from decodeString at run time
 * from an integer key, and readModel matches an incoming name first by hashCode and then by
 * equality with the produced string. decodeString works through two reflectively loaded static
 * methods, cached in ReflectionCache.methodCache, that share one DecoderState holding the key and
 * the current index. The details member is handed to the adapter that the gson field supplies, so
 * that field must be set before any read or write reaches it.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.runtime.ReflectionCache;
import com.decoder.runtime.DecoderState;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * TypeAdapter is used raw, so read returns Object and write accepts Object; write casts its
 * argument to ResultData, and anything else fails there with ClassCastException.
 */
public final class ResultDataTypeAdapter extends TypeAdapter {
    /**
     * decodeState and decodeSeed are stepped by decodeString. Each update takes a value modulo
     * 128, and because both start non-negative and only positive steps are added, they stay within
     * 0 to 127.
     */
    public static int decodeState;
    public static int decodeSeed = 1;
    /**
     * flowState and flowSeed are stepped by read, readModel and write. They are static and
     * unsynchronized, so every instance and every thread shares and overwrites the same pair.
     */
    public static int flowState;
    public static int flowSeed = 1;
    /**
     * Supplies the ResultDetails adapter. It is dereferenced on every write, and on a read
     * whenever a details member is present.
     */
    public Gson gson;

    // Decodes an encoded string with the given key and stores the result in out[0].
    public static void decodeString(String encoded, int key, Object[] out) {
        // The whole body sits in one try, so any throwable, including the causes unwrapped from
        // reflective calls, leaves through sneakyThrow without the method declaring it.
        try {
            int branch = decodeSeed + 1;
            decodeState = branch % 128;
            if (branch % 2 != 0) {
                throw null;
            }
            char[] chars = encoded.toCharArray();
            // One DecoderState carries both the key and the loop index. Each reflective call
            // receives this same object in two argument slots, so both passes read and advance the
            // same index.
            DecoderState state = new DecoderState();
            state.key = key;
            int length = chars.length;
            // Holds one long per input character until the second pass narrows them to chars.
            long[] decoded = new long[length];
            state.index = 0;
            while (true) {
                int index = state.index;
                if (index < chars.length) {
                    // The parity of this counter chooses between two branches of the same shape.
                    // The even branch multiplies the returned long by a constant and the odd
                    // branch XORs it with another; each branch also builds the class-loader
                    // arguments for a cache miss in its own way.
                    int loopBranch = decodeState + 27;
                    decodeSeed = loopBranch % 128;
                    if (loopBranch % 2 == 0) {
                        char current = chars[index];
                        HashMap cache;
                        long longValue;
                        try {
                            Object[] args = new Object[3];
                            args[2] = state;
                            args[1] = state;
                            args[0] = (int) current;
                            cache = ReflectionCache.methodCache;
                            // The lookup is keyed by a fixed int. Only on a miss is the class
                            // loaded through ReflectionCache.loadClass and its method taking (int,
                            // Object, Object) looked up and stored, so later characters and later
                            // calls reuse the same Method.
                            Object method = cache.get(1208640641);
                            if (method == null) {
                                int typeIndex = 67 - TextUtils.indexOf("", '0', 0);
                                char typeChar = (char) TextUtils.getTrimmedLength("");
                                method = ((Class) ReflectionCache.loadClass(typeIndex,
                                        ImageFormat.getBitsPerPixel(0) + 388, typeChar))
                                        .getMethod("", int.class, Object.class, Object.class);
                                cache.put(1208640641, method);
                            }
                            // The null receiver means the target must be static; its result is
                            // unboxed from Long.
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Method.invoke wraps the target's exception in
                            // InvocationTargetException. Rethrowing the cause surfaces the real
                            // failure, and a throwable with no cause is rethrown as it is.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decoded[index] = longValue * -3184150560836640923L;
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // The second method takes (Object, Object) and its result is ignored.
                            // The loop re-reads state.index after it, so this call is what moves
                            // the pass forward.
                            Object method = cache.get(584434631);
                            if (method == null) {
                                int typeIndex = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 44;
                                float maxVolume = AudioTrack.getMaxVolume();
                                char typeChar = (char) (12658 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                                method = ((Class) ReflectionCache.loadClass(typeIndex,
                                        -1 - TextUtils.lastIndexOf("", '0', 0, 0), typeChar))
                                        .getMethod("", Object.class, Object.class);
                                cache.put(584434631, method);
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
                    // Odd-parity path: the same two calls as above, but the returned long is XORed
                    // rather than multiplied.
                    char current = chars[index];
                    HashMap cache;
                    long longValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) current;
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(1208640641);
                        if (method == null) {
                            int typeIndex = 68 - TextUtils.getCapsMode("", 0, 0);
                            char typeChar = (char) (MotionEvent.axisFromString("") + 1);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ReflectionCache.loadClass(typeIndex,
                                    388 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                    typeChar)).getMethod("", int.class, Object.class, Object.class);
                            cache.put(1208640641, method);
                        }
                        longValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // XOR with a fixed 64-bit constant. Only the low 16 bits survive the later
                    // cast to char.
                    decoded[index] = longValue ^ 0xd3cc9fc725f88645L;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = cache.get(584434631);
                        if (method == null) {
                            int typeIndex = 44 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            char typeChar = (char) (12656 - TextUtils.indexOf("", '0', 0, 0));
                            method = ((Class) ReflectionCache.loadClass(typeIndex,
                                    ViewConfiguration.getMaximumDrawingCacheSize() >> 24, typeChar))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(584434631, method);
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
                // Second pass: each stored long is narrowed to a char, keeping its low 16 bits, so
                // a value of 0x10041 becomes 0x0041.
                char[] result = new char[length];
                // The first pass stopped with the index at or past the length, so it is reset
                // before the same advance method drives this pass.
                state.index = 0;
                while (true) {
                    int position = state.index;
                    if (position < chars.length) {
                        result[position] = (char) (int) decoded[position];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            HashMap cache = ReflectionCache.methodCache;
                            Object method = cache.get(584434631);
                            if (method == null) {
                                int typeIndex = 44 - Color.blue(0);
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                char typeChar = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 12656);
                                method = ((Class) ReflectionCache.loadClass(typeIndex,
                                        TextUtils.getCapsMode("", 0, 0), typeChar)).getMethod("", Object.class, Object.class);
                                cache.put(584434631, method);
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
                    // out[0] is written only after both passes finish, so if anything throws
                    // earlier the caller's array is left untouched.
                    out[0] = new String(result);
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads one JSON object member by member into a fresh ResultData. A member whose name resolves
     * to no known index is skipped, and a member absent from the input keeps whatever the
     * ResultData(0) constructor set.
     */
    public final ResultData readModel(JsonReader reader) {
        try {
            ResultData result = new ResultData(0);
            reader.beginObject();
            // The last name read stays current until the next NAME token, and the value token that
            // follows is consumed under it.
            String name = null;
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (token == JsonToken.NAME) {
                    name = reader.nextName();
                    continue;
                }
                // A JSON null, or a value with no current name, falls through to nextNull below,
                // so a null member leaves its field as the constructor left it.
                if (name != null && token != JsonToken.NULL) {
                    // The hash switch only narrows the candidates. Each case then compares the
                    // name for equality with a decoded name, so a different string that shares the
                    // hash maps to -1 and is skipped.
                    int hashCode = name.hashCode();
                    // Read only in the status branch, where it becomes statusIndex after a
                    // successful match in the block reached through matchFailed.
                    int fallbackIndex = 4;
                    int statusIndex = -1;
                    int fieldIndex;
                    switch (hashCode) {
                        case 603197846:
                            {
                                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                int key = 20011
                                        - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                                Object[] out = new Object[1];
                                decodeString("",
                                        key, out);
                                // A hash match without equality drops to -1, the same as an
                                // unknown name.
                                if (name.equals(((String) out[0]).intern())) {
                                    fieldIndex = 2;
                                    break;
                                }
                                fieldIndex = -1;
                                break;
                            }
                        case 1402633315:
                            {
                                int key = KeyEvent.getDeadChar(0, 0) + 63029;
                                Object[] out = new Object[1];
                                decodeString("", key, out);
                                if (name.equals(((String) out[0]).intern())) {
                                    fieldIndex = 0;
                                    break;
                                }
                                fieldIndex = -1;
                                break;
                            }
                        case 1536908355:
                            {
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                int key = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 24438;
                                Object[] out = new Object[1];
                                decodeString("", key, out);
                                if (name.equals(((String) out[0]).intern())) {
                                    int branch = flowSeed + 23;
                                    int next = branch % 128;
                                    flowState = next;
                                    if (branch % 2 != 0) {
                                        fieldIndex = 4;
                                    } else {
                                        fieldIndex = 3;
                                    }
                                    next += 15;
                                    flowSeed = next % 128;
                                    break;
                                }
                                fieldIndex = -1;
                                break;
                            }
                        case 1829500859:
                            {
                                int key = 30241 - Color.red(0);
                                Object[] out = new Object[1];
                                decodeString("", key, out);
                                if (name.equals(((String) out[0]).intern())) {
                                    int branch = flowSeed + 95;
                                    flowState = branch % 128;
                                    fieldIndex = 1;
                                    break;
                                }
                                fieldIndex = -1;
                                break;
                            }
                        default:
                            fieldIndex = -1;
                            break;
                    }
                    // Indexes map to fields: 0 reads details, 1 code, 2 status and 3 message. Any
                    // other index calls skipValue, so unknown members, including nested objects,
                    // are consumed without breaking the read.
                    if (fieldIndex != 0) {
                        if (fieldIndex != 1) {
                            if (fieldIndex != 2) {
                                if (fieldIndex != 3) {
                                    reader.skipValue();
                                    continue;
                                }
                                // JsonReader.nextString also accepts a numeric token and returns
                                // its text.
                                result.message = reader.nextString();
                                continue;
                            }
                            // The status arrives as a string and is mapped to a ModelTypes.Status
                            // value through the labelled blocks below.
                            String statusName = reader.nextString();
                            int branch = ModelTypes.Status.branchSeed + 43;
                            ModelTypes.Status.branchState = branch % 128;
                            // Each labelled block's tail checks one hash of the status name.
                            resolved: {
                                matchAccepted: {
                                    matchFailed: {
                                        matchPending: {
                                            if (branch % 2 == 0) {
                                                int statusHash = statusName.hashCode();
                                                int trap = 12 / 0;
                                                switch (statusHash) {
                                                    case -1885793887:
                                                        break matchAccepted;
                                                    case 108626900:
                                                        break matchFailed;
                                                    case 124343049:
                                                        break matchPending;
                                                    case 865119582:
                                                        break;
                                                    default:
                                                        break resolved;
                                                }
                                            } else {
                                                switch (statusName.hashCode()) {
                                                    case -1885793887:
                                                        break matchAccepted;
                                                    case 108626900:
                                                        break matchFailed;
                                                    case 124343049:
                                                        break matchPending;
                                                    case 865119582:
                                                        break;
                                                    default:
                                                        break resolved;
                                                }
                                            }
                                            // Reached by the plain break in the switch. Equality
                                            // with the decoded name sets index 1, which maps to
                                            // REJECTED.
                                            int key = Drawable.resolveOpacity(0, 0) + 65;
                                            Object[] out = new Object[1];
                                            ModelTypes.Status.decodeString("",
                                                    key, out);
                                            if (statusName.equals(((String) out[0]).intern())) {
                                                statusIndex = 1;
                                            }
                                            break resolved;
                                        }
                                        // Reached from matchPending. Equality sets index 2, which
                                        // maps to PENDING.
                                        int key = View.resolveSize(0, 0) + 65;
                                        Object[] out = new Object[1];
                                        ModelTypes.Status.decodeString("",
                                                key, out);
                                        if (statusName.equals(((String) out[0]).intern())) {
                                            statusIndex = 2;
                                        }
                                        break resolved;
                                    }
                                    // Reached from matchFailed. Equality copies fallbackIndex into
                                    // statusIndex, and only the value 3 maps to FAILED.
                                    int key = (ViewConfiguration.getPressedStateDuration() >> 16) + 65;
                                    Object[] out = new Object[1];
                                    ModelTypes.Status.decodeString("",
                                            key, out);
                                    if (statusName.equals(((String) out[0]).intern())) {
                                        int next = ModelTypes.Status.branchSeed + 37;
                                        ModelTypes.Status.branchState = next % 128;
                                        if (next % 2 != 0) {
                                            fallbackIndex = 3;
                                        }
                                        statusIndex = fallbackIndex;
                                    }
                                    break resolved;
                                }
                                // Reached from matchAccepted. Equality sets index 0, which maps to
                                // ACCEPTED.
                                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                int key = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 64;
                                Object[] out = new Object[1];
                                ModelTypes.Status.decodeString("",
                                        key, out);
                                if (statusName.equals(((String) out[0]).intern())) {
                                    statusIndex = 0;
                                }
                            }
                            ModelTypes.Status status;
                            // Translates statusIndex into the enum. Index -1, or any value other
                            // than 0 to 3, ends in IllegalArgumentException.
                            if (statusIndex != 0) {
                                if (statusIndex != 1) {
                                    if (statusIndex != 2) {
                                        if (statusIndex != 3) {
                                            int key = 31 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                            Object[] out = new Object[1];
                                            ModelTypes.Status.decodeString("",
                                                    key, out);
                                            // The exception message is built by String.format from
                                            // a decoded template with the received status text as
                                            // its argument.
                                            String message = String.format(((String) out[0]).intern(), statusName);
                                            throw new IllegalArgumentException(message);
                                        }
                                        int next = ModelTypes.Status.branchSeed + 115;
                                        ModelTypes.Status.branchState = next % 128;
                                        if (next % 2 == 0) {
                                            throw null;
                                        }
                                        status = ModelTypes.Status.FAILED;
                                    } else {
                                        status = ModelTypes.Status.PENDING;
                                    }
                                } else {
                                    status = ModelTypes.Status.REJECTED;
                                }
                            } else {
                                status = ModelTypes.Status.ACCEPTED;
                            }
                            // The status field is set only when the text matched; an unmatched
                            // status throws and stops the whole read.
                            result.status = status;
                            continue;
                        }
                        // JsonReader.nextInt throws if the value is not an int-sized number, and
                        // that failure leaves readModel through sneakyThrow.
                        result.code = reader.nextInt();
                        continue;
                    }
                    // Nested details are parsed by the adapter that gson supplies, so a null gson
                    // fails here with NullPointerException.
                    result.details = gson.getAdapter(ResultDetails.class).read(reader);
                    continue;
                }
                // Consumes the null token so the reader stays aligned with the next name.
                reader.nextNull();
            }
            // The object is closed and the result is returned even if some members never appeared.
            reader.endObject();
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Delegates to readModel and steps the shared flow counters before and after it.
     */
    @Override
    public final Object read(JsonReader reader) {
        int branch = flowState + 81;
        flowSeed = branch % 128;
        ResultData result = readModel(reader);
        int next = flowSeed + 101;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    /**
     * Writes the four members in a fixed order: details, code, status and message. Each member
     * name comes from decodeString with its own key.
     */
    @Override
    public final void write(JsonWriter writer, Object value) {
        try {
            int branch = flowSeed + 15;
            int state = flowState = branch % 128;
            // Casting here means a value that is not a ResultData fails before anything is
            // written.
            ResultData result = (ResultData) value;
            int next = state + 93;
            flowSeed = next % 128;
            writer.beginObject();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            int detailsKey = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 63029;
            Object[] detailsName = new Object[1];
            decodeString("", detailsKey, detailsName);
            writer.name(((String) detailsName[0]).intern());
            // Delegated to the adapter that gson supplies, which must therefore be set before
            // write is called.
            gson.getAdapter(ResultDetails.class).write(writer, result.details);
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            int codeKey = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 30242;
            Object[] codeName = new Object[1];
            decodeString("", codeKey, codeName);
            // The code is written as a JSON number.
            writer.name(((String) codeName[0]).intern()).value(result.code);
            float maxVolume = AudioTrack.getMaxVolume();
            int statusKey = 20012 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
            Object[] statusName = new Object[1];
            decodeString("", statusKey, statusName);
            // The status is written through toString, so a null status throws
            // NullPointerException, and the object is left unclosed.
            writer.name(((String) statusName[0]).intern()).value(result.status.toString());
            int messageKey = 24439 - (ViewConfiguration.getTouchSlop() >> 8);
            Object[] messageName = new Object[1];
            decodeString("", messageKey, messageName);
            // Gson's JsonWriter.value(String) writes a JSON null when the message is null.
            writer.name(((String) messageName[0]).intern()).value(result.message);
            // Closes the object opened above. The counter steps that follow do not touch the
            // writer.
            writer.endObject();
            int seed = flowSeed;
            int exit = seed + 13;
            flowState = exit % 128;
            if (exit % 2 != 0) {
                int trap = 38 / 0;
            }
            seed += 31;
            flowState = seed % 128;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased to Throwable, so the cast is unchecked and the original object propagates
        // unchanged. The RuntimeException return type is never produced; it only lets callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
