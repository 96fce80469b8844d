package com.google.android.gms.appset;

/**
 * Stand-in for Play services' app set id, as an app-set lookup answers it.
 */
public final class AppSetIdInfo {
}
