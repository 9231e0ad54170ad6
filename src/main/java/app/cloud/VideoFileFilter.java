/*
 * Selects entries of a recordings directory by a mode fixed at construction. Modes 0, 2 and 3 pick
 * mp4 files: any mp4, or those starting with braritia_motion_ or braritia_live_. Modes 1, 4, 5 and
 * 6 pick directories by the video.atl, cloud.marker and meta.txt entries they hold. Mode 7 takes
 * every directory, and any value outside 0–7 behaves the same way.
 */
package app.cloud;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters video files and video directories; the mode selects the criteria.
 */
public final class VideoFileFilter implements FileFilter {
    public final int mode;

    public VideoFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        int m = this.mode;
        switch (m) {
            case 5:
                if (file.isDirectory()) {
                    return new File(file, "video.atl").exists() && !new File(file, "cloud.marker").exists();
                }
                return false;
            case 4:
                if (file.isDirectory()) {
                    return new File(file, "cloud.marker").exists();
                }
                return false;
            case 2:
                // The prefix test is case-sensitive, so BRARITIA_motion_a.mp4 is rejected.
                return file.isFile()
                        && StringsKt.startsWith(file.getName(), "braritia_motion_", false)
                        && file.getName().endsWith(".mp4");
            case 3:
                return file.isFile()
                        && StringsKt.startsWith(file.getName(), "braritia_live_", false)
                        && file.getName().endsWith(".mp4");
            case 6:
                if (file.isDirectory()) {
                    File folder = file;
                    // A folder already holding meta.txt is skipped even if it has a video or a
                    // marker.
                    return !new File(folder, "meta.txt").exists() && (new File(folder, "video.atl").exists() || new File(folder, "cloud.marker").exists());
                }
                return false;
            case 0:
                if (file.isFile()) {
                    // Compares the text after the last dot exactly, so clip.MP4 and names without
                    // a dot are rejected.
                    return StringsKt.substringAfterLast(file.getName(), '.', "").equals("mp4");
                }
                return false;
            case 1:
                if (file.isDirectory()) {
                    return new File(file, "video.atl").exists();
                }
                return false;
            case 7:
                return file.isDirectory();
            default:
                return file.isDirectory();
        }
    }
}
