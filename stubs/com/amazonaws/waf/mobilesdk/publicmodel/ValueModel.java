package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the SDK's signal value model: its type name and value, with the branch counters its adapter steps. */
public final class ValueModel {
    public static int stateCounter;
    public static int stateToggle;
    public String type;
    public Object value;

    public final Object getValue() {
        return value;
    }
}
