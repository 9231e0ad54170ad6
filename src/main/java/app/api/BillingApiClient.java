/*
 * Wraps the backend's REST endpoints over OkHttp. Each method builds a request against baseUrl,
 * runs it synchronously, reads the body into a JSONObject with parseBody, and then either maps
 * fields into a value object or throws an IOException carrying the server's "error" text.
 * Protected calls send the caller's access token as a Bearer header. When a TokenStore is given,
 * the shared httpClient carries a TokenAuthenticator that, on an auth challenge, calls
 * refreshTokens on this same instance. refreshTokens uses its own client, so a refresh never
 * re-enters the authenticator.
 */
package app.api;

import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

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

    /**
     * Every endpoint path is appended to this string as is, so paths must begin with a slash.
     */
    public final String baseUrl;

    /**
     * Used as the content type of the JSON bodies in createRoom and in token refresh;
     * deleteAccount sends an empty body with no media type instead.
     */
    public final MediaType jsonMediaType;

    /**
     * Shared by every call except refreshTokens, and it carries the authenticator only when a
     * TokenStore was supplied.
     */
    public final OkHttpClient httpClient;

    /**
     * With a null tokenStore, an auth failure is not retried; it reaches the isSuccessful check
     * and becomes an IOException.
     */
    public BillingApiClient(TokenStore tokenStore) {
        this.baseUrl = "https://api.backend.example";
        this.jsonMediaType = MediaType.get("application/json");
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // On auth failure the authenticator refreshes the tokens and retries the request once.
        if (tokenStore != null) {
            // Passing this lets the authenticator reach refreshTokens; httpClient is still
            // unassigned at this point, which does no harm because refreshTokens never reads it.
            builder.authenticator(new TokenAuthenticator(tokenStore, this));
        }
        this.httpClient = builder.build();
    }

    /**
     * Reads the whole body as a string, so a response can be parsed only once. A missing body
     * becomes an empty object, while empty or non-JSON text makes the JSONObject constructor throw
     * JSONException.
     */
    public static JSONObject parseBody(Response response) throws IOException, JSONException {
        ResponseBody a_2 = response.body();
        String str = "{}";
        if (a_2 != null) {
            str = a_2.string();
        }
        return new JSONObject(str);
    }

    /** parseBody under the name the /me call uses. */
    public static JSONObject parseResponse(Response response) throws IOException, JSONException {
        return parseBody(response);
    }

    // --------------------------------------------------------------------
    // GET /billing/mode — returns the billing mode
    // --------------------------------------------------------------------

    public String fetchBillingMode() throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        String billingModeUrl = this.baseUrl + "/billing/mode";
        builder.url(billingModeUrl);
        builder.get();
        Request request = builder.build();
        OkHttpClient httpClient = this.httpClient;
        // The body is parsed before the status check so that an error reply can supply its own
        // message through the "error" key.
        Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.isSuccessful();
        if (!success) {
            // Both the error text and the mode fall back to fixed defaults when their key is
            // absent.
            String error = body.optString("error", "billingMode failed");
            throw new IOException(error);
        } else {
            // A successful reply of {} returns "btcpay".
            return body.optString("mode", "btcpay");
        }
    }

    // --------------------------------------------------------------------
    // POST /stream/rooms — request a fresh room from the API
    // --------------------------------------------------------------------

    public String createRoom(String accessToken) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        String createRoomUrl = this.baseUrl + "/stream/rooms";
        builder.url(createRoomUrl);
        String jsonBody = "{}";
        // The room request carries an empty JSON object as its body.
        RequestBody requestBody = RequestBody.create(jsonBody, this.jsonMediaType);
        builder.post(requestBody);
        builder.header("Authorization", "Bearer ".concat(accessToken));
        Request request = builder.build();
        OkHttpClient httpClient = this.httpClient;
        Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.isSuccessful();
        if (!success) {
            String error = body.optString("error", "createRoom failed");
            throw new IOException(error);
        } else {
            // getString throws JSONException when a successful reply has no room_id, so callers
            // get either an id or an exception, never null.
            String roomId = body.getString("room_id");
            return roomId;
        }
    }

    // --------------------------------------------------------------------
    // DELETE /auth/account
    // --------------------------------------------------------------------

    public void deleteAccount(String accessToken) throws IOException {
        u2.h.e(accessToken, "accessToken");
        Request.Builder builder = new Request.Builder();
        String deleteAccountUrl = this.baseUrl + "/auth/account";
        builder.url(deleteAccountUrl);
        String method = "DELETE";
        // A zero-length byte array with a null media type gives the DELETE an empty body.
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        builder.method(method, requestBody);
        builder.header("Authorization", "Bearer ".concat(accessToken));
        Request request = builder.build();
        OkHttpClient httpClient = this.httpClient;
        Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        // Only the status code matters here; the body is never read.
        try {
            if (!response.isSuccessful()) {
                // The message carries the numeric status, for example "deleteAccount failed: HTTP
                // 404".
                throw new IOException("deleteAccount failed: HTTP " + response.code());
            }
        }
        catch (Throwable throwable2) {
            try {
                throw throwable2;
            }
            catch (Throwable thrown) {
                // On the failure path, the response and the caught throwable are passed to
                // S2.d_2.h before the same throwable propagates.
                S2.d_2.h(response, throwable2);
                throw thrown;
            }
        }
        // This point is reached only on success, where the same call receives null in place of a
        // throwable.
        S2.d_2.h(response, null);

    }

    // --------------------------------------------------------------------
    // GET /stream/rooms/live — list live rooms (empty on error)
    // --------------------------------------------------------------------

    public List fetchLiveRooms(String accessToken) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        String liveRoomsUrl = this.baseUrl + "/stream/rooms/live";
        builder.url(liveRoomsUrl);
        builder.get();
        builder.header("Authorization", "Bearer ".concat(accessToken));
        Request request = builder.build();
        OkHttpClient httpClient = this.httpClient;
        Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject body = parseBody(response);
        boolean success = response.isSuccessful();
        if (!success) {
            // Unlike the other calls, a failed status returns an empty list instead of throwing,
            // although a malformed body still throws from parseBody above.
            return CollectionsKt.emptyList();
        } else {
            // optJSONArray yields null when "rooms" is missing or is not an array, and both cases
            // return an empty list.
            JSONArray array = body.optJSONArray("rooms");
            if (array == null) {
                return CollectionsKt.emptyList();
            } else {
                // Indices run from 0 up to, but not including, the length, so three rooms give 0,
                // 1 and 2.
                IntRange indicesRange = RangesKt.until(0, array.length());

                // The fallback 10 only sizes the initial allocation and has no effect on the
                // contents of the list.
                ArrayList destinationCollection = new ArrayList(CollectionsKt.collectionSizeOrDefault(indicesRange, 10));
                Iterator iterator = indicesRange.iterator();
                while (iterator.hasNext()) {
                    // Every entry must be an object with string room_id and account_id. One bad
                    // entry throws JSONException, and the whole list is lost.
                    JSONObject jsonobject = array.getJSONObject(((IntIterator) iterator).nextInt());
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

    public TokenPair requestTokens(String path, RequestBody body) throws IOException, JSONException {
        // The caller supplies the path, for example "/auth/refresh", and the POST body. account_id
        // and premium default to "" and false, while both tokens and expires_in are required.
        Request.Builder builder = new Request.Builder();
        builder.url(this.baseUrl + path);
        builder.post(body);
        Request request = builder.build();
        OkHttpClient httpClient = this.httpClient;
        Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);

        JSONObject json = parseBody(response);
        boolean success = response.isSuccessful();

        if (!success) {
            String errorMsg = json.optString("error", "request failed");
            throw new IOException(errorMsg);
        }
        else {
            String string = json.optString("account_id", "");
            String string2 = json.getString("access_token");
            String string3 = json.getString("refresh_token");
            // A missing expires_in throws JSONException here, whereas refreshTokens defaults it to
            // 0.
            int int1 = json.getInt("expires_in");
            boolean optBoolean = json.optBoolean("premium", false);
            return new TokenPair(string, string2, string3, int1, optBoolean);
        }

    }


    /**
     * Builds the same refresh body as refreshTokens but sends it through requestTokens, that is,
     * through the shared client that may carry the authenticator. Checked exceptions leave
     * undeclared through rethrow.
     */
    public TokenPair refreshTokensUnchecked(String refreshToken) {
        try {
            JSONObject json = new JSONObject();
            // A null refreshToken makes put remove the key, so the body becomes {}.
            json.put("refresh_token", refreshToken);
            String string = json.toString();
            RequestBody requestBody = RequestBody.create(string, this.jsonMediaType);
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


        RequestBody requestBody = RequestBody.create(string, this.jsonMediaType);
        Request.Builder builder = new Request.Builder();
        builder.url(this.baseUrl + "/auth/refresh");
        builder.post(requestBody);
        Request request = builder.build();

        // Because the client is new and has no authenticator, a 401 from the refresh endpoint
        // reaches the isSuccessful check instead of triggering another refresh. execute is called
        // directly, so IOException is declared rather than hidden.
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        JSONObject respBody = parseBody(response);
        if (!response.isSuccessful()) {
            String errorMsg = respBody.optString("error", "refresh failed");
            throw new IOException(errorMsg);
        } else {
            String string3 = respBody.optString("account_id", "");
            String string2 = respBody.getString("access_token");
            String string4 = respBody.getString("refresh_token");
            // For the reply {"access_token":"a","refresh_token":"r"}, the result has account id
            // "", expiresIn 0 and premium false.
            int int1 = respBody.optInt("expires_in", 0);
            boolean optBoolean = respBody.optBoolean("premium", false);
            return new TokenPair(string3, string2, string4, int1, optBoolean);
        }


    }


    // --------------------------------------------------------------------
    // GET /stream/turn — TURN credentials for ICE
    // --------------------------------------------------------------------

    public TurnConfig fetchTurnConfig(String accessToken) {
        // Every failure, including the IOException raised for a non-success status, is rethrown
        // unchanged, so checked exceptions escape without a throws clause.
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(this.baseUrl + "/stream/turn");
            builder.get();
            builder.header("Authorization", "Bearer ".concat(accessToken));
            Request request = builder.build();
            OkHttpClient httpClient = this.httpClient;
            Response response = CommonUtils.executeCall(httpClient, httpClient, request, false);
            JSONObject respBody = parseBody(response);
            if (!response.isSuccessful()) {
                String errorMsg = respBody.optString("error", "turn failed");
                throw new IOException(errorMsg);
            } else {
                // url, username and credential are all required, and a missing one throws
                // JSONException.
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
        // The cast to T is erased at runtime, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
