// Stand-in for the few Google Drive v3 calls the app makes (www.googleapis.com, reached through the same hosts
// file as the backend replacement): files.list with q and pages, files.create (folders, and resumable media uploads),
// files.get alt=media, files.delete. Keeps the files in memory. Any Bearer token is accepted.
package braritia.backend;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import okio.Buffer;

public class DriveFiles {
    public static final class DriveFile {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public String name, mimeType;
        public List<String> parents = new ArrayList<>();
        public final String createdTime = Instant.now().toString();
        public byte[] content = new byte[0];
    }

    private static final Pattern PARENT = Pattern.compile("'([^']+)' in parents");
    private static final Pattern NAME = Pattern.compile("name='((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern MIME = Pattern.compile("mimeType='([^']+)'");

    public final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final Map<String, DriveFile> uploads = new LinkedHashMap<>();

    /** The path names (Braritia/&lt;folder&gt;/&lt;file&gt;) of every file held, for tests. */
    public synchronized List<String> paths() {
        List<String> out = new ArrayList<>();
        for (DriveFile f : files.values()) {
            String p = f.name;
            for (DriveFile up = parentOf(f); up != null; up = parentOf(up)) p = up.name + "/" + p;
            out.add(p);
        }
        return out;
    }

    private DriveFile parentOf(DriveFile f) {
        return f.parents.isEmpty() ? null : files.get(f.parents.get(0));
    }

    synchronized MockResponse route(String method, HttpUrl url, RecordedRequest req) throws JSONException {
        String auth = req.getHeader("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) return error(401, "Login Required");
        List<String> seg = url.pathSegments();
        String last = seg.get(seg.size() - 1);
        if (url.encodedPath().startsWith("/upload/drive/v3/files")) {
            String session = url.queryParameter("upload_id");
            if (method.equals("POST") && session == null) {
                DriveFile f = fromMetadata(req);
                String id = UUID.randomUUID().toString();
                uploads.put(id, f);
                return new MockResponse().setResponseCode(200).setHeader("Location",
                    "https://" + req.getHeader("Host") + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id);
            }
            DriveFile f = session == null ? null : uploads.remove(session);
            if (f == null || !method.equals("PUT")) return error(404, "no upload session");
            // The whole media must come in this one PUT; Content-Range chunks and the 308 replies
            // of Drive's resumable protocol are not handled.
            f.content = body(req);
            files.put(f.id, f);
            return json(200, describe(f));
        }
        if (method.equals("POST") && last.equals("files")) {
            DriveFile f = fromMetadata(req);
            files.put(f.id, f);
            return json(200, describe(f));
        }
        if (method.equals("GET") && last.equals("files")) {
            // Pages of pageSize (Drive's default 100, or the braritia.drive.pageSize setting); the token is the offset.
            String size = url.queryParameter("pageSize"), token = url.queryParameter("pageToken");
            int pageSize = size != null ? Integer.parseInt(size) : Integer.getInteger("braritia.drive.pageSize", 100);
            int from = token != null ? Integer.parseInt(token) : 0, seen = 0;
            JSONArray out = new JSONArray();
            for (DriveFile f : files.values()) {
                if (!matches(f, url.queryParameter("q")) || seen++ < from) continue;
                if (out.length() == pageSize) return json(200, new JSONObject().put("files", out).put("nextPageToken", String.valueOf(from + pageSize)));
                out.put(describe(f));
            }
            return json(200, new JSONObject().put("files", out));
        }
        DriveFile f = files.get(last);
        if (f == null) return error(404, "File not found: " + last);
        if (method.equals("GET") && "media".equals(url.queryParameter("alt"))) {
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(f.content));
        }
        if (method.equals("GET")) return json(200, describe(f));
        if (method.equals("DELETE")) {
            remove(f);
            return new MockResponse().setResponseCode(204);
        }
        return error(405, "unsupported");
    }

    private void remove(DriveFile f) {
        files.remove(f.id);
        for (DriveFile child : new ArrayList<>(files.values())) if (child.parents.contains(f.id)) remove(child);
    }

    /**
     * Checks only the first 'in parents', name= and mimeType= terms, as if joined by and; other
     * terms and operators are ignored, unlike Drive, which evaluates the whole q.
     */
    private static boolean matches(DriveFile f, String q) {
        if (q == null) return true;
        Matcher m = PARENT.matcher(q);
        // 'root' is the Drive's top folder: what was created with no parent.
        if (m.find() && !(m.group(1).equals("root") ? f.parents.isEmpty() : f.parents.contains(m.group(1)))) return false;
        m = NAME.matcher(q);
        if (m.find() && !m.group(1).replace("\\'", "'").replace("\\\\", "\\").equals(f.name)) return false;
        m = MIME.matcher(q);
        return !m.find() || m.group(1).equals(f.mimeType);
    }

    private static DriveFile fromMetadata(RecordedRequest req) throws JSONException {
        String body = new String(body(req), java.nio.charset.StandardCharsets.UTF_8);
        JSONObject meta = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        DriveFile f = new DriveFile();
        f.name = meta.optString("name", "Untitled");
        f.mimeType = meta.optString("mimeType", "application/octet-stream");
        JSONArray parents = meta.optJSONArray("parents");
        // A file with no parents keeps an empty list here, where Drive files it under the root
        // folder and reports that folder's id.
        for (int i = 0; parents != null && i < parents.length(); i++) f.parents.add(parents.getString(i));
        return f;
    }

    // The Drive client gzips request bodies.
    private static byte[] body(RecordedRequest req) {
        byte[] raw = req.getBody().readByteArray();
        if (!"gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) return raw;
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(raw))) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject describe(DriveFile f) throws JSONException {
        return new JSONObject().put("kind", "drive#file").put("id", f.id).put("name", f.name)
            .put("mimeType", f.mimeType).put("parents", new JSONArray(f.parents)).put("createdTime", f.createdTime);
    }

    private static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) throws JSONException {
        return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
