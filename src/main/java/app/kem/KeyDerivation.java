/*
 * Derives a 256-bit AES key from a password and salt with PBKDF2-HMAC-SHA256, using the given
 * iteration count.
 */
package app.kem;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class KeyDerivation {
    public static final SecureRandom random = new SecureRandom();

    public static SecretKeySpec deriveKey(char[] password, byte[] salt, int iterations) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, 256);
        byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
        // This wipes the spec's internal copy of the password once the key bytes exist; the
        // caller's char array is left untouched.
        keySpec.clearPassword();
        return new SecretKeySpec(encoded, "AES");
    }
}
