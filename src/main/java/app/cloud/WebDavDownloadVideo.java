/*
 * Reads a recording's whole video.atl from a WebDAV server into an in-memory stream the caller
 * supplies, as a suspend block, so the full file is held in memory. It sends GET to
 * baseUrl/folder/video.atl with the configured Authorization header. Unlike WebDavDownload, any
 * unsuccessful status, 404 included, throws IllegalStateException, and so does a missing body. An
 * absent video therefore never looks like an empty one. The response is closed on every path.
 */
package app.cloud;

import app.api.CommonUtils;
import http.HttpClient;
import http.HttpRequestBuilder;
import http.HttpResponse;
import http.HttpResponseBody;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import net.HttpRequest;
import runtime.KotlinRuntime;
import support.ScopeFactory;

import java.io.ByteArrayOutputStream;

public final class WebDavDownloadVideo extends SuspendLambda implements Function2 {
    public final HttpRequest client;
    public final java.lang.String folder;
    public final ByteArrayOutputStream output;
    public WebDavDownloadVideo(HttpRequest c, String fo,
                               ByteArrayOutputStream byteArrayOutputStream,
                               Continuation continuation) {
        super(2, continuation);
        this.client = c;
        this.folder = fo;
        this.output = byteArrayOutputStream;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        // Passes through whatever invokeSuspend returns, here the boxed count from the copy.
        return ((WebDavDownloadVideo) create(obj, (Continuation) obj2))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new WebDavDownloadVideo(client, folder, output, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            KotlinRuntime.throwOnFailure(obj);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            HttpRequest config = client;
            builder.url(CommonUtils.builderOf((java.lang.String) config.baseUrl, "/").append(folder).append("/video.atl").toString());
            builder.header("Authorization", (java.lang.String) config.authorization);
            builder.get();
            HttpRequest request = builder.build();
            HttpClient httpClient = (HttpClient) config.client;
            HttpResponse response = CommonUtils.executeCall(httpClient, httpClient, request, false);
            ByteArrayOutputStream byteArrayOutputStream2 = output;
            // l is read only after the try completes normally, because every failure path
            // rethrows.
            java.lang.Long l;
            try {
                if (!response.isSuccessful()) {
                    throw new IllegalStateException(("Download failed: " + response.code).toString());
                }
                HttpResponseBody body = response.body;
                if (body == null) {
                    throw new IllegalStateException("Empty response");
                }
                // The count returned by the copy, boxed as a Long, becomes the block's result.
                l = java.lang.Long.valueOf(ScopeFactory.copyTo(body.source().inputStream(), byteArrayOutputStream2, 8192));
            } catch (Throwable th) {
                // The failure is rethrown after the response is closed, so the connection is
                // released even when the copy breaks off.
                try {
                    throw th;
                } finally {
                    KotlinRuntime.closeFinally(response, th);
                }
            }
            KotlinRuntime.closeFinally(response, null);
            return l;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
