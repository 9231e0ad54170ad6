/*
 * Common base for the recording list entries. It gives each of the five entry kinds it checks for
 * a last-modified time in epoch milliseconds, read with File.lastModified.
 */
package app.media;

import kotlin.NoWhenBranchMatchedException;

import java.io.File;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base type of the recording list entries.
 */
public abstract class RecordingSource {

    /**
     * A single entry returns its own file's or folder's time, and a group returns the latest time
     * among its members. File.lastModified returns 0 for a missing path, so such an entry sorts as
     * oldest. Any other subclass throws NoWhenBranchMatchedException.
     */
    public final long getLastModified() {
    	long result;
        if (this instanceof LiveFile) {
        	LiveFile parent=(LiveFile)this;
        	result=parent.file.lastModified();
        } else if (this instanceof MotionFile) {
        	MotionFile parent=(MotionFile)this;
        	result=parent.file.lastModified();
        } else if (this instanceof MotionFileGroup) {
        	MotionFileGroup ref1=(MotionFileGroup)this;
        	Iterator iterator=ref1.files.iterator();
        	// An empty group has no time to report and throws NoSuchElementException. Clips with
        	// times 1000, 3000 and 2000 give 3000.
        	if(!iterator.hasNext())throw new NoSuchElementException();
        	long l=((File)iterator.next()).lastModified();
        	while(iterator.hasNext()){
        		long g=((File)iterator.next()).lastModified();
        		if(g>l) l=g;
        	}
            result=l;
        } else if (this instanceof EncryptedFolder) {
        	EncryptedFolder parent=(EncryptedFolder)this;
        	result=parent.folder.lastModified();
        } else if (this instanceof EncryptedFolderGroup) {
        	EncryptedFolderGroup group=(EncryptedFolderGroup)this;
        	Iterator iterator=group.folders.iterator();
        	// Same maximum scan over folders, with the same exception when the group is empty.
        	if(!iterator.hasNext())throw new NoSuchElementException();
        	long l=((File)iterator.next()).lastModified();
        	while(iterator.hasNext()){
        		long g=((File)iterator.next()).lastModified();
        		if(g>l) l=g;
        	}
            result=l;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return result;
    }
}
