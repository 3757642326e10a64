package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

/**
 * Details of a nursing task on the schedule: whether it was done and who documented it.
 */
public class TaskDetails {

    public enum TaskStatus {
        @SerializedName("COMPLETED")
        COMPLETED,
        @SerializedName("NOT_COMPLETED")
        NOT_COMPLETED
    }

    /**
     * The person who documented the task, with the provider record that opens their bio.
     */
    public static class DocumentingProvider {
        @SerializedName("DisplayName")
        private String displayName;

        @SerializedName("Provider")
        private Provider provider;

        public String getDisplayName() {
            return displayName;
        }
    }

    @SerializedName("Status")
    private TaskStatus status;

    @SerializedName("DocumentingProvider")
    private DocumentingProvider documentingProvider;

    public TaskStatus getStatus() {
        return status;
    }

    public DocumentingProvider getDocumentingProvider() {
        return documentingProvider;
    }

    public Provider getProviderInfo() {
        return documentingProvider != null ? documentingProvider.provider : null;
    }

    public int getStatusIcon() {
        return status == TaskStatus.COMPLETED ? R.drawable.circle_check_icon : R.drawable.event_nursing;
    }

    public String getStatusText(Context context) {
        return context.getString(status == TaskStatus.COMPLETED ? R.string.wp_happening_soon_task_details_completed
                : R.string.wp_happening_soon_task_details_not_completed);
    }
}
