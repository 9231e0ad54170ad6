/*
 * Immutable snapshot of an invoice's id, status and payment method, with field-wise equality, a
 * matching hash and an InvoiceStatus(id=...) text.
 */
package app.api;

public final class InvoiceStatus {

    public final String invoiceId;

    public final String status;

    public final String paidWith;

    /**
     * The arguments follow the field order: id, status, paidWith.
     */
    public InvoiceStatus(String invoiceId, String status, String paidWith) {

        this.invoiceId = invoiceId;
        this.status = status;
        this.paidWith = paidWith;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InvoiceStatus)) return false;
        InvoiceStatus creationRequestOptions = (InvoiceStatus) other;
        if (!u2.h.a(this.invoiceId, creationRequestOptions.invoiceId)) return false;
        if (!u2.h.a(this.status, creationRequestOptions.status)) return false;
        if (!u2.h.a(this.paidWith, creationRequestOptions.paidWith)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs all three fields to be non-null and combines them with the multiplier 31
        // in declaration order.
        int result = this.invoiceId.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.paidWith.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        // The text labels invoiceId as "id".
        StringBuilder sb = new StringBuilder("InvoiceStatus(id=");
        sb.append(this.invoiceId);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", paidWith=");
        return CommonUtils.appendTwo(sb, this.paidWith, ")");
    }

}
