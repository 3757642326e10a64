/*
 * Uploads one file as a multipart form POST on a background thread and hands the parsed JSON reply
 * to an optional EventListener on the main thread. execute takes the URL first and the file path
 * second. doInBackground passes them to uploadFile, whose request body streams the file in chunks,
 * and onPostExecute forwards the result. That result is null when the reply is empty or not JSON,
 * and a synthetic error object when the network call fails.
 */
package com.evmetia.medinav3.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class UploadFileAsyncTask extends AsyncTask<String, Integer, JSONObject> {
    private static final String TAG = UploadFileAsyncTask.class.getSimpleName();

    public interface EventListener {
        void uploadFinished(JSONObject response);
        void publishProgress(int value);
    }


    private EventListener eventListener = null;

    @Override
    protected JSONObject doInBackground(String... params) {
        // The listener argument is null here, so progress and completion are not reported from
        // inside uploadFile; the result reaches the event listener only through onPostExecute.
        return uploadFile(params[0], params[1], null);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (eventListener != null) {
            eventListener.publishProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);
        if (eventListener != null) {
            eventListener.uploadFinished(response);
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Blocks until the server answers or a timeout expires, so it must run off the main thread;
     * connect and read are each limited to 10 seconds.
     */
    private JSONObject uploadFile(String url, String filePath, EventListener listener) {
        JSONObject response = null;
        final File file = new File(filePath);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file is sent under the form field image, with its full path as the filename, and is
        // always labelled image/jpeg whatever its real type.
        builder.addFormDataPart("image", filePath, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("image/jpeg");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try  (Source source = Okio.source(file)) {
                    try (Buffer buff = new Buffer()) {
                        long lenTotal = contentLength();
                        long lenTransferred = 0;
                        long lenRemaining = lenTotal;
                        // Reads at most 32000 bytes per pass and flushes each chunk to the sink
                        // before reading the next. For a 128000 byte file after 64000 bytes, a
                        // listener would get 64000 / 128000 * 100 = 50.
                        for (long readCount; (readCount = source.read(buff, 32000L)) != -1;) {
                            lenTransferred += readCount;
                            lenRemaining -= readCount;
                            sink.write(buff, readCount);
                            sink.flush();

                            Log.d(TAG, "Source size: " + lenTotal + " remaining bytes: " + lenRemaining);
                            if (listener != null) {
                                int progress = (int)(lenTransferred / (float)lenTotal * 100f);
                                listener.publishProgress(progress);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException(e);
                }
            }
        });

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        try {
            OkHttpClient.Builder bb = new OkHttpClient.Builder();
            bb.connectTimeout(10, TimeUnit.SECONDS);
            bb.readTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = bb.build();
            Response httpResponse = okHttpClient.newCall(request).execute();
            String responseBody = httpResponse.body().string();
            if (!TextUtils.isEmpty(responseBody)) {
                Log.d("", "responseBody.length: " + responseBody.length());
                Log.d("", responseBody);
                // A non-JSON body throws JSONException, which is only printed, leaving the result
                // null.
                response = new JSONObject(responseBody);
                if (listener != null) {
                    listener.uploadFinished(response);
                }
            } else {
                Log.d("", "responseBody: NULL");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // JSONObject.quote escapes the exception message, and String.valueOf turns a null
                // message into the text null, so the error object always parses.
                String errJson = "{\"error\":\"true\", \"message\":"
                        + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
                response = new JSONObject(errJson);
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
