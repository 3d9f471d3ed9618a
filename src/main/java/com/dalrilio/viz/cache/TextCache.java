/*
 * Stores short texts as files in the app's cache directory, one file for each key, with the key
 * URL-encoded into the file name. get and put log any I/O error, and get then returns null.
 * clearCache removes the oldest files first, within the limits it is given.
 */
package com.dalrilio.viz.cache;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Small texts kept as files in the app's cache directory, one file a key.
 */
public class TextCache {
    protected static final String TAG = "TextCache";

    protected File mDir;

    public TextCache(Context context) {
        mDir = context.getCacheDir();
    }

    protected File file(String key) throws IOException {
        // Encoding turns slashes and other characters into a single valid file name, so a key
        // never makes subdirectories.
        return new File(mDir, URLEncoder.encode(key, "UTF-8"));
    }

    /**
     * Returns null when nothing is cached under the key.
     */
    public String get(String key) {
        try {
            File file = file(key);
            if (!file.isFile()) {
                return null;
            }
            // The whole file is read at once into an array sized by its length.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(data);
            } finally {
                in.close();
            }
            return new String(data, "UTF-8");
        } catch (IOException ex) {
            Log.e(TAG, "get " + key + ": " + ex);
            return null;
        }
    }

    public void put(String key, String text) {
        try {
            FileOutputStream out = new FileOutputStream(file(key));
            try {
                // Replaces any earlier content under the key.
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "put " + key + ": " + ex);
        }
    }

    /**
     * Deletes the oldest files first until removeBytes bytes are gone, stopping early rather than
     * leave fewer than keepFiles files or keepBytes bytes in the cache.
     */
    public void clearCache(Context context, int keepFiles, long keepBytes, long removeBytes) {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        // Sorted by modification time, oldest first, so the oldest files are deleted first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long totalBytes = 0;
        int fileCount = 0;
        for (File file : files) {
            // Directories are skipped both when counting and when deleting.
            if (file.isFile()) {
                totalBytes += file.length();
                fileCount++;
            }
        }
        long removedBytes = 0;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            long length = file.length();
            // With three 10-byte files, keepFiles 2, keepBytes 0 and removeBytes 15, the oldest
            // file goes, then the count reaches 2 and the loop stops with 10 bytes removed.
            if (removedBytes >= removeBytes || fileCount <= keepFiles || totalBytes - length < keepBytes) {
                break;
            }
            // A file that cannot be deleted stays in the totals, and the next file is tried.
            if (file.delete()) {
                removedBytes += length;
                totalBytes -= length;
                fileCount--;
            }
        }
        Log.i(TAG, "clearCache removed " + removedBytes + " bytes");
    }
}
