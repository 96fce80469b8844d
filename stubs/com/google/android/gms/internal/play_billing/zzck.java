package com.google.android.gms.internal.play_billing;

import com.google.protobuf.CodedOutputStream;

/**
 * Stand-in for the billing library's internal encoding helper (shrunk name): the byte length of an unsigned 32-bit
 * varint, as protobuf counts it.
 */
public final class zzck {
	public static int zzw(int value) {
		return CodedOutputStream.computeUInt32SizeNoTag(value);
	}
}
