/*
 * Sealed base for list rows: either a header or a video item.
 */
package app.media;

public abstract sealed class ListItem permits HeaderItem, VideoItem {
}
