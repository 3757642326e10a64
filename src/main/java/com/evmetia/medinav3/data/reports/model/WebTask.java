/*
 * Runs one HTTP request as an AsyncTask. A subclass supplies the URI and, in doInBackground, calls
 * either the GET helper, which builds a query string from queryData, or the multipart POST helper,
 * which sends the header, field and file maps. The setters must be called before execute, because
 * doInBackground reads these maps on a worker thread. onPreExecute and onPostExecute run on the UI
 * thread and forward to the optional WebTaskInterface. Both helpers log a failure and return an
 * empty string instead of throwing. uploadFileOkHttp is a separate OkHttp path that streams a
 * single file.
 */
package com.evmetia.medinav3.data.reports.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.medinav3.data.reports.dao.ReportsDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class WebTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Tag used only by uploadFileOkHttp; the other methods log under the runtime subclass's simple
     * name.
     */
    private String LOG_TAG = WebTask.class.getSimpleName();
    private ReportsDao.WebTaskInterface onWebTaskInterface;
    private Map<String, String> formData;
    private Map<String, String> formFiles;
    private Map<String, String> formHeaders;
    private Map<String, String> queryData;
    /**
     * Charset passed to MultipartUtility for the POST body.
     */
    private static final String charset = "UTF-8";

    /**
     * Base URL for both helpers; the GET helper appends the query string to it.
     */
    protected abstract String getUri();

    public void setOnWebTaskInterface(ReportsDao.WebTaskInterface onWebTaskInterface) {
        this.onWebTaskInterface = onWebTaskInterface;
    }

    /**
     * Returns the response body joined into one string, or an empty string when the status is not
     * 2xx or the request throws.
     */
    protected String getResponseHttpGet() {
        // Lines read before a failure are still returned
        StringBuilder sb = new StringBuilder();
        BufferedReader reader=null;
        HttpURLConnection urlConnection = null;

        try {
            // Defined URL  where to send data
            String theUrl = getUri() + getUrlQuery();
            URL url = new URL(theUrl);

            // Create the urlConnection
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 15000 ms, that is 15 s each to connect and to wait for data.
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            Log.d(getClass().getSimpleName(), "getResponseHttpGet - url: " + theUrl);

            int status = urlConnection.getResponseCode();

            // Only 200, 201 and 202 are read; any other status, such as 204 or 404, is logged and
            // leaves the result empty.
            if (status==HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED || status == HttpURLConnection.HTTP_CREATED) {

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;

                while ((line = reader.readLine()) != null){
                    // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                    sb.append(line);
                }

            } else {
                Log.e(getClass().getSimpleName(), "getResponseHttpGet - http error:" + status);
            }
        } catch(Exception e) {
            Log.e(getClass().getSimpleName(), "getResponseHttpGet - http error", e);
        } finally {
            // The reader and the connection are released on both success and failure.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "getResponseHttpGet - close error", e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        Log.d(getClass().getSimpleName(), "getResponseHttpGet - raw response: " + sb);
        return sb.toString();
    }

    /**
     * Builds "?k=v&k2=v2" from queryData, or "" when the map is null or empty. Values are encoded
     * and keys are not; for example, {hospital_id: "a b"} gives "?hospital_id=a%20b".
     */
    private String getUrlQuery() {

        StringBuilder returnVal = new StringBuilder();

        if(getQueryData() != null && getQueryData().size() > 0) {

            returnVal.append("?");

            for (Map.Entry<String, String> keyVal : getQueryData().entrySet()){
                // Right after "?" the length is 1, so no "&" goes before the first pair. The pair
                // order follows the map's iteration order, not insertion order.
                if (returnVal.length() > 1) {
                    returnVal.append("&");
                }
                returnVal.append(keyVal.getKey()).append("=").append(Uri.encode(keyVal.getValue()));
            }
        }

        return returnVal.toString();
    }

    /**
     * Builds one multipart request from the header, field and file maps, skipping any map that is
     * null, and returns what finish() returns; any exception gives "".
     */
    protected String getResponseHttpPost() {
        String result = "";

        try {
            MultipartUtility multipartUtility = new MultipartUtility(getUri(), charset);

            if(formHeaders != null) {
                for (Map.Entry<String, String> keyVal : getFormHeaders().entrySet()){
                    multipartUtility.addHeaderField(keyVal.getKey(), keyVal.getValue());
                }
            }

            if(formData != null) {
                for (Map.Entry<String, String> keyVal : getFormData().entrySet()){
                    multipartUtility.addFormField(keyVal.getKey(), keyVal.getValue());
                }
            }

            if(formFiles != null) {
                for (Map.Entry<String, String> keyVal : getFormFiles().entrySet()){
                    // Each map value is read as a file path.
                    multipartUtility.addFilePart(keyVal.getKey(), new File(keyVal.getValue()));
                }
            }

            Log.d(getClass().getSimpleName(), "getResponseHttpPost - url: " + getUri());
            Log.d(getClass().getSimpleName(), "getResponseHttpPost - multipart: " + multipartUtility.toString());
            result = multipartUtility.finish();

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "getResponseHttpPost: http post error", e);
            result = "";
        }

        Log.d(getClass().getSimpleName(), "getResponseHttpPost - raw response: " + result);
        return result;
    }

    public Map<String, String> getFormHeaders() {
        return formHeaders;
    }

    public Map<String, String> getFormData() {
        return formData;
    }

    /**
     * Keeps the caller's map reference, so changes made to that map before doInBackground runs are
     * sent.
     */
    public void setFormData(Map<String, String> formData) {
        this.formData = formData;
    }

    public Map<String, String> getFormFiles() {
        return formFiles;
    }

    public void setFormFiles(Map<String, String> formFiles) {
        this.formFiles = formFiles;
    }

    public Map<String, String> getQueryData() {
        return queryData;
    }

    public void setQueryData(Map<String, String> queryData) {
        this.queryData = queryData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(onWebTaskInterface != null) {
            onWebTaskInterface.onPreExecute();
        }
    }

    /**
     * The result is forwarded untyped, so a listener such as ReportsDaoZendeskImpl casts it back
     * to String.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if(onWebTaskInterface != null) {
            onWebTaskInterface.onPostExecute(result);
        }
    }

    /**
     * Posts one file as the form part "file", with the full path string given as its filename.
     * Returns the response body, or null on an IOException; the call is synchronous, so it must
     * run off the main thread.
     */
    protected String uploadFileOkHttp(String requestURL, final String file) {

        String response = null;
        final File sourceFile = new File(file);

        MultipartBody.Builder builder = new MultipartBody.Builder();

        // FORM makes the body multipart/form-data.
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("file", file, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                // Reports the file's size to OkHttp; File.length() gives 0 for a missing file.
                return sourceFile.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Read errors are logged and rethrown, so the call fails instead of sending a
                // short body.
                try (Source source = Okio.source(sourceFile); // throws IOException
                     Buffer buf = new Buffer()) {

                    contentLength();
                    long readCount;
                    // Copies at most 32000 bytes per pass and flushes each chunk. For example, a
                    // 70000-byte file goes out as 32000, 32000 and 6000 bytes.
                    while ((readCount = source.read(buf, 32000L)) != -1) {
                        sink.write(buf, readCount);
                        sink.flush();
                    }
                } catch (Exception ex) {

                    Log.e(getClass().getSimpleName(), "uploadFileOkHttp: upload error", ex);
                    throw ex;
                }

            }
        });

        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(requestURL).post(requestBody).build();

        try {

            OkHttpClient.Builder builderClient = new OkHttpClient.Builder();

            // The 10 s limits here differ from the 15 s limits used by the GET helper.
            builderClient.connectTimeout(10, TimeUnit.SECONDS);
            builderClient.readTimeout(10, TimeUnit.SECONDS);

            Response responseClient = builderClient.build().newCall(request).execute();

            // string() reads the whole body into memory and closes it.
            response = responseClient.body().string();

            if (TextUtils.isEmpty(response))
                Log.d(LOG_TAG, "RESPONSE: NULL");
            else {
                Log.d(LOG_TAG, "RESPONSE: " + response);
            }

        } catch (IOException e) {

            Log.e(getClass().getSimpleName(), "uploadFileOkHttp: http post error", e);
        }

        // Stays null when the call threw before a body was read.
        return response;

    }
}
