package com.evmetia.sdk.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An {@link IntentService} that downloads a list of sync objects one by one and reports
 * start, progress, completion and failure through a {@link ResultReceiver}.
 */
public class DownloadService extends IntentService {
    /**
     * Result codes sent through the ResultReceiver; the caller switches on these values, so they
     * must stay distinct and unchanged.
     */
    public static final int DOWNLOAD_STARTED = 1001;
    public static final int DOWNLOAD_FINISHED = 1002;
    public static final int DOWNLOAD_PROGRESS = 1003;
    public static final int DOWNLOAD_FAIL = 1004;

    private static final String TAG = "CxSync";

    /**
     * Timeouts in seconds, used when the intent carries no "connectTimeout" or "readTimeout"
     * extra.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 10; // seconds
    public static final int DEFAULT_READ_TIMEOUT = 10; // seconds

    /**
     * Guards mIsCancelled, which is written by onDestroy on the main thread and read by the worker
     * thread of onHandleIntent.
     */
    private final Object mLock = new Object();
    private boolean mIsCancelled = false;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        synchronized (mLock) {
            // Reset on every intent so a cancel that ended an earlier run does not stop this one.
            mIsCancelled = false;
        }

        // Required extra: a missing "syncObjectList" gives null and the loop below throws.
        List<SyncObject> objectList = (List<SyncObject>) intent.getSerializableExtra("syncObjectList");
        // totalBytes is a long summed from long file sizes, so a large batch does not wrap.
        long totalBytes = 0; long currentTotal = 0;

        for (SyncObject so : objectList) {
            totalBytes += so.getFilesize();
        }

        String downloadPath = intent.getStringExtra("downloadFilePath");
        int connectTimeout = intent.getIntExtra("connectTimeout", DEFAULT_CONNECT_TIMEOUT);
        int readTimeout = intent.getIntExtra("readTimeout", DEFAULT_READ_TIMEOUT);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        clientBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
        // HTTP/1.1 only, so OkHttp never negotiates HTTP/2 for these downloads.
        clientBuilder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // Get the receiver from the intent. This allows us to communicate back to the calling
        // class
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        // Notify the caller that the download has started
        notifyListeners(receiver, DOWNLOAD_STARTED, objectList);

        // One client serves every file in the batch, sharing its connection pool and timeouts.
        OkHttpClient client = clientBuilder.build();

        // Iterate through the objects to download, and download one-by-one
        for (int i = 0; i < objectList.size(); i++) {
            SyncObject so = objectList.get(i);

            try {
                Response response = client.newCall(new Request.Builder().url(so.getUrl()).build()).execute();

                // A null response or body skips that file without failing the batch, so FINISHED
                // can still be sent with that file never written.
                if (response == null) continue;

                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected HTTP status " + response.code() + " for " + so.getUrl());
                }

                ResponseBody body = response.body();

                if (body == null) continue;

                // The folder is created for every file; mkdirs returns false when it already
                // exists, and that result is ignored.
                File downloadDir = new File(downloadPath);
                downloadDir.mkdirs();
                String path = downloadPath + "/" + so.getFileName();
                File destinationFile = new File(path);

                // Compares canonical paths so a file name holding ".." or an absolute path cannot
                // write outside downloadPath; this throws into the catch below and fails the whole
                // batch.
                if (!isInsideDirectory(downloadDir, destinationFile)) {
                    body.close();
                    throw new IOException("File name resolves outside the download folder: " + so.getFileName());
                }

                // Holds about 32 KB, so progress is reported at most once per read of that size.
                byte[] buffer = new byte[32000];
                // May be -1 when the server sends no Content-Length.
                long fileSize = body.contentLength();

                try (InputStream is = body.byteStream(); OutputStream os = new FileOutputStream(destinationFile)) {
                    Log.d(TAG, "Download started: " + so.getUrl());
                    long bytesRead = 0;

                    // Copy the input stream, buffer-by-buffer, to the file destination
                    while (true) {
                        // check for cancellation
                        synchronized (mLock) {
                            if (mIsCancelled) {
                                // Cancellation returns at once, sending neither FAIL nor FINISHED;
                                // the partly written file stays on disk, and try-with-resources
                                // closes both streams.
                                return;
                            }
                        }

                        int read = is.read(buffer);

                        if (read == -1) {
                            Log.d(TAG, "Downloaded " + bytesRead + " bytes (" + path + ")");
                            os.flush();
                            break;
                        }

                        // Write to file
                        os.write(buffer, 0, read);
                        bytesRead += read;
                        // currentTotal counts across every file, so progress runs over the whole
                        // batch. Example: sizes 100 and 300 give totalBytes 400, and 50 bytes into
                        // the second file gives (150*100)/400 = 37.5%.
                        currentTotal += read;

                        // When every listed size is 0, progress falls back to this file's own
                        // bytes against this response's length, and is not reported when that
                        // length is unknown or zero.
                        if (totalBytes != 0) {
                            double percent = (currentTotal * 100.0) / totalBytes;
                            notifyListeners(receiver, DOWNLOAD_PROGRESS, percent);
                        } else {
                            // No known total size, fall back to this response's content length
                            if (fileSize > 0) {
                                double percent = (bytesRead * 100.0) / fileSize;
                                notifyListeners(receiver, DOWNLOAD_PROGRESS, percent);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure, including an HTTP call that throws or a file that cannot be opened,
                // stops the rest of the batch and sends FAIL once.
                Log.e(TAG, "onHandleIntent: Error downloading - " + downloadPath, ex);
                notifyListeners(receiver, DOWNLOAD_FAIL, objectList);
                return;
            }
        }

        // Notify caller that all downloads have finished successfully
        notifyListeners(receiver, DOWNLOAD_FINISHED, objectList);
    }

    /**
     * Called when the service stops; setting the flag makes the copy loop in a running
     * onHandleIntent return at its next buffer.
     */
    @Override
    public void onDestroy() {
        synchronized (mLock) {
            mIsCancelled = true;
        }
        super.onDestroy();
    }

    /**
     * Requires a "receiver" extra; a null receiver throws here. The cast assumes the list is
     * Serializable, as the list read from the intent is.
     */
    private void notifyListeners(ResultReceiver receiver, int result, List<SyncObject> objectList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("syncObjectList", (Serializable) objectList);
        receiver.send(result, bundle);
    }

    /**
     * The separator is appended so that a sibling such as "/data/dl2" does not match the base
     * "/data/dl" by prefix alone.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private void notifyListeners(ResultReceiver receiver, int result, double percentage) {
        Bundle bundle = new Bundle();
        bundle.putDouble("progress", percentage);
        receiver.send(result, bundle);
    }
}
