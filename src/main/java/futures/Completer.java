/*
 * Write side of a future: the holder of a Completer finishes the ResolverFuture it points to
 * through set, setException or cancel. Each call marks the completer completed, and a call that
 * succeeds drops its tag, future and fallback references. ResolverFuture holds the completer only
 * weakly, so if the completer is collected before finishing, finalize fails the future with an
 * error that names the tag. fallbackFuture collects listeners from addListener and is set to null
 * by ResolverFuture.cancel, or by finalize when nothing completed the completer.
 */
package futures;

import concurrent.FutureException;

import java.util.concurrent.Executor;

public final class Completer {
    /**
     * Set by every completion attempt, even one that fails; finalize uses it to skip setting the
     * fallback.
     */
    public boolean completed = false;
    public SettableFuture fallbackFuture;
    public ResolverFuture future;
    public Object tag;

    /**
     * Listeners go to fallbackFuture, not to the resolved future; with no fallback, or after a
     * successful completion has cleared it, the listener is dropped.
     */
    public final void addListener(Runnable runnable, Executor executor) {
        SettableFuture settableFuture = this.fallbackFuture;
        if (settableFuture != null) {
            settableFuture.addListener(runnable, executor);
        }
    }

    public final boolean set(Object obj) {
        boolean z = true;
        this.completed = true;
        ResolverFuture resolverFuture = this.future;
        if (resolverFuture != null) {
            // Complete the inner future directly; null is stored as the NULL marker
            InnerFuture delegate = resolverFuture.delegate;
            Object value = obj == null ? AbstractFuture.NULL : obj;
            // The compare-and-set from null succeeds only if nothing has completed the future yet;
            // a second set returns false and keeps the references.
            if (AbstractFuture.ATOMIC_HELPER.casValue(delegate, null, value)) {
                AbstractFuture.releaseWaiters(delegate);
            } else {
                z = false;
            }
        } else {
            z = false;
        }
        if (z) {
            this.tag = null;
            this.future = null;
            this.fallbackFuture = null;
        }
        return z;
    }

    public final void cancel() {
        this.completed = true;
        ResolverFuture resolverFuture = this.future;
        if (resolverFuture != null) {
            // References are cleared only if the inner future was actually cancelled.
            boolean cancel = resolverFuture.delegate.cancel(true);
            if (cancel) {
                this.tag = null;
                this.future = null;
                this.fallbackFuture = null;
            }
        }
    }

    public final boolean setException(Throwable th) {
        boolean z = true;
        this.completed = true;
        ResolverFuture resolverFuture = this.future;
        if (resolverFuture == null || !resolverFuture.delegate.setException(th)) {
            z = false;
        }
        if (z) {
            this.tag = null;
            this.future = null;
            this.fallbackFuture = null;
        }
        return z;
    }

    @Override
    public final void finalize() {
        // Runs when the collector reclaims the completer. A future still pending at this point
        // would otherwise never complete, so it is failed with the tag in the message.
        ResolverFuture resolverFuture = this.future;
        if (resolverFuture != null) {
            AbstractFuture abstractFuture = resolverFuture.delegate;
            if (!abstractFuture.isDone()) {
                abstractFuture.setException(new FutureException("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.tag, 2));
            }
        }
        if (this.completed) {
            return;
        }
        SettableFuture settableFuture = this.fallbackFuture;
        if (settableFuture != null) {
            settableFuture.set(null);
        }
    }
}
