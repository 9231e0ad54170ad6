/*
 * Finds the first match of the i_2's pattern in the input at or after c, and returns it as an f_2,
 * or null when none exists.
 */
package B2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class g_2 implements t2.a_2 {
    public final i_2 a;
    public final String b;
    public final int c;

    public g_2(i_2 regex, String input, int startIndex) {
        this.a = regex;
        this.b = input;
        this.c = startIndex;
    }

    @Override
    public final Object a() {
        i_2 regex = this.a;
        String input = this.b;
        Matcher matcher = ((Pattern) regex.b).matcher(input);
        u2.h.d(matcher, "matcher(...)");
        // find(int) resets the matcher and throws IndexOutOfBoundsException if c is negative or
        // past the input's length.
        return !matcher.find(this.c) ? null : new f_2(matcher, input);
    }
}
