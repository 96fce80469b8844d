package com.dradavex.hydra;

/** The token-result callback that the token SDK's provider keeps in its list; the SDK only casts it and asks its class. */
public final class WAFProxy$$ExternalSyntheticLambda0 {
}
