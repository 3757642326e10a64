package com.telmeno.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP transfers of the indoor-location SDK. Uploads are form posts (the form fields first, then the
 * file as "file"); downloads write the body to a local path and honour If-Modified-Since.
 * Responses are answered closed, with their status code and headers.
 */
public class HttpHelper {
    private final OkHttpClient mClient = new OkHttpClient();

    public static boolean checkHttpResponse(Response response) {
        return response != null && response.isSuccessful();
    }

    /** Posts the file to url; formArgs alternate field name and value. */
    public Response uploadFile(String filePath, String url, String[] formArgs) {
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i + 1 < formArgs.length; i += 2) {
            body.addFormDataPart(formArgs[i], formArgs[i + 1]);
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));
        return execute(new Request.Builder().url(url).post(body.build()).build(), null);
    }

    /** Downloads url to localPath unless the server answers that it was not modified (304). */
    public Response downloadFile(String url, String localPath, String lastModified) {
        Request.Builder request = new Request.Builder().url(url);
        if (lastModified != null && !lastModified.isEmpty()) {
            request.header("If-Modified-Since", lastModified);
        }
        return execute(request.build(), localPath);
    }

    /** Content length from a HEAD request, or -1. */
    public long getFileSize(String url) {
        Response response = execute(new Request.Builder().url(url).head().build(), null);
        if (!checkHttpResponse(response)) {
            return -1;
        }
        String length = response.header("Content-Length");
        try {
            return length == null ? -1 : Long.parseLong(length);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Response execute(Request request, String localPath) {
        try (Response response = mClient.newCall(request).execute()) {
            if (localPath != null && response.isSuccessful() && response.body() != null) {
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(localPath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return response;
        } catch (Exception e) {
            Log.alwaysWarn("HttpHelper", request.method() + " " + request.url() + ": " + e.getMessage());
            return null;
        }
    }
}
