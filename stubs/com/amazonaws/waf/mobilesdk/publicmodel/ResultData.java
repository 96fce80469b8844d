package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: the SDK's result model, with the members its Gson adapter reads and writes. */
public final class ResultData {
    public ResultDetails details;
    public int code;
    public ModelTypes.Status status;
    public String message;

    public ResultData(int unused) {
    }
}
