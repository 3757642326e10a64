package com.evmetia.medinav3.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.EvmetiaSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Class used to manage the file downloading tasks.
 */
public class DownloadFilesHandler {

    /**
     * Listener interface used to send events based on the download files actions
     */
    public interface DownloadFilesListener {
        void onDownloadStart();
        void onDownloadProgress(long value);
        void onDownloadFinished();
        void onDownloadFail();
    }

    /**
     * Only the most recent task is kept, so cancelTask reaches only the task from the last
     * downloadFiles call.
     */
    private FileDownloaderAsyncTask downloaderTask;

    /**
     * Method used to download a single file into the root download folder.
     *
     * @param context          the application context for all inner operations.
     * @param fileUrl          the file url path to be downloaded.
     * @param downloadListener the listener to be called whenever an action is taking.
     */
    public void downloadFile(final Context context, final String fileUrl, final DownloadFilesListener downloadListener) {
        List<String> filesUrlList = new ArrayList<>();
        filesUrlList.add(fileUrl);
        downloadFiles(context, filesUrlList, downloadListener);
    }

    /**
     * Method used to download a list of files into the root download folder.
     *
     * @param context          the application context for all inner operations.
     * @param filesUrlList     the list of files url to be downloaded.
     * @param downloadListener the listener to be called whenever an action is taking.
     */
    public void downloadFiles(final Context context, final List<String> filesUrlList, final DownloadFilesListener downloadListener) {

        final String rootDownloadFolder = getRootFileDownloadFolder(context);
        // If every non-empty URL already has a local file, no download runs. In that case
        // onDownloadFinished is called synchronously on the caller's thread, and onDownloadStart
        // is never called.
        boolean filesAlreadyDownloaded = checkFilesAlreadyDownloaded(rootDownloadFolder, filesUrlList);
        if (!filesAlreadyDownloaded) {
            // Start the files async downloading task
            downloaderTask = new FileDownloaderAsyncTask(rootDownloadFolder, downloadListener, filesUrlList);
            downloaderTask.execute();
        } else {
            downloadListener.onDownloadFinished();
        }
    }

    /**
     * Method used to cancel all actual downloading processes.
     */
    public void cancelTask() {
        if (downloaderTask != null) {
            downloaderTask.cancel(true);
        }
    }

    /**
     * Method used to get the app root local folder.
     */
    public String getRootFileDownloadFolder(final Context context) {
        // Files are stored in internal storage, in a folder named after the SDK API key.
        return context.getFilesDir().getPath() + "/" + EvmetiaSdk.getInstance().getSdkApiKey();
    }

    /**
     * Method used to fetch the file asynchronous.
     */
    private class FileDownloaderAsyncTask extends AsyncTask<Void, Long, Boolean> {

        private final String TAG = FileDownloaderAsyncTask.class.getSimpleName();

        private final int DEFAULT_CONNECT_TIMEOUT = 10;
        private final int DEFAULT_READ_TIMEOUT = 10;

        private final List<String> filesUrlList;
        private final DownloadFilesListener downloadFilesListener;
        private final String rootDownloadFoldername;

        private int mNumberOfFilesToDownload;
        private double mDownloadProgressPerFile;
        private double mCurrentDownloadProgress = 0.0;

