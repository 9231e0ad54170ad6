package app.cloud

import android.accounts.Account
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.core.DelegatingHolder
import com.braritia.AtalaiApplication
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Holds the active cloud provider (none, Google Drive or WebDAV), its settings in the encrypted
 * "cloud_prefs" file, and the upload of recording folders. AtalaiApplication sets the fields, then
 * calls initialize().
 */
class CloudRepository {
    @JvmField var app: AtalaiApplication? = null
    @JvmField var driveStore: DriveStore? = null
    @JvmField var provider: CloudProvider = NoCloudProvider.INSTANCE
    @JvmField var rootFolderId: String = ""
    /** The WebDAV provider the Connect dialog builds; setProvider(WEBDAV, ...) makes it the provider. */
    @JvmField var webDavProvider: WebDavProvider? = null

    private var loaded = false
    private var securePrefs: SharedPreferences? = null

    val cloudProvider: CloudProvider get() = provider

    /** Backup is on when a provider is ready and the Account screen's switch is not off. */
    val isAvailable: Boolean
        get() {
            ensureProvider()
            // An unreadable prefs file counts as switched on. Only a stored false disables backup.
            val enabled = try { prefs().getBoolean("cloud_backup_enabled", true) } catch (e: Exception) { true }
            return provider.isAvailable() && enabled
        }

    /** Loads the saved provider, then retries the uploads left pending (premium accounts only). */
    fun initialize() {
        ensureProvider()
        val auth = app!!.getSharedPreferences("auth", Context.MODE_PRIVATE)
        val accountId = auth.getString("account_id", "") ?: "default"
        if (auth.getBoolean("premium", false) && isAvailable) {
            // This runs on a fresh IO scope whose job is not kept, so nothing here cancels it.
            CoroutineScope(Dispatchers.IO).launch { uploadPendingVideos(accountId) }
        }
    }

    /** Loads the provider saved in prefs once; every reader of provider calls it first. */
    @Synchronized
    fun ensureProvider() {
        if (loaded) return
        // loaded is set before reading, so an unreadable file is not retried on every call. The
        // provider then stays NoCloudProvider.
        loaded = true
        val p = try { prefs() } catch (e: Exception) {
            Log.e("CloudRepository", "cloud prefs unreadable", e)
            return
        }
        when (p.getString("provider_type", null)) {
            // A GDRIVE type with no saved account leaves the provider as it was.
            ProviderType.GDRIVE.name -> p.getString("gdrive_account", null)?.let {
                driveStore!!.setAccount(Account(it, "com.google"))
                provider = DelegatingHolder(driveStore!!)
            }
            ProviderType.WEBDAV.name -> provider = WebDavProvider(p.getString("webdav_url", null) ?: "",
                p.getString("webdav_user", null) ?: "", p.getString("webdav_pass", null) ?: "").also { webDavProvider = it }
        }
    }

    fun ensureReady() = ensureProvider()

    fun ensureInitialized() = ensureProvider()

    fun ioDispatcher(): CoroutineDispatcher {
        ensureProvider()
        return Dispatchers.IO
    }

    @Synchronized
    fun prefs(): SharedPreferences = securePrefs ?: EncryptedSharedPreferences.create(
        app!!, "cloud_prefs",
        MasterKey.Builder(app!!).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    ).also { securePrefs = it }

    fun getPrefs(): SharedPreferences = prefs()

    /** Persists the choice: WEBDAV keeps url/user/password, GDRIVE the account name, NONE nothing. */
    fun saveProvider(type: ProviderType, first: String?, user: String?, password: String?) {
        // Every provider key is removed first, so switching providers leaves none of the previous
        // provider's credentials behind.
        val editor = prefs().edit().putString("provider_type", type.name)
            .remove("webdav_url").remove("webdav_user").remove("webdav_pass").remove("gdrive_account")
        when (type) {
            ProviderType.WEBDAV -> editor.putString("webdav_url", first).putString("webdav_user", user)
                .putString("webdav_pass", password)
            ProviderType.GDRIVE -> editor.putString("gdrive_account", first)
            ProviderType.NONE -> {}
        }
        editor.apply()
        // Marks the state as loaded, so a later ensureProvider does not replace the provider the
        // caller sets right after.
        loaded = true
    }

    /** From the WebDAV dialog: saves url, user and password and makes webDavProvider (set just before) the provider. */
    fun setProvider(type: ProviderType, url: String, user: String, password: String) {
        saveProvider(type, url, user, password)
        // An existing webDavProvider is reused as it is. A new one is built from the arguments
        // only when none exists.
        provider = webDavProvider ?: WebDavProvider(url, user, password).also { webDavProvider = it }
    }

