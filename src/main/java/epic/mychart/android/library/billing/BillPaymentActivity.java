package epic.mychart.android.library.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.webapp.Parameter;

/**
 * Pays a billing account (opened by the billing/makepayment link with accountid and amount), a
 * visit's copay (PaymentContext VISIT_PAYMENT with the SelectedAppt) or picks the card of a refill
 * (RX_REFILL: the choice goes back to the caller). The amount is the one due or another one typed
 * in; the card is one stored on the account, confirmed with its security code.
 */
public class BillPaymentActivity extends PostLoginMyChartActivity {

    PaymentContext.PaymentTypeKind paymentType = PaymentContext.PaymentTypeKind.BILL_PAYMENT;
    private String billingAccountId;
    private Appointment appointment;
    /** The amount due, when the caller gave one; null otherwise. */
    private BigDecimal amountDue;

    EditText amountField;
    Spinner amountSpinner;
    AmountAdapter amountAdapter;
    final List<String> amountChoices = new ArrayList<>();
    String formattedAmount = "";
    boolean suppressKeyboard;
    boolean confirmed;
    private boolean confirmationShowing;
    private final AmountFocusChangeListener amountFocusListener = new AmountFocusChangeListener(this);

    Spinner storedCardsView;
    private EditText securityCodeField;
    private Button payButton;
    private boolean submitEnabled = true;
    InputMethodManager inputMethodManager;
    Dialog paymentDialog;

