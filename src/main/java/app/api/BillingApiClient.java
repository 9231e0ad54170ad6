package app.api;

import K2.A_2;
import K2.r_2;
import K2.s;
import K2.t;
import K2.v_2;
import K2.x_2;
import K2.z_2;

import R1.p_2;

import h2.q_2;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the billing, auth and stream endpoints of the backend API.
 *
 * Authentication on protected endpoints is via Bearer token.
 */
public final class BillingApiClient {

    public final String baseUrl;

    public final r_2 jsonMediaType;

    public final t httpClient;

    public BillingApiClient(TokenStore tokenStore) {
        // Every endpoint path is appended to this base with no separator, so paths must start with
        // "/".
        this.baseUrl = "https://api.backend.example";
        Pattern pattern = r_2.c;
        this.jsonMediaType = o3.g_2.S("application/json");
        s builder = new s();
        // On auth failure the authenticator refreshes the tokens and retries the request once.
        if (tokenStore != null) {
            // Without a store no authenticator is installed, and auth failures come back to the
            // caller unchanged.
            builder.g = new TokenAuthenticator(tokenStore, this);
        }
        this.httpClient = new t(builder);
    }

    /**
     * A missing body parses as an empty object, so the optString defaults still apply. Reading the
     * body consumes it.
     */
    public static JSONObject parseBody(z_2 response) throws EOFException, JSONException {
        A_2 a_2 = response.g;
        String str = "{}";
        if (a_2 != null) {
            str = a_2.e();
        }
        return new JSONObject(str);
    }

    // --------------------------------------------------------------------
    // GET /billing/mode — returns the billing mode
    // --------------------------------------------------------------------

    public String fetchBillingMode() throws IOException, JSONException {
        v_2 builder = new v_2();
        String billingModeUrl = this.baseUrl + "/billing/mode";
        builder.f(billingModeUrl);
        builder.b();
        p_2 request = builder.a();
        t httpClient = this.httpClient;
        z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.d();
        if (!success) {
            String error = body.optString("error", "billingMode failed");
            throw new IOException(error);
        } else {
            // Falls back to "btcpay" when the field is absent.
            return body.optString("mode", "btcpay");
        }
    }

    // --------------------------------------------------------------------
    // POST /stream/rooms — request a fresh room from the API
    // --------------------------------------------------------------------

    public String createRoom(String accessToken) throws IOException, JSONException {
        v_2 builder = new v_2();
        String createRoomUrl = this.baseUrl + "/stream/rooms";
        builder.f(createRoomUrl);
        // The empty JSON object exists only to give the POST a body.
        String jsonBody = "{}";
        x_2 requestBody = S2.d_2.j(jsonBody, this.jsonMediaType);
        builder.e(requestBody);
        builder.c("Authorization", "Bearer ".concat(accessToken));
        p_2 request = builder.a();
        t httpClient = this.httpClient;
        z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.d();
        if (!success) {
            String error = body.optString("error", "createRoom failed");
            throw new IOException(error);
        } else {
            // Throws JSONException when room_id is missing from a successful response.
            String roomId = body.getString("room_id");
            return roomId;
        }
    }

    // --------------------------------------------------------------------
    // DELETE /auth/account
    // --------------------------------------------------------------------

    public void deleteAccount(String accessToken) throws IOException {
        u2.h.e(accessToken, "accessToken");
        v_2 builder = new v_2();
        String deleteAccountUrl = this.baseUrl + "/auth/account";
        builder.f(deleteAccountUrl);
        String method = "DELETE";
        // The DELETE is sent with an empty body.
        x_2 requestBody = L2.b_2.d;
        builder.d(method, requestBody);
        builder.c("Authorization", "Bearer ".concat(accessToken));
        p_2 request = builder.a();
        t httpClient = this.httpClient;
        z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        // The response is closed on both paths: with the thrown error attached on failure, and
        // with null on success.
        try {
            if (!response.d()) {
                // response.d is shown as the HTTP status in the message.
                throw new IOException("deleteAccount failed: HTTP " + response.d);
            }
        }
        catch (Throwable throwable2) {
            try {
                throw throwable2;
            }
            catch (Throwable loginActivity) {
                S2.d_2.h(response, throwable2);
                throw loginActivity;
            }
        }
        S2.d_2.h(response, null);

    }

    // --------------------------------------------------------------------
    // GET /stream/rooms/live — list live rooms (empty on error)
    // --------------------------------------------------------------------

