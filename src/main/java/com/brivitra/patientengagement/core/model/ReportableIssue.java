package com.brivitra.patientengagement.core.model;

import android.content.Context;
import android.util.Log;

import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.Serializable;

/**
 * A failed request worth reporting for debugging: which organisation and address it went to, the
 * kind of failure, its HTTP status and message. It travels with the login error event, so it holds
 * only text and numbers.
 */
public class ReportableIssue implements Serializable {

    private static final String TAG = "ReportableIssue";

    private final String mOrgId;
    private final String mUrl;
    private final String mType;
    private final int mStatusCode;
    private final String mMessage;
    private final String mApplicationPackage;
    private final long mTime;

    public ReportableIssue(IPEPhonebookEntry phonebookEntry, WebServiceFailedException exception, Context context) {
        mOrgId = phonebookEntry != null ? phonebookEntry.getOrgId() : null;
        mUrl = phonebookEntry != null ? phonebookEntry.getUrl() : null;
        mType = exception != null && exception.getType() != null ? exception.getType().name() : null;
        mStatusCode = exception != null ? exception.getStatusCode() : 0;
        mMessage = exception != null ? exception.getMessage() : null;
        mApplicationPackage = context != null ? context.getPackageName() : null;
        mTime = System.currentTimeMillis();
    }

    /**
     * Writes the issue to the device log, where it is collected for debugging.
     */
    public void prepareAndSend() {
        Log.w(TAG, toString());
    }

    @Override
    public String toString() {
        return "app=" + mApplicationPackage + " org=" + mOrgId + " url=" + mUrl + " type=" + mType
                + " status=" + mStatusCode + " message=" + mMessage + " time=" + mTime;
    }
}
