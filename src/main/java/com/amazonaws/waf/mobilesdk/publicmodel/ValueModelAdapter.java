/*
 * Serializes ValueModel objects to JSON through Gson and refuses to deserialize them. write emits
 * the model's type and then either a nested object of string pairs, when the value is a Map, or a
 * single string field, when the value is a String; any other value raises
 * IllegalArgumentException. Every field name and error message comes from decodeString, which
 * builds a string from a range of EMPTY_CHARS using methods that are looked up by reflection and
 * kept in the shared MethodResolver.methodCache. read always throws UnsupportedOperationException.
 * The static counters are updated modulo 128 on each call, and write tests the parity of some of
 * these sums to choose between branches.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.amazonaws.waf.mobilesdk.decode.MethodResolver;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.strings.runtime.DecodeCursor;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ValueModelAdapter extends TypeAdapter {
    /**
     * Shared mutable counters that decodeString, write and read update on each call, always
     * reduced modulo 128.
     */
    public static int decodeCounter;
    public static int decodeToggle = 1;
    public static int adapterCounter;
    public static int adapterToggle = 1;
    /**
     * Source characters that decodeString reads at index offset + i for each output position i.
     */
    public static final char[] EMPTY_CHARS = {};

    public ValueModelAdapter() {}

    /**
     * The argument is ignored, so this builds the same adapter as the no-argument constructor.
     */
    public ValueModelAdapter(int i) {}

    /**
     * Decodes {@code size} characters of {@link #EMPTY_CHARS} starting at {@code offset}
     * through reflectively resolved methods and stores the resulting string in {@code out[0]}.
     */
    public static void decodeString(char key, int size, int offset, Object[] out) {
        // The whole body sits in one try so that any Throwable from reflection, checked or not,
        // leaves through sneakyThrow without being declared.
        try {
            // The cursor's position drives both loops, but neither loop advances it itself; each
            // pass ends only because the method invoked with the cursor moves position forward.
            DecodeCursor cursor = new DecodeCursor();
            // Holds one intermediate long for each output character until the second pass narrows
            // them.
            long[] temp = new long[size];
            cursor.position = 0;
            while (cursor.position < size) {
                int index = cursor.position;
                char source = EMPTY_CHARS[offset + index];
                HashMap cache;
                long mixed;
                try {
                    // First step: the source character is passed as an int to a cached method that
                    // returns a long.
                    Object[] args = {(int) source};
                    cache = MethodResolver.methodCache;
                    // Methods are cached under fixed integer keys and resolved only on the first
                    // miss, so later calls and later characters skip resolveClass and getMethod
                    // entirely.
                    Object method = cache.get(764950330);
                    if (method == null) {
                        int classId = 68 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        char classKey = (char) ((currentThreadTimeMillis < -1L ? -1
                                : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
                        method = ((Class) MethodResolver.resolveClass(classId,
                                MotionEvent.axisFromString("") + 388, classKey)).getMethod("", int.class);
                        cache.put(764950330, method);
                    }
                    mixed = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long position = cursor.position;
                long decoded;
                try {
                    // Second step: the first result, the current position, a constant and the key
                    // are passed in the same order as the long, long, long, int parameter list
                    // resolved below.
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = -1756163447257851530L;
                    args[1] = position;
                    args[0] = mixed;
                    Object method = cache.get(1621869805);
                    if (method == null) {
                        int classId = ExpandableListView.getPackedPositionChild(0L) + 69;
                        char classKey = (char) View.getDefaultSize(0, 0);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class resolved = (Class) MethodResolver.resolveClass(classId,
                                388 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1), classKey);
                        Class[] parameterTypes = new Class[4];
                        Class<Long> longType = long.class;
                        parameterTypes[0] = longType;
                        parameterTypes[1] = longType;
                        parameterTypes[2] = longType;
                        parameterTypes[3] = int.class;
                        method = resolved.getMethod("", parameterTypes);
                        cache.put(1621869805, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Each decoded long is stored at the position that was read before the cursor is
                // advanced.
                temp[index] = decoded;
                try {
                    // Third step: the cursor is passed as both arguments, and this call is what
                    // moves position to the next character.
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object method = cache.get(757629674);
                    if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        int classId = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 67;
                        char classKey = (char) Color.alpha(0);
                        method = ((Class) MethodResolver.resolveClass(classId, 387 - Color.blue(0), classKey))
                                .getMethod("", Object.class, Object.class);
                        cache.put(757629674, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int counter = decodeCounter + 63;
                decodeToggle = counter % 128;
            }
            // The second pass narrows each long to a char by keeping its low 16 bits; for example,
            // 0x10041L becomes (char) 0x0041.
            char[] temp2 = new char[size];
            cursor.position = 0;
            // Key 757629674 is also used in the first loop, so this lookup normally reuses the
            // method cached there.
            while (cursor.position < size) {
                int index = cursor.position;
                temp2[index] = (char) (int) temp[index];
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    HashMap cache = MethodResolver.methodCache;
                    Object method = cache.get(757629674);
                    if (method == null) {
                        int classId = (ViewConfiguration.getFadingEdgeLength() >> 16) + 68;
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        char classKey = (char) (1
                                - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
                        method = ((Class) MethodResolver.resolveClass(classId,
                                387 - TextUtils.getOffsetBefore("", 0), classKey))
                                .getMethod("", Object.class, Object.class);
                        cache.put(757629674, method);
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
            String result = new String(temp2);
            int counter = decodeToggle + 5;
            decodeCounter = counter % 128;
            // The method is void, so the decoded string is handed back through the caller's
            // one-element array.
            out[0] = result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        int i = adapterToggle + 11;
        adapterCounter = i % 128;
        ValueModel model = (ValueModel) obj;
        jsonWriter.beginObject();
        // The length, offset and key for the first field name are computed from platform calls;
        // the decoded name is then interned.
        int size = TextUtils.lastIndexOf("", '0', 0) + 5;
        int offset = 42 - View.getDefaultSize(0, 0);
        char c = (char) View.resolveSize(0, 0);
        Object[] objArr = new Object[1];
        decodeString(c, size, offset, objArr);
        // name() returns the same writer, so the value written at 185 belongs to this field name.
        JsonWriter nameWriter = jsonWriter.name(((String) objArr[0]).intern());
        int stateCounter = ValueModel.stateCounter + 117;
        ValueModel.stateToggle = stateCounter % 128;
        if (stateCounter % 2 == 0) {
            int unreachable = 70 / 0;
        }
        // The model's type is always written first, before the value field.
        nameWriter.value(model.type);
        Object obj2 = model.getValue();
        // Map values become a nested object. Each key and value is cast to String, so a non-String
        // entry throws ClassCastException, and an empty map produces an empty object.
        if (obj2 instanceof Map) {
            int size2 = 5 - View.combineMeasuredStates(0, 0);
            int offset2 = 46 - Gravity.getAbsoluteGravity(0, 0);
            char c2 = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 20794);
            Object[] objArr2 = new Object[1];
            decodeString(c2, size2, offset2, objArr2);
            jsonWriter.name(((String) objArr2[0]).intern());
            jsonWriter.beginObject();
            Iterator it = ((Map) obj2).entrySet().iterator();
            // Both branches write the same entry, and entries appear in the map's own iteration
            // order.
            while (it.hasNext()) {
                int loopCounter = adapterCounter + 97;
                adapterToggle = loopCounter % 128;
                if (loopCounter % 2 == 0) {
                    Map.Entry entry = (Map.Entry) it.next();
                    jsonWriter.name((String) entry.getKey()).value((String) entry.getValue());
                    int unreachable = 34 / 0;
                    continue;
                }
                Map.Entry entry = (Map.Entry) it.next();
                jsonWriter.name((String) entry.getKey()).value((String) entry.getValue());
            }
            jsonWriter.endObject();
        } else {
            // Any value that is neither a Map nor a String, including null because instanceof is
            // false for null, ends the write with an IllegalArgumentException after the type field
            // has already been written.
            if (!(obj2 instanceof String)) {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                int size4 = 39 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                int offset4 = View.resolveSizeAndState(0, 0, 0) + 51;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                char c4 = (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                Object[] objArr4 = new Object[1];
                decodeString(c4, size4, offset4, objArr4);
                String message = ((String) objArr4[0]).intern();
                throw new IllegalArgumentException(message);
            }
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            int size3 = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4;
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            int offset3 = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 46;
            char c3 = (char) (20794 - (ViewConfiguration.getScrollBarFadeDuration() >> 16));
            Object[] objArr3 = new Object[1];
            decodeString(c3, size3, offset3, objArr3);
            // A String value is written as a single field whose name is decoded with the same key
            // form as the Map branch's field name.
            jsonWriter.name(((String) objArr3[0]).intern()).value((String) model.getValue());
        }
        // Closes the outer object that was opened at 173.
        jsonWriter.endObject();
        int counter = adapterCounter;
        int next = counter + 103;
        adapterToggle = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        counter += 119;
        adapterToggle = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        int i = adapterToggle + 73;
        adapterCounter = i % 128;
        int size = (ViewConfiguration.getJumpTapTimeout() >> 16) + 42;
        int offset = TextUtils.indexOf("", "", 0);
        char c = (char) (40357 - TextUtils.indexOf("", "", 0, 0));
        Object[] objArr = new Object[1];
        decodeString(c, size, offset, objArr);
        String message = ((String) objArr[0]).intern();
        throw new UnsupportedOperationException(message);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so checked exceptions pass through undeclared; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) where a statement
        // must end with a throw.
        throw (T) thrown;
    }
}
