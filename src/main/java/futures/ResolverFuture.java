/*
 * Read side handed to consumers. Every Future and listener method forwards to its InnerFuture,
 * while the Completer is reached only through a WeakReference, so dropping the completer lets its
 * finalizer fail the future.
 */
package futures;

import concurrent.ListenableFuture;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ResolverFuture implements ListenableFuture {
    public final InnerFuture delegate = new InnerFuture(this);
    public final WeakReference completerRef;

    public ResolverFuture(Completer completer) {
        // The weak reference keeps a consumer holding this future from also keeping the completer
        // alive.
        this.completerRef = new WeakReference(completer);
    }

    @Override // concurrent.ListenableFuture
    public final void addListener(Runnable runnable, Executor executor) {
        this.delegate.addListener(runnable, executor);
    }

    @Override // java.util.concurrent.Future
    public final boolean cancel(boolean z) {
        Completer completer = (Completer) this.completerRef.get();
        boolean cancel = this.delegate.cancel(z);
        if (cancel && completer != null) {
            completer.tag = null;
            completer.future = null;
            completer.fallbackFuture.set(null);
        }
        return cancel;
    }

    @Override // java.util.concurrent.Future
    public final Object get() throws InterruptedException {
        return this.delegate.get();
    }

    @Override // java.util.concurrent.Future
    public final boolean isCancelled() {
        // Reads the inner future's value directly; a Cancellation marker there means it was
        // cancelled.
        return this.delegate.value instanceof Cancellation;
    }

    @Override // java.util.concurrent.Future
    public final boolean isDone() {
        return this.delegate.isDone();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }

    @Override // java.util.concurrent.Future
    public final Object get(long j, TimeUnit timeUnit) throws InterruptedException, TimeoutException {
        return this.delegate.get(j, timeUnit);
    }
}
