package epic.mychart.android.library.alerts;

import android.content.Context;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.LettersAlert;
import epic.mychart.android.library.alerts.models.NewMessagesAlert;
import epic.mychart.android.library.alerts.models.NoEmailOnFileAlert;
import epic.mychart.android.library.alerts.models.OutpatientLabsAlert;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.alerts.models.PasswordExpireAlert;
import epic.mychart.android.library.alerts.models.PremiumBillingAlert;
import epic.mychart.android.library.alerts.models.ProxyAccessExpirationAlert;
import epic.mychart.android.library.alerts.models.ReleasedDocumentAlert;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the alert models from what the server sent, and holds an alert's date (the server's
 * ISO date, with or without its time) in the form it is shown.
 */
public class AlertFactory implements IWPFormattedDate {

    private final Date mDate;
    private final boolean mWithTime;

    private AlertFactory(Date date, boolean withTime) {
        mDate = date;
        mWithTime = withTime;
    }

    /**
     * @return The model of the alert's type, or null for a type this app does not show.
     */
    public static BaseAlert create(Context context, DummyAlert alert) {
        if (alert.getType() == null) {
            return null;
        }
        switch (alert.getType()) {
            case NEW_MESSAGES:
                return new NewMessagesAlert(alert);
            case NO_EMAIL_ON_FILE:
                return new NoEmailOnFileAlert(alert);
            case OUTPATIENT_LABS:
                return new OutpatientLabsAlert(context, alert);
            case PASSWORD_EXPIRE:
                return new PasswordExpireAlert(context, alert);
            case NEW_LETTERS:
                return new LettersAlert(alert);
            case PREMIUM_BILLING:
                return new PremiumBillingAlert(alert);
            case PAPERLESS_SIGNUP:
                return new PaperlessSignupAlert(alert);
            case RELEASED_DOCUMENT:
                return new ReleasedDocumentAlert(alert);
            case PROXY_ACCESS_EXPIRATION:
                return new ProxyAccessExpirationAlert(alert.getCount(), alert.getAlertInfo().getValue(AlertInfo.Field.DATE));
            default:
                return null;
        }
    }

    /**
     * @return The date of the alert's details, shown as a date; null when it has none.
     */
    public static AlertFactory fromAlert(Context context, DummyAlert alert) {
        return fromAlert(context, alert, false);
    }

    /**
     * @return The date of the alert's details, shown with its time when withTime is set; null when
     * it has none.
     */
    public static AlertFactory fromAlert(Context context, DummyAlert alert, boolean withTime) {
        AlertFactory date = parse(alert.getAlertInfo().getValue(AlertInfo.Field.DATE));
        return date == null ? null : new AlertFactory(date.mDate, withTime && date.mWithTime);
    }

    /**
     * @return The ISO date (yyyy-MM-dd, optionally followed by THH:mm:ss), or null when the text is
     * not one.
     */
    public static AlertFactory parse(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        boolean withTime = trimmed.length() > 10;
        try {
            SimpleDateFormat format = new SimpleDateFormat(withTime ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            return new AlertFactory(format.parse(trimmed), withTime);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String getFormattedDate() {
        DateFormat format = mWithTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                : DateFormat.getDateInstance(DateFormat.MEDIUM);
        return format.format(mDate);
    }

    @Override
    public String toString() {
        return getFormattedDate();
    }
}
