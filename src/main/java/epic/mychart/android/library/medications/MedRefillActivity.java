package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.attachment.DatePickerFragment;
import epic.mychart.android.library.attachment.TimePickerFragment;
import epic.mychart.android.library.billing.BillPaymentActivity;
import epic.mychart.android.library.billing.BillPaymentRequest;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.CreditCardsAndSettings;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentContext;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.messages.LengthToastFilter;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.ResourceColors;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StatusBarColorHelper;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;
import epic.mychart.android.library.webapp.WebAppHeaders;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An activity for viewing details and filling out the request form for a Medication Refill
 */
public class MedRefillActivity extends TitledMyChartActivity implements TimePickerFragment.TimeSetListener,
        DatePickerFragment.DateSetListener
{
    /**
     * Request codes passed to startActivityForResult, so handleActivityResult can tell a card
     * chosen in the in-app billing screen from the result of the web payment page.
     */
    private static final int REQUEST_SELECT_CREDIT_CARD = 1;
    private static final int REQUEST_WEB_PAYMENT = 2;

    /**
     * Tells the picker dismiss callbacks what to do. LAUNCHANOTHERDIALOG means a follow-up picker
     * has been opened, so the dismiss only resets the state. Any other value makes the dismiss
     * restore the default locale and unlock rotation.
     */
    enum PickerState
    {
        CANCEL(0),
        FINISHED(1),
        LAUNCHANOTHERDIALOG(2),
        OTHER(3);

        private int value;

        PickerState(int value)
        {
            this.value = value;
        }

        private int getValue()
        {
            return value;
        }
    }

    /**
     * Read once when the activity is created. It gates the delivery method row, the pickup date
     * display, the delivery and payment elements of the request, and whether choosing a pharmacy
     * fetches payment information.
     */
    final boolean directRefillEnabled = SessionUtil.isFlagEnabled("MEDSDIRECTREFILL");

    private TextView medsHeaderView;
    private TextView optionsHeaderView;
    private View loadingView;
    private View bodyView;
    private TableLayout medicationsTable;
    private EditText commentsInput;
    private CustomButton requestButton;
    private TextView pharmacyNameView;
    private TextView pickupTimeView;
    private View pickupTimeSeparator;
    private RelativeLayout pickupTimeLayout;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private View paymentMethodSeparator;
    private View paymentAmountSeparator;
    private View deliveryMethodSeparator;
    private RelativeLayout deliveryMethodLayout;
    private TextView deliveryMethodView;
    private TextView paymentMethodNameView;
    private TextView paymentAmountView;

    /**
     * The session's medication list. Rows and request elements look medications up in it by the
     * ids in medicationIds.
     */
    private ArrayList<Medication> medications;
    /**
     * medicationIds and refillComments come from the intent and are paired by position: the
     * comment at index i belongs to the medication id at index i. Both are walked with a shared
     * running index when rows and the request are built.
     */
    private ArrayList<String> medicationIds;
    private ArrayList<String> refillComments;
    private ArrayList<Pharmacy> pharmacies;
    /**
     * Holds -1 when no pharmacy is chosen. Once visiblePharmacies has been built, it indexes that
     * filtered list; before then it indexes pharmacies.
     */
    int selectedPharmacyIndex;

    /**
     * Set once the refill options have been applied or restored from saved state. isDataLoaded
     * reports it, and saveInstanceState only writes pharmacy data when it is true.
     */
    private boolean hasPharmacyData;
    private boolean allowFreeTextPharmacy;
    private boolean pickupEnabled;

    /**
     * Display-formatted pickup date and time. They are sent as-is in the Date and Time request
     * elements and are empty strings when nothing has been picked.
     */
    private String pickupDateText;
    private String pickupTimeText;
    private String commonPharmacyId;
    /**
     * Starts as CANCEL and is moved between states by the picker callbacks.
     */
    private PickerState pickerState = PickerState.CANCEL;
    /**
     * Built in onDateSet from the chosen day. onTimeSet and launchTimePicker read it, so the time
     * picker is only valid after a date has been set. clearPickupDateTime nulls it.
     */
    private Calendar pickupCalendar;
    private int tintColor;
    /**
     * Captured in initialize. launchDatePicker and launchTimePicker overwrite the JVM default
     * locale, and the dismiss callbacks put this value back.
     */
    private Locale originalLocale;
    /**
     * The chosen pickup instant. It is saved across recreation as epoch milliseconds and
     * re-formatted by updatePickupDisplay and setPickupDateTime.
     */
    private Date pickupDateTime;

    private boolean paymentRequired;
    private DeliveryMethod deliveryMethod;
    private boolean isPickupDelivery;
    /**
     * True when a date was accepted without a time, so the display shows only the date.
     */
    private boolean pickupDateOnly;
    private CreditCard creditCard;
    /**
     * Index into the card list of creditCardsAndSettings. -1 means no card from that list has been
     * picked.
     */
    private int selectedCardIndex = -1;
    private int savedCardCount;
    private String securityCode;
    private Category paymentCategory;
    private CreditCardsAndSettings creditCardsAndSettings;

    /**
     * The delivery dialog and its adapter are built once in selectDeliveryMethod and reused. The
     * pharmacy dialog and its adapter are rebuilt on each selectPharmacyList call.
     */
    AlertDialog pharmacyDialog;
    AlertDialog deliveryMethodDialog;
    PharmacyAdapter pharmacyAdapter;
    DeliveryMethodAdapter deliveryAdapter;

    /**
     * Sorted, de-duplicated-by-type delivery methods built by loadDeliveryMethods.
     * visiblePharmacies is the subset of pharmacies offering the current delivery method.
     */
    private ArrayList<DeliveryMethod> deliveryMethods;
    ArrayList<Pharmacy> visiblePharmacies;
    MedicationRefillResponse paymentResponse;
    /**
     * Result of the payment information request. It is null until that request completes, and
     * isPaymentDue and applyDeliveryType treat null as no payment.
     */
    MedRefillPaymentInfoResponse paymentInfo;

    /**
     * When this service is on, the general comments box is hidden, leaving only the per-medication
     * comments shown in the rows.
     */
    private final boolean medLevelComments = SessionUtil.isServiceEnabled(AuthenticateResponse.ServiceCategory.MED_LEVEL_COMMENTS);

    /**
     * Returns the layout for this activity.
     */
    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_med_refill;
    }

    /**
     * Sets up the views, branding and input filters.
     */
    @Override
    protected void initializeContent()
    {
        // Set the title text for the activity
        setTitle(TextResolver.getText(this, TextResolver.TextKey.RxRefillDetailsHeader));

        // Apply branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, tintColor keeps its default of 0 and applyBranding skips every color
        // assignment.
        if (theme != null)
        {
            tintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR);
        }
        // applyBranding is also where every view field is looked up, so it must run before
        // anything below touches commentsInput or the layout rows.
        applyBranding();

        // Set comments filters
        commentsInput.setFilters(new InputFilter[]{new LengthToastFilter(this, 500,
                getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500))), new CharacterSetInputFilter(this)});

        // Show the delivery method section when direct refill is enabled.
        if(directRefillEnabled)
        {
            // The delivery row starts hidden in the layout. updateDeliveryOptions may hide it
            // again when no delivery methods are loaded.
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodSeparator.setVisibility(View.VISIBLE);
        }

        // Hide or show the general comments box, depending on whether per-medication comments are
        // enabled.
        if (medLevelComments)
            commentsInput.setVisibility(View.GONE);
        else
            commentsInput.setVisibility(View.VISIBLE);

        // Prices are not known yet, so the rows show only names, common names and comments.
        populateMedicationRows(false);

        // With direct refill off, this hides the pickup time row for good.
        updatePickupDisplay();
    }

    /**
     * Populates the views from the loaded pharmacy and delivery data.
     */
    @Override
    protected void refreshData()
    {
        // Nothing is painted until the refill options have arrived or been restored.
        if (hasPharmacyData)
        {
            // No server pharmacies and no free-text entry leave nothing to choose, so the form and
            // the send button are replaced by the empty-state message.
            if ((pharmacies.size() == 0 && !allowFreeTextPharmacy))
            {
                TextView emptyView = (TextView) findViewById(R.id.medicationrefill_pharmaciesEmpty);
                emptyView.setText(TextResolver.getText(this, TextResolver.TextKey.RxRefillNoAvailablePharmacies));
                emptyView.setVisibility(View.VISIBLE);
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
            }
            else
            {
                if (selectedPharmacyIndex != -1)
                {
                    // Uses the filtered list when it exists, matching how selectedPharmacyIndex is
                    // interpreted at that point.
                    Pharmacy pharmacy = visiblePharmacies != null ? visiblePharmacies.get(selectedPharmacyIndex) : pharmacies.get(selectedPharmacyIndex);
                    setStyledText(pharmacyNameView, pharmacy.getName());
                    if (pharmacies.size() == 0 && !allowFreeTextPharmacy)
                        pharmacyNameView.setTextColor(ResourceColors.getColor(this, R.color.wp_SubtleTextColor));

                    // Re-populate selected payment method
                    if (creditCardsAndSettings != null)
                        applyCreditCardSelection(creditCardsAndSettings, selectedCardIndex, savedCardCount, securityCode);
                }
                else
                    setRequestButtonEnabled(false);

                // deliveryMethod can be set here after restoreInstanceState. Re-applying it
                // re-filters the pharmacies, refreshes the pharmacy label and shows the matching
                // pickup or payment rows.
                if (deliveryMethod != null)
                {
                    // Re-apply the previously selected delivery method
                    applyDeliveryMethod(deliveryMethod);

                    if (deliveryMethod.getType() == DeliveryMethod.DeliveryType.Pickup)
                    {
                        // Only a pickup delivery has a pickup time row, so the restored time is
                        // shown only in that case.
                        if (pickupDateTime != null)
                        {
                            // Restore the pickup date and time without showing the pickers.
                            setPickupDateTime(pickupDateTime);
                        }
                    }
                }
            }
        }

        // Update the request button state.
        setRequestButtonEnabled(validateRefillForm(false));
    }

    /**
     * Function performs an asynchronous call to get refill options available.
     */
    @Override
    protected void loadData()
    {
        // Shows the loading view and starts the refill-options request. The result arrives through
        // onRefillOptionsLoaded.
        fetchRefillOptions();
    }

    /**
     * Reports whether the pharmacy data is already in place, using the flag that
     * onRefillOptionsLoaded and restoreInstanceState set.
     */
    @Override
    protected boolean isDataLoaded()
    {
        return hasPharmacyData;
    }

    /**
     * No retained-object state is used. Recreated activities rebuild from the Bundle written by
     * saveInstanceState instead.
     */
    protected boolean shouldRetainData()
    {
        return false;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected boolean restoreRetainedState(Object o)
    {
        return false;
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing MedicationsActivity in the task come to the front
     * with the activities above it, including this one, removed.
     */
    final void returnToMedications()
    {
        Intent intent = new Intent(this, MedicationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Finds the views and brands them with the colors from the theme.
     */
    private void applyBranding()
    {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // bgColor stays 0 without a theme, but it is only applied inside the theme checks, so
        // unthemed views keep their layout colors.
        int bgColor = 0;
        if (theme != null)
        {
            // Background
            bgColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            findViewById(R.id.medicationRefillRoot).setBackgroundColor(bgColor);
        }

        // Headers
        medsHeaderView = (TextView) findViewById(R.id.medicationrefill_medsheader);
        if (medsHeaderView != null && theme != null)
        {
            medsHeaderView.setBackgroundColor(bgColor);
            medsHeaderView.setTextColor(tintColor);
        }

        optionsHeaderView = (TextView) findViewById(R.id.medicationrefill_optionsheader);
        if (optionsHeaderView != null && theme != null)
        {
            optionsHeaderView.setBackgroundColor(bgColor);
            optionsHeaderView.setTextColor(tintColor);
        }

        loadingView = findViewById(R.id.medicationrefill_loading);
        medicationsTable = (TableLayout) findViewById(R.id.medicationrefill_medsTable);

        // Select Pharmacy
        pharmacyNameView = (TextView) findViewById(R.id.medicationrefill_pharmacyName);
        if (pharmacyNameView != null && theme != null)
        {
            pharmacyNameView.setTextColor(tintColor);
        }

        // Pickup Details
        pickupTimeView = (TextView) findViewById(R.id.medicationrefill_refillPickupTime);
        if (pickupTimeView != null && theme != null)
        {
            pickupTimeView.setTextColor(tintColor);
        }

        commentsInput = (EditText) findViewById(R.id.medicationrefill_comments);

        requestButton = (CustomButton) findViewById(R.id.medicationrefill_requestButton);
        // The send button's click is routed through RequestButtonListener rather than an XML
        // onClick.
        requestButton.setOnClickListener(new RequestButtonListener(this));
        bodyView = findViewById(R.id.medicationrefill_body);

        paymentMethodNameView = (TextView) findViewById(R.id.medicationrefill_paymentMethodName);
        if (paymentMethodNameView != null && theme != null)
        {
            paymentMethodNameView.setTextColor(tintColor);
        }

        // Payment Amount
        paymentAmountView = (TextView) findViewById(R.id.medicationrefill_paymentAmount);
        deliveryMethodView = (TextView) findViewById(R.id.medicationrefill_refillDeliveryMethod);

        // Rows for the payment method, pickup time, delivery method and payment amount
        paymentMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPaymentMethod);
        pickupTimeLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectPickupTime);
        deliveryMethodLayout = (RelativeLayout) findViewById(R.id.medicationrefill_selectDeliveryMethod);
        paymentAmountLayout = (RelativeLayout) findViewById(R.id.medicationrefill_paymentAmountLayout);
        if (paymentAmountView != null && theme != null)
        {
            paymentAmountView.setTextColor(tintColor);
        }

        deliveryMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        paymentAmountSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        paymentMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        // Every layout row and separator toggled by the delivery logic is looked up here; a null
        // here would surface later as a crash in applyDeliveryType.
        pickupTimeSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);
    }

    /**
     * Occurs when a time is set in time picker
     *
     * @param view      - A {@link epic.mychart.android.library.attachment.TimePickerFragment}.
     * @param hourOfDay - The hour (from 0-23) for the time.
     * @param minute    - The minute (from 0-59) for the time.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment view, int hourOfDay,
                          int minute)
    {
        // Negative hour or minute values take the date-only branch: the date from pickupCalendar
        // is kept and no time is attached.
        boolean invalidTime = false;

        // Use the set date and the times for the date object
        if (hourOfDay >= 0 && minute >= 0)
        {
            pickupCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            pickupCalendar.set(Calendar.MINUTE, minute);

            // A time earlier than now on the chosen day is rejected by opening the time picker
            // again with the error message. The LAUNCHANOTHERDIALOG state keeps the closing
            // picker's dismiss from restoring the locale.
            if (pickupCalendar.before(Calendar.getInstance(LocaleUtil.getLocale())))
            {
                pickerState = PickerState.LAUNCHANOTHERDIALOG;
                launchTimePicker(true);
            }
            else
            {
                pickerState = PickerState.FINISHED;
                // Accepting the time stores the full instant. FINISHED lets the following dismiss
                // restore the locale and rotation.
                setPickupDateTime(pickupCalendar.getTime());
            }
        }
        else
        {
            invalidTime = true;
        }

        if (invalidTime)
        {
            pickerState = PickerState.FINISHED;
            setPickupDateFromPicker(pickupCalendar.getTime());
        }

        // Returns true in every case.
        return true;
    }

    /**
     * Fired on dismiss of the prompt.
     *
     * @param dateRemoved - This value is not used but is required for the callback.
     */
    @Override
    public void onTimeDismissed(boolean dateRemoved)
    {
        // Shared by both the re-launch case and the normal close. Only when no follow-up picker is
        // pending are the app-wide default locale and the portrait lock undone.
        switch (pickerState)
        {
            // another picker follows - only reset the state
            case LAUNCHANOTHERDIALOG:
                pickerState = PickerState.CANCEL;
                break;

            // restore the locale and rotation
            default:
                Locale.setDefault(originalLocale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                pickerState = PickerState.CANCEL;
                break;
        }
    }

    /**
     * Occurs when the date is set in date picker.
     */
    @Override
    public boolean onDateSet(DatePickerFragment view, int year, int month, int dayOfMonth)
    {
        boolean invalidDate = false;

        // Use the set date and the times for the date object
        if(year >= 0 && month >= 0 && dayOfMonth >= 0)
        {
            // A fresh Calendar keeps the current time of day and only the year, month and day are
            // replaced. The later time picker overwrites hour and minute.
            pickupCalendar = Calendar.getInstance(LocaleUtil.getLocale());
            pickupCalendar.set(Calendar.YEAR, year);
            pickupCalendar.set(Calendar.MONTH, month);
            pickupCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // If the set date is before today, then we will want to relaunch the date picker
            Calendar today = Calendar.getInstance(LocaleUtil.getLocale());
            // Start of today minus one millisecond is the last instant of yesterday. Example: with
            // today at 00:00:00.000, the bound is 23:59:59.999 the day before, so any moment today
            // passes and any earlier day is rejected.
            DateFormatter.setStartOfDay(today);
            today.add(Calendar.MILLISECOND, -1);
            if (pickupCalendar.before(today))
            {
                // launchDatePicker resets pickerState to CANCEL, so the state must be set after
                // this call, not before, or the closing picker would restore the locale while the
                // new one is showing.
                launchDatePicker(true);
                pickerState = PickerState.LAUNCHANOTHERDIALOG;
            }
            else
            {
                // A valid date chains straight into the time picker. Flagging LAUNCHANOTHERDIALOG
                // keeps the date picker's dismiss from undoing the locale and portrait lock the
                // time picker still needs.
                pickerState = PickerState.LAUNCHANOTHERDIALOG;
                launchTimePicker(false);
            }
        }
        else
        {
            // Negative date parts clear any earlier pickup choice instead of storing a date.
            invalidDate = true;
        }

        if(invalidDate)
        {
            pickerState = PickerState.FINISHED;
            clearPickupDateTime();
        }

        return true;
    }

    /**
     * Fired on dismiss of the prompt.
     */
    @Override
    public void onDateDismissed()
    {
        // Same rule as onTimeDismissed: locale and rotation are restored only when no other picker
        // follows.
        switch (pickerState)
        {
            // another picker follows - only reset the state
            case LAUNCHANOTHERDIALOG:
                pickerState = PickerState.CANCEL;
                break;

            // restore the locale and rotation
            default:
                Locale.setDefault(originalLocale);
                pickerState = PickerState.CANCEL;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /**
     * Sets the pickup date without a time.
     *
     * @param date - Date to be set to the pickupDateTime
     */
    private void setPickupDateFromPicker(Date date)
    {
        // The date-only flag makes updatePickupDisplay show the date without a time after the
        // screen is redrawn.
        pickupDateOnly = true;
        pickupDateTime = date;
        pickupDateText = DateFormatter.formatDate(this, pickupDateTime);
        setStyledText(pickupTimeView, pickupDateText);
    }

    /**
     * Sets the pickupDateTime to the passed in date.
     *
     * @param date - The Date to set the pickupDateTime to.
     */
    private void setPickupDateTime(Date date)
    {
        // Clears the date-only flag and fills both texts that buildRefillRequest sends, formatted
        // for display in the current locale.
        pickupDateOnly = false;
        pickupDateTime = date;
        pickupDateText = DateFormatter.formatDate(this, pickupDateTime);
        pickupTimeText = DateFormatter.formatDate(this, pickupDateTime, DateFormatter.DateFormatStyle.TIME);
        setStyledText(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
    }

    /**
     * Launch a refill request when the refill request button is clicked.
     */
    public void refillRequest(View view)
    {
        // Close the keyboard
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(commentsInput.getWindowToken(), 0);

        // Validation runs with error toasts shown, so a failed tap tells the user which field is
        // missing. The request is only sent when every check passes.
        if (validateRefillForm(true))
            sendRefillRequest();
    }

    /**
     * Show a selection list of the delivery methods available.
     */
    public void selectDeliveryMethod(View view)
    {
        // With one method there is nothing to choose, since updateDeliveryOptions already applied
        // it and greyed the label. With none, the row is hidden.
        if(deliveryMethods != null && deliveryMethods.size() > 1)
        {
            // The dialog and adapter are created once with the selection at the time. indexOf
            // gives -1 when no method is chosen yet, and a null commonPharmacyId is passed as an
            // empty string.
            if(deliveryMethodDialog == null)
            {
                // Create the alert dialog
                AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();

                // Inflate and set the layout for the dialog
                View layout = inflater.inflate(R.layout.wp_simple_list, null);
                dlgBuilder.setInverseBackgroundForced(true);
                dlgBuilder.setTitle(R.string.wp_medicationrefill_deliveryMethod);

                // Create/populate the list of delivery methods
                deliveryAdapter = new DeliveryMethodAdapter(this, deliveryMethods,
                        (commonPharmacyId == null) ? "" : commonPharmacyId, deliveryMethods.indexOf(deliveryMethod));
                ListView deliveryListView = (ListView) layout.findViewById(R.id.Simple_List);
                deliveryListView.setAdapter(deliveryAdapter);
                deliveryListView.setOnItemClickListener(new DeliveryMethodClickListener(this));
                dlgBuilder.setView(layout);

                deliveryMethodDialog = dlgBuilder.create();
            }

            // Refreshes the reused list before each showing so any change in the adapter's
            // selection is drawn.
            deliveryAdapter.notifyDataSetChanged();
            deliveryMethodDialog.show();
        }
    }

    public void selectPaymentMethod(View view)
    {
        // Checks run in form order: delivery method first, then pharmacy. A method with no payment
        // categories silently does nothing, because there is nothing to pay with.
        if(deliveryMethod == null)
            showError(R.string.wp_medicationrefill_deliveryMethodRequired);
        else if(selectedPharmacyIndex == -1)
            showError(R.string.wp_medicationrefill_pharmacyRequired);
        else if(deliveryMethod.getCategories() == null)
            return;
        else
            launchPaymentScreen();
    }

    /**
    * Shows a dialog for choosing a pharmacy.
    */
    public void selectPharmacyList(View view)
    {
        // Opens the dialog only when there is at least one pharmacy or free-text entry is allowed.
        if (pharmacies.size() > 0 || allowFreeTextPharmacy)
        {
            // Disable the rotation so we can keep the dialog state intact.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Create the alert dialog
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();

            // Inflate and set the layout for the dialog
            View layout = inflater.inflate(R.layout.wp_med_pharmacy_list, null);
            dlgBuilder.setInverseBackgroundForced(true);
            dlgBuilder.setTitle(R.string.wp_medicationrefill_pharmacyselect);

            // Build the list of pharmacies for the selected delivery method.
            if(visiblePharmacies == null || visiblePharmacies.isEmpty())
                filterVisiblePharmacies(deliveryMethod);

            // With direct refill, the free-text entry is offered only for pickup delivery.
            // Otherwise it follows the server's allowFreeTextPharmacy setting alone.
            boolean showFreeText = directRefillEnabled ? allowFreeTextPharmacy && isPickupDelivery : allowFreeTextPharmacy;
            pharmacyAdapter = new PharmacyAdapter(this, R.layout.wp_med_pharmacy_row, visiblePharmacies,
                    selectedPharmacyIndex, showFreeText);
            ListView pharamcyListView = (ListView) layout.findViewById(R.id.medicationpharmacylist_list);
            pharamcyListView.setAdapter(pharmacyAdapter);
            pharamcyListView.setItemsCanFocus(true);
            // Scrolls the list so the current selection is at the top when the dialog opens.
            pharamcyListView.setSelectionFromTop(selectedPharmacyIndex, 0);
            pharamcyListView.setOnItemClickListener(new PharmacyClickListener(this));
            pharamcyListView.setOnScrollListener(new PharmacyScrollListener(this));
            dlgBuilder.setPositiveButton(R.string.wp_generic_done, new PharmacyConfirmListener(this));
            dlgBuilder.setNegativeButton(R.string.wp_generic_cancel, new PharmacyCancelListener(this));
            dlgBuilder.setView(layout);

            pharmacyDialog = dlgBuilder.create();

            // Setup a listener so it enables rotation upon the dialog being dismissed.
            pharmacyDialog.setOnDismissListener(new PharmacyDismissListener(this));
            pharmacyAdapter.notifyDataSetChanged();
            pharmacyDialog.show();
            // AlertDialog windows normally block the soft keyboard. Clearing these two flags after
            // show lets text fields inside the list rows receive input.
            pharmacyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
    * Launches the date picker for the pickup date once a pharmacy is selected.
    */
    public void selectPickupDateTime(View view)
    {
        // The date picker labels itself with the selected pharmacy, so a pharmacy must be chosen
        // first.
        if(selectedPharmacyIndex == -1)
            showError(R.string.wp_medicationrefill_pharmacyRequired);
        else
            launchDatePicker(false);
    }

    /**
     * Clears the selected pickup date and time.
     */
    public void clearPickupDateTime()
    {
        // Resets to empty strings rather than null, because buildRefillRequest sends
        // pickupDateText and pickupTimeText as element values.
        pickupDateTime = null;
        pickupDateText = "";
        pickupTimeText = "";
        pickupCalendar = null;

        setStyledTextRes(pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }

    /**
     * Sets the enabled/disabled style of the Send Refill Request Button.
     * @param enabled - boolean value whether the refill button is enabled
     */
    private void setRequestButtonEnabled(boolean enabled)
    {
        // Uses the custom button's pseudo-enabled style rather than setEnabled.
        requestButton.setPseudoEnabled(enabled);
    }

    /**
     * Displays an error toast if the refill is submitted before completing all required form data,
     * and enables/disables the request button.
     * @param doDisplayError - boolean of whether the error toast should be shown
     * @return - boolean if the refill form is valid or not
     */
    private boolean validateRefillForm(boolean doDisplayError)
    {
        // -1 means no error. Otherwise it holds the string resource of the first failing check,
        // tested in order: no medications, no pharmacy, then the direct-refill delivery and
        // payment checks.
        int error = -1;

        if (medicationIds.size() == 0)
            error =  R.string.wp_medicationrefill_noMedsSelected;
        else if (selectedPharmacyIndex == -1)
            error = R.string.wp_medicationrefill_pharmacyRequired;
        else if (directRefillEnabled)
        {
            // A pickup state passes without a method. The payment check only reaches
            // deliveryMethod.getCategories when deliveryMethod is non-null, because a null method
            // with a non-pickup state is caught by the first branch. A card is demanded only when
            // the method has categories and paymentRequired is set.
            if (deliveryMethod == null && !isPickupDelivery)
                error = R.string.wp_medicationrefill_deliveryMethodRequired;
            else if (creditCard == null && !isPickupDelivery && deliveryMethod.getCategories() != null && paymentRequired)
                error = R.string.wp_medicationrefill_paymentMethodRequired;
        }

        // Besides returning the result, this sets the button style itself, so callers that wrap it
        // in setRequestButtonEnabled apply the same value twice.
        if(error == -1)
        {
            setRequestButtonEnabled(true);
            return true;
        }
        else
        {
            if (doDisplayError)
                showError(error);

            setRequestButtonEnabled(false);
            return false;
        }
    }

    /**
     * Tells if any payment is due.
     * @param doAllAmount - boolean value; if true, use total value, otherwise use refill value
     * @return true if a payment category is selected, the delivery is not pickup and the amount is positive
     */
    private boolean isPaymentDue(boolean doAllAmount)
    {
        // No payment information yet means nothing is due.
        if (paymentInfo == null)
            return false;

        // The total amount is used when building the request and the refill amount otherwise.
        // Example: a total of 12.50 with a non-pickup delivery and a chosen category is due; 0.00
        // is not.
        BigDecimal amount = doAllAmount ? paymentInfo.getTotalAmount() : paymentInfo.getRefillAmount();

        boolean paymentDue = !isPickupDelivery &&
                paymentCategory != null && amount.compareTo(BigDecimal.ZERO) > 0;

        return paymentDue;
    }

    /**
     * Shows/hides views while loading.
     */
    private void setLoadingState(boolean isLoading)
    {
        if(isLoading)
        {
            loadingView.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        }
        else
        {
            loadingView.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    private void populateMedicationRows(boolean usePrice)
    {
        // The table is cleared first, so repeated calls replace the rows instead of adding to
        // them.
        LayoutInflater inflater = getLayoutInflater();
        medicationsTable.removeAllViews();

        // Priced rows follow the order of paymentInfo's orders, not medicationIds, and still take
        // comments by running position.
        if (paymentInfo != null && usePrice)
        {
            ArrayList<MedRefillOrder> orders = paymentInfo.getOrders();
            if (orders != null)
            {
                // The price column is filled only if at least one order carries an amount.
                // Example: amounts [5.00, null] show 5.00 on the first row and the no-amount text
                // on the second; all null leaves the price cells unset.
                boolean useTotalAmount = false;
                // Check to see if the orders have an amount.  This will decide if we include the amount
                // column in the list.
                for (MedRefillOrder order : orders)
                {
                    if (order.getAmount() != null)
                    {
                        useTotalAmount = true;
                        break;
                    }
                }

                // Add the rows where the amount are displayed.
                int index = 0;
                for (MedRefillOrder order : orders)
                {
                    // Each order is matched back to a session medication by its medication id, to
                    // get the display and common names.
                    Medication medication = MedicationLookup.findMedication(order.getMedicationId(), medications);

                    TableRow amountRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, medicationsTable, false);

                    TextView nameText = (TextView) amountRow.findViewById(R.id.medname);
                    TextView commonNameText = (TextView) amountRow.findViewById(R.id.medcommonname);
                    TextView amountText = (TextView) amountRow.findViewById(R.id.medprice);
                    setStyledText(nameText, MedicationLabelHelper.getDisplayName(medication, this));
                    TextView medComment = (TextView) amountRow.findViewById(R.id.medcomment);

                    // The comment list is indexed by row position, so it must hold at least as
                    // many entries as there are rows.
                    String commentText = refillComments.get(index++);
                    if (StringUtil.isBlank(commentText))
                        medComment.setVisibility(View.GONE);
                    else
                    {
                        setStyledText(medComment, getString(R.string.wp_medicationrefill_commentText, commentText));
                        medComment.setTypeface(null, Typeface.ITALIC);
                        medComment.setVisibility(View.VISIBLE);
                    }

                    String commonName = MedicationLabelHelper.getCommonName(medication, this);

                    // Check if we have a common name
                    if (!StringUtils.isNullOrWhiteSpace(commonName))
                    {
                        commonNameText.setVisibility(View.VISIBLE);
                        setStyledText(commonNameText, commonName);
                    }
                    else
                        commonNameText.setVisibility(View.GONE);

                    // Only add column when at least one order has an amount.
                    if (useTotalAmount)
                    {
                        if (order.getAmount() != null)
                            setStyledText(amountText, ViewTextUtil.formatCurrency(order.getAmount()));
                        else
                            setStyledText(amountText, getString(R.string.wp_billing_accountsummarynoamount));
                    }

                    medicationsTable.addView(amountRow);
                }
                return;
            }
        }
        else
        {
            // Unpriced rows follow medicationIds, with the comment taken from the same index.
            int index = 0;
            for (String id : medicationIds)
            {
                Medication medication = MedicationLookup.findMedication(id, medications);

                TableRow amountRow = (TableRow) inflater.inflate(R.layout.wp_med_name_with_price, medicationsTable, false);

                TextView nameText = (TextView) amountRow.findViewById(R.id.medname);
                TextView commonNameText = (TextView) amountRow.findViewById(R.id.medcommonname);
                setStyledText(nameText, MedicationLabelHelper.getDisplayName(medication, this));
                TextView medComment = (TextView) amountRow.findViewById(R.id.medcomment);

                String commentText = refillComments.get(index++);
                if (StringUtil.isBlank(commentText))
                    medComment.setVisibility(View.GONE);
                else
                {
                    setStyledText(medComment, getString(R.string.wp_medicationrefill_commentText, commentText));
                    medComment.setTypeface(null, Typeface.ITALIC);
                    medComment.setVisibility(View.VISIBLE);
                }

                String commonName = MedicationLabelHelper.getCommonName(medication, this);

                // Check if we have a common name
                if (!StringUtils.isNullOrWhiteSpace(commonName))
                {
                    commonNameText.setVisibility(View.VISIBLE);
                    setStyledText(commonNameText, commonName);
                }
                else
                    commonNameText.setVisibility(View.GONE);

                medicationsTable.addView(amountRow);
            }
        }
    }

    /**
     * Launch the date picker dialog and store the selected date.
     * @param errorPicker True if this is an error picker for the auto-restart functionality
     */
    public void launchDatePicker(boolean errorPicker)
    {
        // Use the app locale for the picker.
        Locale.setDefault(LocaleUtil.getLocale());
        // The portrait lock set here is undone by the dismiss callbacks once the chain of pickers
        // ends.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Resets the chain state. Callers that need LAUNCHANOTHERDIALOG set it after this call
        // returns.
        pickerState = PickerState.CANCEL;
        pickupDateOnly = false;
        // Reads the filtered list directly, so visiblePharmacies must already hold the selected
        // index. Callers guard on selectedPharmacyIndex first.
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        // If the pickupDateTime is still null then we can set the
        // date to the current date.
        Calendar cal = Calendar.getInstance(LocaleUtil.getLocale());
        // Starts the picker on the previously chosen day, or on today when nothing has been
        // picked.
        if (pickupDateTime != null)
            cal.setTime(pickupDateTime);

        int year, month, day;
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        CharSequence msg = buildPharmacyLabel(pharmacy, errorPicker);
        // DateRange.Future asks the picker to offer only upcoming dates. onDateSet still rejects
        // past dates itself.
        DatePickerFragment dialog = new DatePickerFragment(year, month, day, DatePickerFragment.DateRange.Future, null);

        dialog.setMessage(msg);
        dialog.setPositiveText(getString(R.string.wp_medicationrefill_alert_date_positive));
        dialog.show(getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
    * Launch the time picker dialog and store the selected date.
    * @param errorPicker True if this is an error picker for the auto-restart functionality
    */
    public void launchTimePicker(boolean errorPicker)
    {
        // Use the app locale for the picker.
        Locale.setDefault(LocaleUtil.getLocale());

        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        TimePickerFragment.TimeRange range = TimePickerFragment.TimeRange.All;

        // When DateFormatter reports the chosen date is not a future one, the picker is limited to
        // upcoming times. A later day allows any time.
        if (!DateFormatter.isFutureDate(pickupCalendar.getTime()))
        {
            range = TimePickerFragment.TimeRange.Future;
        }

        // If the pickupDateTime is still null then we can set the
        // time to the current time.
        Calendar cal = Calendar.getInstance(LocaleUtil.getLocale());
        if (pickupDateTime != null)
            cal.setTime(pickupDateTime);

        int hour, minute;
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        CharSequence msg = buildPharmacyLabel(pharmacy, errorPicker);
        TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute, range, null);

        timePicker.setMessage(msg);
        // The subtitle repeats the chosen day in relative style, reading pickupCalendar, which
        // onDateSet must have set.
        timePicker.setSubtitle(DateFormatter.formatDate(this, pickupCalendar.getTime(), DateFormatter.DateFormatStyle.RELATIVE));
        timePicker.show(getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    /**
     * Construct the picker message with the pharmacy name and its hours of operation, plus
     * an error text for an error picker.
     *
     * @param pharmacy - the selected pharmacy
     * @param errorPicker - true, if it is an integrated picker on an error, false otherwise
     * @return the text character sequence for the prompt
     */
    public CharSequence buildPharmacyLabel(Pharmacy pharmacy, boolean errorPicker)
    {
        // The label is the pharmacy name, a newline, then its hours, or the no-hours text when the
        // hours are blank.
        String pharmacyText = pharmacy.getName() + '\n';

        if (!StringUtils.isNullOrWhiteSpace(pharmacy.getHours()))
            pharmacyText += pharmacy.getHours();
        else
            pharmacyText += getString(R.string.wp_medicationrefill_noPharmacyHour);

        if (StringUtils.isNullOrWhiteSpace(pharmacyText))
            pharmacyText = getString(R.string.wp_medicationrefill_noPharmacyHour);

        // Error picker has additional error text and bolded decoration
        if (errorPicker)
        {
            // The error picker merges the pharmacy text and the error text into a template string.
            // The style array leaves the first part plain and bolds the second.
            String errorText = getString(R.string.wp_datetimepicker_errorPickFuture);

            return StatusBarColorHelper.buildSpannedText(this, new String[]{pharmacyText, errorText},
                    R.string.wp_medicationrefill_datepicker_pastdateselected,
                    new CharacterStyle[][]{null, {new StyleSpan(Typeface.BOLD)}});
        }

        // Normal picker has only pharmacy data
        else
            return pharmacyText;
    }

    /**
     * Reads the medications and comments to refill.
     */
    @Override
    public void initialize(Bundle savedInstanceState)
    {
        // The base class runs first; then the selection starts empty.
        super.initialize(savedInstanceState);

        selectedPharmacyIndex = -1;
        pickupDateText = "";
        pickupTimeText = "";

        medications = SessionUtil.getMedicationList();
        Bundle b = getIntent().getExtras();
        // The intent must carry extras with both lists. These lists are used as given and must
        // stay aligned by index.
        medicationIds = b.getStringArrayList("MedicationIDsList");
        refillComments = b.getStringArrayList("RefillCommentsList");

        // Remember the locale to restore after the pickers close.
        originalLocale = Locale.getDefault();
    }

    /**
     * Updates the delivery method section based on available options
     */
    private void updateDeliveryOptions(Pharmacy pharmacy)
    {
        // With no delivery methods, the section is hidden and the form behaves as pickup, with a
        // null deliveryMethod.
        if(deliveryMethods == null || deliveryMethods.isEmpty())
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodSeparator.setVisibility(View.GONE);
            deliveryMethod = null;
            applyDeliveryType(DeliveryMethod.DeliveryType.Pickup);
        }
        else
        {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodSeparator.setVisibility(View.VISIBLE);
            deliveryMethodView.setVisibility(View.VISIBLE);
            // A single method is applied automatically and its label greyed, matching
            // selectDeliveryMethod, which only opens with more than one method.
            if(deliveryMethods.size() == 1)
            {
                setStyledText(deliveryMethodView, MedicationLabelHelper.getDeliveryMethodLabel(this, deliveryMethods.get(0).getType()));
                deliveryMethodView.setTextColor(ResourceColors.getColor(this, R.color.wp_SubtleTextColor));

                deliveryMethod = deliveryMethods.get(0);
                applyDeliveryType(deliveryMethods.get(0).getType());
            }
            else
            {
                // Without a pharmacy, the first method of the sorted list becomes the default.
                if(pharmacy == null)
                {
                    deliveryMethod = deliveryMethods.get(0);
                    setStyledText(deliveryMethodView, MedicationLabelHelper.getDeliveryMethodLabel(this, deliveryMethod.getType()));
                    deliveryMethodView.setTextColor(tintColor);
                    applyDeliveryType(deliveryMethod.getType());
                }
                else
                {
                    // Use the first delivery method of the pharmacy that is also offered
                    deliveryMethod = findSupportedDeliveryMethod(pharmacy);
                    setStyledText(deliveryMethodView, MedicationLabelHelper.getDeliveryMethodLabel(this, deliveryMethod.getType()));
                    deliveryMethodView.setTextColor(ResourceColors.getColor(this, R.color.wp_SubtleTextColor));
                    deliveryMethodView.setTextColor(tintColor);
                    applyDeliveryType(deliveryMethod.getType());
                }
            }
        }
    }

    /**
     * Resets the delivery selection when it must be reselected
     */
    private void resetDeliverySelection()
    {
        // Hides the pickup and payment rows and drops every card, category and payment flag, so no
        // choice tied to the old delivery method survives. pickupDateTime is left as it is.
        pickupTimeLayout.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        paymentAmountLayout.setVisibility(View.GONE);
        paymentMethodSeparator.setVisibility(View.GONE);
        paymentAmountSeparator.setVisibility(View.GONE);
        pickupTimeSeparator.setVisibility(View.GONE);
        creditCardsAndSettings = null;
        selectedCardIndex = -1;
        savedCardCount = 0;
        isPickupDelivery = false;
        setStyledTextRes(paymentMethodNameView, R.string.wp_medicationrefill_select);
        deliveryMethod = null;
        paymentCategory = null;
        creditCard = null;
        paymentRequired = false;
        // Re-checks the form so the send button reflects the cleared state.
        validateRefillForm(false);
    }

    /**
     * Sets up the delivery method section for the given pharmacy.
     */
    private void setupDeliveryForPharmacy(Pharmacy pharmacy)
    {
        // Without direct refill, the delivery section stays hidden and all delivery and payment
        // state is cleared.
        if (directRefillEnabled)
            updateDeliveryOptions(pharmacy);
        else
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryMethodSeparator.setVisibility(View.GONE);
            deliveryMethod = null;
            resetDeliverySelection();
        }
    }

    /**
     * Sets the visibility of views based on the selected delivery type
     */
    private void applyDeliveryType(DeliveryMethod.DeliveryType deliveryType)
    {
        // Pickup hides payment and may show the pickup row. Mail and Courier hide the pickup row
        // and may show the amount and payment rows.
        switch(deliveryType)
        {
            case Pickup:

                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountSeparator.setVisibility(View.GONE);

                Pharmacy pharmacy = null;
                // The selected pharmacy comes from the filtered list if it exists, otherwise from
                // the full list when it is not empty.
                if(selectedPharmacyIndex != -1)
                {
                    if(visiblePharmacies != null)
                        pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                    else if(pharmacies.size() > 0)
                        pharmacy = pharmacies.get(selectedPharmacyIndex);
                }

                // The pickup time row appears only when a pharmacy is chosen, the server enabled
                // pickup and that pharmacy offers it.
                if(selectedPharmacyIndex != -1 && pickupEnabled && pharmacy != null && pharmacy.isPickupAvailable())
                {
                    pickupTimeLayout.setVisibility(View.VISIBLE);
                    pickupTimeSeparator.setVisibility(View.VISIBLE);
                }
                else
                {
                    pickupTimeLayout.setVisibility(View.GONE);
                    pickupTimeSeparator.setVisibility(View.GONE);
                }

                populateMedicationRows(false);
                updatePickupDisplay();
                // The flag is set before validation so validateRefillForm treats the form as
                // pickup and skips the delivery and payment checks.
                isPickupDelivery = true;
                setRequestButtonEnabled(validateRefillForm(false));
                break;
            case Mail:
            case Courier:

                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeSeparator.setVisibility(View.GONE);
                isPickupDelivery = false;

                // Until a method, payment information and a pharmacy all exist, only plain rows
                // are shown and the payment rows keep their previous visibility.
                if(deliveryMethod == null || paymentInfo == null || selectedPharmacyIndex == -1)
                    populateMedicationRows(false);
                else
                {
                    // Payment categories are read from the selected pharmacy's own method of this
                    // type, not from the shared list entry.
                    DeliveryMethod currentMethod = findDeliveryMethod(deliveryMethod.getType(), visiblePharmacies.get(selectedPharmacyIndex));
                    List<Category> categories = currentMethod.getCategories();

                    // No categories or no positive refill amount means nothing to pay. Example: a
                    // refill amount of 0.00 hides both payment rows and enables the send button.
                    if (categories == null || categories.size() <= 0 ||
                            paymentInfo.getRefillAmount() == null || paymentInfo.getRefillAmount().compareTo(BigDecimal.ZERO) <= 0)
                    {
                        paymentAmountLayout.setVisibility(View.GONE);
                        paymentAmountSeparator.setVisibility(View.GONE);

                        paymentMethodLayout.setVisibility(View.GONE);
                        paymentMethodSeparator.setVisibility(View.GONE);
                        populateMedicationRows(false);
                        setRequestButtonEnabled(true);
                    }
                    else
                    {
                        // A positive amount shows the formatted amount and the payment method row.
                        paymentAmountLayout.setVisibility(View.VISIBLE);
                        paymentAmountSeparator.setVisibility(View.VISIBLE);

                        setStyledText(paymentAmountView, ViewTextUtil.formatCurrency(paymentInfo.getRefillAmount()));

                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        paymentMethodSeparator.setVisibility(View.VISIBLE);

                        // A single category is chosen automatically and marks payment as required.
                        // With several categories, paymentCategory and paymentRequired are left as
                        // they were.
                        if(categories.size() == 1)
                        {
                            paymentCategory = categories.get(0);
                            populateMedicationRows(true);
                            paymentRequired = true;
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Tells whether the pharmacy supports the selected delivery method.
     */
    private boolean pharmacySupportsDeliveryMethod(Pharmacy pharmacy)
    {
        // Matches by type against the current deliveryMethod, so that field must be non-null when
        // this is called.
        for (DeliveryMethod method : pharmacy.getDeliveryMethods())
        {
            if (method.getType() == deliveryMethod.getType())
                return true;
        }

        return false;
    }

    /**
     * Starts the credit card payment flow
     */
    private void launchPaymentScreen()
    {
        // Requires a valid selection in the filtered list.
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        // The web billing page is used when both the external billing service and the header
        // setting are on. It gets the pharmacy's billing provider and the current card id, or an
        // empty string when no card exists.
        if(SessionUtil.isServiceEnabled(AuthenticateResponse.ServiceCategory.EXTERNALBILLINGPAGE) && WebAppHeaders.isExternalBillingEnabled())
        {
            String creditCardId = (creditCard != null) ? String.valueOf(creditCard.getCardId()) : "";
            startActivityForResult(WebBillPaymentActivity.createIntent(this, pharmacy.getBillingProviderId(), creditCardId), REQUEST_WEB_PAYMENT);
        }
        else if (deliveryMethod != null && deliveryMethod.getCategories() != null &&
                paymentInfo.getTotalAmount().compareTo(BigDecimal.ZERO) > 0 && paymentCategory != null && paymentCategory.getType() == 2L)
        {
            // The in-app billing screen is used only when there is a positive total and the chosen
            // category's type equals 2. If neither condition holds, nothing is launched.
            Intent intent = new Intent(this, BillPaymentActivity.class);
            intent.putExtra("PaymentContext", PaymentContext.PaymentTypeKind.RX_REFILL.ordinal());
            if(paymentInfo.getRefillAmount() != null && paymentInfo.getRefillAmount().compareTo(BigDecimal.ZERO) > 0)
                intent.putExtra("RefillPaymentInformation", paymentInfo.getRefillAmount());
            if (medicationIds != null && medicationIds.size() > 0)
                intent.putExtra("RefillMedicationInformation", medicationIds);
            intent.putExtra("SelectedPharmacy", pharmacy);
            // The earlier card list, selection and security code are passed back, so the billing
            // screen can reopen with the previous choice.
            if(creditCardsAndSettings != null)
            {
                intent.putExtra("CreditCardsAndSettings", creditCardsAndSettings);
                intent.putExtra("SelectedCardIndex", selectedCardIndex);
                intent.putExtra("SavedCardCount", savedCardCount);
                intent.putExtra("SecurityCode", securityCode);
            }
            startActivityForResult(intent, REQUEST_SELECT_CREDIT_CARD);
        }
    }

    /**
     * Sorts the list of delivery methods
     */
    private void sortDeliveryMethods()
    {
        if (deliveryMethods == null)
        {
            return;
        }
        // Sorting uses DeliveryMethodComparator, which gets this activity.
        Collections.sort(deliveryMethods, new DeliveryMethodComparator(this));
    }

    /**
     * Refreshes the pharmacy display and loads payment information when needed.
     */
    private void refreshPharmacySelection()
    {
        // If the selected pharmacy offers the current delivery type, the rows are redrawn right
        // away when payment information exists; otherwise that information is requested first.
        if (selectedPharmacyIndex != -1)
        {
            if (pharmacySupportsDeliveryMethod(visiblePharmacies.get(selectedPharmacyIndex)))
            {
                if (paymentInfo != null)
                    applyDeliveryType(deliveryMethod.getType());
                else
                    fetchPaymentInfo();
            }
            setStyledText(pharmacyNameView, visiblePharmacies.get(selectedPharmacyIndex).getName());
        }
        else
            setStyledTextRes(pharmacyNameView, R.string.wp_medicationrefill_select);
    }

    /**
     * Resets the pharmacy display with the pharmacy selected
     */
    final void updatePharmacyDisplay()
    {
        // Requires a valid index into the filtered list.
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);

        setStyledText(pharmacyNameView, pharmacy.getName());

        // Re-applies the delivery type so the pickup or payment rows match the new pharmacy.
        if(deliveryMethod != null)
            applyDeliveryType(deliveryMethod.getType());
    }

    /**
     * Reload the values for pickup date/time.
     */
    private void updatePickupDisplay()
    {
        // Re-formats from pickupDateTime each time, so the displayed text follows the current
        // locale.
        if(directRefillEnabled)
        {
            if (pickupDateTime != null)
            {
                pickupDateText = DateFormatter.formatDate(this, pickupDateTime);
                if(pickupDateOnly)
                {
                    setStyledText(pickupTimeView, pickupDateText);
                }
                else
                {
                    pickupTimeText = DateFormatter.formatDate(this, pickupDateTime, DateFormatter.DateFormatStyle.TIME);
                    setStyledText(pickupTimeView, getString(R.string.wp_medicationrefill_pickupDateTime, pickupDateText, pickupTimeText));
                }
            }
        }
        else
        {
            // Without direct refill, there is no pickup time row.
            pickupTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list of delivery methods offered by the given pharmacies.
     */
    private void loadDeliveryMethods(List<Pharmacy> pharmacies)
    {
        // Entries are appended to any existing list rather than replacing it.
        if (deliveryMethods == null)
        {
            deliveryMethods = new ArrayList<>();
        }

        // Starts with every delivery type still unseen. Each type is removed the first time it is
        // met, so at most one method per type is kept.
        List<DeliveryMethod.DeliveryType> deliveryOptions = new ArrayList<>(Arrays.asList(DeliveryMethod.DeliveryType.values()));

        // Free-text entry adds a plain pickup method up front, so pharmacies' own pickup methods
        // are then skipped.
        if (allowFreeTextPharmacy)
        {
            deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryType.Pickup));
            deliveryOptions.remove(DeliveryMethod.DeliveryType.Pickup);
        }

        for (Pharmacy pharmacy : pharmacies)
        {
            for (DeliveryMethod delivery : pharmacy.getDeliveryMethods())
            {
                if (deliveryOptions.contains(delivery.getType()))
                {
                    // Of each type's first occurrence, only a pickup method is added while payment
                    // is enabled. With payment disabled, every type is added. The type counts as
                    // seen either way.
                    if (delivery.getType() == DeliveryMethod.DeliveryType.Pickup ||
                            !PaymentContext.isPaymentEnabled())
                    {
                        deliveryMethods.add(delivery);
                    }
                    deliveryOptions.remove(delivery.getType());
                }

                // If all delivery methods have been added, sort and return the list
                if (deliveryOptions.size() == 0)
                {
                    sortDeliveryMethods();
                    return;
                }
            }
        }
        sortDeliveryMethods();
    }

    /**
     * Finds a delivery method of the given type in the pharmacy.
     *
     * @param deliveryType The delivery type.
     * @param pharmacy The pharmacy.
     *
     * @return A delivery method of the given type in the pharmacy.
     */
    private DeliveryMethod findDeliveryMethod(DeliveryMethod.DeliveryType deliveryType, Pharmacy pharmacy)
    {
        // Returns the pharmacy's first method of the given type, or null when it offers none.
        for (DeliveryMethod method : pharmacy.getDeliveryMethods())
        {
            if(method.getType() == deliveryType)
                return method;
        }

        return null;
    }

    /**
     * Finds a delivery method in the pharmacy that is also in the existing delivery method
     * list.
     *
     * @param pharmacy The pharmacy.
     *
     * @return The matching delivery method from the existing list.
     */
    private DeliveryMethod findSupportedDeliveryMethod(Pharmacy pharmacy)
    {
        // The outer loop runs over the pharmacy's methods, so its order sets priority. The
        // instance returned comes from the shared list, with that list's categories. Returns null
        // when nothing matches.
        for (DeliveryMethod method : pharmacy.getDeliveryMethods())
        {
            for(DeliveryMethod localMethod : deliveryMethods)
            {
                if(method.getType() == localMethod.getType())
                    return localMethod;
            }
        }

        return null;
    }

    /**
     * Filters the pharmacies to those supporting the given delivery method, or pickup if none is given.
     * @param deliveryMethod - The selected delivery method to filter off of.
     */
    private void filterVisiblePharmacies(DeliveryMethod deliveryMethod)
    {
        // If the copy list of pharmacies has not been made, make a new one.
        // Otherwise reset the copied list and remember the currently selected pharmacy.
        Pharmacy pharmacy = null;
        // Before the first build, the selection indexes pharmacies, so the selected pharmacy is
        // read from there. Afterwards it is read from the old filtered list before that list is
        // cleared.
        if (visiblePharmacies == null)
        {
            visiblePharmacies = new ArrayList<>();
            if (selectedPharmacyIndex != -1)
            {
                pharmacy = pharmacies.get(selectedPharmacyIndex);
            }
        }
        else if (!visiblePharmacies.isEmpty())
        {
            if(selectedPharmacyIndex != -1)
                pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
            visiblePharmacies.clear();
        }

        // Keeps pharmacies offering the given method's type, or pickup when no method is given.
        // The break adds each pharmacy at most once.
        for (Pharmacy visiblePharmacy : pharmacies)
        {
            for (DeliveryMethod pharmacyDelivery : visiblePharmacy.getDeliveryMethods())
            {
                if(deliveryMethod != null)
                {
                    if (deliveryMethod.getType() == pharmacyDelivery.getType())
                    {
                        visiblePharmacies.add(visiblePharmacy);
                        break;
                    }
                }
                else if (DeliveryMethod.DeliveryType.Pickup == pharmacyDelivery.getType())
                {
                    visiblePharmacies.add(visiblePharmacy);
                    break;
                }
            }
        }

        // If currently selected pharmacy exists in the new list, we want to find its index
        // so it will display properly on the select pharmacy screen.
        if(pharmacy != null)
            selectedPharmacyIndex = visiblePharmacies.indexOf(pharmacy);

        // Select the only pharmacy if just one remains.
        if(selectedPharmacyIndex == -1 && visiblePharmacies.size() == 1)
            selectedPharmacyIndex = 0;
    }

    /**
     * Sends the refill request.
     */
    private void sendRefillRequest()
    {
        // RefillRequestCallback receives the reply.
        ServiceRequest<Boolean> request = new ServiceRequest<>(this,
                getString(R.string.wp_medicationrefill_sendingRequest), new RefillRequestCallback(this));
        String requestContent = buildRefillRequest();
        // An empty body means building failed and handleError has already shown the error, so
        // nothing is sent.
        if (requestContent.isEmpty())
            return;

        request.setShowProgress(true);
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("medication/refillRequest", requestContent, SessionUtil.getSessionKey());
    }

    /**
     * Build the xml for the refill request.
     *
     * @return - The refill request to be sent.
     */
    private String buildRefillRequest()
    {
        // Stays empty when building fails; the error has already gone to handleError, so callers
        // skip sending instead of throwing.
        String refillRequest = "";
        String pharmacyId;
        String pharmacyName;

        try
        {
            XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
            request.startDocument();
            request.startElement("MedicationRefill");

            // start of MedicationsForRefill
            request.startElement("MedicationsForRefill", ServiceRequest.ServiceType.MyChart_2011_Service);

            // Running index into refillComments, advanced in step with medicationIds.
            int commentIdx = 0;
            for (String medID : medicationIds)
            {
                Medication medication = MedicationLookup.findMedication(medID, medications);

                // start of MedicationForRefill
                request.startElement("MedicationForRefill", ServiceRequest.ServiceType.MyChart_2011_Service);

                // The medication must be in the session list; its order id and last update instant
                // identify the order being refilled.
                request.addElement("OrderID", medication.getOrderId(), ServiceRequest.ServiceType.MyChart_2011_Service);
                request.addElement("LastUpdateInstant", medication.getLastUpdateInstant(), ServiceRequest.ServiceType.MyChart_2011_Service);

                String refillComment = refillComments.get(commentIdx++);
                // Blank comments are sent as empty elements rather than omitted.
                if (StringUtils.isNullOrWhiteSpace(refillComment))
                {
                    refillComment = "";
                }
                request.addElement("Comment", refillComment, ServiceRequest.ServiceType.MyChart_2011_Service);

                // end of MedicationForRefill
                request.endElement("MedicationForRefill", ServiceRequest.ServiceType.MyChart_2011_Service);
            }

            // end of MedicationsForRefill
            request.endElement("MedicationsForRefill", ServiceRequest.ServiceType.MyChart_2011_Service);
            pharmacyName = "";
            pharmacyId = "";

            // Resolves the pharmacy the same way refreshData does. A free-text pharmacy sends only
            // its name, leaving PharmacyID empty.
            if (selectedPharmacyIndex != -1)
            {
                Pharmacy selectedPharmacy;
                selectedPharmacy = visiblePharmacies != null ?
                        visiblePharmacies.get(selectedPharmacyIndex) : pharmacies.get(selectedPharmacyIndex);

                pharmacyName = selectedPharmacy.getName();
                if (!selectedPharmacy.isFreeText())
                    pharmacyId = selectedPharmacy.getId();
            }

            request.addElement("PharmacyID", pharmacyId, ServiceRequest.ServiceType.MyChart_2011_Service);
            request.addElement("PharmacyName", pharmacyName, ServiceRequest.ServiceType.MyChart_2011_Service);
            request.addElement("Date", pickupDateText, ServiceRequest.ServiceType.MyChart_2011_Service);
            request.addElement("Time", pickupTimeText, ServiceRequest.ServiceType.MyChart_2011_Service);
            request.addElement("Comments", commentsInput.getText().toString(), ServiceRequest.ServiceType.MyChart_2011_Service);

            if(directRefillEnabled)
            {
                // Sends the chosen method's type ID, or "1" when no method is set.
                request.addElement("DeliveryMethod", ((deliveryMethod != null) ?
                        Integer.toString(deliveryMethod.getType().getID()) : "1"), ServiceRequest.ServiceType.MyChart_2011_Service);
                // Payment elements go out only when isPaymentDue holds for the total amount, which
                // also requires a chosen category and a non-pickup delivery.
                if (isPaymentDue(true))
                {
                    request.addElement("PaymentMethod", paymentCategory.getId(), ServiceRequest.ServiceType.MyChart_2011_Service);
                    request.addElement("Amount", paymentInfo.getTotalAmount().toString());
                    // A card id of -1 is sent with its full details and the user's choice to store
                    // it. A saved card is sent by id with StoreCard false.
                    if (creditCard.getCardId() == -1)
                    {
                        creditCard.addCardDetails(request);
                        request.addElement("StoreCard", Boolean.toString(creditCard.isStored()));
                    }
                    else
                    {
                        request.addElement("CardID", Integer.toString(creditCard.getCardId()));
                        request.addElement("StoreCard", Boolean.toString(false));
                    }

                    request.addElement("Cvv", securityCode);
                    request.addElement("Workflow", Integer.toString(BillPaymentRequest.BillType.MedRefill.ordinal()));
                    request.addElement("TransactionType", "1");
                }
                else
                    request.addElement("Amount", "0");
            }
            request.endElement("MedicationRefill");
            request.endDocument();
            refillRequest = request.toString();
        }
        catch (Exception writingException)
        {
            ErrorResult errorResult = new ErrorResult();
            errorResult.setException(writingException);

            handleError(errorResult, false);
        }

        return refillRequest;
    }

    /**
     * Uses service request to get the payment information.
     */
    private void fetchPaymentInfo()
    {
        // Without medications or a pharmacy there is nothing to price, so no request is made.
        if(medicationIds.size() == 0 || selectedPharmacyIndex == -1)
            return;

        ServiceRequest<MedRefillPaymentInfoResponse> request = new ServiceRequest<>(this, new PaymentInfoCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.setShowProgress(false);

        // PaymentInfoCallback receives the reply, with no progress indicator shown.
        request.send("medication/refillpaymentinformation", buildPaymentInfoRequest(), SessionUtil.getSessionKey());
    }

    /**
     * Build the xml for the payment information request.
     *
     * @return - The payment information request to be sent.
     */
    private String buildPaymentInfoRequest()
    {
        // Lists the order id of each selected medication, then the selected pharmacy's id from the
        // filtered list, or an empty id when none is chosen.
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append(ResponseParser.startTag("RefillPaymentInformationRequest", ServiceRequest.ServiceType.MyChart_2012_Service));
        requestBuilder.append(ResponseParser.element("MedicationOrders"));

        //Loop here to add multiple order ids if required.
        for (String selectedMedicationId : medicationIds)
        {
            Medication medication = MedicationLookup.findMedication(selectedMedicationId, medications);

            requestBuilder.append(ResponseParser.startTag("MedicationForRefill", ServiceRequest.ServiceType.MyChart_2011_Service));
                requestBuilder.append(ResponseParser.element("OrderID", medication.getOrderId()));
            requestBuilder.append(ResponseParser.endTag("MedicationForRefill"));
        }

        requestBuilder.append(ResponseParser.endTag("MedicationOrders"));
            requestBuilder.append(ResponseParser.element("PharmacyID", (selectedPharmacyIndex != -1) ? visiblePharmacies.get(selectedPharmacyIndex).getId() : ""));
        requestBuilder.append(ResponseParser.endTag("RefillPaymentInformationRequest"));

        return requestBuilder.toString();
    }

    /**
     * Use service request to fetch the available refill options.
     *
     */
    private void fetchRefillOptions()
    {
        // The loading view hides the form until onRefillOptionsLoaded or handleError turns it back
        // off.
        setLoadingState(true);
        ServiceRequest<MedicationRefillOptions> request = new ServiceRequest<>(this, new RefillOptionsCallback(this));
        request.setShowProgress(false);

        // The builder picks the service version and path from the medication ids. Only the 2018
        // service sends a body; older versions send the path alone.
        MedicationRequestBuilder requestBuilder = new MedicationRequestBuilder(medicationIds);
        request.setServiceType(requestBuilder.getServiceType());

        if (requestBuilder.getServiceType().equals(ServiceRequest.ServiceType.MyChart_2018_Service))
            request.send(requestBuilder.getPath(), requestBuilder.getBody(), SessionUtil.getSessionKey());
        else
            request.send(requestBuilder.getPath(), SessionUtil.getSessionKey());
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState)
    {
        // Pharmacy data is present only if it had loaded before the save. Restoring it marks the
        // data as loaded.
        ArrayList<Pharmacy> savedPharmacies = savedInstanceState.getParcelableArrayList("ParcelPharmacyList");
        if (savedPharmacies != null)
        {
            pharmacies = savedPharmacies;
            selectedPharmacyIndex = savedInstanceState.getInt("SelectedPharmacyIndex");
            allowFreeTextPharmacy = savedInstanceState.getBoolean("AllowFreeTextPharmacy");
            hasPharmacyData = true;
            visiblePharmacies = savedInstanceState.getParcelableArrayList("ParcelVisiblePharmacyList");
            deliveryMethods = savedInstanceState.getParcelableArrayList("ParcelSupportedDeliveryMethods");
        }

        // getLong returns 0 for a missing key, so 0 is treated as no pickup time saved.
        long pickupTime = savedInstanceState.getLong("PickupDateTime");
        if (pickupTime != 0L)
            pickupDateTime = new Date(pickupTime);

        Parcelable savedMethod = savedInstanceState.getParcelable(".medications.MedRefillActivity#selectedDeliveryMethod");
        // The instanceof check only accepts a saved DeliveryMethod.
        if (savedMethod != null && savedMethod instanceof DeliveryMethod)
            deliveryMethod = (DeliveryMethod) savedMethod;
    }

    @Override
    protected void saveInstanceState(Bundle outState)
    {
        // Keys mirror restoreInstanceState. Pharmacy data is written only after it has loaded.
        if (hasPharmacyData)
        {
            outState.putParcelableArrayList("ParcelPharmacyList", pharmacies);
            outState.putInt("SelectedPharmacyIndex", selectedPharmacyIndex);
            outState.putBoolean("AllowFreeTextPharmacy", allowFreeTextPharmacy);
            outState.putParcelableArrayList("ParcelVisiblePharmacyList", visiblePharmacies);
            outState.putParcelableArrayList("ParcelSupportedDeliveryMethods", deliveryMethods);
        }

        if (pickupDateTime != null)
            outState.putLong("PickupDateTime", pickupDateTime.getTime());

        if (deliveryMethod != null)
            outState.putParcelable(".medications.MedRefillActivity#selectedDeliveryMethod", deliveryMethod);
    }

    /**
     * Applies the loaded refill options: pharmacies, delivery methods and the default selection.
     */
    void onRefillOptionsLoaded(MedicationRefillOptions options)
    {
        ArrayList<Pharmacy> pharmacyList = options.getPharmacies();
        // A missing pharmacy list is treated as empty.
        if (pharmacyList == null)
            pharmacyList = new ArrayList<>(0);

        allowFreeTextPharmacy = options.allowsFreeTextPharmacy();
        pickupEnabled = options.isPickupEnabled();

        if (options.includesFillPharmacies())
        {
            // The fill pharmacies from the intent are read into pharmacies here, but that field is
            // overwritten with the merged list after the loop.
            pharmacies = getIntent().getExtras().getParcelableArrayList("FillPharmacies");
            for (Pharmacy fillPharmacy : pharmacies)
            {
                // Skip pharmacies without pickup when pickup is required, and ones already listed
                if (options.isPickupRequired() && !fillPharmacy.isPickupAvailable() || pharmacyList.contains(fillPharmacy))
                    continue;

                // Each kept fill pharmacy goes to the front. Example: fill [F1, F2] over server
                // [S] gives [F2, F1, S].
                pharmacyList.add(0, fillPharmacy);
            }
        }

        pharmacies = pharmacyList;
        if (pharmacyList.size() > 0 || allowFreeTextPharmacy)
        {
            loadDeliveryMethods(pharmacies);
            String commonId = getIntent().getExtras().getString("CommonPharmacyID");
            Pharmacy pharmacy = null;

            // Preselects the pharmacy whose id matches the intent's common id. visiblePharmacies
            // is not built yet, so this index points into pharmacies.
            if (!StringUtils.isNullOrWhiteSpace(commonId))
            {
                int index = 0;
                for (Pharmacy candidate : pharmacies)
                {
                    if (candidate.getId().equals(commonId))
                    {
                        selectedPharmacyIndex = index;
                        pharmacy = candidate;
                        break;
                    }
                    index++;
                }
            }

            // A single pharmacy is selected automatically when none was matched.
            if (pharmacies.size() == 1 && selectedPharmacyIndex == -1)
            {
                selectedPharmacyIndex = 0;
                pharmacy = pharmacies.get(0);
            }

            if (pharmacy != null)
            {
                setupDeliveryForPharmacy(pharmacy);
                setRequestButtonEnabled(validateRefillForm(false));
            }
            else
                setupDeliveryForPharmacy(null);
        }

        // The server's common pharmacy id, later passed to the delivery method dialog's adapter.
        commonPharmacyId = options.getCommonPharmacyId();
        // The flag is set before refreshData, which paints nothing while it is false.
        hasPharmacyData = true;
        setLoadingState(false);
        refreshData();
    }

    /**
     * Copies the refreshed refill state of the selected medications onto the session medications.
     */
    void updateMedications(ArrayList<Medication> primaryMedications, ArrayList<Medication> secondaryMedications)
    {
        // For each selected medication, an updated copy is taken from the primary list first and
        // the secondary list second, matched by equality.
        for (String id : medicationIds)
        {
            Medication medication = MedicationLookup.findMedication(id, medications);
            Medication updated = null;

            if (primaryMedications != null)
            {
                int index = primaryMedications.indexOf(medication);
                if (index != -1)
                    updated = primaryMedications.get(index);
            }

            if (updated == null && secondaryMedications != null)
            {
                int index = secondaryMedications.indexOf(medication);
                if (index != -1)
                    updated = secondaryMedications.get(index);
            }

            if (updated != null && medication != null)
            {
                medication.setLastUpdateInstant(updated.getLastUpdateInstant());
                medication.setRefillStatus(updated.getRefillStatus());
                medication.setRefillRequested(updated.isRefillRequested());
                medication.setRefillStatusMessage(updated.getRefillStatusMessage());
                // A medication whose refill is now requested is marked as no longer refillable.
                if (medication.isRefillRequested())
                    medication.setRefillable(false);
            }
        }

        // Writes the list back so other screens see the new refill status.
        SessionUtil.setMedicationList(medications);
    }

    private void applyCreditCardSelection(CreditCardsAndSettings cards, int selectedIndex, int cardCount, String code)
    {
        // Keeps the whole card result so refreshData can re-apply it and launchPaymentScreen can
        // hand it back to the billing screen.
        creditCardsAndSettings = cards;
        selectedCardIndex = selectedIndex;
        savedCardCount = cardCount;
        securityCode = code;

        // An index of -1 leaves any earlier creditCard in place.
        if(selectedIndex > -1)
            creditCard = cards.getCreditCards().get(selectedIndex);

        if (creditCard != null)
        {
            // The label combines the card type name with the card's last four digits.
            setStyledText(paymentMethodNameView, getString(R.string.wp_medicationrefill_paymentMethodSelected,
                    getString(PaymentContext.getPaymentTypeLabelRes(creditCard.getCardType().getId())),
                    creditCard.getLastFourDigits()));
        }
    }

    void applyPharmacySelection(int index, Pharmacy newPharmacy)
    {
        selectedPharmacyIndex = index;

        // Both -1 and no new pharmacy means the selection was cleared.
        if (selectedPharmacyIndex == -1 && newPharmacy == null)
        {
            setStyledTextRes(pharmacyNameView, R.string.wp_medicationrefill_select);
            setRequestButtonEnabled(false);
        }
        else if(newPharmacy != null || visiblePharmacies.get(index).isFreeText())
        {
            // A newly typed free-text pharmacy is appended to both lists and selected at the end
            // of the filtered list. Free-text choices enable sending without fetching payment
            // information.
            if(newPharmacy != null)
            {
                pharmacies.add(newPharmacy);
                visiblePharmacies.add(newPharmacy);
                selectedPharmacyIndex = visiblePharmacies.size() - 1;
                pharmacyAdapter.selectPosition(selectedPharmacyIndex);

                setStyledText(pharmacyNameView, newPharmacy.getName());
            }
            else
                setStyledText(pharmacyNameView, visiblePharmacies.get(selectedPharmacyIndex).getName());

            setRequestButtonEnabled(true);
        }
        else
        {
            // Dynamically populate payment method info when a pharmacy is selected
            if(directRefillEnabled)
                fetchPaymentInfo();
            else
            {
                updatePharmacyDisplay();
                setRequestButtonEnabled(true);
            }
        }
    }

    private void setStyledText(TextView textView, String text)
    {
        // Resets to normal weight, because the placeholder set by setStyledTextRes may have left
        // the view bold.
        textView.setTypeface(null, Typeface.NORMAL);
        textView.setText(text);
    }

    private void setStyledTextRes(TextView textView, int textRes)
    {
        // Only the "select" placeholder is bold. Any other resource text is shown in normal
        // weight.
        if(textRes == R.string.wp_medicationrefill_select)
            textView.setTypeface(null, Typeface.BOLD);
        else
            textView.setTypeface(null, Typeface.NORMAL);
        textView.setText(textRes);
    }

    void applyDeliveryMethod(DeliveryMethod deliveryMethod)
    {
        // The order matters: the pharmacies are filtered for the new method before the selection
        // is refreshed, so the index points at the right list.
        this.deliveryMethod = deliveryMethod;
        setStyledText(deliveryMethodView, MedicationLabelHelper.getDeliveryMethodLabel(this, deliveryMethod.getType()));

        filterVisiblePharmacies(deliveryMethod);
        refreshPharmacySelection();

        // For a non-pickup method with categories, payment is required only when a loaded total is
        // positive. Example: a total of 20.00 gives true, 0.00 gives false. Pickup leaves
        // paymentRequired unchanged.
        if(deliveryMethod.getType() != DeliveryMethod.DeliveryType.Pickup && deliveryMethod.getCategories() != null)
            paymentRequired = paymentInfo != null && paymentInfo.getTotalAmount() != null &&
                        paymentInfo.getTotalAmount().compareTo(BigDecimal.ZERO) > 0;

        // Redraws the rows for the new type, then re-checks the form.
        applyDeliveryType(deliveryMethod.getType());
        setRequestButtonEnabled(validateRefillForm(false));
    }

    void launchConfirmation(PaymentResponse response)
    {
        // Opens the confirmation screen with the card, the payment response and the refill
        // details. paymentInfo must have a refill amount here.
        Intent intent = new Intent(this, PaymentConfirmationActivity.class);
        intent.putExtra("CreditCard", creditCard);
        intent.putExtra("ConfirmationDetails", response);
        intent.putExtra("PaymentContext", PaymentContext.PaymentTypeKind.RX_REFILL.ordinal());
        intent.putExtra("RefillPaymentResponse", paymentResponse);
        intent.putStringArrayListExtra("SelectedMeds", medicationIds);
        intent.putExtra("RefillAuthAmount", paymentInfo.getRefillAmount().toString());
        startActivity(intent);

        // Reports success to the screen that started this one, then closes it.
        Intent refillIntent = new Intent();
        refillIntent.putExtra("Success", 1);
        refillIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, refillIntent);
        finish();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_SELECT_CREDIT_CARD:
                // A card chosen in the in-app billing screen replaces the whole stored card state.
                if(resultCode == RESULT_OK)
                {
                    Bundle b = data.getExtras();
                    CreditCardsAndSettings cards = (CreditCardsAndSettings) b.getParcelable("CreditCardsAndSettings");
                    int index = b.getInt("SelectedCardIndex");
                    int count = b.getInt("SavedCardCount");
                    String code = b.getString("SecurityCode");

                   applyCreditCardSelection(cards, index, count, code);
                }
                break;
            case REQUEST_WEB_PAYMENT:
                // A successful web payment returns the selected card. Its label shows the type
                // name and an expiration built from the month, parsed to an int and formatted with
                // the locale's number format, and the year.
                if(resultCode == RESULT_OK)
                {
                    Bundle extras = data.getExtras();
                    Boolean success = extras.getBoolean("success");
                    if(success)
                    {
                        creditCard = (CreditCard) extras.getParcelable("SelectedCard");
                        String cardExpiration = getString(R.string.wp_billing_creditcardexpirationdate,
                                LocaleUtil.getNumberFormat().format(Integer.parseInt(creditCard.getExpirationMonth())), creditCard.getExpirationYear());
                        setStyledText(paymentMethodNameView, getString(PaymentContext.getPaymentTypeLabelRes(creditCard.getCardType().getId())) + " " + cardExpiration);
                    }
                }
                break;
        }

        // Runs after either result, including a cancelled one, so the send button always reflects
        // the current card state.
        setRequestButtonEnabled(validateRefillForm(false));
    }

    void handleError(ErrorResult errorResult, boolean finishOnDismiss)
    {
        // Turns off the loading view first, so the form is not left hidden behind the error.
        setLoadingState(false);
        showErrorResult(errorResult, finishOnDismiss);
    }

    private void showError(int messageId)
    {
        // Shows the message as a long toast.
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }
}
