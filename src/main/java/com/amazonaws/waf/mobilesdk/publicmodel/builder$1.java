/*
 * Holds three static tables that turn a constant's ordinal from the enums builder.values,
 * builder.valueOf and builder.SDKError into a 1-based case number, filled once in the static
 * initializer. Each table is sized from its enum's values() at class load. Each entry is set
 * inside its own try, so a constant missing at run time raises NoSuchFieldError only for that
 * slot, which keeps the default 0. The case numbers follow the listing order in the static block,
 * not the order of the constants in the enums.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

public abstract class builder$1 {
    /**
     * Four builder.values constants map to 1 to 4; the slot of any other constant stays 0.
     */
    public static final int[] $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$values = new int[builder.values.values().length];
    /**
     * Filled in the static block with ten builder.valueOf constants, numbered 1 to 10 in listing
     * order.
     */
    public static final int[] $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf;
    /**
     * Maps four builder.SDKError constants to 1 to 4.
     */
    public static final int[] $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError;

    static {
        try {
            // The empty catch lets class loading continue when this constant is absent.
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$values[builder.values.valueOf.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$values[builder.values.values.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$values[builder.values.SDKError.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$values[builder.values.WAFToken_2.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Its length comes from the current constant count, so every ordinal falls inside it.
        $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf = new int[builder.valueOf.values().length];
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.values.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.SDKError.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.valueOf.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.getValue.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.WAFToken_2.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.getTokenRefreshDelaySec.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.builder_2.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.getMaxErrorTokenRefreshDelayMSec.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.WAFConfiguration.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$valueOf[builder.valueOf.isTokenNullOrEmpty.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError = new int[builder.SDKError.values().length];
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError[builder.SDKError.getValue.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError[builder.SDKError.values.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError[builder.SDKError.valueOf.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$amazonaws$waf$mobilesdk$publicmodel$builder$SDKError[builder.SDKError.SDKError.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
