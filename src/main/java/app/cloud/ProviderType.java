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

    /** The label shown on the Account screen's backup section. */
    public String getDisplayName() { return label; }

    /** The label written into a folder's cloud.marker and shown by the recordings list. */
    public String getValue() { return label; }
}
