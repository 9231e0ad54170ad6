/*
 * Pairs a matcher that sits on a found match with the string it searched.
 */
package B2;

import java.util.regex.Matcher;

public final class f_2 {
    public e_2 c;
    public final Matcher a;
    public final String b;

    public f_2(Matcher matcher, String input) {
        this.a = matcher;
        this.b = input;
    }
}
