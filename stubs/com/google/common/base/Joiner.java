package com.google.common.base;

/**
 * Stand-in under the name the store code gives to Play Billing's consume parameters (Guava's own
 * Joiner has no such constructor and a final field): separator holds the purchase token.
 */
public class Joiner {
	public String separator;

	public Joiner(int unused) {
	}
}
