/*
 * Yields the lines of a string, splitting on \n, \r or \r\n and dropping the separators. hasNext
 * scans for the next line end and caches it, with b as the state (0 unknown, 1 ready, 2 done).
 * next consumes that line and moves c past its separator. e holds the last separator's length, and
 * -1 marks that the final line has been returned.
 */
package B2;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class d_2 implements Iterator, v2.a_2 {
    public int b;
    public int c;
    public int d;
    public int e;
    public final String a;

    public d_2(String string) {
        u2.h.e(string, "string");
        this.a = string;
    }

    @Override
    public final boolean hasNext() {
        int state = this.b;
        if (state != 0) {
            // Repeated hasNext calls return the cached answer without scanning again.
            return state == 1;
        }
        // A negative e means the previous line had no separator after it, so that line was the
        // last.
        if (this.e < 0) {
            this.b = 2;
            return false;
        }
        String input = this.a;
        int lineEnd = input.length();
        // -1 when no line separator is left, else the separator's length
        int separatorLength = -1;
        for (int index = this.c; index < input.length(); index++) {
            char charAt = input.charAt(index);
            if (charAt == '\n' || charAt == '\r') {
                // \r\n counts as one separator of two chars, so no empty line appears between the
                // \r and the \n.
                if (charAt == '\r' && index + 1 < input.length() && input.charAt(index + 1) == '\n') {
                    separatorLength = 2;
                } else {
                    separatorLength = 1;
                }
                lineEnd = index;
                break;
            }
        }
        this.b = 1;
        this.e = separatorLength;
        this.d = lineEnd;
        return true;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            this.b = 0;
            int lineEnd = this.d;
            int lineStart = this.c;
            // In "a\r\nb" the first line ends at 1 with e = 2, so c becomes 3; "a\n" yields "a"
            // and then a final empty line.
            this.c = this.e + lineEnd;
            return this.a.subSequence(lineStart, lineEnd).toString();
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
