/*
 * Carries the suspended state of DelegatingHolder.downloadVideo across resumes, with slots for a
 * DriveStore, a name and an output stream. invokeSuspend saves the resumed value, sets the top bit
 * of state and re-enters downloadVideo with null arguments and itself.
 */
package app.cloud;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.core.DelegatingHolder;

import java.io.OutputStream;

public final class ProviderContinuation extends ContinuationImpl {
    public final DelegatingHolder provider;
    public DriveStore store;
    public java.lang.String name;
    public OutputStream output;
    public java.lang.Object result;
    public int state;

    public ProviderContinuation(DelegatingHolder holder,
                                ContinuationImpl continuation) {
        super(continuation);
        this.provider = holder;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.provider.downloadVideo(null, null, this);
    }
}
