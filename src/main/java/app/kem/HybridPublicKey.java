/*
 * Holds the two halves of a hybrid public key, an X25519 part and an ML-KEM part, with value-style
 * equals, hashCode and toString, and the accessor names HybridKem reads.
 */
package app.kem;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class HybridPublicKey {
    public final byte[] mlkemPub;
    public final byte[] x25519Pub;

    /**
     * Argument order is X25519 first, then ML-KEM; the arrays are kept as passed, so later changes
     * to them by the caller show through.
     */
    public HybridPublicKey(byte[] x25519Pub, byte[] mlkemPub) {
        this.x25519Pub = x25519Pub;
        this.mlkemPub = mlkemPub;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HybridPublicKey) {
                HybridPublicKey hybridPublicKey = (HybridPublicKey) obj;
                return Intrinsics.areEqual(this.x25519Pub, hybridPublicKey.x25519Pub) && Intrinsics.areEqual(this.mlkemPub, hybridPublicKey.mlkemPub);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the content hashes of both arrays, X25519 weighted by 31.
        return Arrays.hashCode(this.mlkemPub) + (Arrays.hashCode(this.x25519Pub) * 31);
    }

    @Override
    public final String toString() {
        return "HybridPublicKey(x25519Pub=" + Arrays.toString(this.x25519Pub) + ", mlkemPub=" + Arrays.toString(this.mlkemPub) + ")";
    }

    /** The names HybridKem reads. */
    public final byte[] getX25519PublicKey() {
        return this.x25519Pub;
    }

    public final byte[] getMlKemPublicKey() {
        return this.mlkemPub;
    }
}
