package app.cloud;

/**
 * Cloud provider type selector.
 */
public enum ProviderType {
    /**
     * NONE is the value reported by NoCloudProvider when no cloud has been set up.
     */
    NONE("Not configured"),
    GDRIVE("Google Drive"),
    WEBDAV("WebDAV / Nextcloud");

    public final String label;

    ProviderType(String label) { this.label = label; }
}
