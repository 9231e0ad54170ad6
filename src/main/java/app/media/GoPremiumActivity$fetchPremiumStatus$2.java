/*
 * Coroutine body that refreshes the premium tokens for one account key through the activity's view
 * model and returns whatever refreshTokensUnchecked gives back. f copies the captured activity and
 * key into a new instance bound to the given continuation, and d builds one that way and runs g on
 * it at once.
 */
package app.media;

import app.media.GoPremiumActivity;

public final class GoPremiumActivity$fetchPremiumStatus$2 extends m2.f_2 implements t2.p_2 {
    public final GoPremiumActivity this$0;
    public final String $accountKey;

    public GoPremiumActivity$fetchPremiumStatus$2(GoPremiumActivity goPremiumActivity, String accountKey, k2.c_2 continuation) {
        super(continuation);
        this.this$0 = goPremiumActivity;
        this.$accountKey = accountKey;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((GoPremiumActivity$fetchPremiumStatus$2) f((C2.t) scope, (k2.c_2) continuation)).g(g2.i_2.a);
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 continuation) {
        String accountKey = this.$accountKey;
        return new GoPremiumActivity$fetchPremiumStatus$2(this.this$0, accountKey, continuation);
    }

    @Override
    public final Object g(Object result) {
        S2.d_2.W(result);
        return GoPremiumActivity.getViewModel(this.this$0).refreshTokensUnchecked(this.$accountKey);
    }
}
