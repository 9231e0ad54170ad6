package app.cloud

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.core.DelegatingHolder
import com.braritia.AtalaiApplication

/**
 * Holds the active cloud provider. AtalaiApplication sets the fields, then calls initialize().
 */
class CloudRepository {
    @JvmField var app: AtalaiApplication? = null
    @JvmField var driveStore: DriveStore? = null
    @JvmField var provider: CloudProvider = NoCloudProvider.INSTANCE
    @JvmField var rootFolderId: String = ""

    /**
     * Loads the saved provider choice from the encrypted "cloud_prefs" file: GDRIVE wraps the
     * Drive store, anything else (nothing saved, NONE) keeps NoCloudProvider.
     */
    fun initialize() {
        val context = app!!
        val masterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val prefs = EncryptedSharedPreferences.create(
            context, "cloud_prefs", masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
        provider = when (prefs.getString("provider_type", ProviderType.NONE.name)) {
            ProviderType.GDRIVE.name -> DelegatingHolder(driveStore!!)
            else -> NoCloudProvider.INSTANCE
        }
    }
}
