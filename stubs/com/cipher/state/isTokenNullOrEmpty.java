package com.cipher.state;

/**
 * Stand-in: a decoder state holder of the SDK's string decoder. The encoded tables and the key schedule it works on
 * are not part of this source, so it holds the loop fields only and decodes nothing; its steps report
 * ClassNotFoundException, which the decoder catches (as Throwable) on its own failure path.
 */
public final class isTokenNullOrEmpty {
    public int SDKError;
    public char WAFToken;
    public char getValue;
    public int valueOf;
}
