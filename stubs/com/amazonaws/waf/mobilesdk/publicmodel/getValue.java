package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: a small SDK model of two strings under its shrunk name, as its Gson reader and writer use it. */
public final class getValue {
    public String values;
    public String valueOf;

    public getValue(int unused) {
    }
}
