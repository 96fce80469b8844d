package com.amazonaws.waf.mobilesdk.i;

import java.util.concurrent.Callable;

/**
 * Stand-in: the token manager's token fetch task. The fetch runs through a class that the manager names in its
 * encoded tables, which are not part of this source: the task reports ClassNotFoundException, which reaches the
 * manager through the Future as its own failure path.
 */
public final class SDKError$$ExternalSyntheticLambda1 implements Callable {
    public final SDKError f$0;
    public final int $r8$classId;

    public SDKError$$ExternalSyntheticLambda1(SDKError owner, int classId) {
        this.f$0 = owner;
        this.$r8$classId = classId;
    }

    @Override
    public final Object call() throws ClassNotFoundException {
        throw new ClassNotFoundException("hidden token fetch class is not part of this source");
    }
}
