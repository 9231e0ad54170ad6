/*
 * Keeps the suspended state of CloudRepository.uploadPendingVideos between resumes, with fields
 * for a File array, int counters and the last result. invokeSuspend records the resumed value,
 * sets the top bit of state and calls uploadPendingVideos again with itself.
 */
package app.cloud;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class ListFilesContinuation extends ContinuationImpl {
    public final CloudRepository provider;
    public File[] files;
    public CloudRepository helper;
    public int count;
    public int size;
    public Object result;
    public int index;
    public int state;

    public ListFilesContinuation(CloudRepository cloudHelper, ContinuationImpl continuation) {
        super(continuation);
        this.provider = cloudHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.provider.uploadPendingVideos(null, this);
    }
}
