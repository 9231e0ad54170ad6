/*
 * Serializes the stored hybrid key pair and seals it with AES-GCM under a key derived from the
 * password. The result is one self-describing blob that holds the salt, the iteration count and
 * the IV needed to reverse it.
 */
package app.media

import app.kem.KeyDerivation
import com.braritia.AtalaiApplication
import com.braritia.ui.AccountActivity
import javax.crypto.Cipher

suspend fun passwordEncryptCoroutine(activity: AccountActivity, password: CharArray): ByteArray {
    val km = (activity.application as AtalaiApplication).keyManager
    val pub = km.loadPublicKey()
    val priv = km.loadPrivateKey()
    val pubBytes = pub.x25519Pub + pub.mlkemPub
    // This is the big-endian length of the public part, so a reader can split it from the private
    // keys; for example, 1000 bytes gives 00 00 03 E8.
    val pubLenHdr = ByteArray(4).also {
        val len = pubBytes.size
        it[0] = (len ushr 24).toByte(); it[1] = (len ushr 16).toByte()
        it[2] = (len ushr 8).toByte(); it[3] = len.toByte()
    }
    val plaintext = pubLenHdr + pubBytes + priv.x25519Priv + priv.mlkemPriv
    val salt = ByteArray(16).also { KeyDerivation.random.nextBytes(it) }
    // The 600000 here must equal the count written into the output, whose bytes 00 09 27 C0 encode
    // 600000.
    val aesKey = KeyDerivation.deriveKey(password, salt, 600000)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL")
    cipher.init(Cipher.ENCRYPT_MODE, aesKey)
    // init chooses a fresh IV, which is read back so it can be stored next to the ciphertext.
    val iv = cipher.iv
    val ciphertextWithTag = cipher.doFinal(plaintext)
    // Output layout: salt | iteration count (big-endian) | IV | ciphertext with tag
    return salt + byteArrayOf(0, 9, 0x27, 0xC0.toByte()) + iv + ciphertextWithTag
}
