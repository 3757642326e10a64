/*
 * Models a preventive-care item read from server JSON. It turns a coded status string into an
 * AdvisoryStatus and decides whether the patient can schedule the item. Status is computed lazily
 * and cached, and a pending update in HealthAdvisoryUpdateInfo overrides the coded status.
 * canSchedule and canScheduleWithReason share three checks: not already scheduled, not pending,
 * and the organization supports HM_SCHEDULING. Each then consults TaskUtilities. Instances sort by
 * ascending priority key.
 */
package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.TaskUtilities;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class HealthAdvisory implements Comparable<HealthAdvisory>, TaskIdentifiable, ListItem {

    public enum AdvisoryStatus {
        UNKNOWN,
        OVERDUE,
        DUE,
        DUE_SOON,
        POSTPONED,
        NOT_DUE,
        ADDRESSED,
        COMPLETED,
        AGED_OUT,
        EXCLUDED,
        PENDING
    }

    @SuppressWarnings("unused")
    @SerializedName("Name")
    private String _name;
    @SuppressWarnings("unused")
    @SerializedName("DueDate")
    private Date _dueDate;
    @SuppressWarnings("WeakerAccess")
    @SerializedName("DueDateOverride")
    private String _dueDateOverride;
    @SuppressWarnings("unused")
    @SerializedName("TopicId")
    private String _topicId;
    @SuppressWarnings("unused")
    @SerializedName("Status")
    private String _statusCode;
    @SuppressWarnings("unused")
    @SerializedName("StatusText")
    private String _statusText;
    @SerializedName("LastDoneDate")
    private Date _lastDoneDate;
    @SerializedName("PostponedDate")
    private Date _postponedDate;
    @SerializedName("SchedAppointmentDate")
    private Date _schedAppointmentDate;
    @SuppressWarnings("unused")
    @SerializedName("HasScheduledOrder")
    private Boolean _hasScheduledOrder;
    @SerializedName("SchedReasonForVisitId")
    private String _scheduleReasonForVisitId;
    @SuppressWarnings("unused")
    @SerializedName("PriorityKey")
    private int _priorityKey;
    @SerializedName("AllowPatientCompletion")
    private boolean _allowPatientCompletion;
    @SerializedName("UpdateInformation")
    private HealthAdvisoryUpdateInfo _updateInfo;

    /**
     * Cache for getStatus; it stays null until the first call.
     */
    private AdvisoryStatus status;

    public String getDueDateOverride() {
        return _dueDateOverride;
    }

    /**
     * When both dates are set, the postponed date is returned in place of the original due date.
     */
    public Date getEffectiveDueDate() {
        if (_postponedDate != null) return _postponedDate;
        return _dueDate;
    }

    public Date getLastDoneDate() {
        return _lastDoneDate;
    }

    public String getName() {
        return _name;
    }

    public Date getPostponedDate() {
        return _postponedDate;
    }

    /**
     * Retrieves the Sched Reason for Visit ID.
     *
     * @return the ID if set; otherwise, an empty string.
     */
    public String getScheduleReasonForVisitId() {
        return StringUtils.isNullOrWhiteSpace(_scheduleReasonForVisitId) ? "" : _scheduleReasonForVisitId;
    }

    public Date getSchedAppointmentDate() {
        return _schedAppointmentDate;
    }

    public AdvisoryStatus getStatus() {
        // Checked on every call before the cache, so a pending update replaces any status cached
        // earlier. Once PENDING is stored, it stays PENDING even if the update info later stops
        // being pending.
        if (_updateInfo != null && _updateInfo.isPending()) {
            status = AdvisoryStatus.PENDING;
        }
        if (status == null) {
            // Maps the server's numbered codes, so "700_SATISFIED" becomes COMPLETED; any
            // unrecognized code becomes UNKNOWN.
            switch (_statusCode) {
                case "100_OVERDUE":
                    status = AdvisoryStatus.OVERDUE;
                    break;
                case "200_DUE":
                    status = AdvisoryStatus.DUE;
                    break;
                case "300_DUESOON":
                    status = AdvisoryStatus.DUE_SOON;
                    break;
                case "400_POSTPONED":
                    status = AdvisoryStatus.POSTPONED;
                    break;
                case "500_NOTDUE":
                    status = AdvisoryStatus.NOT_DUE;
                    break;
                case "600_ADDRESSED":
                    status = AdvisoryStatus.ADDRESSED;
                    break;
                case "700_SATISFIED":
                    status = AdvisoryStatus.COMPLETED;
                    break;
                case "800_AGED_OUT":
                    status = AdvisoryStatus.AGED_OUT;
                    break;
                case "900_EXCLUDED":
                    status = AdvisoryStatus.EXCLUDED;
                    break;
                default:
                    status = AdvisoryStatus.UNKNOWN;
                    break;
            }
        }
        return status;
    }

    public String getStatusText() {
        return _statusText;
    }

    public String getTopicId() {
        return _topicId;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return _updateInfo;
    }

    public boolean hasScheduledOrder() {
        // A missing HasScheduledOrder value counts as false.
        return _hasScheduledOrder == null ? false : _hasScheduledOrder;
    }

    /**
     * Checks if the advisory has a status of due, overdue, or due soon
     *
     * @return true if overdue, due, or due soon
     */
    public boolean isDueOrOverdue() {
        AdvisoryStatus advisoryStatus = this.getStatus();
        return advisoryStatus == AdvisoryStatus.OVERDUE ||
                advisoryStatus == AdvisoryStatus.DUE ||
                advisoryStatus == AdvisoryStatus.DUE_SOON;
    }

    /**
     * Satisfied or addressed advisories need nothing more.
     */
    public boolean isCompleted() {
        return getStatus() == AdvisoryStatus.COMPLETED || getStatus() == AdvisoryStatus.ADDRESSED;
    }

    /**
     * A due or overdue advisory asks the patient to contact the clinic when it cannot be
     * scheduled here.
     */
    public boolean requiresClinicContact(PatientContext context) {
        return isDueOrOverdue() && !canSchedule(context);
    }

    public boolean allowsPatientCompletion() {
        return _allowPatientCompletion;
    }

    public boolean isScheduled() {
        return _schedAppointmentDate != null;
    }

    public Date getDueDate() {
        return _dueDate;
    }

    @Override
    public int compareTo(HealthAdvisory ha) {
        // Negative when this advisory's key is smaller, so sorting puts lower keys first; keys 2
        // and 5 give -3.
        return _priorityKey - ha._priorityKey;
    }

    /**
     * Checks if the feature to schedule current preventive care item is available for the parameter reason for visit.
     *
     * @param context The patient context
     * @return true if current item is not scheduled and this hasn't pending orders yet and this has a valid schedReasonForVisitId
     */
    public boolean canScheduleWithReason(PatientContext context) {
        // Any failing check returns false at once. Because getScheduleReasonForVisitId returns ""
        // for a blank ID, the final check also rejects IDs that contain only whitespace.
        if (isScheduled()) {
            return false;
        }
        if (getStatus() == AdvisoryStatus.PENDING) {
            return false;
        }
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false;
        }
        if (!TaskUtilities.isSchedulingWithReasonForVisitEnabled(context)) {
            return false;
        }
        return !getScheduleReasonForVisitId().isEmpty();
    }

    /**
     * Applies the same three checks as canScheduleWithReason but without the reason-for-visit
     * requirements; the final answer comes from TaskUtilities.isSchedulingEnabled.
     */
    public boolean canSchedule(PatientContext context) {
        if (isScheduled()) {
            return false;
        }
        if (getStatus() == AdvisoryStatus.PENDING) {
            return false;
        }
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false;
        }
        return TaskUtilities.isSchedulingEnabled(context);
    }

    @Override
    public boolean matches(TaskIdentifiable compTask) {
        return false;
    }
}
