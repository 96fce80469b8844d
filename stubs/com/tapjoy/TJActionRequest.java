package com.tapjoy;

/**
 * A purchase or reward request of a shown ad (Tapjoy stand-in; its ads make none).
 */
public interface TJActionRequest {
}