    public List fetchLiveRooms(String accessToken) throws EOFException, JSONException {
        v_2 builder = new v_2();
        String liveRoomsUrl = this.baseUrl + "/stream/rooms/live";
        builder.f(liveRoomsUrl);
        builder.b();
        builder.c("Authorization", "Bearer ".concat(accessToken));
        p_2 request = builder.a();
        t httpClient = this.httpClient;
        z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.d();
        // Errors return the shared empty list instead of throwing. Callers should not modify it.
        if (!success) {
            return q_2.a;
        } else {
            JSONArray array = body.optJSONArray("rooms");
            if (array == null) {
                return q_2.a;
            } else {
                // The range covers indices 0 to length minus 1. An empty array gives an empty
                // list.
                y2.a_2 indicesRange = o3.g_2.w0(0, array.length());

                ArrayList destinationCollection = new ArrayList(h2.k_2.F0(indicesRange));
                Iterator iterator = indicesRange.iterator();
                while (((y2.b_2) iterator).c) {
                    // A missing room_id or account_id in any entry throws JSONException and loses
                    // the whole list.
                    JSONObject jsonobject = array.getJSONObject(((y2.b_2) iterator).a());
                    String roomId = jsonobject.getString("room_id");
                    String accountId = jsonobject.getString("account_id");
                    destinationCollection.add(new LiveRoom(roomId, accountId));
                }
                return destinationCollection;
            }
        }

    }

    // --------------------------------------------------------------------
    // POST to a token endpoint (e.g. /auth/refresh) — returns TokenPair
    // --------------------------------------------------------------------

    public TokenPair requestTokens(String path, x_2 body) throws IOException, JSONException {
        v_2 builder = new v_2();
        builder.f(this.baseUrl + path);
        builder.e(body);
        p_2 request = builder.a();
        t httpClient = this.httpClient;
        z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject json = parseBody(response);
        boolean success = response.d();

        if (!success) {
            String errorMsg = json.optString("error", "request failed");
            throw new IOException(errorMsg);
        }
        else {
            // account_id defaults to "". The tokens and expires_in are required here and throw
            // when missing.
            String string = json.optString("account_id", "");
            String string2 = json.getString("access_token");
            String string3 = json.getString("refresh_token");
            int int1 = json.getInt("expires_in");
            boolean optBoolean = json.optBoolean("premium", false);
            return new TokenPair(string, string2, string3, int1, optBoolean);
        }

    }


    /**
     * Goes through httpClient, which carries the authenticator. Checked exceptions reach the
     * caller undeclared through rethrow.
     */
    public TokenPair refreshTokensUnchecked(String refreshToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("refresh_token", refreshToken);
            String string = json.toString();
            x_2 requestBody = S2.d_2.j(string, this.jsonMediaType);
            return this.requestTokens("/auth/refresh", requestBody);
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Uses a fresh client without the authenticator.
    public final TokenPair refreshTokens(String refreshToken) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        json.put("refresh_token", refreshToken);
        String string = json.toString();


        x_2 requestBody = S2.d_2.j(string, this.jsonMediaType);
        v_2 builder = new v_2();
        builder.f(this.baseUrl + "/auth/refresh");
        builder.e(requestBody);
        p_2 request = builder.a();

        // A bare client, so an auth failure on the refresh call does not start another refresh.
        t client = new t();
        z_2 response = new O2.j_2(client, request, false).e();
        JSONObject respBody = parseBody(response);
        if (!response.d()) {
            String errorMsg = respBody.optString("error", "refresh failed");
            throw new IOException(errorMsg);
        } else {
            String string3 = respBody.optString("account_id", "");
            String string2 = respBody.getString("access_token");
            String string4 = respBody.getString("refresh_token");
            // Unlike requestTokens, a missing expires_in gives 0 instead of throwing.
            int int1 = respBody.optInt("expires_in", 0);
            boolean optBoolean = respBody.optBoolean("premium", false);
            return new TokenPair(string3, string2, string4, int1, optBoolean);
        }


    }


    // --------------------------------------------------------------------
    // GET /stream/turn — TURN credentials for ICE
    // --------------------------------------------------------------------

    public TurnConfig fetchTurnConfig(String accessToken) {
        // Every failure, including IOException and JSONException, is rethrown unchanged but
        // undeclared.
        try {
            v_2 builder = new v_2();
            builder.f(this.baseUrl + "/stream/turn");
            builder.b();
            builder.c("Authorization", "Bearer ".concat(accessToken));
            p_2 request = builder.a();
            t httpClient = this.httpClient;
            z_2 response = CommonUtils.executeCall(httpClient, httpClient, request, false);
            JSONObject respBody = parseBody(response);
            if (!response.d()) {
                String errorMsg = respBody.optString("error", "turn failed");
                throw new IOException(errorMsg);
            } else {
                String string = respBody.getString("url");
                String string2 = respBody.getString("username");
                String string3 = respBody.getString("credential");
                return new TurnConfig(string, string2, string3);
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing and the original throwable is thrown. The return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
