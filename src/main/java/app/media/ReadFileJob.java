/*
 * Runs as a one-shot coroutine block: invoke creates a copy bound to the given scope and runs its
 * body directly. The body lowers the current thread's priority, reads the file through a helper
 * keyed by the holder and stores the bytes under the file's absolute path. The same absolute path
 * is both the read source and the store key, so a later lookup by that path finds the bytes.
 */
package app.media;

import android.os.Process;

import app.core.DelegatingHolder;
import app.kem.FileStore;

import continuations.SuspendLambda;
import coroutines.Continuation;
import functions.CoroutineBlock;
import lang.Unit;
import scope.CoroutineScope;
import util.CloseUtils;

import java.io.File;

/**
 * Em prioridade de background, obtém os bytes do arquivo através do
 * [DelegatingHolder] e os guarda no [FileStore] pelo caminho absoluto.
 * Falhas são apenas registradas como resultado e ignoradas.
 */
public final class ReadFileJob extends SuspendLambda implements CoroutineBlock {
    /**
     * Set only by create and read in invokeSuspend. The body does not otherwise use it.
     */
    public Object scope;
    public final File file;
    public final DelegatingHolder cipherKey;

    public ReadFileJob(File file, DelegatingHolder cipherKey, Continuation completion) {
        super(completion);
        this.file = file;
        this.cipherKey = cipherKey;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Always returns Unit and never a suspension marker, so callers treat the job as finished
        // when invoke returns.
        ReadFileJob job = (ReadFileJob) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        job.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        // The copy shares the same file and holder, so each invocation reads the same file.
        ReadFileJob job = new ReadFileJob(file, cipherKey, completion);
        job.scope = scope;
        return job;
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        // If the job is resumed with a failure value, that failure is rethrown before any work
        // starts.
        CloseUtils.throwOnFailure(p0);
        CoroutineScope js = (CoroutineScope) this.scope;
        Process.setThreadPriority(10);
        File file = this.file;
        DelegatingHolder holder = cipherKey;
        try {
            String path = file.getAbsolutePath();
            byte[] bytes = com.google.android.gms.internal.auth.n_2.u(path, holder);
            FileStore store = FileStore.INSTANCE;
            String key = file.getAbsolutePath();
            store.put(key, bytes);
        } catch (Throwable e) {
            CloseUtils.createFailure(e);
        }
        return Unit.INSTANCE;
    }
}
