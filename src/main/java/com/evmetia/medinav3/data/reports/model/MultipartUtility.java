package com.evmetia.medinav3.data.reports.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection: headers, then form fields and files, then
 * finish() sends it and returns the response body.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private OutputStream outputStream;
    private PrintWriter writer;
    private final StringBuilder description = new StringBuilder();

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";
        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        description.append("POST ").append(requestURL);
    }

    /** Headers go on the connection, so they must be added before any field or file. */
    public void addHeaderField(String name, String value) {
        httpConn.setRequestProperty(name, value);
        description.append(" header:").append(name);
    }

    private PrintWriter writer() throws IOException {
        if (writer == null) {
            outputStream = httpConn.getOutputStream();
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
        }
        return writer;
    }

    public void addFormField(String name, String value) throws IOException {
        PrintWriter w = writer();
        w.append("--").append(boundary).append(LINE_FEED);
        w.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        w.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        w.append(LINE_FEED);
        w.append(value).append(LINE_FEED);
        w.flush();
        description.append(" field:").append(name);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        PrintWriter w = writer();
        w.append("--").append(boundary).append(LINE_FEED);
        w.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        w.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
        w.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        w.append(LINE_FEED);
        w.flush();

        try (InputStream inputStream = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        }
        w.append(LINE_FEED);
        w.flush();
        description.append(" file:").append(fieldName).append("=").append(fileName);
    }

    /**
     * Closes the body and returns the server's answer; a status other than 200, 201 or 202
     * throws IOException.
     */
    public String finish() throws IOException {
        PrintWriter w = writer();
        w.append("--").append(boundary).append("--").append(LINE_FEED);
        w.close();

        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED
                && status != HttpURLConnection.HTTP_ACCEPTED) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        StringBuilder response = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        }
        httpConn.disconnect();
        return response.toString();
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