    CreditCardsAndSettings cardsAndSettings;
    int selectedCardIndex = -1;
    int storedCardCount;
    String securityCode;
    boolean storedCardsLoaded;

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_billing_pay_title);
        setContentView(R.layout.wp_bil_payment);
    }

    @Override
    protected void initializeContent() {
        Intent intent = getIntent();
        paymentType = PaymentContext.PaymentTypeKind.values()[intent.getIntExtra("PaymentContext",
                PaymentContext.PaymentTypeKind.BILL_PAYMENT.ordinal())];
        appointment = intent.getParcelableExtra("SelectedAppt");
        if (intent.hasExtra("RefillPaymentInformation")) {
            amountDue = (BigDecimal) intent.getSerializableExtra("RefillPaymentInformation");
        }
        if (intent.hasExtra("queryparameters")) {
            for (Parameter param : intent.<Parameter>getParcelableArrayListExtra("queryparameters")) {
                if (param.getName().equalsIgnoreCase("accountid")) {
                    billingAccountId = param.getValue();
                } else if (param.getName().equalsIgnoreCase("amount")) {
                    try {
                        amountDue = new BigDecimal(param.getValue());
                    } catch (NumberFormatException e) {
                        amountDue = null;
                    }
                }
            }
        }
        if (intent.hasExtra("CreditCardsAndSettings")) {
            cardsAndSettings = intent.getParcelableExtra("CreditCardsAndSettings");
            selectedCardIndex = intent.getIntExtra("SelectedCardIndex", 0);
            storedCardCount = intent.getIntExtra("SavedCardCount", 0);
            securityCode = intent.getStringExtra("SecurityCode");
        }

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        amountField = findViewById(R.id.wp_billpay_amount_field);
        amountSpinner = findViewById(R.id.wp_billpay_amount_spinner);
        storedCardsView = findViewById(R.id.wp_billpay_card_spinner);
        securityCodeField = findViewById(R.id.wp_billpay_security_code);
        payButton = findViewById(R.id.wp_billpay_pay_button);

        if (amountDue != null && amountDue.compareTo(BigDecimal.ZERO) > 0) {
            amountChoices.add(getString(R.string.wp_billing_amount_due, ViewTextUtil.formatCurrency(amountDue)));
        }
        amountChoices.add(getString(R.string.wp_billing_other_amount));
        amountAdapter = new AmountAdapter(this, amountChoices);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                confirmed = false;
                if (position == amountChoices.size() - 1 && (amountChoices.size() == 1 || amountAdapter.otherAmount.isEmpty())) {
                    editOtherAmount();
                }
                updatePayButton(canPay());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        amountField.addTextChangedListener(new BillPaymentAmountWatcher(this));
        amountField.setOnFocusChangeListener(amountFocusListener);
        amountField.setOnEditorActionListener(new AmountEditorActionListener(this));
        storedCardsView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCardIndex = position;
                updatePayButton(canPay());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        payButton.setOnClickListener(new PayButtonClickListener(this));
        updatePayButton(false);
    }

    @Override
    protected boolean isDataLoaded() {
        return storedCardsLoaded;
    }

    @Override
    protected void loadData() {
        if (cardsAndSettings != null) {
            storedCardsView.setVisibility(View.VISIBLE);
            refreshStoredCards();
            storedCardsLoaded = true;
            checkLoadingComplete();
            return;
        }
        ServiceRequest<String> request = new ServiceRequest<>(this, new StoredCardsCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/storedcards", "<StoredCardsAndSettingsRequest/>");
    }

    private void editOtherAmount() {
        amountSpinner.setVisibility(View.GONE);
        amountField.setVisibility(View.VISIBLE);
        amountField.requestFocus();
        if (!suppressKeyboard) {
            inputMethodManager.showSoftInput(amountField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void refreshStoredCards() {
        List<String> names = new ArrayList<>();
        if (cardsAndSettings != null) {
            for (CreditCard card : cardsAndSettings.getCreditCards()) {
                names.add(getString(R.string.wp_billing_card, card.getCardType(), card.getLastFourDigits()));
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storedCardsView.setAdapter(adapter);
        if (selectedCardIndex >= 0 && selectedCardIndex < names.size()) {
            storedCardsView.setSelection(selectedCardIndex);
        }
    }

    void checkLoadingComplete() {
        if (storedCardsLoaded) {
            if (storedCardCount == 0) {
                showMessage(R.string.wp_billing_no_cards);
            }
            updatePayButton(canPay());
        }
    }

    /**
     * @return The amount typed in the other-amount field: its digits, the last two being cents.
     */
    BigDecimal getEnteredAmount() {
        String digits = amountField.getText().toString().replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(digits).movePointLeft(2);
    }

    static boolean isValidAmount(EditText field) {
        String digits = field.getText().toString().replaceAll("[^0-9]", "");
        return !digits.isEmpty() && new BigDecimal(digits).signum() > 0;
    }

    private boolean isOtherAmountChosen() {
        return amountSpinner.getSelectedItemPosition() == amountChoices.size() - 1;
    }

    /**
     * @return The amount that would be paid: the amount due, or the other amount typed in.
     */
    BigDecimal getPaymentAmount() {
        return isOtherAmountChosen() ? getEnteredAmount() : amountDue;
    }

    /**
     * An other amount above the amount due is paid only once the user has confirmed it.
     */
    boolean requiresConfirmation() {
        return isOtherAmountChosen() && amountDue != null && getEnteredAmount().compareTo(amountDue) > 0;
    }

    boolean canPay() {
        BigDecimal amount = getPaymentAmount();
        return amount != null && amount.signum() > 0 && (!requiresConfirmation() || confirmed)
                && cardsAndSettings != null && selectedCardIndex >= 0
                && selectedCardIndex < cardsAndSettings.getCreditCards().size();
    }

    boolean canSubmit() {
        return canPay();
    }

    void updatePayButton(boolean enabled) {
        payButton.setEnabled(enabled && submitEnabled);
        if (requiresConfirmation() && !confirmed && !amountField.hasFocus() && !confirmationShowing) {
            confirmationShowing = true;
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.wp_billing_overpay_confirm,
                            ViewTextUtil.formatCurrency(getEnteredAmount()), ViewTextUtil.formatCurrency(amountDue)))
                    .setPositiveButton(R.string.wp_generic_yes, (dialog, which) -> {
                        confirmed = true;
                        amountFocusListener.onFocusChange(amountField, false);
                    })
                    .setNegativeButton(R.string.wp_billing_change_amount, new ShowKeyboardListener(this))
                    .setOnDismissListener(dialog -> confirmationShowing = false)
                    .show();
        }
    }

    void setSubmitEnabled(boolean enabled) {
        submitEnabled = enabled;
        payButton.setEnabled(enabled);
    }

    void removeFocus(View view) {
        view.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The security code is needed for a stored card; a missing one is pointed out on its field.
     */
    boolean validateInput() {
        if (!canPay()) {
            return false;
        }
        String code = securityCodeField.getText().toString().trim();
        if (selectedCardIndex < storedCardCount && !code.matches("[0-9]{3,4}")) {
            securityCodeField.setError(getString(R.string.wp_billing_security_code_required));
            securityCodeField.requestFocus();
            return false;
        }
        securityCodeField.setError(null);
        if (selectedCardIndex < storedCardCount) {
            securityCode = code;
        }
        return true;
    }

    /**
     * Builds the confirmation the pay button shows; its confirm button sends the payment.
     */
    void submitPayment() {
        CreditCard card = cardsAndSettings.getCreditCards().get(selectedCardIndex);
        paymentDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.wp_billing_confirm_payment, ViewTextUtil.formatCurrency(getPaymentAmount()),
                        card.getCardType(), card.getLastFourDigits()))
                .setPositiveButton(R.string.wp_billing_pay, new PaymentConfirmListener(this))
                .setNegativeButton(R.string.wp_generic_no, new NoOpDialogListener(this))
                .create();
    }

    String buildPaymentRequest() {
        CreditCard card = cardsAndSettings.getCreditCards().get(selectedCardIndex);
        if (paymentType == PaymentContext.PaymentTypeKind.BILL_PAYMENT) {
            BillPaymentRequest request = new BillPaymentRequest();
            request.setBillingAccountId(billingAccountId);
            request.setAmount(getPaymentAmount());
            request.setBillType(BillPaymentRequest.BillType.other);
            fillCard(card, request::setCardId, request::setCreditCard);
            request.setCvv(securityCode);
            return request.toRequestXml();
        }
        PaymentRequest request = new PaymentRequest();
        request.setAppointmentContactId(appointment == null ? null : appointment.getCsn());
        request.setAmount(getPaymentAmount());
        request.setBillType(BillPaymentRequest.BillType.Copay);
        fillCard(card, request::setCardId, request::setCreditCard);
        request.setCvv(securityCode);
        return request.toRequestXml();
    }

    private static void fillCard(CreditCard card, java.util.function.IntConsumer cardId,
                                 java.util.function.Consumer<CreditCard> newCard) {
        if (card.getCardId() != -1) {
            cardId.accept(card.getCardId());
        } else {
            newCard.accept(card);
        }
    }

    @Override
    public void showMessage(int messageId) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.wp_generic_ok, new RemoveFocusClickListener(this))
                .show();
    }

    void showPaymentResult(PaymentResponse response) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.wp_billing_payment_received, ViewTextUtil.formatCurrency(getPaymentAmount()),
                        response.getConfirmationNumber(), ViewTextUtil.formatCurrency(response.getRemainingBalance())))
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> {
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .show();
    }

    void handleError(ErrorResult errorResult, boolean showDialog) {
        if (showDialog) {
            showErrorResult(errorResult, false);
        }
    }

    /**
     * The amount choices; the last one, other amount, shows the amount typed in once there is one.
     */
    static final class AmountAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<String> choices;
        String otherAmount = "";

        AmountAdapter(Context context, List<String> choices) {
            super(context, android.R.layout.simple_spinner_item, choices);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.context = context;
            this.choices = choices;
        }

        void setOtherAmount(String amount) {
            otherAmount = amount;
            choices.set(choices.size() - 1, amount.isEmpty() ? context.getString(R.string.wp_billing_other_amount)
                    : context.getString(R.string.wp_billing_other_amount_value, amount));
        }
    }
}
