/*
 * What the account settings screen shows: its groups of rows (passcode, password, notification
 * contacts, personalize), loaded with the account's notification contacts from the server and
 * refreshed on request or when the screen comes back.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AddDeviceService
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowFragment
import epic.mychart.android.library.accountsettings.accountsettings.settings.JumpSettingsEntry
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.ToggleSettingsEntry
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.ErrorResult
import epic.mychart.android.library.personalize.PersonalizeFragment
import epic.mychart.android.library.utilities.DeviceSettingsUtil
import epic.mychart.android.library.utilities.SessionUtil
import epic.mychart.android.library.utilities.StringUtil

/**
 * @param showAllSettings Shows rows and groups even where they are hidden.
 */
class AccountSettingsViewModel(private val showAllSettings: Boolean, context: Context) {
    private val mIsLoaded = mutableStateOf(false)
    private val mIsRefreshing = mutableStateOf(false)
    private val mIsProcessing = mutableStateOf(false)
    private var mPreferences = GetPatientPreferencesResponse()

    private val mPasscodeEntry = PasscodeEntry(context.getString(R.string.acct_passcode_title))
    private val mNotificationEntry = JumpSettingsEntry(context.getString(R.string.acct_notification_contacts_title)) {
        NotificationPreferencesActivity.createIntentWithContacts(it, mPreferences.email, mPreferences.phoneNumber)
    }
    private val mGroups = listOf(
        SettingsGroup(null, listOf(
            mPasscodeEntry,
            JumpSettingsEntry(context.getString(R.string.wp_settings_password_change_submit_button)) {
                PasswordChangeActivity.createIntent(it, PasswordChangeActivity.PasswordChangeType.PasswordReset)
            }
        )),
        SettingsGroup(null, listOf(
            mNotificationEntry,
            JumpSettingsEntry(context.getString(R.string.wp_personalize_title)) {
                ComponentActivity.makeIntent(it, PersonalizeFragment.newInstance(SessionUtil.getCurrentUserContext()))
            }
        ))
    )

    init {
        refresh(context)
    }

    fun groups(): List<SettingsGroup> = mGroups

    fun isLoaded(): State<Boolean> = mIsLoaded

    fun isRefreshing(): State<Boolean> = mIsRefreshing

    fun isProcessing(): State<Boolean> = mIsProcessing

    fun isShowingAllSettings(): Boolean = showAllSettings

    /**
     * Reloads the notification contacts from the server; the rows show them when they arrive.
     */
    fun refresh(context: Context) {
        mIsRefreshing.value = true
        mPasscodeEntry.update()
        val main = Handler(Looper.getMainLooper())
        AddDeviceService.getDevices(object : AddDeviceService.DevicesListener {
            override fun onDevices(devices: List<Device>, preferences: GetPatientPreferencesResponse?) {
                main.post { onLoaded(preferences) }
            }

            override fun onError(errorResult: ErrorResult?) {
                main.post { onLoaded(null) }
            }
        })
    }

    /**
     * The passcode may have been set or turned off on the screen the screen came back from.
     */
    fun onFragmentResumed(context: Context) {
        mPasscodeEntry.update()
    }

    private fun onLoaded(preferences: GetPatientPreferencesResponse?) {
        mPreferences = preferences ?: GetPatientPreferencesResponse()
        mNotificationEntry.showDetail(listOfNotNull(mPreferences.email, mPreferences.phoneNumber)
            .filter { !StringUtil.isNullOrEmpty(it) }.joinToString("\n").ifEmpty { null })
        mIsRefreshing.value = false
        mIsLoaded.value = true
    }

    /**
     * On when this device has a passcode; tapping it opens the passcode workflow, which sets one
     * up or changes or turns off the one there is.
     */
    private class PasscodeEntry(title: String) : ToggleSettingsEntry(title, false, false) {
        fun update() {
            mIsOn.value = !StringUtil.isNullOrEmpty(DeviceSettingsUtil.getPasscode())
        }

        override fun performAction(fragment: AccountSettingsFragment) {
            val type = if (isOn().value) {
                PasscodeCapturedWorkflowFragment.PasscodeSettingType.Update
            } else {
                PasscodeCapturedWorkflowFragment.PasscodeSettingType.New
            }
            fragment.launchForResult(PasscodeCapturedWorkflowFragment.createIntent(fragment.requireContext(), type)) { update() }
        }
    }
}
