/*
 * Immutable record of an invoice: ids, plan, amount with currency, status, payment method and
 * checkout link. It compares field by field, hashes over the same seven fields, and prints as
 * Invoice(id=...).
 */
package app.api;

public final class Invoice {

    public final String invoiceId;

    public final String planId;

    /**
     * Stored as a plain int, which toString prints unformatted, for example amountCents=1999.
     */
    public final int amountCents;

    public final String currency;

    public final String status;

    public final String paidWith;

    public final String checkoutUrl;


    /**
     * The constructor arguments follow the field order exactly, with the int in third position.
     */
    public Invoice(String invoiceId, String planId, int amountCents, String currency, String status, String paidWith, String checkoutUrl) {

        this.invoiceId = invoiceId;
        this.planId = planId;
        this.amountCents = amountCents;
        this.currency = currency;
        this.status = status;
        this.paidWith = paidWith;
        this.checkoutUrl = checkoutUrl;

    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Invoice)) return false;
        Invoice creationRequestOptions = (Invoice) other;
        if (!u2.h.a(this.invoiceId, creationRequestOptions.invoiceId)) return false;
        if (!u2.h.a(this.planId, creationRequestOptions.planId)) return false;
        // amountCents is compared as an int, while the String fields go through u2.h.a.
        if (this.amountCents != creationRequestOptions.amountCents) return false;
        if (!u2.h.a(this.currency, creationRequestOptions.currency)) return false;
        if (!u2.h.a(this.status, creationRequestOptions.status)) return false;
        if (!u2.h.a(this.paidWith, creationRequestOptions.paidWith)) return false;
        if (!u2.h.a(this.checkoutUrl, creationRequestOptions.checkoutUrl)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs all six String fields to be non-null. Each step multiplies the running
        // result by 31 and adds the next field in declaration order, so reordering the lines
        // changes every hash.
        int result = this.invoiceId.hashCode();
        result = result * 31 + this.planId.hashCode();
        result = result * 31 + this.amountCents;
        result = result * 31 + this.currency.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.paidWith.hashCode();
        result = result * 31 + this.checkoutUrl.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        // The text labels invoiceId as "id", so the printed name differs from the field name.
        StringBuilder sb = new StringBuilder("Invoice(id=");
        sb.append(this.invoiceId);
        sb.append(", planId=");
        sb.append(this.planId);
        sb.append(", amountCents=");
        sb.append(this.amountCents);
        sb.append(", currency=");
        sb.append(this.currency);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", paidWith=");
        sb.append(this.paidWith);
        sb.append(", checkoutUrl=");
        // appendTwo adds checkoutUrl and then the closing parenthesis.
        return CommonUtils.appendTwo(sb, this.checkoutUrl, ")");
    }

}