    /** After Google Sign-In: builds the Drive service for the account and makes Drive the provider. */
    fun setGoogleAccount(account: Account) {
        driveStore!!.setAccount(account)
        provider = DelegatingHolder(driveStore!!)
        saveProvider(ProviderType.GDRIVE, account.name, null, null)
    }

    fun recordingDir(accountId: String): File? =
        app?.getExternalFilesDir(Environment.DIRECTORY_MOVIES)?.let { File(it, accountId) }

    /**
     * Uploads a whole recording folder. On success the folder gets cloud.marker and loses
     * cloud.pending; on failure it is marked cloud.pending and false comes back.
     */
    suspend fun upload(folder: File): Boolean = try {
        uploadVideo(folder)
        true
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the scope does not mark the folder pending.
        throw e
    } catch (e: Throwable) {
        Log.e("CloudRepository", "upload of ${folder.name} failed", e)
        // createNewFile does nothing when the marker already exists, so repeated failures leave
        // one marker.
        File(folder, "cloud.pending").createNewFile()
        false
    }

    suspend fun upload(name: String): Boolean {
        val accountId = app!!.getSharedPreferences("auth", Context.MODE_PRIVATE).getString("account_id", "") ?: "default"
        // With no external files directory this returns false and marks nothing.
        return upload(File(recordingDir(accountId) ?: return false, name))
    }

    /** video.atl with kem.bin and cek.bin, then meta.txt and thumb.atl; throws on any failure. */
    suspend fun uploadVideo(folder: File) {
        ensureProvider()
        val target = provider
        check(target.isAvailable()) { "No cloud provider" }
        val fileName = folder.name
        // Both key files are read before any network call, so a missing key fails the upload
        // before video.atl is sent.
        val (kem, cek) = withContext(Dispatchers.IO) {
            File(folder, "kem.bin").readBytes() to File(folder, "cek.bin").readBytes()
        }
        target.uploadVideo(File(folder, "video.atl"), kem, cek, fileName)
        for (extra in listOf("meta.txt", "thumb.atl")) {
            val file = File(folder, extra)
            // meta.txt and thumb.atl are optional, and a missing one is skipped.
            if (file.exists()) target.uploadFile(fileName, extra, file)
        }
        // cloud.marker holds the provider type's value. cloud.pending is removed only after every
        // file went up.
        File(folder, "cloud.marker").writeText(target.type.value)
        File(folder, "cloud.pending").delete()
        Log.i("CloudRepository", "backed up $fileName to ${target.type.value}")
    }

    /** One file of a recording folder into the cloud folder of the same name; errors propagate. */
    suspend fun uploadFile(file: File) {
        ensureProvider()
        provider.uploadFile(file.parentFile!!.name, file.name, file)
    }

    /** Retries the folders marked cloud.pending, oldest first; returns how many went up. */
    suspend fun uploadPendingVideos(accountId: String?): Int {
        val dir = recordingDir(accountId ?: return 0) ?: return 0
        val files = dir.listFiles(PendingFilter(this)) ?: return 0
        files.sortWith(LastModifiedComparator())
        var count = 0
        // Each folder is tried on its own. A failure marks it pending and the loop goes on.
        for (folder in files) if (upload(folder)) count++
        return count
    }

    /** After an upload that failed or was skipped: a premium account's local-only folders wait as pending. */
    fun updateAccount(accountId: String, premium: Boolean) {
        if (!premium) return
        // Marks each folder VideoFileFilter(5) accepts. Free accounts mark nothing.
        recordingDir(accountId)?.listFiles(VideoFileFilter(5))?.forEach { File(it, "cloud.pending").createNewFile() }
    }

    /** Deletes the recording's cloud folder; throws when the cloud refuses. */
    suspend fun fetchVideoList(name: String) {
        ensureProvider()
        provider.deleteFile(name)
    }

    suspend fun delete(dir: File) = fetchVideoList(dir.name)

    suspend fun videoExists(name: String): Boolean {
        ensureProvider()
        // One full listing per check. For WebDAV, a refused listing reads as absent.
        return name in provider.listVideos()
    }

    suspend fun download(folder: String, file: String, out: FileOutputStream) {
        ensureProvider()
        provider.downloadToStream(folder, file, out)
    }

    companion object {
        /** The encrypted recording folders (with video.atl) of an account directory. */
        @JvmStatic
        fun listRecordings(dir: File): Array<File> = dir.listFiles(VideoFileFilter(1)) ?: emptyArray()
    }
}
