/*
 * Turns off the user-authentication requirement on an Android keystore key spec builder and
 * returns the same builder for chaining.
 */
package app.kem;

import android.security.keystore.KeyGenParameterSpec;

public abstract class KeyGenSpecs {
    public static KeyGenParameterSpec.Builder withoutUserAuthentication(KeyGenParameterSpec.Builder builder) {
        return builder.setUserAuthenticationRequired(false);
    }
}
