package com.amazonaws.waf.mobilesdk.i;

/**
 * Stand-in: the token manager's result under its shrunk names: status (SDKError), expiry (valueOf), next refresh
 * time (WAFToken), token (getValue) and message (values), taken from the builder it is made from.
 */
public final class valueOf {
    public Object SDKError;
    public Object valueOf;
    public Object WAFToken;
    public Object getValue;
    public String values;

    public valueOf(valueOf$values builder) {
        SDKError = builder.WAFToken;
        valueOf = builder.SDKError;
        getValue = builder.getValue;
        values = builder.values;
    }

    public final Object getValue() {
        return getValue;
    }
}
