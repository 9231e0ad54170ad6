/*
 * Decrypts a password-protected key blob and splits the plaintext into public and private parts.
 * The private key is encrypted again under the wrap key from DelegatingHolder, and both keys are
 * saved to the key manager's preferences. Every step throws on bad input, in which case nothing is
 * written.
 */
package app.media

import android.util.Base64
import app.core.DelegatingHolder
import app.kem.KeyDerivation
import com.braritia.AtalaiApplication
import com.braritia.ui.AccountActivity
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

internal fun keyRotationCoroutine(activity: AccountActivity, blob: ByteArray, password: CharArray) {
    val app = activity.application as AtalaiApplication
    val km = app.keyManager

    // parse blob: [salt:16][iterations:4][iv:12][ct:rest]
    require(blob.size > 16 + 4 + 12)
    var offset = 0
    val salt = blob.copyOfRange(offset, offset + 16); offset += 16
    // The four bytes are read as a big-endian unsigned count. For example, bytes 00 01 86 A0 give
    // 100000 iterations.
    val iterations = ((blob[offset].toInt() and 0xFF) shl 24) or
            ((blob[offset + 1].toInt() and 0xFF) shl 16) or
            ((blob[offset + 2].toInt() and 0xFF) shl 8) or
            (blob[offset + 3].toInt() and 0xFF)
    offset += 4
    val iv = blob.copyOfRange(offset, offset + 12); offset += 12
    val ct = blob.copyOfRange(offset, blob.size)

    val key = KeyDerivation.deriveKey(password, salt, iterations)
    val cipher = Cipher.getInstance("AES/GCM/NoPadding", "AndroidOpenSSL")
    cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
    // GCM checks the tag here, so a wrong password or an altered blob throws instead of returning
    // plaintext.
    val plain = cipher.doFinal(ct)

    // parse: [pubLen:4][pub:pubLen][priv:rest]
    var pOff = 0
    // The public-key length prefix uses the same big-endian layout as the iteration count.
    val pubLen = ((plain[pOff].toInt() and 0xFF) shl 24) or
            ((plain[pOff + 1].toInt() and 0xFF) shl 16) or
            ((plain[pOff + 2].toInt() and 0xFF) shl 8) or
            (plain[pOff + 3].toInt() and 0xFF)
    pOff += 4
    val rawPublicKey = plain.copyOfRange(pOff, pOff + pubLen); pOff = pOff + pubLen
    val rawPrivateKey = plain.copyOfRange(pOff, plain.size)

    // split composite keys and wrap the private part
    require(rawPublicKey.size == 1216)
    val x25519Public = rawPublicKey.copyOfRange(0, 32)
    val mlkemPublic = rawPublicKey.copyOfRange(32, rawPublicKey.size)

    require(rawPrivateKey.size == 2432)
    val x25519Private = rawPrivateKey.copyOfRange(0, 32)
    val mlkemPrivate = rawPrivateKey.copyOfRange(32, rawPrivateKey.size)

    val wrapKey = DelegatingHolder.getOrCreateWrapKey()
    val gcm = Cipher.getInstance("AES/GCM/NoPadding")
    // No IV is passed, so the cipher generates a fresh one. That IV is stored in front of the
    // ciphertext so a later decrypt can split the two.
    gcm.init(Cipher.ENCRYPT_MODE, wrapKey)
    val wIv = gcm.iv
    val wCt = gcm.doFinal(x25519Private + mlkemPrivate)
    val wrapped = wIv + wCt

    val editor = km.prefs.edit()
    editor.putString("hybrid_private_wrapped",
        Base64.encodeToString(wrapped, Base64.NO_WRAP))
    editor.putString("hybrid_public_key",
        Base64.encodeToString(x25519Public + mlkemPublic, Base64.NO_WRAP))
    // apply writes in the background, and both keys are saved in a single commit.
    editor.apply()
}
