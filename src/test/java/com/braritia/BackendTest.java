package com.braritia;

import braritia.backend.BackendServer;
import braritia.keystore.AndroidKeyStoreProvider;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** A test class run against the backend replacement: the key store is in before the app starts, one server a class. */
public abstract class BackendTest {
    static {
        AndroidKeyStoreProvider.install();
    }

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test of the class, so state left by one test is visible to the
        // next.
        server = new BackendServer();
        server.start();
    }

    /** A call to the backend replacement; the answer's JSON with its HTTP status as "code". */
    protected static JSONObject call(String method, String url, String body, String token) throws Exception {
        Request.Builder b = new Request.Builder().url(url)
            .method(method, body == null ? null : RequestBody.create(body, MediaType.get("application/json")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            // The answer must be a JSON object or this throws. A "code" field in the answer is
            // overwritten by the HTTP status.
            return new JSONObject(r.body().string()).put("code", r.code());
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }
}
