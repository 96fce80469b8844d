package com.tapjoy;

/**
 * A privacy flag's value (Tapjoy stand-in).
 */
public enum TJStatus {
	TRUE, FALSE
}
