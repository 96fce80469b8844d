/*
 * Holds two static helpers: in-place reversal of an int array, and a round function that mixes one
 * word through the four S-boxes of FeistelKey.shared.
 */
package com.selvarel.stream;

public final class CipherUtil {
    public int value;
    public int index;
    public int errorCode;

    public static void reverse(int[] arr) {
        int i = 0;
        // Swaps ends toward the middle, so {1,2,3} becomes {3,2,1} with the centre left alone.
        while (i < arr.length / 2) {
            int temp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = temp;
            ++i;
        }
    }

    // Round function: ((S0[a] + S1[b]) ^ S2[c]) + S3[d] over the four bytes of the word.
    public static int substitute(int word) {
        int[][] sbox = FeistelKey.shared.sboxes;
        // The unsigned shift and mask keep every index in 0..255.
        int b0 = sbox[0][word >>> 24 & 255];
        int b1 = sbox[1][word >>> 16 & 255];
        int b2 = sbox[2][word >>> 8 & 255];
        return sbox[3][word & 255] + (b0 + b1 ^ b2);
    }
}
