/*
 * Declares one method, get, which returns an instance of the getValue type.
 */
package com.amazonaws.waf.mobilesdk.a;

public interface SDKError {
    com.amazonaws.waf.mobilesdk.b.getValue get();
}
