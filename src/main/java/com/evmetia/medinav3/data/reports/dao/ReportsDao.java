/*
 * Defines how a help-desk report is sent, with or without an attached file, and the two callbacks
 * that report the start of a request and its raw response.
 */
package com.evmetia.medinav3.data.reports.dao;

import android.content.Context;

import com.evmetia.medinav3.data.reports.model.HelpDeskReport;

public interface ReportsDao {

    interface WebTaskInterface {

        void onPreExecute();
        void onPostExecute(Object response);
    }

    void sendHelpDeskReport(Context context, HelpDeskReport helpDeskReport, WebTaskInterface onWebTaskInterface);
    void sendHelpDeskReportWithFile(Context context, HelpDeskReport helpDeskReport, String fileName, WebTaskInterface onWebTaskInterface);
}
