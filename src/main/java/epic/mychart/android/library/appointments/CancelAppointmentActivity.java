package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.CancelReason;
import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.appointments.Services.CancelAppointmentResponse;
import epic.mychart.android.library.appointments.display.AppointmentDisplayHelper;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ViewClickHandler;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.general.AuditEvent;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccessDisplay;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.messages.LengthToastFilter;
import epic.mychart.android.library.sharedmodel.ResponseWrapper;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.RequestBuilder;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Activity to handle cancelling appointments.
 */
public class CancelAppointmentActivity extends TitledMyChartActivity implements TextWatcher
{
    // The currently selected appointment
    private Appointment appointment;

    // Whether this activity is handling a direct cancel
    private boolean isDirectCancel;

    // Must be set before a direct cancel is sent.
    boolean mIsCancelConfirmed;

    // Keeps track of whether data has loaded
    private boolean dataLoaded;

    // The selected reason, will be -1 if nothing has been selected
    private int selectedReasonIndex = -1;

    // Array of all possible reasons
    private List<CancelReason> cancelReasons;

    // Views
    private View loadingView;
    private View cancelViewsContainer;
    private TextView cancelPretextLabel;
    private EditText messageBody;
    CustomButton cancelButton;
    ViewClickHandler reasonSelector;
    private LinearLayout linkedAppointmentsRoot;
    private TextView linkedAppointmentsHeader;
    LinearLayout linkedAppointmentsContainer;

    // Keeps track of whether reasons have been restored from a saved state
    private boolean reasonsRestored;

    // The linked appointments that will be used to populate the view.
    LinkedAppointments linkedAppointments;

    // The IDs of the appointments to cancel
    private final ArrayList<String> appointmentsToCancel = new ArrayList<>();

    // Have the related appointments been loaded from the server
    private boolean linkedAppointmentsLoaded;

    /**
     * Creates new CancelAppointmentActivity with a given appointment and cancel method.
     * @param appointment       The appointment to cancel.
     * @param isDirCancel       Boolean flag to signal if its a direct cancel.
     * @return                  The intent used to start this activity with.
     */
    public static Intent newIntent(Context context, Appointment appointment, boolean isDirCancel)
    {
        // The extra keys "appointment" and "isDirCancel" must match the keys read back in
        // onCreate.
        Intent intent = new Intent(context, CancelAppointmentActivity.class);
        intent.putExtra("appointment", appointment);
        intent.putExtra("isDirCancel", isDirCancel);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get extras
        Bundle b = getIntent().getExtras();
        boolean isDirCancel = false;
        if (b != null)
        {
            // With no extras, appointment stays null, and the direct-cancel check below
            // dereferences it.
            appointment = b.getParcelable("appointment");
            // Missing extras leave this false, so the activity falls back to the cancel-request
            // flow.
            isDirCancel = b.getBoolean("isDirCancel");
        }

        // If this activity was launched via a direct cancel and that feature is enabled,
        // or the appointment is external and allows a direct cancel
        isDirectCancel = (SessionUtil.hasFeature("APPTDIRCANCEL") || appointment.isExternal() && appointment.allowsDirectCancel()) && isDirCancel;

        // Close if the appointment could only be cancelled through features that are turned off
        if (!SessionUtil.hasFeature("APPTCANCEL") && !SessionUtil.hasFeature("APPTDIRCANCEL") && !appointment.isExternal())
        {
            // Reached only when both cancel features are off and the appointment is internal. An
            // appointment that offers either cancel path here can't be served, so the activity
            // closes before any layout work.
            if ((appointment.allowsDirectCancel() || appointment.allowsCancelRequest()))
            {
                finish();
                return;
            }
        }

        // Set default result
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_apt_cancel_appointment;
    }

