// Stand-in for the app's remote backend: one HTTPS + WSS server (okhttp's MockWebServer with its own Dispatcher)
// answering for api.backend.example, api.service.example, ws.streaming.example, api.app.example and
// push-gateway.example. Keeps real state in memory: accounts, tokens, plans, invoices, rooms, signalling, push.
// Contract: shared/notes/backend.md. Billing stays unpaid: only a test's own settle(...) call makes a premium.
package braritia.backend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer extends Dispatcher {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static long accessTokenLifetimeMillis = 15 * 60 * 1000L;

    /** Lifetime of access tokens issued from now on (default 15 minutes). */
    public static void setAccessTokenLifetimeMillis(long millis) {
        accessTokenLifetimeMillis = millis;
    }

    static final class Account {
        final String id;
        final String password;
        Instant premiumUntil;
        Account(String id, String password) { this.id = id; this.password = password; }
        boolean premium() { return premiumUntil != null && premiumUntil.isAfter(Instant.now()); }
    }

    static final class Token {
        final String account;
        final long expiresAt;
        Token(String account, long expiresAt) { this.account = account; this.expiresAt = expiresAt; }
    }

    static final class Plan {
        final String id; final int days; final int amountCents; final String currency;
        Plan(String id, int days, int amountCents, String currency) {
            this.id = id; this.days = days; this.amountCents = amountCents; this.currency = currency;
        }
    }

    static final class Invoice {
        final String id; final String account; final Plan plan;
        String status = "New";
        Invoice(String id, String account, Plan plan) { this.id = id; this.account = account; this.plan = plan; }
    }

    static final class Room {
        final String id; final String account;
        WebSocket broadcaster;
        final Map<String, WebSocket> viewers = new LinkedHashMap<>();
        Room(String id, String account) { this.id = id; this.account = account; }
    }

    static final class PushListener {
        final String account; final String deviceTag; final WebSocket socket;
        PushListener(String account, String deviceTag, WebSocket socket) {
            this.account = account; this.deviceTag = deviceTag; this.socket = socket;
        }
    }

    private static final Plan[] PLANS = {
        new Plan("monthly", 30, 499, "EUR"),
        new Plan("yearly", 365, 4999, "EUR"),
    };

    private final SecureRandom random = new SecureRandom();
    private final byte[] turnSecret = new byte[32];
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Invoice> invoices = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final List<PushListener> pushListeners = new ArrayList<>();
    private final int port;
    private MockWebServer server;
    /** The Google Drive v3 stand-in served on the same port (www.googleapis.com). */
    public final DriveFiles drive = new DriveFiles();

    /** Port from system property braritia.backend.port (default 443). */
    public BackendServer() {
        this(Integer.getInteger("braritia.backend.port", 443));
    }

    public BackendServer(int port) {
        this.port = port;
        random.nextBytes(turnSecret);
    }

    /** Loads the key pair from system property braritia.backend.keystore (default target/stubs/server.p12). */
    public void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("braritia.backend.keystore", "target/stubs/server.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new MockWebServer();
        server.useHttps(ssl.getSocketFactory(), false);
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.setDispatcher(this);
        server.start(InetAddress.getByName(System.getProperty("braritia.backend.host", "127.0.0.1")), port);
    }

    public void stop() throws Exception {
        if (server != null) server.shutdown();
        server = null;
    }

    public int getPort() {
        return server.getPort();
    }

    /** Push sockets open now (tests wait for a listener before raising an alert). */
    public synchronized int pushListenerCount() {
        return pushListeners.size();
    }

    /** For tests only: closes every open push socket normally (1000), as for maintenance; they are gone from the count at once. */
    public synchronized void closePushListeners() {
        for (PushListener l : pushListeners) l.socket.close(1000, "maintenance");
        pushListeners.clear();
    }

    /** For tests only: the invoice becomes Settled and its account premium for the plan's days. */
    public synchronized void settle(String invoiceId) {
        Invoice inv = invoices.get(invoiceId);
        if (inv == null) throw new IllegalArgumentException("no invoice " + invoiceId);
        if (inv.status.equals("Settled")) return;
        inv.status = "Settled";
        Account a = accounts.get(inv.account);
        if (a != null) {
            Instant from = a.premium() ? a.premiumUntil : Instant.now().truncatedTo(ChronoUnit.SECONDS);
            a.premiumUntil = from.plus(inv.plan.days, ChronoUnit.DAYS);
        }
    }

    /** For tests only: the invoice becomes Expired. */
    public synchronized void expire(String invoiceId) {
        Invoice inv = invoices.get(invoiceId);
        if (inv == null) throw new IllegalArgumentException("no invoice " + invoiceId);
        inv.status = "Expired";
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest req) {
        try {
            return route(req.getMethod(), req.getRequestUrl(), req);
        } catch (JSONException e) {
            return error(400, "bad request: " + e.getMessage());
        }
    }

    private MockResponse route(String method, HttpUrl url, RecordedRequest req) throws JSONException {
        String path = url.encodedPath();
        List<String> seg = url.pathSegments();
        String id = seg.get(seg.size() - 1);
        if (path.startsWith("/drive/v3/") || path.startsWith("/upload/drive/v3/")) return drive.route(method, url, req);
        if (method.equals("POST") && path.equals("/auth/register")) {
            JSONObject b = new JSONObject(req.getBody().readUtf8());
            String accountId = b.optString("account_id"), password = b.optString("password");
            if (accountId.isEmpty() || password.isEmpty()) return error(400, "account_id and password required");
            if (accounts.containsKey(accountId)) return error(409, "account already exists");
            Account a = new Account(accountId, password);
            accounts.put(accountId, a);
            return ok(issue(a));
        }
        if (method.equals("POST") && path.equals("/auth/login")) {
            JSONObject b = new JSONObject(req.getBody().readUtf8());
            Account a = accounts.get(b.optString("account_id"));
            if (a == null || !a.password.equals(b.optString("password"))) return error(401, "invalid account id or password");
            return ok(issue(a));
        }
        if (method.equals("POST") && path.equals("/auth/refresh")) {
            String old = new JSONObject(req.getBody().readUtf8()).optString("refresh_token");
            Account a = accounts.get(refreshTokens.remove(old));
            if (a == null) return error(401, "invalid refresh token");
            return ok(issue(a));
        }
        if (method.equals("GET") && path.equals("/billing/mode")) {
            return ok(new JSONObject().put("mode", "btcpay"));
        }
        if (method.equals("GET") && path.equals("/billing/plans")) {
            JSONArray plans = new JSONArray();
            for (Plan p : PLANS) {
                plans.put(new JSONObject().put("id", p.id).put("days", p.days)
                    .put("amount_cents", p.amountCents).put("currency", p.currency));
            }
            return ok(new JSONObject().put("plans", plans));
        }
        if (method.equals("POST") && path.startsWith("/billing/dev/settle/")) {
            return error(403, "dev settle is disabled: invoices are paid through checkout");
        }
        if (method.equals("GET") && path.startsWith("/checkout/") && invoices.containsKey(id)) {
            Invoice inv = invoices.get(id);
            return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                .setBody("Invoice " + inv.id + ": " + inv.plan.amountCents / 100.0 + " " + inv.plan.currency + ", " + inv.status + "\n");
        }
        if (method.equals("GET") && path.startsWith("/stream/ws/") && seg.size() == 4) {
            Account a = accountFor(url.queryParameter("token"));
            Room room = rooms.get(seg.get(2));
            if (id.equals("broadcast")) {
                if (a == null) return error(401, "invalid or expired token");
                if (room == null || !room.account.equals(a.id)) return error(404, "room not found");
                if (room.broadcaster != null) return error(409, "room already live");
                return new MockResponse().withWebSocketUpgrade(broadcaster(room));
            }
            if (id.equals("watch")) return new MockResponse().withWebSocketUpgrade(viewer(room, a));
        }
        if (method.equals("GET") && path.equals("/push/listen")) {
            Account a = accountFor(url.queryParameter("token"));
            if (a == null) return error(401, "invalid or expired token");
            String tag = url.queryParameter("device_tag");
            return new MockResponse().withWebSocketUpgrade(pushListener(a.id, tag == null ? "" : tag));
        }

        // Everything below needs a Bearer access token.
        String auth = req.getHeader("Authorization");
        Account a = auth != null && auth.startsWith("Bearer ") ? accountFor(auth.substring(7)) : null;
        boolean known = path.equals("/me") || path.equals("/auth/account") || path.equals("/billing/dev/revoke")
            || path.equals("/billing/quote") || path.startsWith("/billing/status/") || path.startsWith("/billing/cancel/")
            || path.startsWith("/stream/");
        if (!known) return error(404, "not found");
        if (a == null) return error(401, "invalid or expired token");

        if (method.equals("GET") && path.equals("/me")) {
            return ok(new JSONObject().put("account_id", a.id).put("premium", a.premium())
                .put("premium_until", a.premium() ? a.premiumUntil.toString() : JSONObject.NULL));
        }
        if (method.equals("DELETE") && path.equals("/auth/account")) {
            accounts.remove(a.id);
            accessTokens.values().removeIf(t -> t.account.equals(a.id));
            refreshTokens.values().removeIf(a.id::equals);
            return ok(new JSONObject());
        }
        if (method.equals("POST") && path.equals("/billing/dev/revoke")) {
            a.premiumUntil = null;
            return ok(new JSONObject().put("premium", false));
        }
        if (method.equals("POST") && path.equals("/billing/quote")) {
            String planId = new JSONObject(req.getBody().readUtf8()).optString("plan_id");
            Plan plan = null;
            for (Plan p : PLANS) if (p.id.equals(planId)) plan = p;
            if (plan == null) return error(400, "unknown plan");
            Invoice inv = new Invoice(newId(12), a.id, plan);
            invoices.put(inv.id, inv);
            return ok(new JSONObject().put("id", inv.id).put("plan_id", plan.id).put("amount_cents", plan.amountCents)
                .put("currency", plan.currency).put("status", inv.status).put("paid_with", "BTC")
                .put("checkout_url", "https://api.service.example/checkout/" + inv.id));
        }
        if (path.startsWith("/billing/status/") || path.startsWith("/billing/cancel/")) {
            Invoice inv = invoices.get(id);
            if (inv == null || !inv.account.equals(a.id)) return error(404, "invoice not found");
            if (method.equals("POST") && path.startsWith("/billing/cancel/")) {
                if (inv.status.equals("Settled")) return error(409, "invoice already settled");
                inv.status = "Invalid";
            }
            return ok(new JSONObject().put("id", inv.id).put("status", inv.status).put("paid_with", "BTC"));
        }
        if (method.equals("POST") && path.equals("/stream/rooms")) {
            Room room = new Room(newId(12), a.id);
            rooms.put(room.id, room);
            return ok(new JSONObject().put("room_id", room.id));
        }
        if (method.equals("GET") && path.equals("/stream/turn")) {
            // TURN REST credentials: username "<expiry>:<account>", credential HMAC-SHA1 of it with the server secret
            String username = (System.currentTimeMillis() / 1000 + 24 * 3600) + ":" + a.id;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(turnSecret, "HmacSHA1"));
                String credential = Base64.getEncoder().encodeToString(mac.doFinal(username.getBytes(StandardCharsets.UTF_8)));
                return ok(new JSONObject().put("url", "turn:127.0.0.1:3478").put("username", username).put("credential", credential));
            } catch (java.security.GeneralSecurityException e) {
                return error(500, e.toString());
            }
        }
        if (method.equals("GET") && path.equals("/stream/rooms/live")) {
            JSONArray live = new JSONArray();
            for (Room room : rooms.values()) {
                if (room.account.equals(a.id) && room.broadcaster != null) {
                    live.put(new JSONObject().put("room_id", room.id).put("account_id", room.account));
                }
            }
            return ok(new JSONObject().put("rooms", live));
        }
        return error(404, "not found");
    }

    private JSONObject issue(Account a) throws JSONException {
        String access = newId(32), refresh = newId(32);
        accessTokens.put(access, new Token(a.id, System.currentTimeMillis() + accessTokenLifetimeMillis));
        refreshTokens.put(refresh, a.id);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
            .put("expires_in", (int) (accessTokenLifetimeMillis / 1000)).put("premium", a.premium()).put("account_id", a.id);
    }

    private Account accountFor(String accessToken) {
        Token t = accessToken == null ? null : accessTokens.get(accessToken);
        if (t == null) return null;
        if (System.currentTimeMillis() >= t.expiresAt) {
            accessTokens.remove(accessToken);
            return null;
        }
        return accounts.get(t.account);
    }

    private WebSocketListener broadcaster(Room room) {
        return new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (BackendServer.this) { room.broadcaster = ws; }
            }
            @Override public void onMessage(WebSocket ws, String text) {
                synchronized (BackendServer.this) {
                    try {
                        JSONObject m = new JSONObject(text);
                        String type = m.optString("type");
                        if (type.equals("answer") || type.equals("ice-broadcaster")) {
                            WebSocket viewer = room.viewers.get(m.optString("session_id"));
                            if (viewer != null) viewer.send(text);
                        } else if (type.equals("motion-alert") || type.equals("sound-alert")) {
                            String tag = m.optString("payload");
                            String alert = new JSONObject().put("type", type).put("room_id", room.id).put("device_tag", tag).toString();
                            for (PushListener l : pushListeners) {
                                if (l.account.equals(room.account) && !l.deviceTag.equals(tag)) l.socket.send(alert);
                            }
                        }
                    } catch (JSONException e) {
                        // malformed frame: dropped
                    }
                }
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { left(ws); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { left(ws); }
            private void left(WebSocket ws) {
                synchronized (BackendServer.this) {
                    if (room.broadcaster != ws) return;
                    room.broadcaster = null;
                    for (WebSocket viewer : room.viewers.values()) viewer.close(1000, "Live ended");
                    room.viewers.clear();
                }
            }
        };
    }

    private WebSocketListener viewer(Room room, Account account) {
        String sessionId = newId(12);
        return new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (BackendServer.this) {
                    String problem = account == null ? "Invalid or expired token"
                        : room == null || !room.account.equals(account.id) ? "Room not found"
                        : room.broadcaster == null ? "Broadcaster is offline"
                        : room.viewers.size() >= (account.premium() ? 3 : 1) ? "Viewer limit reached" : null;
                    try {
                        if (problem != null) {
                            ws.send(new JSONObject().put("type", "error").put("payload", problem).toString());
                            ws.close(1000, problem);
                            return;
                        }
                        room.viewers.put(sessionId, ws);
                        room.broadcaster.send(new JSONObject().put("type", "viewer-joined").put("session_id", sessionId).toString());
                    } catch (JSONException e) {
                        ws.close(1011, null);
                    }
                }
            }
            @Override public void onMessage(WebSocket ws, String text) {
                synchronized (BackendServer.this) {
                    if (room == null || room.viewers.get(sessionId) != ws || room.broadcaster == null) return;
                    try {
                        JSONObject m = new JSONObject(text);
                        String type = m.optString("type");
                        if (type.equals("offer") || type.equals("ice-viewer")) {
                            room.broadcaster.send(m.put("session_id", sessionId).toString());
                        }
                    } catch (JSONException e) {
                        // malformed frame: dropped
                    }
                }
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { left(ws); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { left(ws); }
            private void left(WebSocket ws) {
                synchronized (BackendServer.this) {
                    if (room == null || !room.viewers.remove(sessionId, ws) || room.broadcaster == null) return;
                    try {
                        room.broadcaster.send(new JSONObject().put("type", "viewer-left").put("session_id", sessionId).toString());
                    } catch (JSONException e) {
                        // cannot happen for these values
                    }
                }
            }
        };
    }

    private WebSocketListener pushListener(String account, String deviceTag) {
        return new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                synchronized (BackendServer.this) { pushListeners.add(new PushListener(account, deviceTag, ws)); }
            }
            @Override public void onClosing(WebSocket ws, int code, String reason) { ws.close(1000, null); }
            @Override public void onClosed(WebSocket ws, int code, String reason) { left(ws); }
            @Override public void onFailure(WebSocket ws, Throwable t, Response response) { left(ws); }
            private void left(WebSocket ws) {
                synchronized (BackendServer.this) {
                    for (Iterator<PushListener> it = pushListeners.iterator(); it.hasNext(); ) {
                        if (it.next().socket == ws) it.remove();
                    }
                }
            }
        };
    }

    private String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static MockResponse ok(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody("{\"error\":" + JSONObject.quote(message) + "}");
    }

    /** Standalone start: optional port argument (else braritia.backend.port, default 443); blocks. */
    public static void main(String[] args) throws Exception {
        BackendServer backend = args.length > 0 ? new BackendServer(Integer.parseInt(args[0])) : new BackendServer();
        backend.start();
        System.out.println("Backend replacement listening on https://127.0.0.1:" + backend.getPort());
        Thread.currentThread().join();
    }
}
