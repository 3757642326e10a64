/*
 * Implements the synchronization broker on top of HttpHelper: downloads and size queries pass
 * straight through, while sendFile flattens the form arguments into an alternating key/value array
 * and uploads either a single file or a directory zipped beside it. After a successful upload only
 * the uploaded path is deleted, so a plain file is itself removed, while a zipped directory loses
 * only its archive and keeps the original folder.
 */
package com.telmeno.upload;

import com.telmeno.helpers.FileUtils;
import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.ZipUtils;
import com.telmeno.naosdk.api.ISynchroBroker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class S3UploadBroker extends ISynchroBroker {
    HttpHelper httpHelper;

    public S3UploadBroker(HttpHelper httpHelper) {
        this.httpHelper = httpHelper;
    }

    // compress folder
    private String zipFolder(String path) {
        String zipFilePath = path + ".zip";

        try {
            ZipUtils.zip(path, zipFilePath);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        return zipFilePath;
    }

    /**
     * Returns true only when HttpHelper.checkHttpResponse accepts the response. A failed or
     * throwing delete after a successful upload is only logged and still counts as success.
     */
    private boolean uploadToS3(String zipFilePath, String serverFilename, ArrayList<String> formArgs) {
        String[] headers = new String[formArgs.size()];
        headers = formArgs.toArray(headers);

        Response resp = httpHelper.uploadFile(zipFilePath, serverFilename, headers);

        if (HttpHelper.checkHttpResponse(resp)) {

            Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: success");
            try {
                boolean deleteFile = FileUtils.deleteFile(zipFilePath);
                if (!deleteFile) {
                    Log.alwaysWarn(getClass().getSimpleName(), "Cannot delete file: " + zipFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            Log.alwaysWarn(getClass().getSimpleName(), "Upload to S3: fail");
            return false;
        }
    }

    @Override
    public int getFile(String fullPath, String localPath) {
        return getFileIfModified(fullPath, localPath, "");
    }

    @Override
    public int getFileIfModified(String fullPath, String localPath, String fileLastModified) {
        Response resp = httpHelper.downloadFile(fullPath, localPath, fileLastModified);
        if (resp != null) return resp.code();
        return 0;
    }

    @Override
    public long getFileSize(String fullPath) {
        return httpHelper.getFileSize(fullPath);
    }

    @Override
    public boolean sendFile(String file, String destName, HashMap<String, String> formArgs) {

        Log.restricted(getClass().getSimpleName(), "Send file: " + file);
        // Keys and values alternate in the map's iteration order, so {a=1, b=2} becomes [a, 1, b,
        // 2].
        ArrayList<String> headers = new ArrayList<>();
        for (Map.Entry<String, String> entry : formArgs.entrySet()) {
            headers.add(entry.getKey());
            headers.add(entry.getValue());
        }

        File f = new File(file);

        // A path that does not exist returns false without any request being made.
        if (f.exists() && f.isFile()) {
            return uploadToS3(file, destName, headers);
        } else if (f.exists() && f.isDirectory()) {
            String zipFilePath = zipFolder(file);
            if (zipFilePath == null) {
                Log.alwaysError(getClass().getSimpleName(), "Unable to find file to send");
                return false;
            }
            return uploadToS3(zipFilePath, destName, headers);
        }
        return false;
    }

}
