/*
 * Declares an empty final class WAFToken with no fields, constructors or methods of its own.
 */
package com.amazonaws.waf.mobilesdk.publicmodel;

public final class WAFToken {}
