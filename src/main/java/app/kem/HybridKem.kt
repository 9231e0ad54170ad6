/*
 * Derives a 32-byte shared key from a hybrid of X25519 and ML-KEM-768, with HKDF-SHA256 as the
 * final step. encapsulate makes an ephemeral X25519 key pair and runs agreement against the
 * recipient's X25519 key. It also encapsulates under their ML-KEM key and returns both
 * ciphertexts, concatenated, with the key. decapsulate splits that ciphertext and recomputes both
 * secrets from the private keys. It must build the HKDF input in exactly the same order for the
 * two sides to agree.
 */
package app.kem

import java.security.SecureRandom

import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.crypto.util.DigestFactory
import org.bouncycastle.pqc.crypto.mlkem.MLKEMExtractor
import org.bouncycastle.pqc.crypto.mlkem.MLKEMGenerator
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters

object HybridKem {
    /**
     * Passed as the HKDF info on both sides, so changing it changes every derived key.
     */
    val contextInfo = "Braritia-HybridKEM-v1".toByteArray()
    /**
     * Shared by ephemeral key generation and ML-KEM encapsulation.
     */
    val random = SecureRandom()

    fun encapsulate(publicKey: HybridPublicKey): Pair<ByteArray, ByteArray> {
        val keyGen = X25519KeyPairGenerator()
        keyGen.init(X25519KeyGenerationParameters(random))
        val ephemeralKeyPair = keyGen.generateKeyPair()
        val ephemeralPrivate = ephemeralKeyPair.private as X25519PrivateKeyParameters
        val ephemeralPublic = ephemeralKeyPair.public as X25519PublicKeyParameters

        // This 32-byte encoding is all the recipient needs to redo the X25519 agreement, so it
        // leads the ciphertext.
        val x25519Ciphertext = ephemeralPublic.encoded
        val x25519Agreement = X25519Agreement()
        x25519Agreement.init(ephemeralPrivate)
        val x25519Secret = ByteArray(x25519Agreement.agreementSize)
        x25519Agreement.calculateAgreement(
            X25519PublicKeyParameters(publicKey.x25519PublicKey), x25519Secret, 0,
        )

        val mlKemPublicParams = MLKEMPublicKeyParameters(
            MLKEMParameters.ml_kem_768, publicKey.mlKemPublicKey,
        )
        val generator = MLKEMGenerator(random)
        val encapsulated = generator.generateEncapsulated(mlKemPublicParams)
        val mlKemCiphertext = encapsulated.encapsulation
        val mlKemSecret = encapsulated.secret

        // Order is X25519 secret then ML-KEM secret, 32 bytes each; decapsulate must concatenate
        // in the same order.
        val combinedIkm = x25519Secret + mlKemSecret
        // Ciphertext layout: ephemeral X25519 public key followed by the ML-KEM-768 encapsulation
        val ciphertext = x25519Ciphertext + mlKemCiphertext

        // Appending the ephemeral key and both recipient public keys ties the derived key to this
        // exchange; for ML-KEM-768 that is 32+32+32+32+1184 = 1312 bytes of input.
        val ikmWithContext =
            (combinedIkm + x25519Ciphertext) +
                (publicKey.x25519PublicKey + publicKey.mlKemPublicKey)

        val hkdf = HKDFBytesGenerator(DigestFactory.createSHA256())
        // No salt is given; only the input and contextInfo vary the output.
        hkdf.init(HKDFParameters(ikmWithContext, null, contextInfo))
        val sharedSecret = ByteArray(32)
        hkdf.generateBytes(sharedSecret, 0, 32)

        // The ciphertext is 32 + 1088 = 1120 bytes, which is the size decapsulate requires.
        return Pair(ciphertext, sharedSecret)
    }

    fun decapsulate(
        keys: AesParams,
        publicKey: HybridPublicKey,
        ciphertext: ByteArray,
    ): ByteArray {
        // 32-byte X25519 public key + 1088-byte ML-KEM-768 ciphertext
        require(ciphertext.size == 32 + 1088) {
            "Invalid ciphertext size: ${ciphertext.size}"
        }

        // The size check above guarantees both slices are full length.
        val x25519Ciphertext = ciphertext.slice(0..<32).toByteArray()
        val mlKemCiphertext = ciphertext.slice(32..<ciphertext.size).toByteArray()

        // This must be the private key matching publicKey.x25519PublicKey, or the secret differs
        // without any error.
        val x25519PrivateParams = X25519PrivateKeyParameters(keys.x25519PrivateKey)
        val x25519Agreement = X25519Agreement()
        x25519Agreement.init(x25519PrivateParams)
        val x25519Secret = ByteArray(x25519Agreement.agreementSize)
        x25519Agreement.calculateAgreement(
            X25519PublicKeyParameters(x25519Ciphertext), x25519Secret, 0,
        )

        val mlKemPrivateParams = MLKEMPrivateKeyParameters(
            MLKEMParameters.ml_kem_768, keys.mlKemPrivateKey,
        )
        val extractor = MLKEMExtractor(mlKemPrivateParams)
        // Under ML-KEM's implicit rejection, a mismatched ciphertext yields an unrelated secret
        // rather than an exception.
        val mlKemSecret = extractor.extractSecret(mlKemCiphertext)

        val combinedIkm = x25519Secret + mlKemSecret

        // Mirrors encapsulate byte for byte, using the received ephemeral key in place of the
        // sender's copy.
        val ikmWithContext =
            (combinedIkm + x25519Ciphertext) +
                (publicKey.x25519PublicKey + publicKey.mlKemPublicKey)

        val hkdf = HKDFBytesGenerator(DigestFactory.createSHA256())
        hkdf.init(HKDFParameters(ikmWithContext, null, contextInfo))
        val sharedSecret = ByteArray(32)
        hkdf.generateBytes(sharedSecret, 0, 32)

        return sharedSecret
    }
}
