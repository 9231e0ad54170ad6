/*
 * Immutable result of a token request: account id, access and refresh tokens, lifetime and premium
 * flag. requestTokens and refreshTokens fill it, TokenStore.saveTokens receives it, and
 * TokenAuthenticator takes accessToken from it for the retried request. It has field-wise equality
 * and a matching hash.
 */
package app.api;

/**
 * Returned by POST /auth/refresh
 */
public final class TokenPair {

    /**
     * This is "" when the server reply has no account_id.
     */
    public final String accountId;

    public final String accessToken;

    public final String refreshToken;

    /**
     * Comes from expires_in; refreshTokens sets 0 when the key is absent, while requestTokens
     * throws.
     */
    public final int expiresIn;

    public final boolean premium;

    /**
     * The arguments follow the field order, with the int and the boolean last.
     */
    public TokenPair(String accountId, String accessToken, String refreshToken, int expiresIn, boolean premium) {

        this.accountId = accountId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.premium = premium;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TokenPair)) return false;
        TokenPair creationRequestOptions = (TokenPair) o;
        if (!u2.h.a(this.accountId, creationRequestOptions.accountId)) return false;
        if (!u2.h.a(this.accessToken, creationRequestOptions.accessToken)) return false;
        if (!u2.h.a(this.refreshToken, creationRequestOptions.refreshToken)) return false;
        // The int and boolean fields are compared directly after the three Strings.
        if (this.expiresIn != creationRequestOptions.expiresIn) return false;
        if (this.premium != creationRequestOptions.premium) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs all three Strings to be non-null, which the parsers guarantee because
        // getString never returns null and optString has a "" default.
        int result = this.accountId.hashCode();
        result = result * 31 + this.accessToken.hashCode();
        result = result * 31 + this.refreshToken.hashCode();
        result = result * 31 + this.expiresIn;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = result * 31 + (this.premium ? 1231 : 1237);

        return result;
    }

    @Override
    public final String toString() {
        // The text includes both token values in full, in the form TokenPair(accountId=...,
        // accessToken=..., ...).
        StringBuilder sb = new StringBuilder("TokenPair(accountId=");
        sb.append(this.accountId);
        sb.append(", accessToken=");
        sb.append(this.accessToken);
        sb.append(", refreshToken=");
        sb.append(this.refreshToken);
        sb.append(", expiresIn=");
        sb.append(this.expiresIn);
        sb.append(", premium=");
        sb.append(this.premium);
        sb.append(")");
        return sb.toString();
    }
}
