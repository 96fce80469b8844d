/*
 * Plain holder with four public fields: two strings that start empty, one string left null, and
 * one field that defaults to WAFToken$getValue.getValue.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

import com.amazonaws.waf.mobilesdk.b.WAFToken$getValue;

public final class isTokenNullOrEmpty$WAFToken {
    public String getValue_2;
    public String WAFToken_2 = "";
    public WAFToken$getValue values = WAFToken$getValue.getValue;
    public String valueOf = "";
}
