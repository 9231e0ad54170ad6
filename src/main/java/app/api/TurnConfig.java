/*
 * Immutable ICE server entry: URL, username and credential, built by fetchTurnConfig from required
 * JSON keys. It has field-wise equality, a matching hash and a TurnConfig(url=...) text.
 */
package app.api;

/**
 * ICE server credentials returned by GET /stream/turn
 */
public final class TurnConfig {

    public final String url;

    public final String username;

    public final String credential;

    /**
     * The arguments follow the field order: url, username, credential.
     */
    public TurnConfig(String url, String username, String credential) {

        this.url = url;
        this.username = username;
        this.credential = credential;
    }

    // ------------------------------------------------------------
    // equals()
    // ------------------------------------------------------------
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TurnConfig)) return false;
        TurnConfig creationRequestOptions = (TurnConfig) other;
        if (!u2.h.a(this.url, creationRequestOptions.url)) return false;
        if (!u2.h.a(this.username, creationRequestOptions.username)) return false;
        if (!u2.h.a(this.credential, creationRequestOptions.credential)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode needs all three fields to be non-null, which holds for values built by
        // fetchTurnConfig through getString.
        int result = this.url.hashCode();
        result = result * 31 + this.username.hashCode();
        result = result * 31 + this.credential.hashCode();

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("TurnConfig(url=");
        sb.append(this.url);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", credential=");
        // appendTwo adds the credential value and then the closing parenthesis.
        return CommonUtils.appendTwo(sb, this.credential, ")");
    }

}
