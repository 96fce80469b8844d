package com.cipher.state;

/**
 * Stand-in: a decoder state holder of the SDK's string decoder. The encoded tables and the key schedule it works on
 * are not part of this source, so it holds the loop fields only and decodes nothing; its steps report
 * ClassNotFoundException, which the decoder catches (as Throwable) on its own failure path.
 */
public class isSetTokenCookie {
    public int SDKError;
    public int values;
    public int WAFToken;

    public static void getValue(int[] keys) throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden key schedule is not part of this source");
    }

    public static int SDKError(int half) throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden round table is not part of this source");
    }
}
