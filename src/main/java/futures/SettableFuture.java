/*
 * An AbstractFuture completed from outside through set; Completer uses one as its fallback future
 * for listeners.
 */
package futures;

public final class SettableFuture extends AbstractFuture {
    /**
     * A null value is stored as the NULL marker. Only the first completing call returns true and
     * releases waiters; later calls leave the stored value as it is.
     */
    public final boolean set(Object obj) {
        boolean z;
        if (obj == null) {
            obj = AbstractFuture.NULL;
        }
        if (ATOMIC_HELPER.casValue(this, null, obj)) {
            AbstractFuture.releaseWaiters(this);
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public final boolean setException(Throwable th) {
        throw null;
    }
}
