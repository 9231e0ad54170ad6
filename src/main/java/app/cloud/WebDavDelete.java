/*
 * Deletes one recording folder from a WebDAV server as a suspend block. It sends DELETE to
 * baseUrl/name with the configured Authorization header. A 404 counts as success, so deleting a
 * folder that is already gone does not fail. Any other unsuccessful status throws
 * IllegalStateException naming the URL and the code. The response is closed on both paths, and a
 * successful deletion is logged under the WebDavProvider tag.
 */
package app.cloud;

import android.util.Log;

import app.api.CommonUtils;
import http.HttpClient;
import http.HttpRequestBuilder;
import http.HttpResponse;
import httputil.HttpUtil;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import net.HttpRequest;
import runtime.KotlinRuntime;

public final class WebDavDelete extends SuspendLambda implements Function2 {
    public final HttpRequest client;
    public final java.lang.String name;
    public WebDavDelete(HttpRequest c, java.lang.String n, Continuation continuation) {
        super(2, continuation);
        this.client = c;
        this.name = n;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        // Returns whatever invokeSuspend returns, here the boxed result of Log.i rather than Unit.
        return ((WebDavDelete) create(obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new WebDavDelete(client, name, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            KotlinRuntime.throwOnFailure(obj);
            HttpRequest config = client;
            // The name is appended as is after one slash, so a base of /dav and the name 0aff give
            // /dav/0aff.
            java.lang.String url = CommonUtils.builderOf((java.lang.String) config.baseUrl, "/").append(name).toString();
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.url(url);
            builder.header("Authorization", (java.lang.String) config.authorization);
            builder.method("DELETE", HttpUtil.EMPTY_BODY);
            HttpRequest request = builder.build();
            HttpClient httpClient = (HttpClient) config.client;
            HttpResponse response = CommonUtils.executeCall(httpClient, httpClient, request, false);
            try {
                if (!response.isSuccessful() && response.code != 404) {
                    throw new IllegalStateException(("DELETE " + url + " failed: " + response.code).toString());
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    KotlinRuntime.closeFinally(response, th);
                }
            }
            KotlinRuntime.closeFinally(response, null);
            // The block's result is the int returned by Log.i, boxed.
            return java.lang.Integer.valueOf(Log.i("WebDavProvider", "Deleted " + name + " from WebDAV"));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
