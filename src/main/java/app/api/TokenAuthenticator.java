/*
 * OkHttp authenticator that answers an auth challenge by refreshing the session once and retrying
 * with the new access token. It acts only on requests that carried a Bearer header, refreshes
 * through BillingApiClient.refreshTokens, then saves the new pair or clears the stored tokens when
 * the refresh fails. Returning null tells OkHttp to give up and hand the failed response to the
 * caller.
 */
package app.api;

import kotlin.text.StringsKt;

import okhttp3.Route;
import okhttp3.Request;
import okhttp3.Response;

public final class TokenAuthenticator implements okhttp3.Authenticator {

    /**
     * Typed as Object and cast to TokenStore in authenticate, so a value of another type throws
     * ClassCastException at the first challenge.
     */
    public final Object tokenStore;

    /**
     * Cast to BillingApiClient in authenticate.
     */
    public final Object client;

    public TokenAuthenticator(Object tokenStore, Object client) {

        this.tokenStore = tokenStore;
        this.client = client;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        BillingApiClient billingApiClient = (BillingApiClient) this.client;

        u2.h.e(response, "response");
        if (response.priorResponse() != null) {
            return null; // already retried once — give up
        }

        Request request = response.request();
        String authHeader = request.headers().get("Authorization");
        // The prefix match is case-sensitive (ignoreCase false), so a "bearer " header is not
        // retried.
        if (authHeader == null || !StringsKt.startsWith(authHeader, "Bearer ", false)) {
            return null;
        }

        TokenStore tokenStore = (TokenStore) this.tokenStore;

        String refreshToken = tokenStore.getRefreshToken();
        // Without a stored refresh token there is nothing to refresh, and the failed response
        // stands.
        if (refreshToken == null) {
            return null;
        }

        TokenPair newTokens;
        try {
            // refreshTokens uses its own client without this authenticator, so a failing refresh
            // cannot recurse back into this method.
            newTokens = billingApiClient.refreshTokens(refreshToken);
        } catch (Exception e) {
            // Refresh failed: clear the stored tokens.
            tokenStore.clearTokens();
            return null;
        }

        // The tokens are saved before the retry, so later challenges read the new refresh token.
        tokenStore.saveTokens(newTokens);

        Request.Builder newRequestBuilder = request.newBuilder();
        // header replaces the old Authorization value instead of adding a second one.
        newRequestBuilder.header("Authorization", "Bearer ".concat(newTokens.accessToken));
        return newRequestBuilder.build();


    }
}
