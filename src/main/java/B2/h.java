/*
 * Given one match, finds the next match of the same pattern in the same input, or returns null
 * when there is none; j is the shared instance.
 */
package B2;

import java.util.regex.Matcher;

public final class h extends u2.g_2 implements t2.l_2 {
    public static final h j = new h(1, f_2.class, "next", "next()Lkotlin/text/MatchResult;", 0);

    public h(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object value) {
        f_2 match = (f_2) value;
        u2.h.e(match, "p0");
        Matcher matcher = match.a;
        // step past an empty match so the search moves forward
        int end = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        String input = match.b;
        // After an empty match at the very end, end exceeds the length and find would throw, so
        // the search stops here instead.
        if (end <= input.length()) {
            // A new matcher leaves the earlier f_2's match state untouched.
            Matcher nextMatcher = matcher.pattern().matcher(input);
            u2.h.d(nextMatcher, "matcher(...)");
            if (nextMatcher.find(end)) {
                return new f_2(nextMatcher, input);
            }
        }
        return null;
    }
}
