package com.amazonaws.waf.mobilesdk.b;

/**
 * Stand-in: the SDK's signal kinds, under the shrunk names its files use; their real names are not part of this
 * source. The signal collectors key their maps by these constants.
 */
public enum WAFToken$valueOf {
    SDKError, WAFConfiguration, WAFConfiguration$1, WAFConfiguration$ApplicationIntegrationURL, WAFConfiguration$Build,
    WAFConfiguration$DomainName, WAFTokenResultCallback, WAFToken_2, allWafconfiguration, applicationIntegrationURL,
    applicationSet, backgroundRefreshEnabled, build, builder, compareTo, equals, getApplicationIntegrationURL,
    getApplicationIntegrationURLObject, getClass, getCookieDomain, getDeclaringClass, getDomainName,
    getMaxErrorTokenRefreshDelayMSec, getMaxRetryCount, getTokenCookiePath, getTokenRefreshDelaySec, getValue, hashCode,
    isBackgroundRefreshEnabled, isSetTokenCookie, isTokenNullOrEmpty, maxErrorTokenRefreshDelayMSec, maxRetryCount, name,
    nameUrlobject, notify, notifyAll, onTokenResult, ordinal, ordinalEmpty, setTokenCookie, toString, tokenCookiePath,
    tokenRefreshDelaySec, valueOf, values, wafconfigurationUrl, wait, writeIs, writeReplace;

    /** The kind's name as the collectors report it: its shrunk name, since the real one is not in this source. */
    public String SDKError() {
        return name();
    }
}
