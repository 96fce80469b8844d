package com.amazonaws.waf.mobilesdk.i;

/** Stand-in: the token manager's background refresh task, which runs the manager's refresh body. */
public final class SDKError$$ExternalSyntheticLambda0 implements Runnable {
    public final SDKError f$0;
    public final int $r8$classId;

    public SDKError$$ExternalSyntheticLambda0(SDKError owner, int classId) {
        this.f$0 = owner;
        this.$r8$classId = classId;
    }

    @Override
    public final void run() {
        SDKError.$r8$lambda$rqriOE7DVVjY80KoFfuZnG3Ju2g(f$0);
    }
}
