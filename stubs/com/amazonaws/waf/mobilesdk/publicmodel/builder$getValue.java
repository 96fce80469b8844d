package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the outcome of a collected signal, under the shrunk names the collectors set. */
public enum builder$getValue {
    getValue, values
}
