/*
 * Lets one class stand in for many unrelated roles, chosen by the `kind` passed to its
 * constructors, each of which stores that role's backing object in `delegate`. Roles include a
 * cloud provider over a DriveStore, a token store over shared preferences, a hybrid key manager
 * over encrypted preferences, a ContentInfo wrapper, a content provider client, a thread pool, a
 * connection pool and a layout manager helper. Each method casts `delegate` to the type its role
 * expects, so calling a method that belongs to another role throws ClassCastException. In the key
 * manager role the constructor creates the key pair before loadPublicKey or loadPrivateKey can
 * read it, and loadPrivateKey needs the same keystore wrap key that generateAndStoreKeyPair used.
 */
package app.core

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat as NodeInfo
import app.api.TokenPair
import app.api.TokenStore
import com.google.crypto.tink.util.Bytes
import app.cloud.CloudProvider
import app.cloud.DriveStore
import app.cloud.ProviderType
import androidx.security.crypto.MasterKey
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import com.google.crypto.tink.subtle.EngineWrapper
import app.kem.AesParams
import app.kem.HybridPublicKey
import app.kem.KeyGenSpecs
import com.google.crypto.tink.SecretKeyAccess
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.SubMenuBuilder as SubMenuModel
import androidx.appcompat.view.menu.BaseMenuPresenter as OverflowPresenter
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences as PreferencesProvider
import okhttp3.ConnectionPool
import java.util.concurrent.ThreadFactory

import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import app.media.GoLiveViewModel

import com.braritia.AtalaiApplication

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.SecureRandom
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.bouncycastle.crypto.generators.X25519KeyPairGenerator
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyGenerationParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMKeyPairGenerator
import org.bouncycastle.pqc.crypto.mlkem.MLKEMParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPrivateKeyParameters
import org.bouncycastle.pqc.crypto.mlkem.MLKEMPublicKeyParameters

