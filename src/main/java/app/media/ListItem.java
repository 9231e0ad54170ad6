package app.media;

/**
 * Common base for header and video rows in one list.
 */
public abstract class ListItem {
}
