package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * Stand-in: the SDK's metric enums under their shrunk names (valueOf: a metric's kind, values: its unit, SDKError:
 * a collection outcome), with the branch counters that their callers step. The names they carry in JSON are kept in
 * encoded tables that are not part of this source: the decode steps report ClassNotFoundException, which the metric
 * adapter catches on its own failure path.
 */
public final class builder {
    public enum valueOf {
        SDKError, WAFConfiguration, WAFTokenValue, WAFToken_2, builderValue, builder_2, getMaxErrorTokenRefreshDelayMSec,
        getTokenRefreshDelaySec, getValue, isTokenNullOrEmpty, valueOf, values;

        public static int getDomainName;
        public static int integrationSeed;

        public static void decodeChars(char key, int offset, int count, Object[] out) throws ClassNotFoundException {
            throw new ClassNotFoundException("hidden name " + offset + "/" + count + " is not part of this source");
        }

        public static void decodeString(byte key, int first, int second, int third, short shift, Object[] out)
                throws ClassNotFoundException {
            throw new ClassNotFoundException("hidden name " + first + " is not part of this source");
        }
    }

    public enum values {
        SDKError, WAFTokenValue, WAFToken_2, valueOf, values;

        public static int WAFConfiguration;
        public static int builderSeed;

        public static void decodeChars(char key, int offset, int count, Object[] out) throws ClassNotFoundException {
            throw new ClassNotFoundException("hidden name " + offset + "/" + count + " is not part of this source");
        }
    }

    public enum SDKError {
        SDKError, getValue, valueOf, values
    }
}