        /**
         * Constructor
         *
         * @param rootDownloadFoldername the destination folder name.
         * @param downloadFilesListener  the listener to be called whenever an action is taking.
         * @param filesUrlList           the list with all files url that have to be downloaded.
         */
        FileDownloaderAsyncTask(final String rootDownloadFoldername, final DownloadFilesListener downloadFilesListener,
                                final List<String> filesUrlList) {
            this.filesUrlList = filesUrlList;
            this.downloadFilesListener = downloadFilesListener;
            this.rootDownloadFoldername = rootDownloadFoldername;
            // One slot more than the list size is reserved for the final step. With 3 files there
            // are 4 slots of 25% each, so progress runs 0-25, 25-50 and 50-75, then jumps to 100.
            mNumberOfFilesToDownload = filesUrlList.size() + 1;
            mDownloadProgressPerFile = (1 / (double) mNumberOfFilesToDownload) * 100;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadFilesListener.onDownloadStart();
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            downloadFilesListener.onDownloadProgress(values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
            builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            int fileIndex = 0;
            for (String fileUrl : filesUrlList) {
                // The base share counts only the non-empty URLs handled so far.
                mCurrentDownloadProgress = ((double) fileIndex / mNumberOfFilesToDownload) * 100;
                if (!TextUtils.isEmpty(fileUrl)) {
                    fileIndex++;
                    Request request = new Request.Builder()
                            .url(fileUrl)
                            .build();

                    String localFilePath = getFileNameFromUrl(rootDownloadFoldername, fileUrl);
                    try {

                        Response response = client.newCall(request).execute();
                        if (response == null) {
                            // A null response skips this file without failing the task.
                            continue;
                        }
                        if (!response.isSuccessful()) {
                            response.close();
                            return false;
                        }

                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            // A missing body fails the whole task.
                            return false;
                        }

                        // The total length of the file
                        long totalLength = responseBody.contentLength();

                        // Get the output File object, based on the store path folder
                        new File(rootDownloadFoldername).mkdirs();
                        File output = new File(localFilePath);

                        try (final InputStream input = responseBody.byteStream();
                             final OutputStream out = new FileOutputStream(output)) {

                            byte[] buffer = new byte[32000];
                            double bytesRead = 0.0;
                            int byteReadCount;

                            Log.d(TAG, "Download started: " + fileUrl);
                            while (true) {
                                // A cancelled download fails the whole task
                                if (isCancelled()) {
                                    output.delete();
                                    return false;
                                }
                                byteReadCount = input.read(buffer);
                                if (byteReadCount == -1) {
                                    break;
                                }
                                out.write(buffer, 0, byteReadCount);
                                bytesRead += byteReadCount;

                                // Publish the new progress
                                publishProgress(getEstimatedProgressPercentage(totalLength, bytesRead));
                            }
                            Log.d(TAG, "Downloaded " + bytesRead + " bytes (" + localFilePath +")");
                            out.flush();
                        }

                    } catch (IOException e) {
                        Log.e(TAG, "Couldn't download File: " + localFilePath, e);
                        new File(localFilePath).delete();
                        return false;
                    }
                }
            }

            // The reserved last slot is filled here, after all files are handled.
            publishProgress(100L);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean fileDownloaded) {
            super.onPostExecute(fileDownloaded);
            // A null or false result counts as a failure, including the cancel path.
            if (Boolean.TRUE.equals(fileDownloaded)) {
                downloadFilesListener.onDownloadFinished();
            } else {
                downloadFilesListener.onDownloadFail();
            }
        }

        private long getEstimatedProgressPercentage(final long totalLength, final double byteReadCount) {
            // The current file's share is scaled by the fraction read. For example, with a base of
            // 25, a 25% share and half the file read: 25 + 12.5 = 37.5, which rounds to 38.
            if (totalLength <= 0) {
                return Math.round(mCurrentDownloadProgress);
            }
            return Math.round(mCurrentDownloadProgress + (mDownloadProgressPerFile * (byteReadCount / totalLength)));
        }

    }

    /**
     * Method used to check if all files are already downloaded.
     *
     * @param rootDownloadFoldername the destination folder name where the files should be stored.
     * @param filesUrlList           the list with all files url that have to be downloaded.
     * @return true if it's already downloaded or false otherwise.
     */
    private boolean checkFilesAlreadyDownloaded(final String rootDownloadFoldername, final List<String> filesUrlList) {

        for (String fileUrl : filesUrlList) {
            // Empty URLs are ignored, so an empty list counts as already downloaded.
            if (!TextUtils.isEmpty(fileUrl)) {
                // Get the output File object, based on the store path folder and it's base name
                File output = new File(getFileNameFromUrl(rootDownloadFoldername, fileUrl));
                if (!output.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Method used to build the download folder name.
     *
     * @param rootDownloadFoldername the destination folder name where the files should be stored.
     * @param fileUrl                the file url path to be downloaded.
     * @return the final file name based on the root folder and the base name.
     */
    private String getFileNameFromUrl(final String rootDownloadFoldername, final String fileUrl) {
        // The local name is everything after the last '/'. URLs that share a final segment
        // therefore map to the same file, and any query string stays in the name.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);
        return rootDownloadFoldername + "/" + fileName;
    }
}
