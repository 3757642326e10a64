/*
 * Shows the details of one past visit. newInstance stores the appointment as a parcelable
 * argument; onCreateView inflates the layout, caches its views and reads that argument back;
 * onViewCreated then fills everything in through updateContent. updateContent sets the visit type,
 * provider, department, dates and external organizations. It then fills the visit-summary
 * container in one of three ways: a see-website note, one tappable row per AVS PDF, or text,
 * medication and vitals sections in the order the appointment lists them. Taps on PDF rows are
 * reported by index to the host, which onAttach requires to implement OnAvsPdfClickListener and
 * which onDetach releases.
 */
package epic.mychart.android.library.appointments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.Vitals;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.OrgIconLoader;
import epic.mychart.android.library.utilities.ResourceColors;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.UnitConverter;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.List;

public class PastAppointmentNotesFragment extends epic.mychart.android.library.fragments.BaseFragment {

    private ScrollView parentScrollView;
    private TextView visitTypeView;
    private TextView dateView;
    private TextView providerNameView;
    private TextView departmentNameView;
    private LinearLayout visitSummaryLayout;
    private ImageView extOrgIconView;
    private TextView extOrgView;

    /**
     * Stays null unless onCreateView finds the argument. While it is null, updateContent hides the
     * whole scroll view.
     */
    private PastAppointment appointment;
    /**
     * Set in onAttach and cleared in onDetach. PDF row clicks call it.
     */
    OnAvsPdfClickListener listener;

    /**
     * This method is responsible to populating the view with text
     */
    private void updateContent() {
        Context context = getContext();
        // If either the context or the appointment is missing, everything is hidden and nothing
        // else runs. The steps below can therefore use appointment without null checks.
        if (appointment == null || context == null) {
            parentScrollView.setVisibility(View.GONE);
            return;
        } else {
            parentScrollView.setVisibility(View.VISIBLE);
        }

        // Visit Type
        String visitType = appointment.isInpatient() ? appointment.getInpatientVisitType().getDisplayName(context) : appointment.getVisitType().getDisplayName(context);
        // Inpatient stays show their inpatient visit type; all other visits show the regular visit
        // type.
        ViewTextUtil.setText(visitTypeView, visitType);

        // Provider name
        Provider provider = appointment.getProvider();
        // A missing provider shows empty text rather than leaving the previous value.
        String providerName = provider != null ? provider.getName() : "";
        ViewTextUtil.setText(providerNameView, providerName);

        // Department name
        String departmentName = "";
        // Inpatient stays use the location name even when a provider exists. Outpatient visits use
        // the provider's department, or empty text when there is no provider.
        if (appointment.isInpatient()) {
            departmentName = appointment.getLocationName();
        } else if (provider != null) {
            departmentName = provider.getDepartmentName();
        }
        ViewTextUtil.setText(departmentNameView, departmentName);

        // Date
        // Show a different date depending on the appointment type
        String dateStr = "";
        // Inpatient stays get up to two lines: admission, then discharge. The newline is added
        // only when admission text is already present, so a stay with only a discharge date gets
        // one line with no leading break.
        if (appointment.isInpatient()) {
            if (appointment.getAdmissionDate() != null) {
                String admissionDate = DateFormatter.format(context, appointment.getAdmissionDate(), DateFormatter.DateFormatStyle.LONG);
                dateStr += context.getString(R.string.wp_appointment_admission_date_string, admissionDate);
            }
            if (appointment.getDischargeDate() != null) {
                if (!StringUtils.isNullOrWhiteSpace(dateStr)) {
                    dateStr += "\n";
                }
                String dischargeDate = DateFormatter.format(context, appointment.getDischargeDate(), DateFormatter.DateFormatStyle.LONG);
                dateStr += context.getString(R.string.wp_appointment_discharged_date_string, dischargeDate);
            }
        } else {
            // Outpatient visits that are date-only use the long date style; all others show a
            // medium date with time.
            dateStr = DateFormatter.format(context, appointment.getAppointmentDate(), appointment.isDateOnly() ? DateFormatter.DateFormatStyle.LONG : DateFormatter.DateFormatStyle.MEDIUM_DATE_AND_TIME);
        }
        ViewTextUtil.setText(dateView, dateStr);

        // External org
        if (SessionUtil.hasFeature(AuthenticateResponse.ServiceCategory.H2G_ENABLED)
                && appointment.getOrganization().isExternal()) {
            // This branch runs only when the H2G feature is on and the organization is external.
            // If the list is null in that case, the two views keep whatever visibility they
            // already have. Names are joined with newlines and none after the last, so [A, B]
            // becomes "A\nB".
            List<OrganizationInfo> orgInfoList = appointment.getExternalOrganizations();
            if (orgInfoList != null) {
                extOrgIconView.setVisibility(View.VISIBLE);
                extOrgView.setVisibility(View.VISIBLE);
                StringBuilder extOrgSb = new StringBuilder();
                for (int i = 0; i < orgInfoList.size(); i++) {
                    extOrgSb.append(orgInfoList.get(i).getOrganizationName());
                    if (i != orgInfoList.size() - 1) {
                        extOrgSb.append("\n");
                    }
                }
                extOrgView.setText(extOrgSb.toString());
                OrgIconLoader.loadIcon(getContext(), appointment.getOrganization(), extOrgIconView);
            }
        } else {
            extOrgIconView.setVisibility(View.GONE);
            extOrgView.setVisibility(View.GONE);
        }

        // Both header text views take the organization's branded header color when a theme exists.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            visitTypeView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            providerNameView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // Past Appointment Info
        if (!hasVisitSummary(appointment)) {
            // hasVisitSummary is true whenever PDFs exist, so PDF rows win over sections. Text
            // sections appear only when there are no PDFs and the visit is an unrestricted,
            // unsuppressed outpatient visit. Every other case shows the see-website note.
            addSeeWebsiteItem(visitSummaryLayout);
        } else if (appointment.getAvsPdfs() != null && appointment.getAvsPdfs().size() > 0) {
            addAvsPdfSection();
        } else {
            addSections();
        }
    }

