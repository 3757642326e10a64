/*
 * Base view model for an appointment banner that exposes its content and styling as observable
 * values for a view to bind to. Subclasses set the protected state fields and currentPurpose in
 * updateBanner, and refreshObservables publishes them. The purpose is turned into an icon and
 * branded colors from the organization theme captured in setAppointment. Until setAppointment or
 * setFromHolder has run, theme is null and no styling is applied. Primary and secondary actions go
 * to an optional AppointmentListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.customobjects.MyChartManager;

abstract public class BannerViewModel {
    public IPETheme theme;
    /**
     * The observables are final and created here, so a view can subscribe once and receive every
     * later update; they hold null, false or 0 until the first refresh.
     */
    public final PEChangeObservable primaryData = new PEChangeObservable<BannerState>(null);
    public final PEChangeObservable secondaryData = new PEChangeObservable<BannerState>(null);
    public final PEChangeObservable visibleFlag = new PEChangeObservable<Boolean>(false);
    public final PEChangeObservable tertiaryData = new PEChangeObservable<>(null);

    public final PEChangeObservable primaryValue = new PEChangeObservable<>(0);
    public final PEChangeObservable secondaryValue = new PEChangeObservable<>(0);

    /**
     * Styling observables are written only by applyPurposeStyle, never by refreshObservables
     * directly.
     */
    public final PEChangeObservable iconResource = new PEChangeObservable<>(0);
    public final PEChangeObservable tintColor = new PEChangeObservable<>(0);
    public final PEChangeObservable backgroundColor = new PEChangeObservable<>(0);
    public final PEChangeObservable textColor = new PEChangeObservable<>(0);

    /**
     * Working state that refreshObservables copies into the observables above; changing these
     * fields alone does not notify any view.
     */
    protected Appointment appointment;
    protected BannerState primaryState = null;
    protected BannerState secondaryState = null;
    protected BannerState tertiaryState = null;
    protected boolean visible = false;
    protected int primaryIndex = 0;
    protected int secondaryIndex = 0;

    /**
     * The possible purposes/styles a card can take on
     */
    public enum BannerPurpose{
        SUCCESS,
        INFORMATIONAL,
        WARNING,
        CRITICAL
    }
    /**
     * A null purpose means refreshing applies no styling.
     */
    protected BannerPurpose currentPurpose = null;

    /**
     * The listener type for the banner.
     */
    public interface AppointmentListener {
        void onPrimaryAction(Appointment appointment);
        void onSecondaryAction(Appointment appointment);
    }
    protected AppointmentListener listener;

    /**
     * Sets the listener for this card
     * @param anyListener
     */
    public void setListener(Object anyListener) {
        // Objects that do not implement AppointmentListener are ignored and leave any earlier
        // listener in place, so a mismatched object cannot clear it.
        if (anyListener instanceof AppointmentListener) {
            this.listener = (AppointmentListener) anyListener;
        }
    }

    /**
     * Sets up the ViewModel with an associated AppointmentHolder
     * to extract the relevant appointment data model.
     * @param holder
     */
    public void setFromHolder(AppointmentHolder holder) {
        // Delegates to setAppointment, so this also re-reads the current organization's theme.
        setAppointment(holder.appointment);
    }

    /**
     * Sets the appointment and picks up the theme of the current organization
     * @param appointment
     */
    public void setAppointment(Appointment appointment) {
        this.appointment = appointment;
        // The theme is read once here and kept, so call this again if the current organization
        // changes to pick up its colors.
        this.theme = ContextProvider.getThemeForCurrentOrganization();
    }

    //Abstract executor method that subclasses should implement to apply
    //such logic as necessary
    public abstract void updateBanner();

    //Pushes all viewmodel values up to their relevant graphical observables for changes
    protected void refreshObservables(){
        // Style values are updated before the content values; when theme or purpose is null, the
        // style step is skipped and the previous colors remain.
        applyPurposeStyle(currentPurpose);

        primaryData.setValue(primaryState);
        secondaryData.setValue(secondaryState);
        visibleFlag.setValue(visible);
        tertiaryData.setValue(tertiaryState);
        primaryValue.setValue(primaryIndex);
        secondaryValue.setValue(secondaryIndex);
    }

    protected void applyPurposeStyle(BannerPurpose purpose) {
        if(theme == null || purpose == null) return;

        // Colors come from the application context held by MyChartManager, not from any view's
        // context.
        final Context context = MyChartManager.applicationContext;
        int successColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR);
        int informationalColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warningColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int criticalColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR);
        int positiveTextColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_TEXT_COLOR);
        int themeTintColor =
                theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
        int black = context.getResources().getColor(R.color.wp_Black);
        int white = context.getResources().getColor(R.color.wp_ErrorTextColor);

        // Only INFORMATIONAL sets tintColor, so other purposes keep whatever tint was set before;
        // switching from INFORMATIONAL to WARNING, for example, leaves the theme tint in place.
        switch (purpose) {
            case WARNING:
                iconResource.setValue(R.drawable.announcements_alert);
                backgroundColor.setValue(warningColor);
                textColor.setValue(black);
                break;
            case CRITICAL:
                iconResource.setValue(R.drawable.wp_abnormal);
                backgroundColor.setValue(criticalColor);
                textColor.setValue(white);
                break;
            case INFORMATIONAL:
                iconResource.setValue(R.drawable.wp_icon_info);
                tintColor.setValue(themeTintColor);
                backgroundColor.setValue(informationalColor);
                // Informational banners use the theme tint for both the icon tint and the text,
                // unlike the other purposes, which use separate text colors.
                textColor.setValue(themeTintColor);
                break;
            case SUCCESS:
                iconResource.setValue(R.drawable.wp_icon_circle_check_outline);
                backgroundColor.setValue(successColor);
                textColor.setValue(positiveTextColor);
                break;
            default:
                break;
        }
    }
}
