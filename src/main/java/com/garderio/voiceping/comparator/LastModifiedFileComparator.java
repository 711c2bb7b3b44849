package com.garderio.voiceping.comparator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time, oldest first.
 */
public class LastModifiedFileComparator implements Comparator<File> {

    public static final Comparator<File> LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();

    @Override
    public int compare(File file1, File file2) {
        return Long.compare(file1.lastModified(), file2.lastModified());
    }
}
