package com.cysalix.mita.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads one url to a file on a background thread. Every callback arrives on the main thread;
 * the last progress call comes after the file is closed, with the offset equal to the total, so a
 * listener may use the file from there.
 */
public class DownloadManager {

    /**
     * Callbacks of one download, each with the url and the target path.
     */
    public interface IDownloadListener {
        void onDownloadStart(String downloadUrl, String filePath);

        void onDownloadSuccess(String downloadUrl, String filePath);

        void onDownloadError(String downloadUrl, String filePath);

        void onDownloadProgress(String downloadUrl, String filePath, long currentOffset, long totalLength);

        void onDownloadCancel(String downloadUrl, String filePath);
    }

    /**
     * Starts the download; folders of filePath are created. headers are extra request headers, or
     * null. A failed download leaves no file behind.
     */
    public void download(Context context, String url, String filePath, Map<String, String> headers, IDownloadListener listener) {
        Handler main = new Handler(context.getMainLooper());
        main.post(() -> listener.onDownloadStart(url, filePath));
        new Thread(() -> {
            File file = new File(filePath);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                long total = connection.getContentLengthLong();
                long offset = 0;
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        offset += len;
                        // offset == total is kept for the call after close
                        if (offset < total) {
                            long current = offset;
                            main.post(() -> listener.onDownloadProgress(url, filePath, current, total));
                        }
                    }
                }
                long done = offset;
                main.post(() -> {
                    listener.onDownloadProgress(url, filePath, done, done);
                    listener.onDownloadSuccess(url, filePath);
                });
            } catch (Exception e) {
                file.delete();
                main.post(() -> listener.onDownloadError(url, filePath));
            }
        }).start();
    }
}
