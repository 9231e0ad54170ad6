/*
 * Immutable subscription option: id, length in days, price as an int amount and currency. It has
 * field-wise equality, a matching hash and a Plan(id=...) text.
 */
package app.api;

/**
 * A subscription plan option.
 */
public final class Plan {

    public final String planId;

    public final int days;

    public final int amountCents;

    public final String currency;

    /**
     * The two ints come first in the parameter list, so new Plan(30, 999, "p1", "EUR") sets days
     * 30, amountCents 999, planId "p1".
     */
    public Plan(int days, int amountCents, String planId, String currency) {

        this.planId = planId;
        this.days = days;
        this.amountCents = amountCents;
        this.currency = currency;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Plan)) return false;
        Plan creationRequestOptions = (Plan) other;
        if (!u2.h.a(this.planId, creationRequestOptions.planId)) return false;
        // The ints are compared directly, and the Strings go through u2.h.a.
        if (this.days != creationRequestOptions.days) return false;
        if (this.amountCents != creationRequestOptions.amountCents) return false;
        if (!u2.h.a(this.currency, creationRequestOptions.currency)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs planId and currency to be non-null and combines the fields in declaration
        // order with the multiplier 31.
        int result = this.planId.hashCode();
        result = result * 31 + this.days;
        result = result * 31 + this.amountCents;
        result = result * 31 + this.currency.hashCode();

        return result;
    }


    @Override
    public final String toString() {
        // The text labels planId as "id" and prints the amount unformatted.
        StringBuilder sb = new StringBuilder("Plan(id=");
        sb.append(this.planId);
        sb.append(", days=");
        sb.append(this.days);
        sb.append(", amountCents=");
        sb.append(this.amountCents);
        sb.append(", currency=");
        sb.append(this.currency);
        sb.append(")");
        return sb.toString();
    }
}