    @Override
    protected void initializeContent()
    {
        // Find views
        View root = findViewById(R.id.wp_cancel_root);
        loadingView = findViewById(R.id.wp_cancelAppt_loadingDialog);
        cancelViewsContainer = findViewById(R.id.wp_cancel_views);
        TextView reasonLabel = (TextView) findViewById(R.id.CancelAppt_Reasons);
        reasonSelector = new ViewClickHandler<>(reasonLabel, R.string.wp_cancelappt_selectcancelreason);
        cancelPretextLabel = (TextView) findViewById(R.id.CancelAppt_CancelPretext);
        messageBody = (EditText) findViewById(R.id.CancelAppt_MessageBody);
        // Only on Lollipop and later is the background replaced and cast to GradientDrawable. The
        // 1 px stroke takes the organization tint when a theme exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            messageBody.setBackgroundResource(R.drawable.wp_text_area_border);
            GradientDrawable gradientDrawable = (GradientDrawable) messageBody.getBackground();
            IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
            if (currentTheme != null) {
                // The stroke width is in pixels, not dp.
                gradientDrawable.setStroke(1, currentTheme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            }
        }
        messageBody.addTextChangedListener(this);
        cancelButton = (CustomButton) findViewById(R.id.CancelAppt_CancelButton);
        linkedAppointmentsRoot = (LinearLayout) findViewById(R.id.wp_linked_appointments_root);
        linkedAppointmentsHeader = (TextView) findViewById(R.id.wp_linked_appointments_header_label);
        linkedAppointmentsContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);

