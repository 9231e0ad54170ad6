/*
 * Downloads one named file of a recording folder from a WebDAV server into a FileOutputStream the
 * caller owns, as a suspend block. It sends GET to baseUrl/folder/name with the configured
 * Authorization header, copies a successful body into the stream and closes the response on every
 * path. The stream is never closed here, and bytes already copied stay written if the copy fails
 * part-way. invoke runs a fresh copy made by create and always returns Unit.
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

import java.io.FileOutputStream;

public final class WebDavDownload extends SuspendLambda implements Function2 {
    public final java.lang.String folder;
    public final java.lang.String name;
    public final FileOutputStream output;
    public final HttpRequest client;
    public WebDavDownload(HttpRequest c, java.lang.String fo, java.lang.String n,
                          FileOutputStream fileOutputStream, Continuation continuation) {
        super(2, continuation);
        this.client = c;
        this.folder = fo;
        this.name = n;
        this.output = fileOutputStream;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object obj, java.lang.Object obj2) {
        WebDavDownload block = (WebDavDownload) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(java.lang.Object obj, Continuation continuation) {
        return new WebDavDownload(client, folder, name, output, continuation);
    }

    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object obj) {
        try {
            KotlinRuntime.throwOnFailure(obj);
            HttpRequestBuilder builder = new HttpRequestBuilder();
            HttpRequest config = client;
            // folder and name are appended without encoding, so folder 0aff and name meta.txt give
            // baseUrl/0aff/meta.txt.
            builder.url(CommonUtils.builderOf((java.lang.String) config.baseUrl, "/").append(folder).append("/").append(name).toString());
            builder.header("Authorization", (java.lang.String) config.authorization);
            builder.get();
            HttpRequest request = builder.build();
            HttpClient httpClient = (HttpClient) config.client;
            HttpResponse response = CommonUtils.executeCall(httpClient, httpClient, request, false);
            try {
                // A missing file (404) writes nothing, which the sync takes for an absent meta.txt;
                // any other failed status throws, so a failed download is never an empty file.
                if (response.isSuccessful()) {
                    FileOutputStream fileOutputStream = output;
                    HttpResponseBody body = response.body;
                    // A successful response with no body writes nothing, just as a 404 does.
                    if (body != null) {
                        ScopeFactory.copyTo(body.source().inputStream(), fileOutputStream, 8192);
                    }
                } else if (response.code != 404) {
                    throw new IllegalStateException(("Download failed: " + response.code).toString());
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    KotlinRuntime.closeFinally(response, th);
                }
            }
            KotlinRuntime.closeFinally(response, null);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
