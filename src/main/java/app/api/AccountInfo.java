/*
 * Immutable value holding an account id, a premium flag and an optional premium end string. It
 * provides field-by-field equality, a hash built from the same three fields, and a readable
 * AccountInfo(...) text.
 */
package app.api;

public final class AccountInfo {

    public final String accountId;

    public final boolean premium;

    public final String premiumUntil;

    /**
     * The parameter order is accountId, premiumUntil, premium, which differs from the field order,
     * so callers pass the string second and the flag last.
     */
    public AccountInfo(String accountId, String premiumUntil, boolean premium) {

        this.accountId = accountId;
        this.premium = premium;
        this.premiumUntil = premiumUntil;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AccountInfo)) return false;
        AccountInfo authorization = (AccountInfo) other;
        // The three fields are compared in a fixed order, and the first mismatch returns false
        // without checking the rest.
        if (!u2.h.a(this.accountId, authorization.accountId)) return false;
        if (this.premium != authorization.premium) return false;
        if (!u2.h.a(this.premiumUntil, authorization.premiumUntil)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs a non-null accountId; premiumUntil alone is allowed to be null.
        int result = this.accountId.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so toggling
        // premium always changes the hash.
        result = result * 31 + (this.premium ? 1231 : 1237);
        // A null premiumUntil adds 0, so two instances that differ only by a null versus an empty
        // premiumUntil still hash differently, because "".hashCode() is also 0 but equals tells
        // them apart.
        result = result * 31 + (this.premiumUntil == null ? 0 : this.premiumUntil.hashCode());

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccountInfo(accountId=");
        sb.append(this.accountId);
        sb.append(", premium=");
        sb.append(this.premium);
        sb.append(", premiumUntil=");
        // appendTwo appends premiumUntil, printed as "null" when absent, and then the closing
        // parenthesis.
        return CommonUtils.appendTwo(sb, this.premiumUntil, ")");
    }

}
