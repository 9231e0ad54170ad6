package app.media;

import org.json.JSONObject;

import app.api.BillingApiClient;
import S2.d_2;
import g2.i_2;
import k2.c_2;
import m2.f_2;
import t2.p_2;
import u2.h;

/**
 * Suspend block that posts account id and password to /auth/login and returns the token response.
 */
public final class LoginRequestLambda extends f_2 implements p_2 {
    public final String accountId;
    public final String password;

    public LoginRequestLambda(String accountId, String password, c_2 continuation) {
        super(continuation);
        this.accountId = accountId;
        this.password = password;
    }

    @Override
    public final Object d(Object scope, Object continuation) {
        return ((LoginRequestLambda) f((C2.t) scope, (c_2) continuation)).g(i_2.a);
    }

    @Override
    public final c_2 f(Object scope, c_2 continuation) {
        return new LoginRequestLambda(this.accountId, this.password, continuation);
    }

    @Override
    public final Object g(Object result) {
        try {
            d_2.W(result);
            // A new client is built for each attempt rather than sharing one.
            BillingApiClient billingApiClient = new BillingApiClient(null);
            String accountId = this.accountId;
            String pwd = this.password;
            JSONObject body = new JSONObject();
            body.put("account_id", accountId);
            body.put("password", pwd);
            String json = body.toString();
            h.d(json, "toString(...)");
            return billingApiClient.requestTokens("/auth/login", d_2.j(json, billingApiClient.jsonMediaType));
        } catch (Throwable throwable) {
            // Passes checked exceptions from the request up to the coroutine caller unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
