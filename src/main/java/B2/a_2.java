/*
 * Holds the UTF-8 charset in a, resolved once when the class loads; b and c are volatile and are
 * not assigned here.
 */
package B2;

import java.nio.charset.Charset;

public abstract class a_2 {
    public static final Charset a;
    public static volatile Charset b;
    public static volatile Charset c;

    static {
        // Charset.forName throws for an unsupported name, which would fail class loading, but
        // every Java platform must support these six charsets.
        Charset forName = Charset.forName("UTF-8");
        u2.h.d(forName, "forName(...)");
        a = forName;
        // the other standard charsets are looked up but not kept
        u2.h.d(Charset.forName("UTF-16"), "forName(...)");
        u2.h.d(Charset.forName("UTF-16BE"), "forName(...)");
        u2.h.d(Charset.forName("UTF-16LE"), "forName(...)");
        u2.h.d(Charset.forName("US-ASCII"), "forName(...)");
        u2.h.d(Charset.forName("ISO-8859-1"), "forName(...)");
    }
}
