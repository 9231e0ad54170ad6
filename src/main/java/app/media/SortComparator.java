/*
 * Serves as one comparator class for several sort orders, chosen by `kind`. Kinds 0 to 3 put the
 * newest recordings or files first. Kind 4 puts views with higher elevation first. Kind 5 orders
 * list item holders by attachment, pinning, weight and index. Kind 6 sorts views by top edge, and
 * any other kind sorts ranges by start.
 */
package app.media;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import compare.LongCompare;
import lists.ListItemHolder;
import ranges.ItemRange;
import viewcompat.ViewCompatStore;
import viewcompat.ViewDepth;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object left, Object right) {
        // -1 is the default outcome used by cases 4 and 5 when the left item should come first.
        int result = -1;
        int tie = 0;
        switch (this.kind) {
            case 0: {
                // Mais recente primeiro; uma pasta vale pelo arquivo mais novo dela.
                RecordingItem item2 = (RecordingItem) right;
                boolean isFolder = item2 instanceof FolderItem;
                long newest = 0L;
                long lastModified;
                if (isFolder) {
                    Iterator iterator = ((FolderItem) item2).folders.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    lastModified = ((File) iterator.next()).lastModified();
                    while (iterator.hasNext()) {
                        long next = ((File) iterator.next()).lastModified();
                        if (lastModified < next) {
                            lastModified = next;
                        }
                    }
                } else if (item2 instanceof EncryptedItem) {
                    lastModified = ((EncryptedItem) item2).folder.lastModified();
                } else {
                    lastModified = 0L;
                }
                Long boxed = lastModified;
                RecordingItem item1 = (RecordingItem) left;
                if (item1 instanceof FolderItem) {
                    Iterator iterator = ((FolderItem) item1).folders.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    newest = ((File) iterator.next()).lastModified();
                    while (iterator.hasNext()) {
                        long next = ((File) iterator.next()).lastModified();
                        if (newest < next) {
                            newest = next;
                        }
                    }
                } else if (item1 instanceof EncryptedItem) {
                    newest = ((EncryptedItem) item1).folder.lastModified();
                }
                // Right's time is compared against left's, so the order is descending. For
                // example, a folder with files at 100 and 300 (time 300) comes before an encrypted
                // item at 200.
                return LongCompare.compareValues(boxed, newest);
            }
            case 1:
                // Cases 1 and 2 both compare right to left by file time, so the newest file comes
                // first.
                return LongCompare.compareValues(((File) right).lastModified(), ((File) left).lastModified());
            case 2:
                return LongCompare.compareValues(((File) right).lastModified(), ((File) left).lastModified());
            case 3:
                // Here the items supply their own time through getLastModified, also in
                // newest-first order.
                return LongCompare.compareValues(((RecordingItem) right).getLastModified(), ((RecordingItem) left).getLastModified());
            case 4: {
                View view = (View) left;
                View view1 = (View) right;
                WeakHashMap viewMap = ViewCompatStore.viewMap;
                float z = ViewDepth.getZ(view);
                float z1 = ViewDepth.getZ(view1);
                // A higher Z comes first. For example, z = 4 against z1 = 2 keeps -1. If either
                // value is NaN, both tests fail and the result is 0.
                if (!(z > z1)) {
                    if (z < z1) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
                return result;
            }
            case 5: {
                ListItemHolder a = (ListItemHolder) left;
                ListItemHolder b = (ListItemHolder) right;
                RecyclerView view = a.recyclerView;
                // Holders with a recyclerView come before those without one.
                if ((view == null ? 1 : 0) != (b.recyclerView == null ? 1 : 0)) {
                    if (view == null) {
                        result = 1;
                    }
                } else {
                    // With equal attachment, pinned holders come first. Between holders with the
                    // same pinned state, the higher weight comes first, for example weights 3 and
                    // 5 give 2, so b first. Equal weights fall back to ascending index.
                    boolean pinned = a.pinned;
                    if (pinned == b.pinned) {
                        result = b.weight - a.weight;
                        if (result == 0) {
                            int byIndex = a.index - b.index;
                            if (byIndex != 0) {
                                tie = byIndex;
                            }
                            return tie;
                        }
                    } else if (!pinned) {
                        result = 1;
                    }
                }
                tie = result;
                return tie;
            }
            case 6:
                // The order is ascending by top edge, so the view higher on screen comes first.
                return ((View) left).getTop() - ((View) right).getTop();
            default:
                // Ranges are sorted ascending by start position.
                return ((ItemRange) left).start - ((ItemRange) right).start;
        }
    }
}
