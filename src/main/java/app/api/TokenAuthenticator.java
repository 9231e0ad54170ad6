package app.api;

import B2.r_2;

import I1.w_2;

import K2.B_2;
import K2.n_2;
import K2.v_2;
import K2.z_2;

import R1.p_2;

import androidx.camera.camera2.interop.CaptureRequestOptions;
import androidx.camera.core.CameraX;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.streamsharing.VirtualCameraControl;
import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.List;

/**
 * Serves four unrelated callback interfaces. The two Object fields are cast to different types in
 * each method, so each method is valid only for the pair of types it expects.
 */
public final class TokenAuthenticator implements K2.b_2, Config.OptionMatcher, AsyncFunction, y.i_2 {

    public final Object tokenStore;

    public final Object client;

    public TokenAuthenticator(Object tokenStore, Object client) {

        this.tokenStore = tokenStore;
        this.client = client;
    }

    @Override
    public p_2 a(B_2 route, z_2 response) {
        // When this instance is the HTTP authenticator, client must be a BillingApiClient, or this
        // cast throws ClassCastException.
        BillingApiClient billingApiClient = (BillingApiClient) this.client;

        u2.h.e(response, "response");
        if (response.k != null) {
            return null; // already retried once — give up
        }

        p_2 request = response.a;
        String authHeader = ((n_2) request.d).r("Authorization");
        // Returning null means no retry. A request that did not carry a Bearer Authorization
        // header is passed back to the caller as it is.
        if (authHeader == null || !r_2.Z(authHeader, "Bearer ", false)) {
            return null;
        }

        TokenStore tokenStore = (TokenStore) this.tokenStore;

        String refreshToken = tokenStore.getAccessToken();
        if (refreshToken == null) {
            return null;
        }

        TokenPair newTokens;
        try {
            // refreshTokens uses its own client without this authenticator, so a failing refresh
            // cannot call back into this method.
            newTokens = billingApiClient.refreshTokens(refreshToken);
        } catch (Exception e) {
            // Refresh failed: clear the stored tokens.
            tokenStore.clearTokens();
            return null;
        }

        // The new pair is saved before the retry, so later requests built from the store use it
        // too.
        tokenStore.saveTokens(newTokens);

        v_2 newRequestBuilder = request.j();
        // Sets the header on a copy of the original request and replaces the old Bearer value
        // rather than adding a second one.
        newRequestBuilder.c("Authorization", "Bearer ".concat(newTokens.accessToken));
        return newRequestBuilder.a();


    }

  @Override
  public w_2 apply(Object input) {
        Void voidValue = (Void) input;

        // Here tokenStore holds a VirtualCameraControl and client holds a List.
        return VirtualCameraControl.a((VirtualCameraControl) this.tokenStore, (List) this.client, (Void) voidValue);

  }

  @Override
  public Object attachCompleter(y.h completer) {

    CameraX c = (CameraX) this.client;
    return ProcessCameraProvider.c((ProcessCameraProvider) this.tokenStore, c, completer);
  }

  @Override
  public boolean onOptionMatched(Config.Option option) {
    return CaptureRequestOptions.Builder.a((CaptureRequestOptions.Builder) this.tokenStore, (Config) this.client, option);

  }
}
