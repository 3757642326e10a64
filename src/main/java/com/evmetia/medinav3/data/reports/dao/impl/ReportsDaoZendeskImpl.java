/*
 * Sends a help-desk report as two chained background requests. The first is a GET that carries the
 * configured hospital id and returns a token and a session id. Its callback parses that JSON,
 * builds the ticket form from the report and starts a POST that creates the ticket, attaching a
 * file in the second variant. The caller's callback is given only to the POST task, so its
 * onPreExecute fires when the ticket request starts, not when the token request starts. If the
 * token step yields an empty or unparseable response, the caller gets onPostExecute(null) and no
 * ticket request is made.
 */
package com.evmetia.medinav3.data.reports.dao.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.reports.dao.ReportsDao;
import com.evmetia.medinav3.data.reports.model.HelpDeskReport;
import com.evmetia.medinav3.data.reports.model.WebTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsDaoZendeskImpl implements ReportsDao {

    /**
     * Fallback hospital id, used when the app config has no CONFIG_HOSPITAL_ID entry.
     */
    private final String OMC_HOSPITAL_ID = "15";

    /**
     * Gets a token, then posts the report as a ticket; the caller learns the outcome only through
     * onWebTaskInterface.onPostExecute, with null meaning the token step failed.
     */
    @Override
    public void sendHelpDeskReport(Context context, HelpDeskReport helpDeskReport, final WebTaskInterface onWebTaskInterface) {

        RequestAnonymousToken requestAnonymousToken = new RequestAnonymousToken();
        HashMap<String, String> queryData = new HashMap<>();

        // The hospital id goes into the GET query string, so the token is requested for whichever
        // hospital the config currently names.
        queryData.put("hospital_id", App.config().getString("CONFIG_HOSPITAL_ID", OMC_HOSPITAL_ID));
        requestAnonymousToken.setQueryData(queryData);

        // This callback runs on the UI thread once the token GET finishes, and it decides whether
        // the ticket request is made at all.
        requestAnonymousToken.setOnWebTaskInterface(new WebTaskInterface() {
            @Override
            public void onPreExecute() {
                // DO NOTHING
            }

            @Override
            public void onPostExecute(Object response) {

                // The token task's result type is String, so this cast holds; a failed GET yields
                // an empty string, not null.
                String rawResponse = (String) response;

                // An empty body means the GET failed or returned a non-2xx status, so there is no
                // token to use.
                if(!TextUtils.isEmpty(rawResponse)) {

                    try {
                        CreateZenDeskAnonymousTicket createZenDeskAnonymousTicket = new CreateZenDeskAnonymousTicket();

                        JSONObject jsonResponse = new JSONObject(rawResponse);
                        // getString throws JSONException if "data" or "message" is missing, which
                        // sends control to the catch below.
                        String token = jsonResponse.getString("data");
                        String sessionId = jsonResponse.getString("message");

                        Log.d(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - token received");
                        Log.d(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - session id received");

                        HashMap<String, String> formData = new HashMap<>();

                        formData.put("token", token);
                        formData.put("sessionid", sessionId);
                        formData.put("type", helpDeskReport.getType());
                        formData.put("subject", helpDeskReport.getSubject());
                        formData.put("body", helpDeskReport.getBody());

                        // Email is optional: an empty or null address is left out of the form, not
                        // sent as a blank field.
                        if(!TextUtils.isEmpty(helpDeskReport.getEmail())) {
                            formData.put("email", helpDeskReport.getEmail());
                        }

                        formData.put("priority", helpDeskReport.getPriority());
                        formData.put("status", helpDeskReport.getStatus());

                        createZenDeskAnonymousTicket.setFormData(formData);
                        // The caller's callback is handed over here, so the ticket response
                        // reaches it directly as the String the POST returned.
                        createZenDeskAnonymousTicket.setOnWebTaskInterface(onWebTaskInterface);

                        // Calling execute from inside onPostExecute keeps it on the UI thread, as
                        // AsyncTask requires, and each request uses a new task instance because an
                        // AsyncTask can be executed only once.
                        createZenDeskAnonymousTicket.execute();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - Error parsing JSON response.", e);
                        // The caller must still get a completion call on a parse failure, or it
                        // would wait for a response that never arrives.
                        onWebTaskInterface.onPostExecute(null);
                    }

                } else {
                    Log.e(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - null response");
                    // The same null signal as a parse failure, so callers cannot tell the two
                    // token failures apart.
                    onWebTaskInterface.onPostExecute(null);
                }
            }
        });

        // Only this call starts work; everything above only configures the task and its callback.
        requestAnonymousToken.execute();
    }

    /**
     * Same token-then-ticket flow as sendHelpDeskReport, but the POST goes to the attachment
     * endpoint and also sends the file at fileName.
     */
    @Override
    public void sendHelpDeskReportWithFile(Context context, HelpDeskReport helpDeskReport, String fileName, final WebTaskInterface onWebTaskInterface) {

        RequestAnonymousToken requestAnonymousToken = new RequestAnonymousToken();
        HashMap<String, String> queryData = new HashMap<>();

        queryData.put("hospital_id", App.config().getString("CONFIG_HOSPITAL_ID", OMC_HOSPITAL_ID));
        requestAnonymousToken.setQueryData(queryData);

        requestAnonymousToken.setOnWebTaskInterface(new WebTaskInterface() {
            @Override
            public void onPreExecute() {
                // DO NOTHING
            }

            @Override
            public void onPostExecute(Object response) {

                String rawResponse = (String) response;

                if(!TextUtils.isEmpty(rawResponse)) {

                    try {
                        CreateZenDeskAnonymousTicketWithFile createZenDeskAnonymousTicketWithFile = new CreateZenDeskAnonymousTicketWithFile();

                        JSONObject jsonResponse = new JSONObject(rawResponse);
                        String token = jsonResponse.getString("data");
                        String sessionId = jsonResponse.getString("message");

                        Log.d(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - token received");
                        Log.d(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - session id received");

                        HashMap<String, String> formData = new HashMap<>();

                        formData.put("token", token);
                        formData.put("sessionid", sessionId);
                        formData.put("type", helpDeskReport.getType());
                        formData.put("subject", helpDeskReport.getSubject());
                        formData.put("body", helpDeskReport.getBody());

                        if(!TextUtils.isEmpty(helpDeskReport.getEmail())) {
                            formData.put("email", helpDeskReport.getEmail());
                        }

                        formData.put("priority", helpDeskReport.getPriority());
                        formData.put("status", helpDeskReport.getStatus());

                        createZenDeskAnonymousTicketWithFile.setFormData(formData);

                        HashMap<String, String> formFiles = new HashMap<>();

                        // The value is a path on the device; WebTask turns it into a File and
                        // sends it as the multipart part named attachment.
                        formFiles.put("attachment", fileName);
                        createZenDeskAnonymousTicketWithFile.setFormFiles(formFiles);
                        createZenDeskAnonymousTicketWithFile.setOnWebTaskInterface(onWebTaskInterface);

                        // The form fields and the file go out in one multipart request.
                        createZenDeskAnonymousTicketWithFile.execute();
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - Error parsing JSON response.", e);
                        onWebTaskInterface.onPostExecute(null);
                    }

                } else {
                    Log.e(getClass().getSimpleName(), "sendHelpDeskReport - RequestAnonymousToken - null response");
                    onWebTaskInterface.onPostExecute(null);
                }
            }
        });

        requestAnonymousToken.execute();
    }

    /**
     * GET task whose String result is the raw JSON holding the token ("data") and the session id
     * ("message").
     */
    private static class RequestAnonymousToken extends WebTask<Void, Void, String> {

        protected String getUri() {
            return "http://127.0.0.1:8772/gen-token";
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getResponseHttpGet();
        }
    }

    /**
     * POST task that sends the formData map as multipart fields and returns the raw server
     * response.
     */
    private static class CreateZenDeskAnonymousTicket extends WebTask<Void, Void, String> {

        protected String getUri() {
            return "http://127.0.0.1:8772/api/v1/tickets/anonymous";
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getResponseHttpPost();
        }
    }

    /**
     * Like CreateZenDeskAnonymousTicket, but the formFiles map also adds file parts to the same
     * multipart request.
     */
    private static class CreateZenDeskAnonymousTicketWithFile extends WebTask<Void, Void, String> {

        protected String getUri() {
            return "http://127.0.0.1:8772/api/v1/tickets/attachments-anonymous";
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getResponseHttpPost();
        }
    }
}
