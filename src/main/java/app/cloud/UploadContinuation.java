/*
 * Carries the suspended state of CloudRepository.uploadVideo between resumes, with slots for local
 * and temp files and a file name. invokeSuspend stores the resumed value, sets the top bit of
 * state (-2147483648) and re-enters uploadVideo with itself.
 */
package app.cloud;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public java.io.File localFile;
    public final CloudRepository provider;
    public String fileName;
    public java.io.File tempFile;
    public java.lang.Object result;
    public CloudRepository helper;
    public int state;

    public UploadContinuation(CloudRepository cloudHelper, ContinuationImpl continuation) {
        super(continuation);
        provider = cloudHelper;
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        result = obj;
        state |= -2147483648;
        return provider.uploadVideo(null, this);
    }
}
