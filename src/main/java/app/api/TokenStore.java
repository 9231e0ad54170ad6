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
    // Both give the stored refresh token: Dispatcher implements it under the first name,
    // DelegatingHolder under the second, so each default answers through the other.
    default String getAccessToken() { return getRefreshToken(); }
    default String getRefreshToken() { return getAccessToken(); }
    /**
     * Called by the authenticator when a refresh throws.
     */
    void clearTokens();
}