        // Set themed colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // The root and the cancel container both take the branded background so no default
            // color shows between them.
            root.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            cancelViewsContainer.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        populateAppointmentDetails();
        setListeners();
    }

    /**
     * Applies contents to fields that do not change.
     */
    private void populateAppointmentDetails()
    {
        // Title
        setTitle(SpringboardItem.APPOINTMENTS_LIST.getName(this));

        // Top warning label.
        String cancelPreText = TextResolver.getText(this, TextResolver.TextKey.DirectCancelWorkflowPreText);
        // The warning pretext shows only for internal appointments and only when the configured
        // text has non-whitespace content.
        if (!StringUtils.isNullOrWhiteSpace(cancelPreText) && !appointment.isExternal())
        {
            cancelPretextLabel.setText(cancelPreText);
            cancelPretextLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            cancelPretextLabel.setVisibility(View.GONE);
        }

        if(LocaleUtil.isRightToLeft(this))
            cancelPretextLabel.setTextDirection(View.TEXT_DIRECTION_RTL);

        // Appointment Title
        TextView apptTitleLabel = (TextView) findViewById(R.id.CancelAppt_ApptTitle);
        // getVisitType() is dereferenced without a null check, so every appointment shown here
        // must carry a visit type.
        apptTitleLabel.setText(appointment.getVisitType().getDisplayName(this));

        // Provider name
        TextView providerNameLabel = (TextView) findViewById(R.id.CancelAppt_ProviderName);
        String providerNameString = appointment.getProvider() != null ? appointment.getProvider().getName() : null;
        ViewTextUtil.setText(providerNameLabel, providerNameString);

        // Appointment Date
        TextView dateLabel = (TextView) findViewById(R.id.CancelAppt_DateLabel);
        String apptDateString = null;

        Date appointmentDate = appointment.getDate();
        if(appointmentDate != null)
        {
            if(appointment.isEDVisit())
            {
                // ED visits show an expected date in the appointment's own time zone, not a full
                // date and time.
                String dateString = DateFormatter.format(this, appointmentDate, DateFormatter.Style.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZone());
                apptDateString = getString(R.string.wp_ed_visit_expected_date, dateString);
            }
            else if(AppointmentDisplayHelper.shouldShowDate(appointment))
            {
                apptDateString = DateFormatter.format(this, appointmentDate, DateFormatter.Style.FULL, appointment.getTimeZone());
            }
        }
        ViewTextUtil.setText(dateLabel, apptDateString);

        // Time
        TextView timeLabel = (TextView) findViewById(R.id.CancelAppt_TimeLabel);
        String apptTimeString = null;
        // ED visits never show a time line. ViewTextUtil gets null for them.
        if (appointment.isEDVisit())
        {
            apptTimeString = null;
        }
        else
        {
            if (appointment.usesAlternateTimeDisplay())
            {
                apptTimeString = AppointmentDisplayHelper.getAlternateTimeText(this, appointment);
            }
            else
            {
                apptTimeString = AppointmentDisplayHelper.getTimeText(this, appointment);
            }
        }
        ViewTextUtil.setText(timeLabel, apptTimeString);

        // Department
        TextView departmentLabel = (TextView) findViewById(R.id.CancelAppt_DepartmentLabel);
        String departmentName = null;
        // The department name is used only when the display helper allows it and a department
        // exists.
        if (AppointmentDisplayHelper.shouldShowDepartment(appointment))
        {
            if (appointment.getDepartment() != null)
            {
                departmentName = appointment.getDepartment().getName();
            }
        }
        ViewTextUtil.setText(departmentLabel, departmentName);

        // Set message body filters (max length)
        int maxLength = 254;
        // Comments are capped at 254 characters. The filter toasts the warning with that number
        // filled in, for example "254". The character-set filter applies as well.
        messageBody.setFilters(new InputFilter[] {new LengthToastFilter(this, maxLength, String.format(getString(R.string.wp_cancelappt_commentmaxlengthwarning), String.valueOf(maxLength))), new CharacterSetInputFilter(this)});

        // Cancel button caption
        if (appointment.isEDVisit())
        {
            // Caption for a visit
            cancelButton.setText(R.string.wp_visit_cancel_button_caption);
        }
        else
        {
            // A grouped appointment picks the plural caption by group size. For example, three
            // grouped appointments select the "other" quantity, and a single appointment uses 1.
            int appointmentCount = appointment.isGrouped() ? appointment.getGroupedAppointments().size() : 1;
            String appointmentCaption = getResources().getQuantityString(R.plurals.wp_appointment_cancel_appointment_button_title, appointmentCount);
            cancelButton.setText(appointmentCaption);
        }

        // Cancel requests can be sent right away; direct cancels are enabled once the reasons have loaded.
        if (!isDirectCancel)
        {
            // A cancel request needs no reasons, so the button is usable at once and the comment
            // box is always shown.
            setCancelEnabled(true);
            messageBody.setVisibility(View.VISIBLE);
        }
        else
        {
            // A direct cancel stays pseudo-disabled until setupCancelReasons decides whether a
            // reason is required.
            setCancelEnabled(false);
        }

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            int primaryTextColor = theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            apptTitleLabel.setTextColor(primaryTextColor);
            providerNameLabel.setTextColor(primaryTextColor);
            // The pretext label uses the warning background only when a theme is available.
            cancelPretextLabel.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    /**
     * Applies data from related appointments to individual fields of the view.
     */
    private void populateLinkedAppointments()
    {
        // Instantiate the list of combined appointments that will be loaded.
        ServerListResult<Appointment> relatedAppointmentsResult = linkedAppointments.getLinkedAppointments();
        // Copied into a new list so the filtering below never changes the server result. A null
        // result counts as no related appointments.
        ArrayList<Appointment> relatedAppointments = new ArrayList<>();
        if (relatedAppointmentsResult != null)
        {
            relatedAppointments.addAll(relatedAppointmentsResult.getList());
        }

        // Combine the selected and related appointments
        appointmentsToCancel.clear();
        // appointmentsToCancel was cleared just above, so repeated population does not duplicate
        // IDs.
        final ArrayList<Appointment> combinedAppointments = new ArrayList<>();
        if (appointment.isGrouped())
        {
            // Grouped appointments combine the selected group and related appointments.
            combinedAppointments.addAll(appointment.getGroupedAppointments());

            // Remove any related appointments that have the same ID as a member of the selected appointments to display.
            final List<Appointment> finalCombinedAppointments = combinedAppointments;
            // Drops related appointments whose ID already appears in the group, so a shared
            // appointment is listed and cancelled only once.
            List<Appointment> filteredRelatedAppointments = ListUtil.filter(relatedAppointments, new LinkedAppointmentFilter(this, finalCombinedAppointments));
            combinedAppointments.addAll(filteredRelatedAppointments);
            // For groups, the IDs come only from the combined list. The selected appointment
            // contributes through its group members.
            appointmentsToCancel.addAll(ListUtil.map(combinedAppointments, new SeparateAppointmentIdMapper(this)));
        }
        else
        {
            // Combines selected and related appointments.
            combinedAppointments.addAll(relatedAppointments);
            // For a single appointment, its own ID goes first, followed by the related IDs. The
            // selected appointment is not among the displayed rows.
            appointmentsToCancel.add(appointment.getId());
            appointmentsToCancel.addAll(ListUtil.map(relatedAppointments, new LinkedAppointmentIdMapper(this)));
        }

        // Load for display.
        if (combinedAppointments.size() > 0)
        {
            // Display linked appointments for direct cancels if any are available.
            linkedAppointmentsRoot.setVisibility(View.VISIBLE);

            // Set the collapsed header
            String headerCaption = getString(R.string.wp_linked_appointment_cancellation_related_text,
                                             Integer.toString(combinedAppointments.size()));
            linkedAppointmentsHeader.setText(headerCaption);

            // Generate views
            final LinearLayout rowContainer = (LinearLayout) findViewById(R.id.wp_linked_appointments_row_container);
            for (Appointment relatedAppointment : combinedAppointments)
            {
                View relatedItem = createLinkedAppointmentView(rowContainer, relatedAppointment);
                rowContainer.addView(relatedItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Rows start hidden. The header toggle expands them with the height animation.
            rowContainer.setVisibility(View.GONE);

            // Add click handler to the header.
            linkedAppointmentsHeader.setOnClickListener(new LinkedAppointmentsToggleListener(this, rowContainer));
        }
        else
        {
            // Hide the related appointment container if there is nothing to display.
            linkedAppointmentsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the linked appointment views.
     * @param parent            The parent linear layout, also needed to inflate the view off of.
     * @param relatedAppointment    The related appointment model itself to display.
     * @return                  The inflated view to add to the layout.
     */
    private View createLinkedAppointmentView(LinearLayout parent, Appointment relatedAppointment)
    {
        View rowView = getLayoutInflater().inflate(R.layout.wp_list_item, parent, false);
        TextView titleLabel = (TextView) rowView.findViewById(R.id.ListItem_Title);
        TextView subtitleLabel = (TextView) rowView.findViewById(R.id.ListItem_SubTitle);
        TextView dateLabel = (TextView) rowView.findViewById(R.id.ListItem_Date);
        titleLabel.setVisibility(View.VISIBLE);
        subtitleLabel.setVisibility(View.VISIBLE);
        dateLabel.setVisibility(View.VISIBLE);

        // The visit type must be non-null for every related appointment.
        titleLabel.setText(relatedAppointment.getVisitType().getDisplayName(getApplicationContext()));
        if (relatedAppointment.getProvider() != null)
        {
            subtitleLabel.setText(relatedAppointment.getProvider().getName());
        }
        // The date is formatted in relative style, without the appointment's time zone.
        dateLabel.setText(DateFormatter.format(rowView.getContext(), relatedAppointment.getDate(), DateFormatter.Style.RELATIVE));

        return rowView;
    }

    /**
     * Expands the container to display the linked appointments
     */
    public void expandLinkedAppointments()
    {
        // The container must be visible before measuring, or the expand animation would measure a
        // hidden view.
        linkedAppointmentsContainer.setVisibility(View.VISIBLE);

        // The target height is the container's full wrap-content height at the current root width.
        int toHeight = measureLinkedAppointmentsHeight();

        // Height animates from 0 to the full height over 250 ms.
        ValueAnimator heightChangeAnimator = ValueAnimator.ofInt(0, toHeight);
        heightChangeAnimator.addUpdateListener(new ExpandUpdateListener(this, toHeight));
        heightChangeAnimator.setDuration(250);
        heightChangeAnimator.start();
    }

    /**
     * Collapses the linked appointments container up into it's collapsed configuration.
     */
    public void collapseLinkedAppointments()
    {
        // Collapsing starts from the current laid-out height, so a collapse that interrupts an
        // expand starts from wherever the expand left off.
        ValueAnimator heightChangeAnimator = ValueAnimator.ofInt(linkedAppointmentsContainer.getHeight(), 0);
        heightChangeAnimator.addUpdateListener(new CollapseUpdateListener(this));
        heightChangeAnimator.setDuration(250);
        heightChangeAnimator.start();
    }

    /**
     * Measures the height of related appointments to expand the linear layout.
     * @return          The full height that the query is to change to animate.
     */
    private int measureLinkedAppointmentsHeight()
    {
        // This method of measuring will provide the full height when the layout is wrapped_content
        int parentWidthSpec = View.MeasureSpec.makeMeasureSpec(linkedAppointmentsRoot.getWidth(), View.MeasureSpec.EXACTLY);
        // Layout params are created if missing, because getChildMeasureSpec needs a width value.
        ViewGroup.LayoutParams layoutParams = linkedAppointmentsContainer.getLayoutParams();
        if (layoutParams == null)
        {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linkedAppointmentsContainer.setLayoutParams(layoutParams);
        }
        // The child width spec is the root width minus the root's horizontal padding, resolved
        // against the container's width rule.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                parentWidthSpec,
                linkedAppointmentsRoot.getPaddingLeft() + linkedAppointmentsRoot.getPaddingRight(),
                layoutParams.width);

        // A height spec of 0 is MeasureSpec UNSPECIFIED, so the container reports its full content
        // height.
        linkedAppointmentsContainer.measure(childWidthSpec, 0);
        return linkedAppointmentsContainer.getMeasuredHeight();
    }

    /**
     * Sets up click listeners
     */
    private void setListeners()
    {
        // Set listeners
        cancelButton.setOnClickListener(new CancelButtonClickListener(this));
        // This listener is replaced in setupCancelReasons once reasons exist.
        reasonSelector.setSelectionListener(new EnableButtonClickListener(this));
    }

    /**
     * Starts the expected series of service calls to load an appointment for cancel.
     */
    @Override
    public void loadData()
    {
        // Cleared on every load so a reload doesn't append the same IDs twice.
        appointmentsToCancel.clear();
        if (isDirectCancel)
        {
            // Attempt to load related appointments.
            fetchLinkedAppointments();
        }
        else
        {
            // Cancel requests need no server data, so the form shows at once. onDataLoaded may not
            // run for this path.
            loadingView.setVisibility(View.GONE);
            cancelViewsContainer.setVisibility(View.VISIBLE);

            if (appointment.isGrouped())
            {
                // Each member of a group is cancelled by its own ID.
                List<String> appointmentsToCancelIds = ListUtil.map(appointment.getGroupedAppointments(), new GroupedAppointmentIdMapper(this));
                appointmentsToCancel.addAll(appointmentsToCancelIds);
            }
            else
            {
                // No further appointments to load.
                appointmentsToCancel.add(appointment.getId());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isDataLoaded()
    {
        // This flag is set only at the end of onDataLoaded.
        return dataLoaded;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object getRetainedState()
    {
        // Linked appointments are retained across configuration changes so they are not fetched
        // again.
        return linkedAppointments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void refreshData()
    {
        // Set screen states
        if (isDirectCancel)
        {
            // Only direct cancels have linkedAppointments. Calling this for a request would
            // dereference null.
            setupCancelReasons();
        }

        loadingView.setVisibility(View.GONE);
        cancelViewsContainer.setVisibility(View.VISIBLE);

        // Set reason indexes
        reasonSelector.setSelectedIndex(selectedReasonIndex);

        // Set the status flag so the fetch task knows the data has loaded.
        dataLoaded = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean restoreRetainedState(Object o)
    {
        if (o != null)
        {
            // Retained data marks the linked appointments as already loaded, which isStateRestored
            // relies on.
            linkedAppointments = (LinkedAppointments)o;
            linkedAppointmentsLoaded = true;
        }
        // Returns false when nothing was retained, so the caller loads fresh.
        return linkedAppointmentsLoaded;
    }

    /**
     * Fetches and loads related appointments.
     */
    private void fetchLinkedAppointments()
    {
        final String apptId = appointment.getId();

        // Load the linked appointments and cancel reasons
        if (SessionUtil.hasServerCapability(AuthenticateResponse.Capability.XORG_TELEHEALTH))
        {
            loadLinkedAppointments(apptId);
        }
        else
        {
            ServiceRequest<LinkedAppointments> request = new ServiceRequest<>(this, new LinkedAppointmentsCallback(this));
            request.executeGet("linkedAppointments", new String[] {apptId}, LinkedAppointments.class, "LinkedAppointments");
        }
    }

    /**
     * Loads linked appointments with a request that includes the appointment's organization.
     * @param apptId The ID of the appointment to load linked appointments for.
     */
    private void loadLinkedAppointments(String apptId)
    {
        ServiceRequest<ResponseWrapper> cancelAppointmentsReasonsCallback = new ServiceRequest<>(this, new SharedModelCallback(this));
        // This request uses the 2018 service and a ResponseWrapper response, unlike the GET path.
        cancelAppointmentsReasonsCallback.setServiceType(ServiceRequest.ServiceType.MyChart_2018_Service);
        try
        {
            String requestString = LinkedAppointments.buildRequestString(apptId, appointment.getOrganization());
            cancelAppointmentsReasonsCallback.setResponseClass(ResponseWrapper.class);
            cancelAppointmentsReasonsCallback.executePost("linkedAppointments", requestString, SessionUtil.getSession());
        }
        catch (IOException e)
        {
            // Error when building request string
            ErrorResult errorResult = new ErrorResult();
            errorResult.setException(e);
            // A failure to build the request reports an error and sends nothing.
            showErrorResult(errorResult, false);
        }
    }

    /**
     * Sets up the enabled state of cancel fields.
     * If eligible linked appointments are found then the header and row container are populated.
     */
    private void setupCancelReasons()
    {
        // The comment box appears only if the server allows comments. It stays hidden otherwise.
        if (linkedAppointments.isCommentAllowed())
        {
            messageBody.setVisibility(View.VISIBLE);
        }

        // Set the enabled/disabled state of the cancel button: a reason may be required,
        //  in which case one needs to be selected first.
        if (!linkedAppointments.isReasonRequired())
        {
            // No reason is required, so a direct cancel may be sent without one.
            setCancelEnabled(true);
        }
        else
        {
            // The placeholder text changes to say a reason is required. The button stays disabled
            // until a selection.
            reasonSelector.getView().setText(R.string.wp_cancelappt_selectcancelreasonrequired);
            setCancelEnabled(false);
        }

        // Set up the related appointments.
        populateLinkedAppointments();

        // Set up the reasons list control if any exist.
        if (linkedAppointments.getCancelReasons() != null)
        {
            // This is the server list itself, so the removal below also changes
            // linkedAppointments' reason list.
            cancelReasons = linkedAppointments.getCancelReasons().getList();
            if (cancelReasons.size() > 0)
            {
                // Drop a leading empty reason
                if(cancelReasons.get(0).getDisplayName().length() == 0)
                {
                    // A leading blank entry is removed, so display positions line up with indexes
                    // into cancelReasons.
                    cancelReasons.remove(0);
                }

                // Get a list of strings for the reason grid view.
                List<String> cancelDisplayStrings = new ArrayList<>(linkedAppointments.getCancelReasons().getList().size());
                for (CancelReason cancelReason : cancelReasons)
                {
                    cancelDisplayStrings.add(cancelReason.getDisplayName());
                }

                // Populate the reason selector.
                reasonSelector.setItems(cancelDisplayStrings);
                reasonSelector.getView().setOnClickListener(new CancelOptionClickListener(this));
                reasonSelector.setSelectionListener(new ReasonSelectListener(this));

                // The reason area appears only when at least one reason exists.
                findViewById(R.id.wp_reason_root).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checks for validation and calls {@link #sendCancelRequest()} if it is a passing form.
     */
    final void validateAndCancel()
    {
        // Check that reason has been selected if it is required and expected to have been picked.
        if (isDirectCancel && !mIsCancelConfirmed)
        {
            // A direct cancel is sent only after mIsCancelConfirmed has been set.
            return;
        }

        if (isDirectCancel)
        {
            // -1 means no reason selected.
            int reasonIndex = reasonSelector.getSelectedIndex();
            if (linkedAppointments.isReasonRequired() && reasonIndex == -1)
            {
                // Blocks sending when a reason is required but none is picked.
                showMessage(R.string.wp_cancelappt_reasonrequiredmsg);
                return;
            }
        }

        // Perform the cancellation
        sendCancelRequest();
    }

    /**
     * Sends the cancel request to the server
     */
    private void sendCancelRequest()
    {
        // Get selected cancel reason (if direct cancel)
        String reason = "";
        String comment;
        comment = messageBody.getText().toString();

        if (isDirectCancel)
        {
            int reasonIndex;
            reasonIndex = reasonSelector.getSelectedIndex();
            if (reasonIndex != -1)
            {
                // The index is valid against cancelReasons because the display list was built from
                // that list after the blank entry was dropped.
                reason = cancelReasons.get(reasonIndex).getId();
            }
            else
            {
                // Only reasons picked from the list are accepted as valid.
                reason = "";
            }
            // The comment is blanked when the server forbids comments, even if text was typed
            // earlier.
            if (!linkedAppointments.isCommentAllowed()) { comment = ""; }
        }
        else
        {
            // If they are a proxy and viewing a proxied account, prepend a message notifying them of this fact
            if (SessionUtil.isProxy() && !SessionUtil.isViewingSelf())
            {
                // When a proxy acts for another patient, a notice naming both the user and the
                // patient is prepended, followed by a blank line.
                String notice = getString(R.string.wp_compose_messagesentbyproxynotice, SessionUtil.getCurrentUser().getName(), PatientAccessDisplay.getDisplayName(SessionUtil.getCurrentPatient()));
                comment = notice + "\n\n" + comment;
            }
        }

        // Send the cancel request
        ServiceRequest phc = new ServiceRequest<>(this, getString(R.string.wp_cancelappt_canceling), new CancelResultCallback(this));
        // Direct cancels and cancel requests post to different features with the same body format.
        String feature = (isDirectCancel) ? "cancelAppointment" : "cancelAppointmentRequest";
        String request = buildCancelRequest(reason, comment);
        phc.executePost(feature, request, SessionUtil.getSession());
    }

    /**
     * Handles the result of the cancel request
     * @param cancelResult The result of the service call --- null if it represents a fail
     */
    void onCancelComplete(String cancelResult)
    {
        if (cancelResult != null)
        {
            // Parse the response
            CancelAppointmentResponse successWrapper = ResponseParser.parse(cancelResult, "boolean", CancelAppointmentResponse.class);
            // The body is parsed as a boolean success wrapper. A non-null string that doesn't
            // parse is not handled here.
            if (successWrapper.isSuccess())
            {
                // Arrival monitoring stops once an appointment is cancelled.
                AppointmentArrivalCoordinator.setMonitoringActive(false);

                // Return the cancelled appointments to the caller
                Intent intent = new Intent();
                intent.putExtra("extras_canceled_appts", appointmentsToCancel);
                intent.putExtra("isDirCancel", isDirectCancel);
                // Result code 101 tells the caller the cancel went through. The extras carry every
                // cancelled ID.
                setResult(101, intent);

                // Different toast for direct cancels and request cancels.
                if (isDirectCancel)
                {
                    if (appointment.isEDVisit())
                    {
                        // Toast for a successfully cancelled, direct cancel visit
                        Toast.makeText(this, R.string.wp_visit_cancelled_direct_popup_message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Toast for a successfully cancelled, direct cancel appointment
                        int appointmentCount = appointment.isGrouped() ? appointment.getGroupedAppointments().size() : 1;
                        String alertMessage = getResources().getQuantityString(R.plurals.wp_appointment_direct_cancellation_succeeded_alert_message, appointmentCount);
                        Toast.makeText(this, alertMessage, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // Toast confirmation message for appointment cancel request
                    Toast.makeText(this, R.string.wp_cancelappt_requestcancelconfirm, Toast.LENGTH_LONG).show();
                }

                // Refresh the alerts for the current patient
                AlertManager.getInstance().refreshAlerts(this, SessionUtil.getCurrentPatient());

                Intent refreshIntent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
                // Asks web views to refresh so they drop the cancelled appointment.
                LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

                // Finish the activity.
                finish();
            }
            else
            {
                // Offer to call to cancel when a phone number is available.
                if (appointment != null && appointment.shouldCallToCancel())
                {
                    // The server declined the cancel. If the appointment asks for a phone call,
                    // the user is offered that number.
                    final String defaultPhone = appointment.getPhoneNumber();
                    String alertMsg = getString(appointment.isEDVisit()? R.string.wp_visit_cancel_phone_alert_message : R.string.wp_futureappointment_calltocancel, defaultPhone);
                    DialogHelper.showDialog(this, null,
                                                            alertMsg,
                                                            getString(R.string.wp_futureappointment_makecall),
                                                            getString(R.string.wp_futureappointment_donotmakecall), new CancelDialogListener(this, defaultPhone));
                }
                else
                {
                    int errorMessageStringId = appointment.isEDVisit()? R.string.wp_cancelvisit_attempt_failure_message : R.string.wp_cancelappt_attempt_failure_message;
                    showAlert(errorMessageStringId, R.string.wp_cancelappt_attempt_failure_title, true, new Object[0]);
                }
            }
        }
        else
        {
            // A null result means the call itself failed. That failure is audited before the
            // generic error shows.
            int errorMessageStringId = appointment.isEDVisit()? R.string.wp_visit_cancel_fail_generic : R.string.wp_cancelappt_failure;

            ViewTextUtil.logEvent(new AuditEvent(AuditEvent.Type.AppointmentCancel, AuditEvent.Action.Put, "failed to cancel appointment"));

            // Show generic error
            showFailure(errorMessageStringId);
        }
    }

    /**
     * Sets the enabled status for the cancel button (color change only).
     * @param enabled    True color is for enabled button.
     */
    private void setCancelEnabled(boolean enabled)
    {
        // Only the look changes. Clicks still reach the listener, and validateAndCancel enforces
        // the rules.
        cancelButton.setPseudoEnabled(enabled);
    }

    /**
     * Creates the request string with the appropriate elements to cancel an appointment from the server of the passed in appointment.
     * @param reason                    Plain string of the reason to cancel. Empty will result in a cancel with no reason.
     * @param comment                   Text field for a comment.
     * @return                          The string to go in the request body for submission to a server.
     */
    private String buildCancelRequest(String reason, String comment)
    {
        StringBuilder requestString = new StringBuilder();
        try
        {
            RequestBuilder builder = new RequestBuilder(ServiceRequest.ServiceType.MyChart_2010_Service);
            builder.startDocument();
            builder.startElement("CancelAppointment");

            builder.startElement("Appointments");
            // One element per ID in appointmentsToCancel, in list order.
            for (String apptId: appointmentsToCancel)
            {
                builder.startElement("AppointmentToRequestCancel");
                builder.addElement("Dat", apptId);
                builder.endElement("AppointmentToRequestCancel");
            }
            builder.endElement("Appointments");

            builder.addElement("Reason", reason);
            builder.addElement("Comment", comment);

            builder.addElement("IsExternal", Boolean.toString(appointment.isExternal()));
            builder.addElement("OrganizationId", appointment.getOrganization().getOrganizationId());
            // Grouped appointments request separate messages per member.
            builder.addElement("SeparateMessages", Boolean.toString(appointment.isGrouped()));
            if (!isDirectCancel)
            {
                // Only cancel requests carry a subject line.
                builder.addElement("CancellationSubject", getString(R.string.wp_appointment_cancel_request_subject));
            }

            builder.endElement("CancelAppointment");
            builder.endDocument();

            requestString.append(builder.toString());
        }
        catch (Exception e)
        {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setException(e);
            showErrorResult(errorResult, false);
        }

        // On a build failure an error shows and an empty string is returned. sendCancelRequest
        // still posts that empty string.
        return requestString.toString();
    }

    @Override
    protected void saveInstanceState(Bundle outBundle)
    {
        // Stores -1 if the selector was never created.
        outBundle.putInt("PARCEL_SELECTEDREASON", reasonSelector != null ? reasonSelector.getSelectedIndex() : -1);
    }

    @Override
    protected void restoreInstanceState(Bundle inBundle)
    {
        // Set the reason based on its index.
        selectedReasonIndex = inBundle.getInt("PARCEL_SELECTEDREASON");
        reasonsRestored = true;
    }

    protected boolean isStateRestored()
    {
        // A direct cancel counts as restored if the linked data and reason index both came back,
        // or if the cancel was already confirmed. A cancel request needs only the reason index.
        return (isDirectCancel && ((linkedAppointmentsLoaded && reasonsRestored) || mIsCancelConfirmed)) ||
               (!isDirectCancel && reasonsRestored);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Backing out is audited as choosing not to cancel.
            ViewTextUtil.logEvent(new AuditEvent(AuditEvent.Type.AppointmentDirCancel, AuditEvent.Action.Put, "did not cancel"));
        }
        return super.onKeyDown(keyCode, event);
    }
}
