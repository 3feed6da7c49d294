/*
 * Measures and empties the app's cache directories. getCacheSize adds up file lengths through the
 * recursive getFolderSize and scales the total to a unit. cleanApplicationData walks the internal
 * cache, and the external one when it exists, through deleteContents, which deletes depth-first.
 */
package com.calvolia.bus93.set;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and cleaning of the app's cache directories. Shared preferences (the stored sign-in) and
 * other data are left alone.
 */
public class DataCleanManager {

    /**
     * The total size of the files under dir, e.g. "0.0Byte", "12.3KB", "4.5MB".
     */
    public static String getCacheSize(File dir) {
        double size = getFolderSize(dir);
        String[] units = {"Byte", "KB", "MB", "GB"};
        int unit = 0;
        // The size is divided by 1024 until it drops below 1024 or reaches GB. For example,
        // 5,000,000 bytes becomes 4882.8 KB, then 4.77 MB, and is printed as "4.8MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language is.
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    /**
     * Deletes everything in the internal and external cache directories.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        // null when no external storage is mounted
        if (context.getExternalCacheDir() != null) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            // Subdirectories add their own recursive totals, and plain files add their length in
            // bytes.
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }

    private static void deleteContents(File dir) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // A directory's children are removed before the directory itself, because
                // File.delete fails on a non-empty directory.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
