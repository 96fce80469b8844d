package com.amazonaws.waf.mobilesdk.publicmodel;

/**
 * Stand-in: the SDK's model enums that its files name (a measurement's kind and unit, a result's status). The status
 * names a result carries in its JSON are kept in encoded tables that are not part of this source: decodeString
 * reports ClassNotFoundException, which the result adapter catches on its own failure path.
 */
public final class ModelTypes {
    public enum Kind {}

    public enum Unit {}

    public enum Status {
        ACCEPTED, REJECTED, PENDING, FAILED;

        public static int branchSeed;
        public static int branchState;

        public static void decodeString(String encoded, int key, Object[] out) throws ClassNotFoundException {
            throw new ClassNotFoundException("hidden name " + key + " is not part of this source");
        }
    }
}
