/*
 * Lists the entries one level below the connection's base URL on a WebDAV server. g sends a
 * PROPFIND with Depth 1 that asks only for resourcetype. It pulls each href out of the XML reply
 * with a regex and returns the names relative to the base path. f makes a copy bound to a new
 * completion, and d runs that copy at once with g2.i_2.a. On a status that is neither a success
 * nor 207, or on a missing body, the result is h2.q_2.a instead of a list.
 */
package app.cloud;

import K2.A_2;
import K2.z_2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class DirectoryListing extends m2.f_2 implements t2.p_2 {
    /**
     * Its d is the base URL, its e the Authorization header value and its g the HTTP client.
     */
    public final R1.p_2 connection;

    public DirectoryListing(R1.p_2 connection, k2.c_2 completion) {
        super(completion);
        this.connection = connection;
    }

    @Override
    public final Object d(Object scope, Object completion) {
        return ((DirectoryListing) f((C2.t) scope, (k2.c_2) completion)).g(g2.i_2.a);
    }

    @Override
    public final k2.c_2 f(Object value, k2.c_2 completion) {
        return new DirectoryListing(this.connection, completion);
    }

    @Override
    public final Object g(Object result) {
        try {
            S2.d_2.W(result);
            K2.v_2 requestBuilder = new K2.v_2();
            requestBuilder.f((String) this.connection.d);
            requestBuilder.c("Authorization", (String) this.connection.e);
            // Depth 1 limits the reply to the collection and its direct children, and the
            // collection itself later trims to an empty name and is dropped.
            requestBuilder.c("Depth", "1");
            Pattern pattern = K2.r_2.c;
            String xml = "<?xml version=\"1.0\"?><d:propfind xmlns:d=\"DAV:\"><d:prop><d:resourcetype/></d:prop></d:propfind>";
            requestBuilder.d("PROPFIND", S2.d_2.j(xml, o3.g_2.S("application/xml")));
            R1.p_2 request = requestBuilder.a();
            K2.t client = (K2.t) this.connection.g;
            z_2 response = A0.b_2.f(client, client, request, false);
            Object items;
            try {
                boolean successful = response.d();
                items = h2.q_2.a;
                // 207 Multi-Status is the usual PROPFIND reply, so it is parsed along with the
                // success codes.
                if (successful || response.d == 207) {
                    A_2 responseBody = response.g;
                    if (responseBody != null) {
                        String body = responseBody.e();
                        // Group 1 captures the text of any element whose tag name ends in href,
                        // with or without a prefix: for example, <d:href>/dav/a/</d:href> gives
                        // /dav/a/.
                        A2.e_2 matches = B2.i_2.a(new B2.i_2("<[^:>]*:?href[^>]*>([^<]+)<"), body);
                        Iterable hrefs = A2.h.E0(new A2.e_2(new A2.e_2(matches, new A2.j_2(2), 2), new A2.j_2(3), 0));
                        String baseUrl = B2.j_2.t0(((String) this.connection.d).replaceFirst("^[^:/]+://[^/]*", ""), '/');
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (String href : (Iterable<String>) hrefs) {
                            // Hrefs arrive percent-encoded, as paths or full URLs: the path alone is
                            // decoded, '+' kept as it is, and compared with the base URL's path.
                            String decoded = URLDecoder.decode(href.replaceFirst("^[^:/]+://[^/]*", "").replace("+", "%2B"), "UTF-8");
                            String entry = null;
                            if (B2.r_2.Z(decoded, baseUrl + "/", false)) {
                                String relative = B2.j_2.l0(decoded, baseUrl + "/");
                                // trim leading and trailing '/'
                                int end = relative.length() - 1;
                                int start = 0;
                                boolean startFound = false;
                                // The loop trims from the front until a char other than '/' is
                                // found, then trims from the back; "/a/" becomes "a", and a string
                                // of only '/' ends with start past end, giving "".
                                while (start <= end) {
                                    char charAt = relative.charAt(!startFound ? start : end);
                                    boolean isSeparator = charAt == '/';
                                    if (!startFound) {
                                        if (!isSeparator) {
                                            startFound = true;
                                        } else {
                                            start++;
                                        }
                                    } else if (!isSeparator) {
                                        break;
                                    } else {
                                        end--;
                                    }
                                }
                                String trimmed = relative.subSequence(start, end + 1).toString();
                                // Empty names, such as the collection's own href, add nothing.
                                if (trimmed.length() > 0 && !B2.j_2.a0(trimmed, '/')) {
                                    entry = trimmed;
                                }
                            }
                            if (entry != null) {
                                arrayList.add(entry);
                            }
                        }
                        items = arrayList;
                    }
                }
            } catch (Throwable failure) {
                // S2.d_2.h gets the response on both paths, together with the failure here or null
                // on success.
                S2.d_2.h(response, failure);
                throw failure;
            }
            S2.d_2.h(response, null);
            return items;
        } catch (Throwable th) {
            // rethrow lets checked exceptions such as IOException leave g, which declares none.
            throw rethrow(th);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
