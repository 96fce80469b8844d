package com.cipher.block;

/**
 * Stand-in: the second name of the string decoder's state holder; the same loop fields and failing steps as
 * {@link com.cipher.state.isSetTokenCookie}.
 */
public final class isSetTokenCookie extends com.cipher.state.isSetTokenCookie {
}