    /**
     * Adds one block per section kind in the order getSections returns them. The plural titles use
     * each list's size, so those lists must be non-null.
     */
    private void addSections() {
        Activity activity = getActivity();

        // Without an attached activity there is no inflater, so no sections are added.
        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        for (PastAppointment.VisitSection section : appointment.getSections()) {
            int count;
            String sectionTitle;
            switch (section) {
                case ReasonForVisit:
                    count = appointment.getReasonsForVisit().size();
                    // The count picks the plural form, for example the singular title when there
                    // is exactly one reason.
                    sectionTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_reasons, count);
                    addTextListSection(inflater, visitSummaryLayout, sectionTitle, appointment.getReasonsForVisit());
                    break;
                case Diagnosis:
                    count = appointment.getDiagnoses().size();
                    sectionTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_diagnosis, count);
                    addTextListSection(inflater, visitSummaryLayout, sectionTitle, appointment.getDiagnoses());
                    break;
                case PatientInstructions:
                    sectionTitle = getString(R.string.wp_pastappointment_patientinstructions);
                    addTextSection(inflater, visitSummaryLayout, sectionTitle, appointment.getPatientInstructions());
                    break;
                case FollowUp:
                    sectionTitle = getString(R.string.wp_pastappointment_followupinstructions);
                    addTextSection(inflater, visitSummaryLayout, sectionTitle, appointment.getFollowUpInstructions());
                    break;
                case Medications:
                    count = appointment.getMedications().size();
                    sectionTitle = getResources().getQuantityString(R.plurals.wp_pastappointment_medications, count);
                    addMedicationsSection(inflater, visitSummaryLayout, sectionTitle, appointment.getMedications());
                    break;
                case Vitals:
                    addVitalsSection(inflater, visitSummaryLayout);
                    break;
            }

        }
    }

    private void addAvsPdfSection() {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // One tinted drawable instance is passed to every PDF row.
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.wp_icon_statements);
        UiUtil.colorifyDrawable(getContext(), icon);

        LayoutInflater inflater = activity.getLayoutInflater();
        List<AvsPdf> avsPdfs = appointment.getAvsPdfs();

        final int size = avsPdfs.size();

        for (int i = 0; i < size; i++) {
            final AvsPdf pdf = avsPdfs.get(i);
            // Each listener captures its own final copy of the index, so tapping the third PDF
            // reports onAvsPdfClicked(2). The null title hides each row's header, leaving only the
            // PDF's text.
            final int position = i;
            addClickableSection(inflater, visitSummaryLayout, null, pdf.toString(), icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAvsPdfClicked(position);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as the listener so taps can be reported to it
            listener = (OnAvsPdfClickListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement " + OnAvsPdfClickListener.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment framework attaches the
        // returned view itself.
        View fragView = inflater.inflate(R.layout.wp_apt_avs_notes_fragment, container,false);

        parentScrollView = (ScrollView) fragView.findViewById(R.id.wp_PastAppointment_Parent);
        visitTypeView = (TextView) fragView.findViewById(R.id.wp_PastAppointment_VisitType);
        dateView = (TextView) fragView.findViewById(R.id.wp_PastAppointment_Date);
        providerNameView = (TextView) fragView.findViewById(R.id.wp_PastAppointment_ProviderName);
        departmentNameView = (TextView) fragView.findViewById(R.id.wp_PastAppointment_DepartmentName);
        visitSummaryLayout = (LinearLayout) fragView.findViewById(R.id.wp_PastAppointment_VisitSummary);
        extOrgIconView = (ImageView) fragView.findViewById(R.id.wp_PastAppointment_ExtIcon);
        extOrgView = (TextView) fragView.findViewById(R.id.wp_PastAppointment_ExtOrg);

        // The key must match the one newInstance uses. Without it, appointment stays null and
        // updateContent hides the content.
        Bundle args = getArguments();
        if (args != null && args.containsKey("epic.mychart.android.library.appointments$appointment")) {
            appointment = args.getParcelable("epic.mychart.android.library.appointments$appointment");
        }

        // The branded background is applied to both the root and the scroll view.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            fragView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            parentScrollView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return fragView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The fragment no longer refers to the detached host after this.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has cached the views that updateContent writes to.
        updateContent();
    }

    /**
     * Called when a clickable section is tapped and an attachment needs to be opened
     */
    public interface OnAvsPdfClickListener {
        /**
         * Called when the user taps on a clickable section
         *
         * @param position For example, if section 0's attachment was clicked, this will be 0.
         */
        void onAvsPdfClicked(int position);
    }

    public static PastAppointmentNotesFragment newInstance(Appointment appointment) {
        Bundle bundle = new Bundle();
        // The appointment is stored under the same key that onCreateView reads back.
        bundle.putParcelable("epic.mychart.android.library.appointments$appointment", appointment);
        PastAppointmentNotesFragment fragment = new PastAppointmentNotesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean hasVisitSummary(PastAppointment appointment) {
        List<AvsPdf> avsPdfList = appointment.getAvsPdfs();
        // True whenever there is at least one PDF, whatever the flags say. Otherwise true only for
        // outpatient visits whose summary is neither restricted nor suppressed. An inpatient stay
        // without PDFs therefore gets the see-website note.
        return (avsPdfList != null && appointment.getAvsPdfs().size() > 0)
                || (!appointment.isSummaryRestricted()
                && !appointment.isSummarySuppressed()
                && !appointment.isInpatient());
    }

    private void addSeeWebsiteItem(ViewGroup layout) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // The item is inflated without attaching, so the returned view is the TextView itself, and
        // it is then added explicitly.
        TextView seeWebsite = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item,
                layout, false);
        seeWebsite.setText(R.string.wp_pastappointment_seewebsite);

        layout.addView(seeWebsite);
    }

    private void addTextSection(LayoutInflater inflater, ViewGroup layout, String sectionTitle, String data) {
        // A plain text section is a clickable section with no icon and a null click listener.
        addClickableSection(inflater, layout, sectionTitle, data, null, null);
    }

    private void addClickableSection(LayoutInflater inflater, ViewGroup layout, String sectionTitle, String data,
                                     Drawable rightIcon, View.OnClickListener onClickListener) {
        LinearLayout sectionLayout = addSectionHeader(inflater, layout, sectionTitle, rightIcon);
        sectionLayout.setOnClickListener(onClickListener);
        addDetailItem(inflater, sectionLayout, data);
    }

    private void addTextListSection(LayoutInflater inflater, ViewGroup layout, String sectionTitle, List<?> data) {
        LinearLayout sectionLayout = addSectionHeader(inflater, layout, sectionTitle, null);

        // An empty list yields a single "no data" item. Separators are added for every index after
        // the first, whether or not that element's text turns out blank and is skipped.
        int size = data.size();

        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    sectionLayout.addView(inflater.inflate(R.layout.wp_thin_separator, layout, false));
                }

                // Each element's toString supplies the row text, so any element type can be
                // listed.
                String item = data.get(i).toString();
                if (!StringUtils.isNullOrWhiteSpace(item)) {
                    addDetailItem(inflater, sectionLayout, item);
                }
            }
        } else {
            addDetailItem(inflater, sectionLayout, "");
        }
    }

    private void addDetailItem(LayoutInflater inflater, LinearLayout sectionLayout, String description) {
        TextView detailItem = (TextView) inflater.inflate(R.layout.wp_apt_past_detail_item, sectionLayout, false);

        // description must be non-null. An empty string shows the no-data text in the muted label
        // color; text made only of whitespace is shown as is.
        if (description.length() > 0) {
            detailItem.setText(description);
        } else {
            detailItem.setText(R.string.wp_pastappointment_nodata);
            detailItem.setTextColor(ResourceColors.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }
        sectionLayout.addView(detailItem);
    }

    /**
     * Adds the section container to layout and returns its inner item container, which is where
     * detail rows go. A null title hides the header and a null icon hides the image.
     */
    private LinearLayout addSectionHeader(LayoutInflater inflater, ViewGroup layout, String sectionTitle, Drawable icon) {
        View sectionContainer = inflater.inflate(R.layout.wp_apt_past_appointment_section, layout, false);
        TextView header = sectionContainer.findViewById(R.id.PastAppointment_SectionHeader);

        if (sectionTitle != null) {
            header.setText(sectionTitle);
        } else {
            header.setVisibility(View.GONE);
        }

        ImageView iconImageView = (ImageView) sectionContainer.findViewById(R.id.wp_item_image);

        if (icon != null) {
            iconImageView.setImageDrawable(icon);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            header.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        layout.addView(sectionContainer);

        return (LinearLayout) sectionContainer.findViewById(R.id.wp_appointment_detail_item_container);
    }

    private void addVitalsSection(LayoutInflater inflater, ViewGroup layout) {
        Vitals vitals = appointment.getVitals();
        // With a root given and no attach flag, the inflated layout is attached to layout, and the
        // returned view is layout itself. The lookups below therefore search the whole container.
        View vitalsSection = inflater.inflate(R.layout.wp_apt_pastappointment_vitals, layout);

        // Use plurals to display "Vitals" or "Vital"
        TextView vitalsHeader = (TextView) vitalsSection.findViewById(R.id.wp_appointment_past_vitals_header);
        String vitalsHeaderTxt = getResources().getQuantityString(R.plurals.wp_pastappointment_vitals, vitals.getReadingCount());
        vitalsHeader.setText(vitalsHeaderTxt);
        TextView noVitals = (TextView) vitalsSection.findViewById(R.id.PastAppointment_VitalsNoData);
        View vitalsHolder = vitalsSection.findViewById(R.id.PastAppointment_Vitals);
        TextView bp = (TextView) vitalsSection.findViewById(R.id.PastAppointment_BPText);
        TextView pulse = (TextView) vitalsSection.findViewById(R.id.PastAppointment_PulseText);
        TextView temp = (TextView) vitalsSection.findViewById(R.id.PastAppointment_TempText);
        TextView respiration = (TextView) vitalsSection.findViewById(R.id.PastAppointment_RespirationText);
        TextView height = (TextView) vitalsSection.findViewById(R.id.PastAppointment_HeightText);
        TextView weight = (TextView) vitalsSection.findViewById(R.id.PastAppointment_WeightText);

        // Each blank reading is replaced with the no-reading text. Temperature is formatted by
        // UnitConverter before that check.
        if (vitals.hasReadings()) {
            noVitals.setVisibility(View.GONE);
            vitalsHolder.setVisibility(View.VISIBLE);

            bp.setText(orNoReadingText(vitals.getBloodPressure()));
            pulse.setText(orNoReadingText(vitals.getPulse()));
            String tempStr = UnitConverter.formatTemperature(vitals.getTemperature());
            temp.setText(orNoReadingText(tempStr));
            respiration.setText(orNoReadingText(vitals.getRespiration()));
            height.setText(orNoReadingText(vitals.getHeight()));
            weight.setText(orNoReadingText(vitals.getWeight()));
        } else {
            // Hide blank vitals items, show no data instead
            vitalsHolder.setVisibility(View.GONE);
            // Only the color of the no-data label changes here; its visibility is left as the
            // layout defines it.
            noVitals.setTextColor(ResourceColors.getColor(getResources(), R.color.wp_PastAppointments_VitalLabelsTextColor));
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            vitalsHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            vitalsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    private String orNoReadingText(String vital) {
        // Null or whitespace-only values show the no-reading placeholder.
        if (StringUtils.isNullOrWhiteSpace(vital)) {
            return getContext().getString(R.string.wp_pastappointment_vital_noreading);
        }
        return vital;
    }

    private void addMedicationsSection(LayoutInflater inflater, ViewGroup layout, String sectionTitle, List<Medication> medications) {
        // Without this security point the medications section is omitted completely, header
        // included.
        if (!SessionUtil.hasSecurityPoint("MEDSREVIEW", SessionUtil.getCurrentUser())) {
            return; // If MedsReview isn't enabled don't add this
        }

        // When nothing is flagged, a plain text list is used. Otherwise a dedicated layout with a
        // warning header is used, and each flagged medication with non-empty text gets a warning
        // row. For example, [A, B flagged] shows A as a plain row, then a separator, then B as a
        // warning row.
        if (!hasDuplicateMedications(medications)) {
            addTextListSection(inflater, layout, sectionTitle, medications);
        } else {
            View medsSection = inflater.inflate(R.layout.wp_apt_past_medications, layout, false);
            TextView medsHeader = (TextView) medsSection.findViewById(R.id.PastAppointment_MedicationsHeader);
            medsHeader.setText(sectionTitle);
            layout.addView(medsSection);

            TextView warningsHeader = (TextView) medsSection.findViewById(R.id.wp_pastappointment_warningsholder);
            warningsHeader.setText(R.string.wp_pastappointment_duplicatemedswarning);

            LinearLayout medsContainer = (LinearLayout) medsSection.findViewById(R.id.wp_appointment_meds_item_container);

            for(int i = 0; i < medications.size(); i++) {
                if (i != 0) {
                    medsContainer.addView(inflater.inflate(R.layout.wp_thin_separator, layout, false));
                }

                Medication medication = medications.get(i);
                String medicationStr = medication.toString();
                if(medication.isPossibleDuplicate() && medicationStr.length() > 0) {
                    View warningItem = inflater.inflate(R.layout.wp_apt_past_detail_item_warning
                            , medsContainer
                            , false);
                    TextView warningText = (TextView) warningItem.findViewById(R.id.wp_PastAppointment_Section_Item_Warning_Text);
                    warningText.setText(medicationStr);
                    medsContainer.addView(warningItem);
                } else {
                    addDetailItem(inflater, medsContainer, medicationStr);
                }
            }

            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if(theme != null) {
                medsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
        }
    }

    /**
     * Returns at the first flagged medication; an empty list gives false.
     */
    private boolean hasDuplicateMedications(List<Medication> medications) {
        for (Medication med : medications) {
            if (med.isPossibleDuplicate()) {
                return true;
            }
        }
        return false;
    }
}
