/*
 * Holds the two halves of a hybrid private key, an X25519 part and an ML-KEM part, and exposes
 * them under the accessor names HybridKem reads.
 */
package app.kem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class AesParams {
    public final byte[] mlkemPriv;
    public final byte[] x25519Priv;

    /**
     * Argument order is X25519 first, then ML-KEM; the passed arrays are stored as given, without
     * copying.
     */
    public AesParams(byte[] x25519Priv, byte[] mlkemPriv) {
        this.x25519Priv = x25519Priv;
        this.mlkemPriv = mlkemPriv;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AesParams) {
                AesParams aesParams = (AesParams) obj;
                return Intrinsics.areEqual(this.x25519Priv, aesParams.x25519Priv) && Intrinsics.areEqual(this.mlkemPriv, aesParams.mlkemPriv);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the array contents as 31 times the X25519 hash plus the ML-KEM hash.
        return Arrays.hashCode(this.mlkemPriv) + (Arrays.hashCode(this.x25519Priv) * 31);
    }

    @Override
    public final String toString() {
        return "HybridPrivateKey(x25519Priv=" + Arrays.toString(this.x25519Priv) + ", mlkemPriv=" + Arrays.toString(this.mlkemPriv) + ")";
    }

    /** The names HybridKem reads. */
    public final byte[] getX25519PrivateKey() {
        return this.x25519Priv;
    }

    public final byte[] getMlKemPrivateKey() {
        return this.mlkemPriv;
    }
}
