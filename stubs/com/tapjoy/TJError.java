package com.tapjoy;

/**
 * A failed content request's error (Tapjoy stand-in, whose requests do not fail).
 */
public class TJError {
	public int code;
	public String message;
}
