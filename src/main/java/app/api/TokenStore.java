package app.api;

/**
 * Abstraction over the storage of the session tokens.
 * Injected into BillingApiClient.
 */
public interface TokenStore {
    /**
     * Called by the authenticator after every successful refresh.
     */
    void saveTokens(TokenPair tokens);
    String getRefreshToken();
    /**
     * Called by the authenticator when a refresh throws.
     */
    void clearTokens();
}
