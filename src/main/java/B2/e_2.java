/*
 * Presents the groups of one regex match as a list of strings, with index 0 for the whole match
 * and the size from r() equal to groupCount plus one.
 */
package B2;

public final class e_2 extends h2.c_2 {
    public final f_2 a;

    public e_2(f_2 match) {
        this.a = match;
    }

    @Override
    public final boolean contains(Object value) {
        // Only strings can be elements, so any other value is rejected before the superclass
        // searches.
        if (!(value instanceof String)) {
            return false;
        }
        return super.contains((String) value);
    }

    @Override
    public final Object get(int index) {
        String group = this.a.a.group(index);
        // A group that took no part in the match gives "" rather than null, so no element is ever
        // null.
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object value) {
        if (!(value instanceof String)) {
            return -1;
        }
        return super.indexOf((String) value);
    }

    @Override
    public final int lastIndexOf(Object value) {
        if (!(value instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) value);
    }

    @Override
    public final int r() {
        return this.a.a.groupCount() + 1;
    }
}
