/*
 * Builds and keeps up to date an account settings screen. The screen is one container of optional
 * setting rows, followed by a this-device section, other-device rows and a remove-all button.
 * Which setting rows appear is decided in onCreateView from feature checks, session values, the
 * organization theme and data pulled from the attached host. Clicks are dispatched by view id:
 * most are forwarded to the host, while the default-person row opens a dialog here and writes the
 * choice back through the host. The host must implement AccountSettingsHost and is held only
 * between onAttach and onDetach. refreshDeviceState, rebuildDeviceSection and removeDeviceRow let
 * the host re-sync switches and device rows in place; they rely on the row and switch references
 * kept in fields.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.fragments.AlertDialogFragment;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.OrgIconLoader;
import epic.mychart.android.library.utilities.ResourceColors;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StatusBarColorHelper;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so every row, switch and button registers this one instance,
 * and onClick tells them apart by view id.
 */
public class AccountSettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach. onClick, onCreateView, onResume, refreshDeviceState
     * and removeDeviceRow return early or skip their work while it is null, and
     * rebuildDeviceSection falls back to an empty device list.
     */
    private AccountSettingsHost listener;

    /**
     * The inflated screen root. The empty-devices message is added here rather than to
     * deviceContainer.
     */
    private ViewGroup rootView;
    /**
     * Parent of every setting row, section header and device row; all index-based insertion is
     * relative to its children.
     */
    private ViewGroup deviceContainer;
    private TextView thisDeviceLabel;
    private TextView otherDevicesLabel;
    /**
     * Non-null only while a this-device section is shown. refreshDeviceState and
     * rebuildDeviceSection read it to decide whether the section must be added, removed or
     * counted.
     */
    private View thisDeviceRow;
    /**
     * Tracks only the other-device rows so clearDeviceRows can remove them as a group; the
     * this-device row is kept separately in thisDeviceRow.
     */
    private final List<View> deviceRows = new ArrayList<>();
    /**
     * Null whenever no remove-all button is in the container, which lets callers add or remove it
     * without creating a duplicate.
     */
    private View removeAllButton;
    /**
     * Stored as one of the anchors addThisDeviceSection uses to place the this-device header.
     */
    private View pushRow;
    private ImageView arrivalIcon;
    /**
     * Each switch stays null when its row was not added, which is why every method that sets a
     * switch checks it first.
     */
    private SwitchCompat pushSwitch;
    private SwitchCompat twoFactorSwitch;
    private SwitchCompat passcodeSwitch;
    private SwitchCompat arrivalSwitch;
    private SwitchCompat fingerprintSwitch;
    private View notificationPrefsRow;
    private TextView passcodeChangeLabel;
    /**
     * The community and family access rows are kept as anchors for placing the this-device section
     * below them.
     */
    private View communityRow;
    private View familyAccessRow;
    private View defaultPersonRow;

    /**
     * Mandatory default constructor for fragments
     */
    public AccountSettingsFragment() { }

    /**
     * @return A new instance of this fragment
     */
    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the context the fragment is attached to. Any other context fails immediately
        // with ClassCastException instead of leaving listener null.
        if (context instanceof AccountSettingsHost) {
            listener = (AccountSettingsHost) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " +
                    AccountSettingsHost.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host here is what makes the null checks elsewhere skip work after
        // detachment.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after onDetach are ignored.
        if (listener == null) {
            return;
        }

        // Dispatch is purely by view id, so any view registered with this listener and carrying
        // one of these ids reaches the matching host callback.
        if (view.getId() == R.id.wp_push_checkcontainer) {
            // Push Toggle
            listener.onPushToggle();
        } else if (view.getId() == R.id.wp_device_removealllogins) {
            // Remove All Logins Message
            listener.onRemoveAllLogins();
        } else if (view.getId() == R.id.wp_RemoveDeviceButton) {
            // Remove one device
            Device device = (Device) view.getTag(R.id.wp_key_tag_device);
            // The Device object was attached to the remove button by createDeviceRow under the
            // wp_key_tag_device key, so the host receives the exact object that was rendered.
            listener.onRemoveDevice(device);
        } else if (view.getId() == R.id.wp_update_container) {
            // Update notification information
            listener.onUpdateNotificationsClick();
        } else if (view.getId() == R.id.wp_apt_arrival_setting_container) {
            // Arrival preferences
            listener.onArrivalClick();
        } else if (view.getId() == R.id.wp_password_change_row){
            // Change password
            listener.onPasswordChange();
        } else if (view.getId() == R.id.wp_personalize_row) {
            listener.onPersonalizeClick();
        } else if (view.getId() == R.id.wp_passcode_change_group) {
            // Change passcode
            listener.onPasscodeChangeClick();
        } else if (view.getId() == R.id.wp_passcode_toggle) {
            ((CompoundButton) view).toggle();
            // Passcode Toggle
            listener.onPasscodeToggle();
        } else if (view.getId() == R.id.wp_fingerprint_row) {
            // Fingerprint change
            listener.onFingerprintClick();
        } else if (view.getId() == R.id.wp_community_manage_my_accounts_container) {
            // Manage community accounts
            listener.onCommunityManageClick();
        } else if (view.getId() == R.id.wp_family_access_container) {
            listener.onFamilyAccessClick();
        } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_container) {
            // Opt in / out of two factor
            listener.onTwoFactorClick();
        } else if (view.getId() == R.id.wp_two_factor_opt_in_setting_description) {
            // Open two factor onboarding
            listener.onTwoFactorDescriptionClick();
        } else if (view.getId() == R.id.wp_default_person_setting_container) {
            //Show default person dialog
            showDefaultPersonDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a host there is no device or preference data to build from, so no view is
        // created.
        if (listener == null) {
            return null;
        }

        // Inflated with attachToRoot false; the fragment framework attaches the returned view
        // itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.wp_act_device, container, false);
        Device thisDevice = listener.getSelectedDevice();
        List<Device> otherDevices = listener.getDevices();
        // Counts the selected device plus the other-device list. For example, one selected device
        // and two others gives 3, while no selected device and an empty list gives 0.
        int deviceCount = (thisDevice != null ? 1 : 0) + otherDevices.size();
        GetPatientPreferencesResponse patientPreferences = listener.getPatientPreferences();
        // Falls back to an empty response so addNotificationPrefsRow always has an object to read
        // email and phone from.
        if (patientPreferences == null) {
            patientPreferences = new GetPatientPreferencesResponse();
        }
        // May be null. addTwoFactorRow then skips its row even when two-factor opt-in is
        // supported.
        IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo = listener.getTwoFactorInformation();

        // Initialize the device container; it is set whichever path follows, so that a later refresh
        // can add rows.
        deviceContainer = (ViewGroup) rootView.findViewById(R.id.wp_device_container);
        // The empty message is shown instead of any setting rows only when all three hold: there
        // is no push setting row, there are no devices, and the session asks for the message.
        if (!AddDeviceService.isPushSettingEnabled() && deviceCount == 0 && SessionUtil.showsEmptyDeviceMessage()) {
            // Go ahead and immediately report when there are no devices connected.
            addEmptyDevicesMessage(inflater);

        } else {
            // deviceCount is passed through so the remove-all button can be decided without
            // recounting.
            addSettingRows(inflater, thisDevice, otherDevices, deviceCount, patientPreferences, twoFactorInfo);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // isPushEnabled also reads the system notification setting, which can change while the
        // fragment is paused, so the push switch is re-derived each time the screen resumes.
        super.onResume();

        // See if the push switch needs changing
        if (listener != null && pushSwitch != null) {
            Device thisDevice = listener.getSelectedDevice();
            boolean isEnabled = isPushEnabled(thisDevice);
            pushSwitch.setChecked(isEnabled);
        }
    }

    /**
     * Appends setting rows to deviceContainer in a fixed order, then adds the device section. The
     * order matters because addThisDeviceSection anchors on familyAccessRow, communityRow or
     * pushRow. Those are the last setting rows added, so the this-device section lands after every
     * setting row.
     */
    private void addSettingRows(LayoutInflater inflater, Device thisDevice, List<Device> otherDevices,
                                int deviceCount, GetPatientPreferencesResponse patientPreferences,
                                IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo) {
        // Personalize is checked first, so when enabled its row is always the top row.
        if (epic.mychart.android.library.personalize.PersonalizeUtil.isPersonalizeEnabled()) {
            addPersonalizeRow(inflater);
        }
        if (AddDeviceService.isNotificationPreferencesEnabled()) {
            // Notification preferences row
            addNotificationPrefsRow(inflater, patientPreferences);
        }
        if (AddDeviceService.isPasswordChangeEnabled()) {
            // Password change row
            addPasswordChangeRow(inflater);
        }

        // hasProxyAccess requires both the home page feature and proxy subjects on the current
        // context.
        if (hasProxyAccess()) {
            // Default personal row
            addDefaultPersonRow(inflater);
        }

        if (AddDeviceService.isPasscodeAvailable()) {
            // Passcode change row
            addPasscodeRow(inflater, thisDevice);
        }

        // The fingerprint row also needs the passcode feature; without it neither row appears.
        if (AddDeviceService.isPasscodeAvailable() && ActivityCleaner.isFingerprintAvailable(getActivity())) {
            // Fingerprint setting row
            addFingerprintRow(inflater, thisDevice);
        }

        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        UserContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
        // The authentication component decides support for the current organization and user.
        // addTwoFactorRow may still add nothing if twoFactorInfo is null or disallows opt-in.
        if (authenticationComponentAPI.supportsTwoFactorOptIn(context)) {
            // Two factor opt in row
            addTwoFactorRow(inflater, twoFactorInfo);
        }

        // Show the arrival row when appointment monitoring is allowed or can still be enabled
        WPAPIAccessResult appointmentMonitoringAccess = WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(getContext());
        // The row is also shown when the feature setting or app permission is missing, so the user
        // can open arrival preferences and enable it. Any other access result hides the row
        // entirely.
        if (appointmentMonitoringAccess == WPAPIAccessResult.ACCESS_ALLOWED
            || appointmentMonitoringAccess == WPAPIAccessResult.FEATURE_SETTING_DISABLED
            || appointmentMonitoringAccess == WPAPIAccessResult.MISSING_APP_PERMISSION) {
            addArrivalPreferencesRow(inflater);
        }

        // Adding this row sets pushRow and pushSwitch, which onResume and refreshDeviceState later
        // depend on.
        if (AddDeviceService.isPushSettingEnabled()) {
            // Push notifications row
            addPushNotificationsRow(inflater, thisDevice);
        }

        // Only when the home page feature isn't available
        boolean usesHomePage = context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // Community management and family access are both hidden for organizations using the home
        // page feature.
        if (OrgIconLoader.isCommunityAvailable() && !usesHomePage) {
            addCommunityManageAccountsRow(inflater);
        }

        // Only add family access when the feature is enabled and the home page feature isn't available
        if (SpringboardItem.FAMILY_ACCESS.isFeatureEnabled() && !usesHomePage) {
            addFamilyAccessRow(inflater);
        }

        //ThisDevice header and row
        boolean isThisDevice = addThisDeviceSection(inflater, thisDevice);

        //Other devicerows.
        addOtherDeviceRows(inflater, otherDevices, isThisDevice);

        //Remove devices row
        if (deviceCount > 1) {
            // The button appears only with at least two devices in total, for example this device
            // plus one other.
            addDeleteAllButton(inflater);
        }
    }

    /**
     * Creates and adds a button to start the process of changing the user's password
     * @param inflater LayoutInflater from the fragment
     */
    private void addPasswordChangeRow(LayoutInflater inflater) {
        // Inflated with deviceContainer as parent but not attached, so it gets the container's
        // layout params and is added explicitly at the end of the method.
        View changePasswordRow = inflater.inflate(R.layout.wp_act_password_change_row, deviceContainer, false);
        changePasswordRow.findViewById(R.id.wp_password_change_row).setOnClickListener(this);
        TextView changePasswordTextView = (TextView) changePasswordRow.findViewById(R.id.wp_change_password_textview);
        changePasswordTextView.setText(TextResolver.getText(getContext(), TextResolver.TextKey.PasswordResetTitle));

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme the text keeps its layout color.
        if (selectedTheme != null) {
            // Color the text with the theme's tint color
            changePasswordTextView.setTextColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Color the change password icon black.
        ImageView changePasswordIcon = (ImageView) changePasswordRow.findViewById(R.id.wp_change_password_icon);
        // SRC_ATOP replaces the icon's colors with black while keeping its shape.
        changePasswordIcon.setColorFilter(ResourceColors.getColor(getContext(), R.color.wp_Black),
                PorterDuff.Mode.SRC_ATOP);

        deviceContainer.addView(changePasswordRow);
    }

    /**
     * Creates and adds a button to allow choosing the user's default person
     * @param inflater LayoutInflater from the fragment
     */
    private void addDefaultPersonRow(LayoutInflater inflater) {
        View defaultPersonRow = inflater.inflate(R.layout.wp_act_default_person_row, deviceContainer, false);
        // Kept in a field so updateDefaultPersonLabel can find the row later, including after a
        // selection in the dialog.
        this.defaultPersonRow = defaultPersonRow;
        defaultPersonRow.findViewById(R.id.wp_default_person_setting_container).setOnClickListener(this);
        TextView defaultPersonRowLabel = (TextView) defaultPersonRow.findViewById(R.id.wp_default_person_rowlabel);

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            defaultPersonRowLabel.setTextColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Color the default person icon black
        ImageView defaultPersonIcon = (ImageView) defaultPersonRow.findViewById(R.id.wp_default_person_icon);
        defaultPersonIcon.setColorFilter(ResourceColors.getColor(getContext(), R.color.wp_Black), PorterDuff.Mode.SRC_ATOP);

        deviceContainer.addView(defaultPersonRow);
        // Must run after the field is set, because updateDefaultPersonLabel returns immediately
        // while defaultPersonRow is null.
        updateDefaultPersonLabel();
    }

    /**
     * Inserts a "this device" header and row at a computed index and reports whether it did. It
     * returns false and adds nothing when thisDevice is null.
     */
    private boolean addThisDeviceSection(LayoutInflater inflater, Device thisDevice) {
        boolean isThisDevice = false;
        if (thisDevice != null) {
            // First check for the family access row, then for the community sharing row, then for the push switch row, then the other devices label
            int thisDeviceInsertLocation = -1;
            // Anchors are tried in order: family access, community, other-devices label (only when
            // there is no push row), then push row. Example: with the family access row at index
            // 7, the header goes to index 8.
            if (familyAccessRow != null) {
                // Check must come before community because family access row is under community row
                thisDeviceInsertLocation = deviceContainer.indexOfChild(familyAccessRow) + 1;
            } else if (communityRow != null) {
                thisDeviceInsertLocation = deviceContainer.indexOfChild(communityRow) + 1;
            } else if (pushRow == null && otherDevicesLabel != null) {
                // Reached only when other devices are already listed, as in a refresh after
                // onCreateView. The header takes the label's index, which pushes the label and its
                // rows below the new section.
                thisDeviceInsertLocation = deviceContainer.indexOfChild(otherDevicesLabel);
            } else if (pushRow != null) {
                thisDeviceInsertLocation = deviceContainer.indexOfChild(pushRow) + 1;
            }

            // With index -1 the header is appended at the end of the container.
            thisDeviceLabel = StatusBarColorHelper.insertSectionHeader(inflater, deviceContainer, R.string.wp_device_thisdevice, thisDeviceInsertLocation);
            // The device row goes right below its header
            if (thisDeviceInsertLocation < 0) {
                thisDeviceRow = createDeviceRow(inflater, deviceContainer, thisDevice, -1);
            } else {
                // Continuing the example, a header at index 8 puts the device row at index 9,
                // directly below it.
                thisDeviceRow = createDeviceRow(inflater, deviceContainer, thisDevice, thisDeviceInsertLocation + 1);
            }
            isThisDevice = true;
        }
        return isThisDevice;
    }

    private void addFamilyAccessRow(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.wp_act_family_access_row, deviceContainer, false);

        TextView subtitle = (TextView) view.findViewById(R.id.wp_family_access_subtitle_row);
        String appName;
        // Uses the session's preferred app name when it is non-empty; otherwise it falls back to
        // the app_name resource.
        String preferredName = SessionUtil.getPreferredAppName();
        if (!StringUtil.isNullOrEmpty(preferredName)) {
            appName = preferredName;
        } else {
            appName = getString(R.string.app_name);
        }
        subtitle.setText(getString(R.string.wp_family_access_row_subtitle, appName));

        view.findViewById(R.id.wp_family_access_container).setOnClickListener(this);

        deviceContainer.addView(view);
        // Stored only after being added, so indexOfChild in addThisDeviceSection finds it in the
        // container.
        familyAccessRow = view;
    }

    private void addCommunityManageAccountsRow(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.wp_act_community_manage_my_accounts, deviceContainer, false);

        TextView subtitle = (TextView) view.findViewById(R.id.wp_community_manage_my_accounts_row_subtitle);
        subtitle.setText(R.string.wp_community_link_my_accounts_account_settings_row_subtitle);

        view.findViewById(R.id.wp_community_manage_my_accounts_container).setOnClickListener(this);

        deviceContainer.addView(view);
        // Same anchoring role as familyAccessRow, used only when there is no family access row.
        communityRow = view;
    }

    /**
     * Adds a row to the devices screen to allow the user to go to personalize.
     * @param inflater LayoutInflater from the fragment
     */
    private void addPersonalizeRow(LayoutInflater inflater) {
        View personalizeRow = inflater.inflate(R.layout.wp_act_personalize_row, deviceContainer, false);
        personalizeRow.findViewById(R.id.wp_personalize_row).setOnClickListener(this);

        TextView personalizeTextView = (TextView) personalizeRow.findViewById(R.id.wp_personalize_textview);
        // Unlike the password row, this title comes from a string resource, not TextResolver.
        personalizeTextView.setText(getString(R.string.wp_personalize_title));

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            // Color the text with the theme's tint color
            personalizeTextView.setTextColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Color the personalize icon black.
        ImageView passcodeIcon = (ImageView) personalizeRow.findViewById(R.id.wp_personalize_icon);
        passcodeIcon.setColorFilter(ResourceColors.getColor(getContext(), R.color.wp_Black),
                PorterDuff.Mode.SRC_ATOP);

        deviceContainer.addView(personalizeRow);
    }

    /**
     * Creates and adds a button allowing the user to sign all devices out of the app
     * @param inflater LayoutInflater from the fragment
     */
    private void addDeleteAllButton(LayoutInflater inflater) {
        // Remove all logins
        removeAllButton = inflater.inflate(R.layout.wp_act_delete_button, deviceContainer, false);

        // Remove all logins
        removeAllButton.setOnClickListener(this);
        Button removeAllButtonView = (Button) removeAllButton.findViewById(R.id.wp_device_removeallloginstext);
        // The theme is read without a null check here, unlike the other rows, and the text uses
        // the theme's negative text color.
        removeAllButtonView.setTextColor(ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        deviceContainer.addView(removeAllButton);
    }

    /**
     * Determines whether the user has a valid passcode configured
     * @return
     * true, if the user's passcode is configured
     * false, if the user's passcode is not configured
     */
    private boolean isPasscodeConfigured() {
        // Passcode counts as configured only when all three hold: the passcode-enabled account
        // equals the session's account id, a stored user account exists, and a stored passcode
        // exists.
        String passcodeEnabledAccount = DeviceSettingsUtil.getPasscodeEnabledAccount();
        String userAccount = DeviceSettingsUtil.getUserAccount();
        String passcode = DeviceSettingsUtil.getPasscode();

        return ((StringUtil.areEqual(SessionUtil.getAccountId(), passcodeEnabledAccount))
                && (!StringUtil.isNullOrEmpty(userAccount))
                && (!StringUtil.isNullOrEmpty(passcode)));

    }

    private void clearDeviceRows() {
        // Remove row builder rows
        removeDeleteAllButton();
        // Removes only the other-device rows and their label; the this-device header and row are
        // left in place.
        for (View row : this.deviceRows)
            deviceContainer.removeView(row);

        // The list is cleared after removal so a rebuild starts from an empty tracking list.
        this.deviceRows.clear();

        // Remove other devices label
        if (otherDevicesLabel != null) {
            deviceContainer.removeView(otherDevicesLabel);
            // Nulled so refreshDeviceState and addThisDeviceSection treat the label as absent.
            otherDevicesLabel = null;
        }
    }

    /**
     * Removes the remove-all button if present and clears the field, so it can safely be called
     * repeatedly.
     */
    private void removeDeleteAllButton(){
        if(removeAllButton != null){
            deviceContainer.removeView(removeAllButton);
            removeAllButton = null;
        }
    }

    private void reloadDeviceState() {
        // Delegates to refreshDeviceState; removeDeviceRow calls it when the selected device is
        // gone.
        refreshDeviceState();
    }

    /**
     * Determines whether this User has Proxy Access to another Patient.
     */
    private boolean hasProxyAccess() {
        // Proxy access needs both the home page feature and at least one proxy subject on the
        // current user context; failing either returns false.
        UserContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            // Home page proxies are only available from orgs that have home page feature enabled
            return false;
        }
        if (!context.hasProxySubjects()) {
            // There are no subjects for this context, we can't have proxy access to anyone
            return false;
        }
        return true;
    }

    private void updateDefaultPersonLabel() {
        // Does nothing until addDefaultPersonRow has created the row.
        if (defaultPersonRow == null) {
            return;
        }
        UserContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
        if (context != null && context.getUser() != null) {
            IPEPerson defaultPerson = listener.getDefaultPerson();
            TextView title = ((TextView) defaultPersonRow.findViewById(R.id.wp_default_person_rowlabel));
            TextView subtitle = ((TextView) defaultPersonRow.findViewById(R.id.wp_default_person_subtitle));
            if (defaultPerson != null) {
                // The title wording depends on whether the user has a patient record: patient text
                // comes from TextResolver, account text from string resources.
                if (context.getUser().getPatient() != null) {
                    title.setText(TextResolver.getText(getContext(), TextResolver.TextKey.ChangeDefaultPatient));
                } else {
                    title.setText(R.string.wp_account_settings_change_default_person_setting_title_account);
                }
                // The nickname is formatted into the subtitle, which is only visible while a
                // default person exists.
                String personName = defaultPerson.getNickname(getContext(), true);
                subtitle.setText(getString(R.string.wp_account_settings_current_default_person_setting_text, personName));
                subtitle.setVisibility(View.VISIBLE);
            } else {
                if (context.getUser().getPatient() != null) {
                    title.setText(TextResolver.getText(getContext(), TextResolver.TextKey.ChooseDefaultPatient));
                } else {
                    title.setText(R.string.wp_account_settings_choose_default_person_setting_title_account);
                }
                // Without a default person the subtitle is emptied and removed from layout, so the
                // title stands alone.
                subtitle.setText("");
                subtitle.setVisibility(View.GONE);
            }
        }
    }

    private void setDefaultPerson(IPEPerson person) {
        if (person != null) {
            // A null identifier clears the default person in the host.
            listener.setDefaultPersonId(person.getIdentifier());
        } else {
            listener.setDefaultPersonId(null);
        }
        // The label is refreshed from the host afterwards, so it shows whatever the host now
        // reports.
        updateDefaultPersonLabel();
    }

    private boolean isFingerprintEnabled() {
        // Same account and user checks as isPasscodeConfigured, but combined with the stored
        // fingerprint flag instead of the passcode.
        String passcodedEnabledAccount = DeviceSettingsUtil.getPasscodeEnabledAccount();
        String userAccount = DeviceSettingsUtil.getUserAccount();
        boolean fingerprintEnabled = DeviceSettingsUtil.isFingerprintEnabled();

        return ((StringUtil.areEqual(SessionUtil.getAccountId(), passcodedEnabledAccount))
                && (!StringUtil.isNullOrEmpty(userAccount))
                && fingerprintEnabled);
    }

    /**
     * Re-syncs the this-device section and the push, passcode and fingerprint switches with the
     * host's current data. It adds or removes the this-device section, but it does not rebuild the
     * other-device rows.
     */
    void refreshDeviceState() {
        if (listener != null) {
            Device thisDevice = listener.getSelectedDevice();
            if (thisDevice != null) {
                // The selected device appeared since the screen was built, so its section is added
                // now.
                if (thisDeviceRow == null) {
                    LayoutInflater inflater = LayoutInflater.from(this.getContext());
                    addThisDeviceSection(inflater, thisDevice);
                    // Any other device plus this one makes at least two, which qualifies for the
                    // remove-all button. The null check prevents a second button.
                    if (removeAllButton == null && listener.getDevices().size() > 0) {
                        addDeleteAllButton(inflater);
                    }

                    if (otherDevicesLabel != null) {
                        // With a this-device section present, the other list is relabeled as "my
                        // other devices".
                        otherDevicesLabel.setText(R.string.wp_device_myotherdevices);
                    }
                }

                // Push is re-derived from the device status and the system setting, so the switch
                // can turn off even if the device reports push as on.
                if (isPushEnabled(thisDevice)) {
                    if (pushSwitch != null) {
                        pushSwitch.setChecked(true);
                    }
                } else {
                    if (pushSwitch != null) {
                        pushSwitch.setChecked(false);
                    }
                }

                // Passcode and fingerprint switches are re-read from stored device settings on
                // every refresh.
                setPasscodeEnabled(isPasscodeConfigured());
                setFingerprintEnabled(isFingerprintEnabled());
            } else {
                // This Device is not configured

                if (pushSwitch != null) {
                    pushSwitch.setChecked(false);
                }

                // Removes the this-device section only if one is currently shown.
                if (thisDeviceRow != null) {
                    deviceContainer.removeView(thisDeviceRow);
                    deviceContainer.removeView(thisDeviceLabel);
                    thisDeviceRow = null;
                    thisDeviceLabel = null;

                    // Change other devices label back to My Devices
                    if (otherDevicesLabel != null) {
                        // Without a this-device section, the remaining list reverts to the "my
                        // devices" heading.
                        otherDevicesLabel.setText(R.string.wp_device_mydevices);
                    }
                }

                // Without a selected device, both passcode and fingerprint switches are forced
                // off.
                setPasscodeEnabled(false);
                setFingerprintEnabled(false);
            }
        }
    }

    /**
     * Rebuilds the device section from scratch: it clears other-device rows, refreshes the
     * this-device section, then re-adds other rows, the remove-all button and, when empty, the
     * empty message.
     */
    void rebuildDeviceSection() {
        // Rebuild table from scratch
        clearDeviceRows();

        // Reload
        refreshDeviceState();

        // Re-adding uses whatever the host reports now; with no host, the other-device list is
        // treated as empty.
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        List<Device> otherDevices = listener != null ? listener.getDevices() : new ArrayList<Device>();
        // Passes whether refreshDeviceState left a this-device row, which chooses the header
        // wording.
        addOtherDeviceRows(inflater, otherDevices, thisDeviceRow != null);
        int deviceCount = (thisDeviceRow != null ? 1 : 0) + otherDevices.size();
        // refreshDeviceState may have just added a remove-all button above the rows. Removing it
        // here lets it be re-added after the rows, at the end.
        removeDeleteAllButton();
        // For example, this device plus one other gives 2 and shows the button; a lone device
        // gives 1 and shows none.
        if (deviceCount > 1) {
            addDeleteAllButton(inflater);
        }

        // With no devices, show the empty devices message unless the push setting row is used
        if (deviceCount == 0) {
            // Skipped inside addEmptyDevicesMessage when the push setting is enabled.
            addEmptyDevicesMessage(inflater);
        }
    }

    /**
     * Builds the passcode row. The switch reflects isPasscodeConfigured, and the change label is
     * visible only while a passcode is configured.
     */
    private void addPasscodeRow(LayoutInflater inflater, Device thisDevice) {
        View passwordContainer = inflater.inflate(R.layout.wp_act_passcode_row, deviceContainer, false);
        View passcodeChangeGroup = passwordContainer.findViewById(R.id.wp_passcode_change_group);
        passcodeChangeLabel = (TextView) passwordContainer.findViewById(R.id.wp_passcode_change);
        passcodeSwitch = (SwitchCompat) passwordContainer.findViewById(R.id.wp_passcode_toggle);

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            passcodeChangeLabel.setTextColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        // Run after both views are assigned, because setPasscodeEnabled sets the switch and also
        // shows or hides the change label.
        setPasscodeEnabled(isPasscodeConfigured());
        if (selectedTheme != null) {
            UiUtil.applyColorToSwitch(passcodeSwitch, selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        // The switch itself receives clicks. onClick toggles it once more, undoing the click's own
        // toggle, so the switch keeps its prior state until setPasscodeEnabled changes it.
        passcodeSwitch.setOnClickListener(this);
        passcodeChangeGroup.setOnClickListener(this);
        deviceContainer.addView(passwordContainer);
    }

    /**
     * Lists the context's people in getPersonList order, plus one final remove option, in a dialog
     * hosted by AlertDialogFragment.
     */
    private void showDefaultPersonDialog() {
        UserContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
        AlertDialogFragment rawDialog = AlertDialogFragment.newInstance();
        AlertDialog.Builder defaultPersonDialog = new AlertDialog.Builder(getContext());
        rawDialog.setBuilder(defaultPersonDialog);
        defaultPersonDialog.setTitle(R.string.wp_account_settings_default_person_alert_title);
        List<String> people = new ArrayList<>();
        // Dialog item indexes match getPersonList indexes, which onDefaultPersonSelected relies
        // on.
        for (int i = 0; i < context.getPersonList().size(); i++) {
            IPEPerson person = context.getPersonList().get(i);
            people.add(person.getNickname(getContext(), true));
        }
        // The remove item sits at index equal to the person count; for example, with 3 people it
        // is index 3 and clears the default person.
        people.add(getString(R.string.wp_account_settings_default_person_remove_button));
        // The same context is captured so the selected index maps into the list that built the
        // dialog.
        defaultPersonDialog.setItems(people.toArray(new CharSequence[0]), (dialog, which) -> onDefaultPersonSelected(context, dialog, which));
        defaultPersonDialog.setNegativeButton(R.string.wp_generic_cancel, null);
        // Shown through the fragment manager, which manages the dialog's lifecycle.
        rawDialog.show(getFragmentManager(), null);
    }

    /**
     * Adds the push row and keeps pushRow and pushSwitch for later re-syncs.
     */
    private void addPushNotificationsRow(LayoutInflater inflater, Device thisDevice) {
        View cePushContainer = inflater.inflate(R.layout.wp_act_push_notifications, deviceContainer, false);
        View checkContainer = cePushContainer.findViewById(R.id.wp_push_checkcontainer);
        pushSwitch = (SwitchCompat) cePushContainer.findViewById(R.id.wp_push_check);

        // Set the initial state of the switch
        boolean isEnabled = isPushEnabled(thisDevice);
        // Initial state requires both system notifications and the device's push status ON.
        pushSwitch.setChecked(isEnabled);

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            // Apply the tint color of the theme to the switch
            UiUtil.applyColorToSwitch(pushSwitch, selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        // Only the container is registered, so the host handles the change and the switch is
        // updated from data later.
        checkContainer.setOnClickListener(this);
        deviceContainer.addView(cePushContainer);
        // Assigned after adding, so the row can act as a placement anchor.
        pushRow = cePushContainer;
    }

    /**
     * The message is added to rootView rather than deviceContainer. It is never shown while the
     * push setting is enabled, whichever caller asks for it.
     */
    private void addEmptyDevicesMessage(LayoutInflater inflater) {
        if (!AddDeviceService.isPushSettingEnabled()) {
            TextView emptyView = (TextView) inflater.inflate(R.layout.wp_empty_text_view, rootView, false);
            emptyView.setText(R.string.wp_device_empty);
            rootView.addView(emptyView);
        }
    }

    private void setFingerprintEnabled(boolean isEnabled) {
        // Null when the fingerprint row was not added, in which case nothing is set.
        if (fingerprintSwitch != null) {
            fingerprintSwitch.setChecked(isEnabled);
        }
    }

    private void setPasscodeEnabled(boolean isEnabled) {
        if (passcodeSwitch != null) {
            passcodeSwitch.setChecked(isEnabled);
        }

        // The label is absent when the passcode row was not added.
        if (passcodeChangeLabel == null) {
            return;
        }

        // The change-passcode label is shown only while the passcode is enabled.
        if (isEnabled) {
            passcodeChangeLabel.setVisibility(View.VISIBLE);
        } else {
            passcodeChangeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one row per other device, with a section header placed before the first. An empty or
     * null list adds no header and leaves otherDevicesLabel unchanged.
     */
    private void addOtherDeviceRows(LayoutInflater inflater, List<Device> otherDevices, boolean isThisDevice) {
        if (otherDevices != null) {
            boolean firstDevice = true;
            // Create Other Devices
            for (Device otherDevice : otherDevices) {
                if (firstDevice) {
                    // The header reads "my other devices" when a this-device section exists,
                    // otherwise "my devices".
                    int resId = (isThisDevice ? R.string.wp_device_myotherdevices : R.string.wp_device_mydevices);
                    otherDevicesLabel = StatusBarColorHelper.addSectionHeader(inflater, deviceContainer, resId);
                    firstDevice = false;
                }
                // Each row is appended at the end and tracked so clearDeviceRows can remove it.
                this.deviceRows.add(createDeviceRow(inflater, deviceContainer, otherDevice, -1));
            }
        }
    }

    private void addTwoFactorRow(LayoutInflater inflater, IAuthenticationComponentAPI.ITwoFactorInformation twoFactorInfo) {
        // No row without two-factor information or when opt-in is not allowed.
        if (twoFactorInfo == null || !twoFactorInfo.allowOptIn()) {
            return;
        }
        View twoFactorOptInContainer = inflater.inflate(R.layout.wp_act_two_factor_opt_in_row, deviceContainer, false);
        // Generic row
        View twoFactorOptInRow = twoFactorOptInContainer.findViewById(R.id.wp_two_factor_opt_in_setting_container);
        twoFactorOptInRow.setOnClickListener(this);

        // Opt in switch
        twoFactorSwitch = (SwitchCompat) twoFactorOptInContainer.findViewById(R.id.wp_two_factor_opt_in_setting_switch);
        // The switch shows the current opt-in state; clicks go to the container, not the switch.
        twoFactorSwitch.setChecked(twoFactorInfo.isOptedIn());
        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            UiUtil.applyColorToSwitch(twoFactorSwitch, selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Build description with link
        TextView description = (TextView) twoFactorOptInContainer.findViewById(R.id.wp_two_factor_opt_in_setting_description);
        // Builds the description text, a space, then the onboarding link text, with only the link
        // part tinted.
        SpannableStringBuilder descriptionBuilder = new SpannableStringBuilder();

        // Append original description text
        descriptionBuilder.append(getString(R.string.wp_two_factor_opt_in_setting_description));
        descriptionBuilder.append(" ");

        // Append colored link
        SpannableString linkText = new SpannableString(getString(R.string.wp_two_factor_onboarding_button));
        // Without a theme, the link text is not colored separately from the description.
        if (selectedTheme != null) {
            // Apply the tint color of the theme to the link
            linkText.setSpan(new ForegroundColorSpan(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR)), 0, linkText.length(), 0);
        }
        descriptionBuilder.append(linkText);

        description.setText(descriptionBuilder);
        // The whole description is clickable, not just the link span, and routes to
        // onTwoFactorDescriptionClick.
        description.setOnClickListener(this);

        deviceContainer.addView(twoFactorOptInContainer);
    }

    /**
     * Adds the arrival row, with its switch and icon reflecting whether arrival is enabled.
     */
    private void addArrivalPreferencesRow(LayoutInflater inflater) {
        View arrivalPreferencesView = inflater.inflate(R.layout.wp_apt_arrival_preferences, deviceContainer, false);
        View arrivalSettingContainer = arrivalPreferencesView.findViewById(R.id.wp_apt_arrival_setting_container);
        arrivalSettingContainer.setOnClickListener(this);

        arrivalIcon = arrivalPreferencesView.findViewById(R.id.wp_apt_arrival_setting_switch_icon);
        arrivalSwitch = arrivalSettingContainer.findViewById(R.id.wp_apt_arrival_setting_switch);
        // Run after arrivalIcon and arrivalSwitch are assigned, since setArrivalEnabled skips
        // whichever is still null.
        setArrivalEnabled(ArrivalEligibilityUtil.isArrivalEnabled(getContext()));

        IPETheme ipeTheme = ContextProvider.getThemeForCurrentOrganization();
        if (ipeTheme != null) {
            // Apply theme to the "Share location when nearby" toggle
            UiUtil.applyColorToSwitch(arrivalSwitch, ipeTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        TextView arrivalSettingDescription = arrivalPreferencesView.findViewById(R.id.wp_appointment_arrival_setting_description);
        // The description wording depends on whether Bluetooth arrival is enabled for the session.
        if (SessionUtil.isBluetoothArrivalEnabled()) {
            arrivalSettingDescription.setText(R.string.wp_appointment_arrival_setting_description_bluetooth);
        } else {
            arrivalSettingDescription.setText(R.string.wp_appointment_arrival_setting_description);
        }

        deviceContainer.addView(arrivalPreferencesView);
    }

    /**
     * Public, unlike the other setters. It quietly skips any view the arrival row never created.
     */
    public void setArrivalEnabled(boolean isEnabled) {
        if (arrivalSwitch != null) {
            arrivalSwitch.setChecked(isEnabled);
        }
        if (arrivalIcon != null) {
            if (isEnabled) {
                // The active drawable is animated, and the following cast assumes it implements
                // Animatable so the animation can be started.
                arrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_active_animated);
                ((Animatable) arrivalIcon.getDrawable()).start();
            } else {
                arrivalIcon.setImageResource(R.drawable.wp_icon_geo_monitored_inactive);
            }
        }
    }

    /**
     * Builds a row previewing the contact email and phone, with a bottom margin whose visibility
     * depends on the password row.
     */
    private void addNotificationPrefsRow(LayoutInflater inflater, GetPatientPreferencesResponse patientPreferences) {
        // Build the view
        notificationPrefsRow = inflater.inflate(R.layout.wp_act_notification_preferences, deviceContainer, false);
        notificationPrefsRow.findViewById(R.id.wp_update_container).setOnClickListener(this);

        TextView contactPreview = (TextView) notificationPrefsRow.findViewById(R.id.wp_update_email_and_phone_preview);
        String email = patientPreferences.getEmail();
        String phoneNumber = patientPreferences.getPhoneNumber();
        // Missing values show as "---", so the formatted preview always has both parts.
        String emailString = !StringUtil.isNullOrEmpty(email) ? email : "---";
        String phoneNumberString = !StringUtil.isNullOrEmpty(phoneNumber) ? phoneNumber : "---";
        TextView header = (TextView) notificationPrefsRow.findViewById(R.id.wp_update_textview);

        String displayString = getString(R.string.wp_notification_contact_display, emailString, phoneNumberString);
        contactPreview.setText(displayString);

        View marginView = notificationPrefsRow.findViewById(R.id.wp_margin_bottom);
        // The password row is added immediately after this one when enabled, so the margin is
        // shown only when that row is absent.
        if (!AddDeviceService.isPasswordChangeEnabled()) {
            // Show the bottom margin when the password change row isn't added
            marginView.setVisibility(View.VISIBLE);
        }

        // Theme the row for the current organization
        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            header.setTextColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            // The margin takes the theme's background color, while the header takes the tint
            // color.
            marginView.setBackgroundColor(selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        deviceContainer.addView(notificationPrefsRow);
    }

    /**
     * Adds the fingerprint row. Its switch reflects isFingerprintEnabled, and clicks go to the
     * container.
     */
    private void addFingerprintRow(LayoutInflater inflater, Device thisDevice) {
        View fingerprintRow = inflater.inflate(R.layout.wp_act_fingerprint_row, deviceContainer, false);
        View fingerprintContainer = fingerprintRow.findViewById(R.id.wp_fingerprint_row);
        fingerprintSwitch = (SwitchCompat) fingerprintRow.findViewById(R.id.wp_fingerprint_toggle);

        IPETheme selectedTheme = ContextProvider.getThemeForCurrentOrganization();
        if (selectedTheme != null) {
            UiUtil.applyColorToSwitch(fingerprintSwitch, selectedTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Set after theming; refreshDeviceState re-applies it later through setFingerprintEnabled.
        fingerprintSwitch.setChecked(isFingerprintEnabled());

        fingerprintContainer.setOnClickListener(this);
        deviceContainer.addView(fingerprintRow);
    }

    /**
     * Inflates one device row and adds it at insertIndex, where -1 appends. The row is returned so
     * callers can track it.
     */
    private View createDeviceRow(LayoutInflater inflater, ViewGroup deviceContainer, Device device, int insertIndex) {
        View row = inflater.inflate(R.layout.wp_act_device_row, deviceContainer, false);
        TextView rowTitle = (TextView) row.findViewById(R.id.wp_MyDeviceRowTitle);
        ImageButton removeButton = (ImageButton) row.findViewById(R.id.wp_RemoveDeviceButton);

        // Sets the title row
        String title = device.getName();
        // A null or empty name falls back to the unknown-device text.
        if (StringUtil.isNullOrEmpty(title)) {
            title = getString(R.string.wp_device_unknowndevice);
        }
        rowTitle.setText(title);

        // Store the device to use it later
        removeButton.setTag(R.id.wp_key_tag_device, device);
        removeButton.setOnClickListener(this);

        // The plain tag holds the device id so removeDeviceRow can locate the row with
        // findViewWithTag. The keyed tag on the button carries the Device object for onClick.
        row.setTag(device.getDeviceId());

        // addView with -1 appends at the end; any other index shifts later children down.
        deviceContainer.addView(row, insertIndex);
        return row;
    }

    private boolean isPushEnabled(Device device) {
        // Both the system-wide notification setting and the device's push status must be on; a
        // null device always gives false.
        boolean systemNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        boolean isEnabled = (device != null && (device.getPushStatus() == Device.PushStatus.ON));

        return (systemNotificationsEnabled && isEnabled);
    }

    /**
     * Handles when the user selects a default person from the dialog
     */
    private void onDefaultPersonSelected(UserContext context, DialogInterface dialog, int selection) {
        // Find out what account was selected
        if (selection < context.getPersonList().size()) {
            // Not remove option, set the default person
            setDefaultPerson(context.getPersonList().get(selection));
        } else {
            // Remove option, reset the default person
            setDefaultPerson((IPEPerson) null);
        }
    }

    /**
     * Removes the row tagged with deviceId, then tidies headers, the remove-all button and the
     * empty message based on the host's current counts.
     */
    void removeDeviceRow(String deviceId) {
        // remove the selected device row
        if (listener != null) {
            Device thisDevice = listener.getSelectedDevice();
            // Counts only the other-device list, and it is read before any row is removed.
            int deviceCount = listener.getDevices().size(); // How many other devices exist
            // With no selected device, refreshing removes any this-device section and relabels the
            // other list.
            if (thisDevice == null) {
                // Modify the this device section to match backend data
                reloadDeviceState();
            }

            // FInd the device to remove and get rid of that row
            View deviceRow = deviceContainer.findViewWithTag(deviceId);
            // No-op if no row carries that tag.
            if (deviceRow != null) {
                deviceContainer.removeView(deviceRow);
            }

            // Check if we removed all devices
            if (deviceCount == 0) {
                // Clear the remaining device rows
                clearDeviceRows();
            }

            // Check to see how many devices exist now
            deviceCount += (thisDevice != null ? 1 : 0);
            // Adding this device gives the total. For example, this device plus 0 others gives 1,
            // so the remove-all button goes but no empty message appears.
            if (deviceCount < 2) {
                // Remove all logins button
                removeDeleteAllButton();

                // The empty message appears only when no devices remain and the session asks for
                // it.
                if (deviceCount < 1 && SessionUtil.showsEmptyDeviceMessage()) {
                    // Add empty message
                    addEmptyDevicesMessage(LayoutInflater.from(this.getContext()));
                }
            }
        }
    }

    /**
     * Contract for the host: it supplies device, preference, two-factor and default-person data,
     * and it receives every click this fragment does not handle itself.
     */
    public interface AccountSettingsHost {
        /**
         * Treated as the other devices, separate from getSelectedDevice; the fragment adds the two
         * when counting.
         */
        List<Device> getDevices();
        Device getSelectedDevice();

        void onRemoveDevice(Device device);
        void onRemoveAllLogins();
        void onUpdateNotificationsClick();
        void onPushToggle();
        void onPasswordChange();
        void onPasscodeToggle();
        void onPasscodeChangeClick();
        void onFingerprintClick();
        void onArrivalClick();
        void onTwoFactorClick();
        void onTwoFactorDescriptionClick();
        /**
         * A null identifier clears the default person.
         */
        void setDefaultPersonId(String identifier);
        IPEPerson getDefaultPerson();
        /**
         * May return null; onCreateView substitutes an empty response.
         */
        GetPatientPreferencesResponse getPatientPreferences();
        /**
         * May return null, in which case no two-factor row is added.
         */
        IAuthenticationComponentAPI.ITwoFactorInformation getTwoFactorInformation();
        void onPersonalizeClick();
        void onCommunityManageClick();
        void onFamilyAccessClick();
    }
}
