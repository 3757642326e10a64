/*
 * Models the medication administration details of an inpatient event as Gson reads them. These are
 * a list of medications, groups of medications joined by an order link type, and flags about
 * confidential medications and the proxies who cannot see them. Each MedicationInstance turns its
 * status, times, action and dose fields into display text and a status icon, and acts as an inline
 * education source keyed by its order id. Enum constants are matched to the numeric strings the
 * server sends.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.format.HappeningTimeFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InpatientMedAdminEventDetails {

    /**
     * Server codes "0" to "4" map to these constants through their serialized names.
     */
    public enum AdminStatusType {
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") COMPLETED,
        @SerializedName("2") SKIPPED,
        @SerializedName("3") CANCELED,
        @SerializedName("4") DUE
    }

    /**
     * The server codes are 1, 2 and 4.
     */
    public enum OrderLinkType {
        @SerializedName("1") FOLLOWED_BY,
        @SerializedName("2") OR,
        @SerializedName("4") AND;

        /**
         * Only OR and AND have connecting words; FOLLOWED_BY, and any call with a null context,
         * give an empty string.
         */
        public String getName(Context context) {
            String str;
            if (context == null) str = "";
            else {
                switch (this){
                    case OR:
                        str = context.getString(R.string.wp_happening_soon_medications_linked_or);
                        break;
                    case AND:
                        str = context.getString(R.string.wp_happening_soon_medications_linked_and);
                        break;
                    default:
                        str = "";
                        break;
                }
            }
            return str;
        }
    }

    /**
     * One administered or scheduled dose. The due and taken times each come both as a Date and as
     * an ISO string, and the ISO form is preferred when text is built.
     */
    public class MedicationInstance implements IInlineEducationSource {

        @SerializedName("Name")
        private String _name;

        @SerializedName("AdminStatus")
        private AdminStatusType _adminStatus;

        @SerializedName("InstantDue")
        private Date _instantDue;

        @SerializedName("InstantDueISO")
        private String _instantDueISO;

        @SerializedName("InstantTaken")
        private Date _instantTaken;

        @SerializedName("InstantTakenISO")
        private String _instantTakenISO;

        @SerializedName("OrderingProvider")
        private InpatientEventDetailsProvider _orderingProvider;

        @SerializedName("AdministeringProvider")
        private InpatientEventDetailsProvider _administeringProvider;

        @SerializedName("ActionName")
        private String _actionName;

        @SerializedName("ReasonNotGiven")
        private String _reasonNotGiven;

        @SerializedName("Dose")
        private String _dose;

        @SerializedName("DoseUnit")
        private String _doseUnit;

        @SerializedName("Route")
        private String _route;

        @SerializedName("Frequency")
        private String _frequency;

        /**
         * May hold several parts separated by "^"; only the first part is used as the education
         * context id.
         */
        @SerializedName("OrderID")
        private String _ordID;

        @SerializedName("IsDiscontinued")
        private boolean _isDiscontinued;

        @SerializedName("IsHiddenFromProxies")
        private boolean _isHiddenFromProxies;

        @SerializedName("HasEducationSource")
        private boolean _hasEducationSource;

        /**
         * A discontinued medication with UNKNOWN status counts as complete. Otherwise it is
         * complete only when the status is set and not DUE, and the due time, taken time and
         * action name are all present. For example, SKIPPED with all three present gives TRUE. The
         * result is never null.
         */
        public Boolean isAdministrationComplete(){
            Boolean ret;
            if(_adminStatus == AdminStatusType.UNKNOWN && _isDiscontinued){
                ret = Boolean.TRUE;
            }else {
                ret = !( _adminStatus == null ||
                        _adminStatus == AdminStatusType.DUE ||
                        _instantDue == null ||
                        _instantTaken == null ||
                        _actionName == null );
            }
            return ret;
        }

        public AdminStatusType getAdminStatus(){
            return _adminStatus;
        }

        public InpatientEventDetailsProvider getAdministeringProvider(){
            return _administeringProvider;
        }

        /**
         * Joins the non-blank parts with single spaces. The unit is included only when a dose is
         * present. For example, dose "5", unit "mg", route "oral" and a blank frequency give "5 mg
         * oral". All parts blank gives "".
         */
        public String getDoseText(){
            final List<String> items = new ArrayList<>();
            if(!StringUtils.isNullOrWhiteSpace(_dose)){
                items.add(_dose);
                if(!StringUtils.isNullOrWhiteSpace(_doseUnit)){
                    items.add(_doseUnit);
                }
            }
            if(!StringUtils.isNullOrWhiteSpace(_route)){
                items.add(_route);
            }
            if(!StringUtils.isNullOrWhiteSpace(_frequency)){
                items.add(_frequency);
            }

            // A space is added only between items, so the result has no leading or trailing space.
            String value = "";
            for(String s:items){
                if(!value.isEmpty()) {
                    value = value.concat(" ");
                }
                value = value.concat(s);
            }
            return value;
        }

        public String getName(){
            return _name;
        }

        public InpatientEventDetailsProvider getOrderingProvider(){
            return _orderingProvider;
        }

        /**
         * Returns -1 when the status is null. COMPLETED gets the complete icon, and every other
         * status gets the incomplete icon.
         */
        public int getStatusIconRes(){
            int ret = -1;
            if(_adminStatus != null) {
                switch (_adminStatus) {
                    case COMPLETED:
                        ret = R.drawable.complete_task_or_med;
                        break;
                    case UNKNOWN:
                        if(_isDiscontinued){
                            ret = R.drawable.incomplete_task_or_med;
                        }else{
                            ret = R.drawable.incomplete_task_or_med;
                        }
                        break;
                    default:
                        ret = R.drawable.incomplete_task_or_med;
                        break;
                }
            }
            return ret;
        }

        @Override
        public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
            return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
        }

        public boolean isHiddenFromProxies(){
            return _isHiddenFromProxies;
        }

        @Override
        public String getInlineEducationContextID() {
            // Keeps the text before the first "^". For example, "123^1" gives "123", and an id
            // without "^" is returned whole.
            return _ordID.split("\\^")[0];
        }

        @Override
        public String getInlineEducationSearchTerm() {
            // Lookup is by context and id, so no search term is supplied.
            return "";
        }

        @Override
        public boolean hasEducationSource() {
            // True when the provider already has medication context available, or when the server
            // flagged an education source for this medication.
            return InlineEducationContextProvider.getInlineEducationContextProviderInstance().isContextAvailable(getInlineEducationContext()) || _hasEducationSource;
        }

        /**
         * Detailed text needs the status, both times and the action name. Without them, a
         * discontinued medication gets the discontinued string and anything else gets "".
         */
        public String getStatusText(Context context){
            String str = "";
            if (_adminStatus != null &&
                    _instantDue != null &&
                    _instantTaken != null &&
                    _actionName != null) {
                // Uses the ISO times when they parse, falling back to the Date fields.
                Date due = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantDueISO);
                if (due == null) due = _instantDue;
                Date taken = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_instantTakenISO);
                if (taken == null) taken = _instantTaken;
                if (_adminStatus == AdminStatusType.COMPLETED) {
                    // When given on the due day, only the time is shown. Otherwise the day label
                    // is appended, so a dose due one day but given the next reads with that day.
                    if (DateUtil.isSameDay(due, taken)) {
                        str = context.getString(R.string.wp_happening_soon_medication_completed,
                                _actionName, DateUtil.getDateString(taken, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                    } else {
                        String day = HappeningTimeFormatter.getRelativeDayString(taken, context);
                        str = context.getString(R.string.wp_happening_soon_medication_completed_with_day,
                                _actionName, DateUtil.getDateString(taken, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES), day
                        );
                    }
                } else if (!StringUtils.isNullOrWhiteSpace(_reasonNotGiven)) {
                    // When the reason is the same text as the action, the action is shown alone so
                    // the words are not repeated.
                    if(StringUtils.isEqual(_reasonNotGiven, _actionName)){
                        str = _actionName;
                    }else {
                        str = context.getString(R.string.wp_happening_soon_medication_not_given_with_reason,
                                _actionName, _reasonNotGiven);
                    }
                } else {
                    // With no reason given, for any status other than COMPLETED, the action name
                    // alone is the text.
                    str = _actionName;
                }
            }else if(_isDiscontinued){
                str = context.getString(R.string.wp_happening_soon_medication_discontinued);
            }

            return str;
        }
    }

    /**
     * A set of medications the order joins with one link type, such as "or" or "and".
     */
    public class LinkedMedicationsGroup{

        @SerializedName("Medications")
        private ArrayList<MedicationInstance> _medications;

        @SerializedName("OrderLinkType")
        private OrderLinkType _orderLinkType;

        /**
         * Returned as a raw ArrayList; its elements are MedicationInstance objects.
         */
        public ArrayList getMedications() {
            return _medications;
        }

        public OrderLinkType getOrderLinkType(){
            return _orderLinkType;
        }
    }

    /**
     * Listed separately from the linked groups below.
     */
    @SerializedName("Medications")
    private ArrayList<MedicationInstance> _medications;

    @SerializedName("LinkedMedications")
    private ArrayList<LinkedMedicationsGroup> _linkedMedications;

    /**
     * The server sets this to say whether confidential medications should be highlighted; the
     * class only exposes it.
     */
    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds;

    /**
     * Identifiers of proxies who may not view confidential medications, as sent by the server.
     */
    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds;

    public ArrayList getLinkedMedications() {
        return _linkedMedications;
    }

    public ArrayList getMedications() {
        return _medications;
    }

    public List getProxiesWhoCantAccessConfMeds(){
        return _proxiesWhoCantAccessConfMeds;
    }

    public boolean isHighlightConfMeds(){
        return _highlightConfMeds;
    }
}
