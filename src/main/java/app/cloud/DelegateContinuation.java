/*
 * Holds the suspended state of a DelegatingHolder.listVideos call between resumes. invokeSuspend
 * stores the resumed value in result, sets the top bit of state and calls listVideos again with
 * this object.
 */
package app.cloud;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.core.DelegatingHolder;

public final class DelegateContinuation extends ContinuationImpl {
    public final DelegatingHolder provider;
    public java.lang.Object result;
    public int state;

    public DelegateContinuation(DelegatingHolder holder,
                                ContinuationImpl continuation) {
        super(continuation);
        this.provider = holder;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.provider.listVideos(this);
    }
}
