package com.xc.hdscreen.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a file over HTTP on its own thread, reporting progress to a listener (callbacks come
 * from that thread). The data goes to "<name>.tmp" and gets its name only when complete, so a
 * file with the final name is always whole.
 */
public class DownloadUtil {

    private static final DownloadUtil INSTANCE = new DownloadUtil();

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /**
         * @param progress   percent done, 0..100
         * @param hasReadSum bytes received
         * @param totalSum   bytes in all (-1 when the server does not say)
         */
        void onDownloading(int progress, long hasReadSum, long totalSum);

        /**
         * @param ifToastFinish true for a failure the user should be told about, false when the
         *                      download was cancelled
         */
        void onDownloadFailed(boolean ifToastFinish);
    }

    private static final class Task {
        final String url;
        final String fileName;
        final File target;
        final File temp;
        volatile boolean cancelled;

        Task(String url, String fileName, File target) {
            this.url = url;
            this.fileName = fileName;
            this.target = target;
            this.temp = new File(target.getPath() + ".tmp");
        }
    }

    /** Running downloads by URL. */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private DownloadUtil() {
    }

    public static DownloadUtil initDownloadUtil() {
        return INSTANCE;
    }

    /**
     * @param url      address to download
     * @param fileName name of the saved file
     * @param saveDir  folder for the file (created if missing)
     */
    public void download(final String url, String fileName, String saveDir, final OnDownloadListener listener) {
        if (tasks.containsKey(url)) {
            return;
        }
        final Task task = new Task(url, fileName, new File(saveDir, fileName));
        tasks.put(url, task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = fetch(task, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    tasks.remove(url);
                }
                if (ok) {
                    listener.onDownloadSuccess();
                } else {
                    task.temp.delete();
                    listener.onDownloadFailed(!task.cancelled);
                }
            }
        }, "download").start();
    }

    private boolean fetch(Task task, OnDownloadListener listener) throws IOException {
        File dir = task.target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(task.temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onDownloading(progress, read, total);
                    }
                }
            }
            if (task.cancelled) {
                return false;
            }
            if (total <= 0) {
                listener.onDownloading(100, read, read);
            }
            return task.temp.renameTo(task.target);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Cancels the running download with this URL or file name and deletes its partial data.
     */
    public void cancelDownloadFile(String urlOrFileName) {
        for (Task task : tasks.values()) {
            if (task.url.equals(urlOrFileName) || task.fileName.equals(urlOrFileName)) {
                task.cancelled = true;
            }
        }
    }
}
