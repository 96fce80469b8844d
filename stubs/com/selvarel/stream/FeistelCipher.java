package com.selvarel.stream;

/**
 * Stand-in: the block function of BlockCipherInputStream's cipher. It needs a FeistelKey, whose schedule is not part
 * of this source (see FeistelKey), so it is never reached; it reports that if called.
 */
public final class FeistelCipher {
    public static void process(int left, int right, boolean encrypt, int rounds, int[] subkeys, int[][] sboxes, int[] result) {
        throw new IllegalStateException("the cipher's key schedule and S-boxes are not part of this source");
    }
}
