/*
 * The AbstractFuture that ResolverFuture forwards to, holding its owner so that a pending future's
 * description can show the completer's tag, or report that the completer was collected.
 */
package futures;

public final class InnerFuture extends AbstractFuture {
    public final ResolverFuture owner;

    public InnerFuture(ResolverFuture resolverFuture) {
        this.owner = resolverFuture;
    }

    @Override
    public final String pendingToString() {
        // completerRef is weak, so this is null once the completer has been collected.
        Completer completer = (Completer) this.owner.completerRef.get();
        if (completer == null) {
            return "Completer object has been garbage collected, future will fail soon";
        }
        return "tag=[" + completer.tag + "]";
    }
}
