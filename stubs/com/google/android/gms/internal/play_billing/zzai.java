package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

/**
 * Stand-in for Play Billing's immutable list; the store code uses only the empty one, zzk().
 */
public final class zzai<E> extends AbstractList<E> {
	public static <E> zzai<E> zzk() {
		return new zzai<E>();
	}

	@Override
	public E get(int index) {
		throw new IndexOutOfBoundsException("Index: " + index + ", Size: 0");
	}

	@Override
	public int size() {
		return 0;
	}
}
