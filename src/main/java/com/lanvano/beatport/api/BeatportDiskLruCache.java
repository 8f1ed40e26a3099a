/*
 * Stores each cached response as a file named by a hash of its URL, and tracks file sizes in an
 * access-ordered map whose iteration order drives eviction. The constructor clears stale entries,
 * then load rebuilds the map from the directory by modification time. get and put keep the map,
 * size and files in step, and put and load both end with trimToSize. Every map and size change
 * runs under the instance lock, through the synchronized get, put and evictAll, or from the
 * constructor. ApiCallBase reads entries with get and writes parsed GET results with put.
 */
package com.lanvano.beatport.api;

import com.lanvano.beatport.logging.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Disk cache of API response bodies keyed by request URL, one file per entry, with the time each
 * entry was stored. When the total size passes the limit, the least recently used entries go first.
 * Entries written under another app version are dropped when the cache is opened.
 */
public class BeatportDiskLruCache {
    private static final String TAG = BeatportDiskLruCache.class.getSimpleName();
    private static final String VERSION_FILE = "version";
    private static final String ENTRY_SUFFIX = ".entry";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File directory;
    private final long maxSizeBytes;
    /**
     * Entry file name to its size in bytes, in access order (eldest first).
     */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Sum of the file lengths in entries, header bytes included, so it is larger than the total of
     * the bodies; trimToSize compares it with maxSizeBytes.
     */
    private long size = 0;

    /**
     * What get hands back: the decoded body and storedAt, the wall-clock milliseconds at which put
     * wrote it, which ApiCallBase compares with fromCacheTime.
     */
    static class Entry {
        final String body;
        final long storedAt;

        Entry(String body, long storedAt) {
            this.body = body;
            this.storedAt = storedAt;
        }
    }

    public BeatportDiskLruCache(File directory, int appVersion, long maxSizeBytes) throws IOException {
        this.directory = directory;
        this.maxSizeBytes = maxSizeBytes;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // Clearing comes before load, so files left by another version never enter the map.
        if (readVersion(versionFile) != appVersion) {
            evictAll();
            writeVersion(versionFile, appVersion);
        }
        load();
    }

    /**
     * Returns null when nothing is stored for the url or the entry cannot be read.
     */
    synchronized Entry get(String url) {
        String name = fileName(url);
        // A get, not containsKey, so the read counts as a use in the access order.
        if (entries.get(name) == null) {
            return null;
        }
        File file = new File(directory, name);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // Header written by put: the full URL, the store time, then the body length. The URL
            // is kept because two URLs could share a file name; a mismatch counts as a miss.
            String key = in.readUTF();
            long storedAt = in.readLong();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if (!url.equals(key)) {
                return null;
            }
            // Touching the file keeps the on-disk order in step with the access order, since load
            // rebuilds that order from modification times.
            file.setLastModified(System.currentTimeMillis());
            return new Entry(new String(body, UTF_8), storedAt);
        } catch (IOException e) {
            Log.w(TAG, "Dropping unreadable cache entry for " + url + ": " + e);
            remove(name);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    synchronized void put(String url, String body) throws IOException {
        String name = fileName(url);
        File file = new File(directory, name);
        // Writing to a temp file and renaming it means the final name never holds a half-written
        // entry; temp files left behind are deleted by load or evictAll.
        File temp = new File(directory, name + TEMP_SUFFIX);
        byte[] bytes = body.getBytes(UTF_8);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
        try {
            // writeUTF stores the URL with a two-byte length, so a URL over 65535 encoded bytes
            // fails with an IOException.
            out.writeUTF(url);
            out.writeLong(System.currentTimeMillis());
            out.writeInt(bytes.length);
            out.write(bytes);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write cache entry " + file);
        }
        // Replacing an entry swaps its old size for the new one: an entry of 300 bytes rewritten
        // at 500 raises size by 200. The put also makes it the newest in access order.
        Long previous = entries.put(name, file.length());
        size += file.length() - (previous != null ? previous : 0);
        // The new entry is last in the order, so it is trimmed only after all others; an entry
        // larger than maxSizeBytes is deleted right after being written.
        trimToSize();
    }

    /**
     * Deletes every entry.
     */
    public synchronized void evictAll() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only entry and temp files are touched, so the version file survives. A failed
                // delete counts as an error only when the file still exists.
                if ((file.getName().endsWith(ENTRY_SUFFIX) || file.getName().endsWith(TEMP_SUFFIX))
                        && !file.delete() && file.exists()) {
                    throw new IOException("Cannot delete " + file);
                }
            }
        }
        entries.clear();
        size = 0;
    }

    private void load() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> entryFiles = new ArrayList<>();
        for (File file : files) {
            if (file.getName().endsWith(ENTRY_SUFFIX)) {
                entryFiles.add(file);
            } else if (file.getName().endsWith(TEMP_SUFFIX)) {
                file.delete();
            }
        }
        // Oldest modification first, so inserting in this order makes the least recently touched
        // file the eldest in the map.
        File[] sorted = entryFiles.toArray(new File[entryFiles.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
            }
        });
        for (File file : sorted) {
            entries.put(file.getName(), file.length());
            size += file.length();
        }
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Long>> iterator = entries.entrySet().iterator();
        // Walks from the eldest entry and stops as soon as size fits: with a limit of 1000 and
        // three entries of 400, only the first goes, leaving 800.
        while (size > maxSizeBytes && iterator.hasNext()) {
            Map.Entry<String, Long> eldest = iterator.next();
            new File(directory, eldest.getKey()).delete();
            size -= eldest.getValue();
            iterator.remove();
        }
    }

    private void remove(String name) {
        Long removed = entries.remove(name);
        if (removed != null) {
            size -= removed;
        }
        new File(directory, name).delete();
    }

    /**
     * Returns -1 when the file is missing or unreadable, which forces a clear unless appVersion is
     * itself -1.
     */
    private static int readVersion(File versionFile) {
        if (!versionFile.isFile()) {
            return -1;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(versionFile));
            return in.readInt();
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly(in);
        }
    }

    private static void writeVersion(File versionFile, int appVersion) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(versionFile));
        try {
            out.writeInt(appVersion);
        } finally {
            out.close();
        }
    }

    /**
     * Hex SHA-1 of the UTF-8 URL: 20 digest bytes give 40 characters plus the suffix. %02x prints
     * each byte, negative ones included, as two digits.
     */
    private static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(UTF_8));
            StringBuilder name = new StringBuilder(digest.length * 2 + ENTRY_SUFFIX.length());
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.append(ENTRY_SUFFIX).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
