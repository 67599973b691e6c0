/*
 * Finishes the downloads queued in Robolectric's DownloadManager by doing the HTTP fetch itself.
 * run() reads every id from an unfiltered query and passes each request that is neither successful
 * nor failed to fetch(), which streams the response into the request's destination file. It then
 * records the size and final status on the shadow request. Tests call run() repeatedly while
 * polling, and because finished or failed requests are skipped, each request is fetched at most
 * once.
 */
package com.xc.hdscreen.cloud;

import android.app.DownloadManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the system's download service, which Robolectric's DownloadManager does not run:
 * each request the app enqueued is fetched to its destination file, marked successful (or
 * failed) and announced on content://downloads/my_downloads/id, as the system's downloads
 * provider does.
 */
final class SystemDownloads {

    /**
     * Each change notice goes to this URI with the download id appended, e.g. .../my_downloads/7
     * for id 7.
     */
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    /**
     * Not instantiable: only the static run() is used.
     */
    private SystemDownloads() {
    }

    /** Runs the requests still pending; the number run. */
    static int run() {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager dm = shadowOf(manager);
        List<Long> ids = new ArrayList<>();
        // An unfiltered Query lists every download, finished ones included; those are skipped in
        // the loop, and try-with-resources closes the cursor.
        try (Cursor c = manager.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        int ran = 0;
        for (long id : ids) {
            DownloadManager.Request request = dm.getRequest(id);
            ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            try {
                // The destination is a file URI, and getPath gives its local path. A non-200 reply
                // or any I/O error marks the request failed, and later runs never retry it.
                long size = fetch(r.getUri().toString(), new File(r.getDestination().getPath()));
                // Total and bytes-so-far are set equal so that any progress read shows the
                // download as complete.
                r.setTotalSize(size);
                r.setBytesSoFar(size);
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            // Counted whether the fetch succeeded or failed.
            ran++;
            // Observers are told of both outcomes, so the app sees failures as well.
            app.getContentResolver().notifyChange(ContentUris.withAppendedId(DOWNLOADS, id), null);
        }
        return ran;
    }

    private static long fetch(String url, File target) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            // The result of mkdirs is ignored; if the folder is still missing, FileOutputStream
            // throws FileNotFoundException, an IOException, and the request is marked failed.
            target.getParentFile().mkdirs();
            long n = 0;
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int k;
                // Copies in 8 KB chunks and adds up the bytes written; that sum is the size
                // returned.
                while ((k = in.read(buf)) != -1) {
                    out.write(buf, 0, k);
                    n += k;
                }
            }
            return n;
        } finally {
            // The connection is closed on success and when the status check or the copy throws.
            c.disconnect();
        }
    }
}
