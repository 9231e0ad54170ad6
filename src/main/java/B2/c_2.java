/*
 * Holds an input string, two ints and a function, and as an A2.g_2 returns a new b_2 built from
 * itself on each iterator() call.
 */
package B2;

import java.util.Iterator;

public final class c_2 implements A2.g_2 {
    public final String a;
    public final int b;
    public final int c;
    public final t2.p_2 d;

    public c_2(String input, int b, int c, t2.p_2 d) {
        u2.h.e(input, "input");
        this.a = input;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public final Iterator iterator() {
        return new b_2(this);
    }
}
