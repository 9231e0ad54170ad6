/*
 * Coroutine body that asks the billing API for its billing mode and returns it. Any thrown error
 * becomes a fixed fallback mode string instead of propagating. The scope passed to create is
 * stored in value and cast back, but not otherwise used.
 */
package app.media;

import app.api.BillingApiClient;

import coroutines.Continuation;
import functions.CoroutineBlock;
import lang.Failure;
import lang.Unit;
import scope.CoroutineScope;
import support.CloseUtils;
import suspend.SuspendLambda;

public final class CheckBtcPay extends SuspendLambda implements CoroutineBlock {
    public Object value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CheckBtcPay) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CheckBtcPay checkBtcPay = new CheckBtcPay(continuation);
        checkBtcPay.value = obj;
        return checkBtcPay;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CloseUtils.throwOnFailure(obj);
        CoroutineScope scope = (CoroutineScope) this.value;
        Object result;
        try {
            result = new BillingApiClient(null).fetchBillingMode();
        } catch (Throwable e) {
            result = CloseUtils.createFailure(e);
        }
        // A Failure wrapper from createFailure marks the error case; any other result, even null,
        // passes through unchanged.
        return result instanceof Failure ? "btcpay" : result;
    }

    public CheckBtcPay(Continuation continuation) {
        super(continuation);
    }
}
