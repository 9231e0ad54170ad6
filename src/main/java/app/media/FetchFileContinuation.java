/*
 * Suspend lambda that looks up a key in a repository and makes the lookup's result the coroutine's
 * value. invoke builds a fresh instance through create, bound to the caller's continuation, and
 * runs its body immediately. The body either rethrows a failed resume value or returns
 * repository.fetch(key) unchanged.
 */
package app.media;

import continuation.Continuation;
import core.Repository;
import coroutines.CoroutineScope;
import functions.CoroutineBlock;
import lang.Unit;
import results.ResultUtils;
import suspending.SuspendLambda;

public final class FetchFileContinuation extends SuspendLambda implements CoroutineBlock {

    /**
     * create copies both values into each new instance, so a re-created lambda fetches the same
     * key from the same repository.
     */
    public final Repository repository;
    public final String     key;

	public FetchFileContinuation(Repository repository, String key, Continuation continuation) {
		super(continuation);
		this.repository = repository;
		this.key = key;
	}

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchFileContinuation) create((CoroutineScope) scope, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation any) {
        return new FetchFileContinuation(repository, key, any);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        ResultUtils.throwOnFailure(object);
        return repository.fetch(key);
    }
}
