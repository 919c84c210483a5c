/*
 * Implements a process-wide file logger that appends timestamped lines to a new file on external
 * storage. Calls to log made before init are formatted and kept in a static list, then written in
 * arrival order once init creates the single instance. init may succeed only once. Before the new
 * file is opened, if the app's log folder has grown past 50 MiB, its oldest top-level files are
 * deleted until at least 25 MiB has been freed. Both static methods synchronize on the class, so
 * the buffer and the instance are never touched concurrently.
 */
package hk.norlelor.look_core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DTLogger {

    private static final String ROOT_FOLDER_NAME = DTLogger.class.getSimpleName();
    /**
     * 1024 * 1024 * 25 = 26,214,400 bytes, the amount removeOldFiles tries to free before it
     * stops.
     */
    private static final long CLEAR_SIZE_LIMIT = 1024 * 1024 * 25;
    /**
     * 1024 * 1024 * 50 = 52,428,800 bytes; a folder larger than this is pruned.
     */
    private static final long FOLDER_SIZE_LIMIT = 1024 * 1024 * 50;

    /**
     * Set once by a successful init and never cleared.
     */
    private static DTLogger mInstance;
    /**
     * Holds already formatted lines from log calls made before init; they stay in memory until
     * init flushes them.
     */
    private static final List<String> mPostponedMsgs = new ArrayList<>();

    private RandomAccessFile mCurrentLog;

    /**
     * Throws IllegalStateException when storage is not mounted or when the folders or the log file
     * cannot be created; the files go under external storage, in a DTLogger folder, then a
     * subfolder named after the package.
     */
    private DTLogger(Context context) {
        // "mounted" is the value Environment reports for usable external storage.
        if (!"mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            throw new IllegalStateException("No mounted media");
        }

        String rootFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_FOLDER_NAME;
        File rootFolder = new File(rootFolderPath);
        if (!rootFolder.exists() && !rootFolder.mkdirs()) {
            throw new IllegalStateException("No root folder: " + rootFolderPath);
        }

        String appFolderPath = rootFolderPath + File.separator + context.getPackageName();
        File appFolder = new File(appFolderPath);
        if (!appFolder.exists() && !appFolder.mkdirs()) {
            throw new IllegalStateException("No app folder");
        }

        // Size counts nested folders, but removeOldFiles deletes only top-level files, oldest
        // modified first.
        if (getFolderSize(appFolder) > FOLDER_SIZE_LIMIT) {
            removeOldFiles(appFolder);
        }

        // The name carries the creation time down to the second, for example
        // log_2024_01_05_14_03_07.txt, so each init writes a separate file.
        String logFileName = "log_" + getDateString() + ".txt";
        String logFilePath = appFolderPath + File.separator + logFileName;
        try {
            // Mode "rw" creates the file if needed and writes from position 0.
            mCurrentLog = new RandomAccessFile(logFilePath, "rw");
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("No log file");
        }
    }

    /**
     * A second call throws. If the constructor throws, mInstance stays null and the buffered lines
     * are kept, so a later init can retry.
     */
    public static synchronized void init(Context context) {
        if (mInstance != null) {
            throw new IllegalStateException("Logger already initiated");
        }
        mInstance = new DTLogger(context);
        // The buffered lines are written in the order they arrived, and the buffer is emptied
        // afterwards.
        List<String> temp = new ArrayList<>(mPostponedMsgs);
        if (temp.size() > 0) {
            for (String s : temp) {
                mInstance.logMsg(s);
            }
        }
        mPostponedMsgs.clear();
    }

    public static synchronized void log(String msg) {
        // For example, a call on the main thread gives "[14:03:07:125] main : started" followed by
        // a newline.
        String fullMsg = getTimeString() + Thread.currentThread().getName() + " : " + msg + "\n";
        if (mInstance != null) {
            mInstance.logMsg(fullMsg);
        } else {
            mPostponedMsgs.add(fullMsg);
        }
    }

    /**
     * Write failures only print a stack trace, so the line is lost and the caller never sees the
     * error.
     */
    private void logMsg(String msg) {
        if (mCurrentLog != null) {
            try {
                // The text is stored as UTF-8 bytes.
                mCurrentLog.write(msg.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    private static String getTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("[HH:mm:ss:SSS] ", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Recursively sums the file lengths below this folder; a folder that cannot be listed counts
     * as 0.
     */
    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += child.isFile() ? child.length() : getFolderSize(child);
            }
        }
        return size;
    }

    private void removeOldFiles(File folder) {
        File[] files = folder.listFiles();
        long clearedSize = 0;
        if (files != null) {
            // Sorts by last-modified time so that the oldest entries are deleted first.
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File child : files) {
                // Subfolders are skipped and add nothing toward the amount cleared.
                if (child.isFile()) {
                    clearedSize += child.length();
                    child.delete();
                }
                // The check runs after each entry, so the file that crosses the limit is deleted
                // too. With three 10 MiB files the total is 20 MiB after two deletions, which is
                // still under the limit, so the third is also deleted, bringing it to 30 MiB, and
                // the loop stops.
                if (clearedSize >= CLEAR_SIZE_LIMIT) {
                    return;
                }
            }
        }
    }
}
