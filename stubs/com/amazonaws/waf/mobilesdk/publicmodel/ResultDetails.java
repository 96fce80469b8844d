package com.amazonaws.waf.mobilesdk.publicmodel;

/** Stand-in: a result's details, which the result adapter hands to Gson as a whole; no member is named. */
public final class ResultDetails {
}
