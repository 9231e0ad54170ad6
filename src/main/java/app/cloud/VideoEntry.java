/*
 * Holds one Drive recording folder as listed by DriveListVideos: its name, its Drive id, and its
 * creation time in milliseconds since the Unix epoch (0 when Drive gave none). equals compares all
 * three fields and hashCode combines the same three, so entries can serve as map keys and set
 * members.
 */
package app.cloud;

import kotlin.jvm.internal.Intrinsics;

public final class VideoEntry {
    public final String fileIdHex;
    public final String folderId;   // Drive folder id
    public final long createdTime;  // Unix ms — from Drive createdTime field

    public VideoEntry(String fileIdHex, String folderId, long createdTime) {
        this.fileIdHex = fileIdHex;
        this.folderId = folderId;
        this.createdTime = createdTime;
    }

    /** The recording folder's name (the hex id) under the Braritia folder. */
    public String getName() { return fileIdHex; }

    /** The Drive id of that folder. */
    public String getId() { return folderId; }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoEntry)) return false;
        VideoEntry other = (VideoEntry) o;
        return Intrinsics.areEqual(fileIdHex, other.fileIdHex)
            && Intrinsics.areEqual(folderId, other.folderId)
            && createdTime == other.createdTime;
    }

    @Override public int hashCode() {
        // Both strings must be non-null here; a null name or id throws NullPointerException,
        // although equals accepts nulls through areEqual.
        int result = fileIdHex.hashCode();
        result = 31 * result + folderId.hashCode();
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, as Long.hashCode
        // does.
        result = 31 * result + (int) (createdTime ^ (createdTime >>> 32));
        return result;
    }

    @Override public String toString() {
        return "VideoEntry(fileIdHex=" + fileIdHex + ", folderId=" + folderId
            + ", createdTime=" + createdTime + ")";
    }
}
