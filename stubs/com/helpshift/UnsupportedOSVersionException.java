// Stand-in for the support SDK's error for an Android version it does not run on.
package com.helpshift;

public class UnsupportedOSVersionException extends Exception {
}