// Multi-role holder: `kind` selects the role an instance plays, `delegate` holds that role's backing object.
open class DelegatingHolder(@JvmField val kind: Int, @JvmField var delegate: Any?) :
    CloudProvider, TokenStore {

    /**
     * Kind 8 leaves `delegate` null, kind 17 holds a latch that opens after one countDown, and any
     * other number holds an OkHttp connection pool keeping up to 5 idle connections for 5 minutes.
     */
    constructor(n: Int) : this(n, null) {
        when (n) {
            8 -> { }
            17 -> delegate = CountDownLatch(1)
            else -> { val unit = TimeUnit.MINUTES
                delegate = ConnectionPool(5, 5L, unit) }
        }
    }
    /**
     * Kind 1 is the cloud provider role; isAvailable, getType, deleteFile, the download methods
     * and the upload methods all read this DriveStore.
     */
    constructor(repo: DriveStore) : this(1, null) { delegate = repo }
    /**
     * Kind 9 is a pool with no core threads and no practical thread limit; idle threads end after
     * 60 seconds. The SynchronousQueue holds no tasks, so any task that finds no idle thread
     * starts a new one.
     */
    constructor(threadFactory: ThreadFactory) : this(9, null) { delegate = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory) }
    /**
     * Kind 10; the unstable client can be null when no provider matches the Uri, which is why
     * close and query cast to a nullable client.
     */
    constructor(context: Context, uri: Uri) : this(10, null) { delegate = context.contentResolver.acquireUnstableContentProviderClient(uri) }
    constructor(view: TextView) : this(18, null) { delegate = EmojiTextViewHelper(view) }
    /**
     * Kind 29 is the key manager role. Preference names are encrypted with AES256_SIV, which is
     * deterministic so that lookups by name still work, and values are encrypted with AES256_GCM
     * under a master key built with the AES256_GCM scheme.
     */
    constructor(app: AtalaiApplication) : this(29, null) {
        val masterKey = MasterKey.Builder(app)
        masterKey.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        delegate = PreferencesProvider.create(
            app, "braritia_keys",
            masterKey.build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        // The first start makes the hybrid key pair; an existing pair is never replaced, since
        // every recording's kem.bin is bound to it.
        if (!(delegate as SharedPreferences).contains("hybrid_public_key")) {
            generateAndStoreKeyPair()
        }
    }
    /**
     * Kind 12 wraps a platform ContentInfo; getSource, getClip, getFlags, getContentInfo and
     * toString read it.
     */
    constructor(info: ContentInfo) : this(12, null) { delegate = info }

    companion object {
        @JvmStatic
        fun fromSecret(bytes: ByteArray, access: SecretKeyAccess?): DelegatingHolder {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return DelegatingHolder(16, Bytes.copyFrom(bytes))
        }

        @JvmStatic
        @Throws(
            IOException::class, InvalidAlgorithmParameterException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            CertificateException::class
        )
        /**
         * Each call loads the Android keystore; load(null) must run before the keystore can be
         * used. If the alias already exists, its key is returned, so every wrap and unwrap uses
         * the same key. Otherwise a new 256-bit AES key for GCM with no padding is generated
         * inside the keystore, and its builder is first passed through
         * KeyGenSpecs.withoutUserAuthentication.
         */
        fun getOrCreateWrapKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            if (keyStore.containsAlias("braritia_wrap_key")) {
                val entry = keyStore.getEntry("braritia_wrap_key", null)
                return (entry as KeyStore.SecretKeyEntry).secretKey
            }
            val spec = KeyGenSpecs.withoutUserAuthentication(
                KeyGenParameterSpec.Builder("braritia_wrap_key", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256)
            ).build()
            val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
            generator.init(spec)
            return generator.generateKey()
        }
    }

    /**
     * Availability depends only on whether the DriveStore's `service` is non-null.
     */
    override fun isAvailable() = (delegate as DriveStore).service != null
    override fun getType(): ProviderType = ProviderType.GDRIVE
    /**
     * Kind 3 writes to the view model's preferences and every other kind writes to `delegate`.
     * apply() makes the values visible in memory at once and writes them to disk later.
     */
    override fun saveTokens(tokens: TokenPair) {
        when (kind) {
            3 -> (delegate as GoLiveViewModel).prefs.edit()
                .putString("access_token", tokens.accessToken)
                .putString("refresh_token", tokens.refreshToken)
                .putBoolean("premium", tokens.premium)
                .apply()
            else -> (delegate as SharedPreferences).edit()
                .putString("access_token", tokens.accessToken)
                .putString("refresh_token", tokens.refreshToken)
                .putBoolean("premium", tokens.premium)
                .apply()
        }
    }
    /**
     * Returns null when no refresh token has been saved or after clearTokens.
     */
    override fun getRefreshToken(): String? = when (kind) {
        3 -> (delegate as GoLiveViewModel).prefs.getString("refresh_token", null)
        else -> (delegate as SharedPreferences).getString("refresh_token", null)
    }
    /**
     * clear() removes every entry in that preferences file, not only the three token keys that
     * saveTokens writes.
     */
    override fun clearTokens() {
        when (kind) {
            3 -> { Log.w("GoLiveViewModel", "refresh failed — clearing auth prefs")
                (delegate as GoLiveViewModel).prefs.edit().clear().apply() }
            else -> (delegate as SharedPreferences).edit().clear().apply()
        }
    }
    /** The key manager's encrypted preferences (braritia_keys); the key backup import writes them. */
    val prefs: SharedPreferences get() = delegate as SharedPreferences
    /**
     * The decoded key must be exactly 1216 bytes, 32 for X25519 followed by 1184 for the
     * ML-KEM-768 public key, or require throws IllegalArgumentException. A missing entry throws
     * IllegalStateException instead.
     */
    fun loadPublicKey(): HybridPublicKey {
        val encoded = (delegate as PreferencesProvider).getString("hybrid_public_key", null)
            ?: throw IllegalStateException("No public key stored — call generateAndStoreKeyPair() first")
        val raw = Base64.decode(encoded, Base64.NO_WRAP)
        require(raw.size == 1216)
        return HybridPublicKey(raw.copyOfRange(0, 32), raw.copyOfRange(32, raw.size))
    }
    /**
     * The stored blob is a 12-byte IV followed by the GCM ciphertext with its 128-bit tag.
     * Decryption fails if the blob was altered or if the keystore key differs from the one that
     * wrapped it. The unwrapped bytes must total 2432: 32 bytes of X25519 key followed by 2400
     * bytes of ML-KEM-768 private key.
     */
    fun loadPrivateKey(): AesParams {
        val encoded = (delegate as PreferencesProvider).getString("hybrid_private_wrapped", null)
            ?: throw IllegalStateException("No private key stored")
        val blob = Base64.decode(encoded, Base64.NO_WRAP)
        val iv = blob.copyOfRange(0, 12)
        val ciphertext = blob.copyOfRange(12, blob.size)
        val wrapKey = getOrCreateWrapKey()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, wrapKey, GCMParameterSpec(128, iv))
        val packed = cipher.doFinal(ciphertext)
        require(packed.size == 2432)
        return AesParams(packed.copyOfRange(0, 32), packed.copyOfRange(32, packed.size))
    }
    /**
     * Makes an X25519 and an ML-KEM-768 key pair and stores them as loadPublicKey and
     * loadPrivateKey read them: X25519 first, the private part wrapped with the keystore key.
     */
    fun generateAndStoreKeyPair() {
        // A single SecureRandom seeds both key pair generators.
        val random = SecureRandom()
        val x25519 = X25519KeyPairGenerator().apply { init(X25519KeyGenerationParameters(random)) }.generateKeyPair()
        val mlkem = MLKEMKeyPairGenerator().apply { init(MLKEMKeyGenerationParameters(random, MLKEMParameters.ml_kem_768)) }.generateKeyPair()
        // Concatenating X25519 first gives the offsets the load methods rely on: 32 + 1184 = 1216
        // bytes for the public key and 32 + 2400 = 2432 bytes for the private key.
        val publicKey = (x25519.public as X25519PublicKeyParameters).encoded + (mlkem.public as MLKEMPublicKeyParameters).encoded
        val privateKey = (x25519.private as X25519PrivateKeyParameters).encoded + (mlkem.private as MLKEMPrivateKeyParameters).encoded
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is given, so the provider makes one; it is stored ahead of the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateWrapKey())
        // The IV is read after init and before doFinal, and the two are joined in the order
        // loadPrivateKey splits them: 12 + 2432 + 16 tag bytes = 2460 bytes before Base64.
        val wrapped = cipher.iv + cipher.doFinal(privateKey)
        // Zeroes the plaintext private key array once it has been wrapped.
        privateKey.fill(0)
        (delegate as SharedPreferences).edit()
            .putString("hybrid_public_key", Base64.encodeToString(publicKey, Base64.NO_WRAP))
            .putString("hybrid_private_wrapped", Base64.encodeToString(wrapped, Base64.NO_WRAP))
            .apply()
    }
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    fun getInstance(algorithm: String): Any = (delegate as EngineWrapper<*>).getInstance(algorithm, null)!!
    fun getSource(): Int = (delegate as ContentInfo).source
    fun getClip(): ClipData = (delegate as ContentInfo).clip
    fun getFlags(): Int = (delegate as ContentInfo).flags
    fun getContentInfo(): ContentInfo { return delegate as ContentInfo }
    /**
     * Only kind 12 prints the wrapped ContentInfo; every other kind uses the default Object form.
     */
    override fun toString() = when (kind) {
        12 -> "ContentInfoCompat{" + (delegate as ContentInfo) + "}"
        else -> super.toString()
    }
    /**
     * These return no node, no focus and false; accessibility behavior comes only from subclasses
     * that override them.
     */
    open fun createNodeInfo(virtualViewId: Int): NodeInfo? { return null }
    open fun findFocus(focus: Int): NodeInfo? { return null }
    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean { return false }
    fun getCount(): Int { return (delegate as RecyclerView.LayoutManager).getPaddingLeft() }
    fun getViewAt(i: Int): View? { return (delegate as RecyclerView.LayoutManager).getChildAt(i) }
    fun onIndexChanged(i: Int) { }
    fun onStateChanged(state: Int) { }
    /**
     * Adds the right margin to the decorated right edge, for example 300 + 8 = 308.
     */
    fun getRightOffset(v: View): Int { val lp = v.layoutParams as RecyclerView.LayoutParams; return (delegate as RecyclerView.LayoutManager).getDecoratedRight(v) + lp.rightMargin }
    /**
     * Subtracts the left margin from the decorated left edge, for example 40 − 8 = 32.
     */
    fun getLeftOffset(v: View): Int { val lp = v.layoutParams as RecyclerView.LayoutParams; return (delegate as RecyclerView.LayoutManager).getDecoratedLeft(v) - lp.leftMargin }
    /**
     * Width minus right padding, for example 1080 − 24 = 1056.
     */
    fun getRemainingSpace(): Int { val layout = delegate as RecyclerView.LayoutManager; return layout.width - layout.getPaddingRight() }
    fun onPageScrolled(i: Int, f: Float) { }
    /**
     * The safe call skips release when no client was acquired.
     */
    fun close() {
        (delegate as ContentProviderClient?)?.release()
    }
    /**
     * Returns null when there is no client or when the provider process throws RemoteException.
     * The selectionArgs fill the single placeholder in "query = ?".
     */
    fun query(uri: Uri, projection: Array<String>, selectionArgs: Array<String>): Cursor? {
        val client = delegate as ContentProviderClient? ?: return null
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }
    /**
     * A submenu first closes its root menu with close(false), and then the presenter's callback,
     * if one is set, is told that the menu closed.
     */
    fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            menu.getRootMenu().close(false)
        }
        (delegate as OverflowPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
    }
    fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean { return false }
    override suspend fun deleteFile(fileName: String) {
        (delegate as DriveStore).deleteFile(fileName)
    }
    /**
     * first throws NoSuchElementException when no listed file has this name; when names repeat,
     * the first match in the listing is the one downloaded.
     */
    override suspend fun downloadVideo(fileName: String, destFile: ByteArrayOutputStream) {
        val store = delegate as DriveStore
        val entry = store.listFiles().first { it.name == fileName }
        store.downloadFile(entry.id, destFile)
    }
    /**
     * Returns only the names, in the order listFiles gives them.
     */
    override suspend fun listVideos(): List<String> = (delegate as DriveStore).listFiles().map { it.name }
    /**
     * For example, "0aff" becomes the bytes 0x0A and 0xFF, that is 10 and −1. Any non-hex
     * character makes toInt(16) throw NumberFormatException.
     */
    override suspend fun uploadVideo(file: File, header: ByteArray, nonce: ByteArray, hexId: String) {
        // The hex string is decoded two characters per byte.
        val idBytes = hexId.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        (delegate as DriveStore).uploadFile(idBytes, file, header, nonce)
    }
    /**
     * Does nothing and leaves `destination` unchanged.
     */
    override suspend fun downloadToFile(fileName: String, folderId: String, destination: File) { }
    /**
     * Switches to Dispatchers.IO, so DriveStore.downloadNamed runs off the caller's dispatcher,
     * and finds the file by name within the given folder.
     */
    override suspend fun downloadToStream(fileName: String, folderId: String, destination: FileOutputStream) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { DriveStore.downloadNamed((delegate as DriveStore).drive, fileName, folderId, destination) }
    /**
     * Also runs on Dispatchers.IO and passes DriveStore.uploadNamed both the store and that
     * store's `drive`.
     */
    override suspend fun uploadFile(folderName: String, fileName: String, file: File) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { DriveStore.uploadNamed(delegate as DriveStore, (delegate as DriveStore).drive, folderName, fileName, file) }
}
