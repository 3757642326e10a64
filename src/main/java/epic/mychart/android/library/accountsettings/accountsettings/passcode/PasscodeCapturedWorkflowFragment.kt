/*
 * Runs a full-screen workflow that lets the user set up or change a local passcode, or turn it
 * off. The fragment reads a setting type from its arguments. New goes straight to the entry
 * screen. Update first shows a choice screen, and its change button sets a shared confirm flag
 * that swaps in the entry screen. Compose state for the loading overlay, the confirm flag, the
 * finish-disabled flag and the typed passcode lives in ComposableContent and is handed to
 * top-level helpers that read and write it. Submitting either saves the passcode locally (confirm
 * path) or registers the device with the server first, then saves and closes with RESULT_OK.
 */
package epic.mychart.android.library.accountsettings.accountsettings.passcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.Validator
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicBodyView
import com.brivitra.patientengagement.core.compose.capturedworkflow.BasicButtonView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ButtonDetail
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowDetails
import com.brivitra.patientengagement.core.compose.capturedworkflow.CapturedWorkflowView
import com.brivitra.patientengagement.core.compose.capturedworkflow.ProgressDotDetails
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.ToastUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettings
import epic.mychart.android.library.accountsettings.AddDeviceResponse
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.ServiceError
import epic.mychart.android.library.general.FeatureAccess
import epic.mychart.android.library.utilities.PasscodeUtil
import epic.mychart.android.library.utilities.PreferenceUtil
import epic.mychart.android.library.utilities.ResponseParser
import epic.mychart.android.library.utilities.SettingsReader
import epic.mychart.android.library.utilities.StringUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PasscodeCapturedWorkflowFragment : ComposableHostComponentFragment() {

    /**
     * The Int value is what travels in the fragment arguments, so the enum round-trips through a
     * Bundle.
     */
    enum class PasscodeSettingType(val value: Int) {
        New(0),
        Update(1);

        companion object {
            fun fromValue(value: Int): PasscodeSettingType {
                // Any unknown Int falls back to New, so fromValue(7) returns New rather than
                // throwing.
                return entries.firstOrNull { it.value == value } ?: New
            }
        }
    }

    companion object {
        /**
         * Shared by createIntent, which writes it, and readSettingType, which reads it back.
         */
        private const val PASSCODE_SETTING_TYPE_BUNDLE_KEY = "PASSCODE_SETTING_TYPE"

        @JvmStatic
        fun createIntent(context: Context, passcodeSetting: PasscodeSettingType): Intent {
            val fragment = PasscodeCapturedWorkflowFragment()
            fragment.arguments = Bundle().apply {
                putInt(PASSCODE_SETTING_TYPE_BUNDLE_KEY, passcodeSetting.value)
            }
            return ComponentActivity.makeIntent(context, fragment)
        }
    }

    @Composable
    override fun ComposableContent(
        imePadding: Float
    ) {
        // Scope is tied to this composition, so a registration launched from it is cancelled if
        // the content leaves composition.
        val coroutineScope = rememberCoroutineScope()
        val showFooterLoading = remember { mutableStateOf(false) }
        val isConfirmPasscodeView = remember { mutableStateOf(false) }
        // Starts true because the passcode starts empty and only a four-character entry enables
        // Finish.
        val isFinishButtonDisabled = remember { mutableStateOf(true) }
        val passcode = remember { mutableStateOf("") }
        // Re-read from the arguments on every recomposition; the value cannot change after
        // createIntent sets it.
        val settingType = readSettingType()

        // One lambda serves both the keyboard Go action and the Finish button, so both paths share
        // identical submit logic and state.
        val onSubmit = { handleSubmit(coroutineScope, isConfirmPasscodeView, passcode, showFooterLoading) }

        val onTurnOffPasscode = { resetAndClose(this) }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            when {
                // New always lands here. Update lands here only after the change button sets the
                // confirm flag, and that flag is also what makes handleSubmit save locally instead
                // of registering.
                settingType == PasscodeSettingType.New || readFlag(isConfirmPasscodeView) -> {
                    CapturedWorkflowView(
                        CapturedWorkflowDetails(
                            activityTitle = LocalContext.current.getString(R.string.wp_account_settings_change_passcode),
                            headerImageContent = {},
                            bodyContent = {
                                BasicBodyView(
                                    if (readFlag(isConfirmPasscodeView)) LocalContext.current.getString(R.string.wp_account_settings_new_passcode_title) else LocalContext.current.getString(R.string.wp_account_settings_setup_passcode),
                                    contentText = LocalContext.current.getString(R.string.wp_account_settings_setup_passcode_description)
                                ) {
                                    Box(modifier = Modifier.padding(top = 16.dp)) {
                                        // initialValue comes from the shared passcode state, and
                                        // every keystroke goes through onPasscodeChanged, which
                                        // updates both the text and the Finish button state.
                                        MyChartSecureTextField(
                                            hintRes = R.string.wp_account_settings_setup_passcode_hint,
                                            onTextChangedCallback = { passcodeText ->
                                                onPasscodeChanged(isFinishButtonDisabled, passcode, passcodeText)
                                            },
                                            startingValue = getPasscodeText(passcode),
                                            imeAction = ImeAction.Go,
                                            validator = Validator.Passcode,
                                            onEditorActionDone = { submitIfValid(onSubmit, passcode) }
                                        )
                                    }
                                }
                            },
                            buttonContent = {
                                BasicButtonView(
                                    listOf(
                                        ButtonDetail(
                                            LocalContext.current.getString(R.string.wp_generic_finish),
                                            { invokeAction(onSubmit) },
                                            enabled = !isFinishButtonDisabled.value
                                        )
                                    )
                                )
                            },
                            progressDots = if (readFlag(isConfirmPasscodeView)) ProgressDotDetails(1, 2) else null,
                            showCancelButton = true,
                            onCancelButtonPressed = { closeComponentFragment() },
                            showBackButton = readFlag(isConfirmPasscodeView),
                            onBackButtonPressed = { setFlag(isConfirmPasscodeView, false) },
                            onSystemBackButtonPressed = {
                                handleBackOrClose(isConfirmPasscodeView)
                            }
                        ),
                        insetsState.value,
                        false
                    )
                }
                // Update's first screen offers change or turn off, with progress shown as step 0
                // of 2; the entry screen shows step 1 of 2.
                settingType == PasscodeSettingType.Update -> {
                    CapturedWorkflowView(
                        CapturedWorkflowDetails(
                            activityTitle = LocalContext.current.getString(R.string.wp_account_settings_change_passcode),
                            headerImageContent = {},
                            bodyContent = {},
                            buttonContent = {
                                BasicButtonView(
                                    listOf(
                                        ButtonDetail(
                                            LocalContext.current.getString(R.string.wp_account_settings_change_passcode_button),
                                            { setFlag(isConfirmPasscodeView, true) },
                                            tone = ButtonTone.NEUTRAL
                                        ),
                                        ButtonDetail(
                                            LocalContext.current.getString(R.string.wp_account_settings_turn_off_passcode_button),
                                            { invokeFinish(onTurnOffPasscode) },
                                            priority = ButtonPriority.SECONDARY,
                                            tone = ButtonTone.NEGATIVE
                                        )
                                    )
                                )
                            },
                            progressDots = ProgressDotDetails(0, 2),
                            showCancelButton = true,
                            onCancelButtonPressed = { closeComponentFragment() },
                            onSystemBackButtonPressed = { closeComponentFragment() }
                        ),
                        insetsState.value,
                        false
                    )
                }
            }

            // Dims the whole screen with 30% black and a tinted spinner while the server
            // registration in handleSubmit is running.
            if (isLoading(showFooterLoading)) {
                Box(modifier = Modifier.fillMaxSize().background(Color(0f, 0f, 0f, 0.3f)), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR)))
                }
            }
        }
    }

    @Composable
    override fun getTitle(): String = ""

    /**
     * The host's own top bar and close button are hidden because CapturedWorkflowView draws its
     * own top bar with close and back handling.
     */
    override fun shouldShowCloseButton(): Boolean = false

    override fun shouldShowTopBar(): Boolean = false

    override fun composableContentWillHandleStartAndEndInsets(): Boolean = true

    private fun readSettingType(): PasscodeSettingType {
        // Missing arguments or a missing key both resolve to New, via the getInt default and the
        // null fallback.
        return PasscodeSettingType.fromValue(arguments?.getInt(PASSCODE_SETTING_TYPE_BUNDLE_KEY, PasscodeSettingType.New.value) ?: PasscodeSettingType.New.value)
    }
}

private fun PasscodeCapturedWorkflowFragment.closeComponentFragment() {
    // Does nothing when the fragment has no component host, because of the safe call.
    getComponentHost()?.closeComponentFragment(id)
}

/**
 * The small helpers below only read or write a MutableState's value; a write triggers
 * recomposition of any composable that read that state.
 */
private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun PasscodeCapturedWorkflowFragment.readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun isLoading(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getPasscodeText(state: MutableState<String>): String {
    return state.value
}

private fun setPasscodeText(state: MutableState<String>, value: String) {
    state.value = value
}

private fun updateBooleanState(state: MutableState<Boolean>, updateValue: Boolean) {
    state.value = updateValue
}

// The finish button stays disabled until exactly four characters are entered.
private fun onPasscodeChanged(flag: MutableState<Boolean>, passcode: MutableState<String>, passcodeText: String) {
    // The text is stored first, so the length check runs on the new value: typing "1234" writes
    // false and enables Finish, while "123" or "12345" writes true and disables it.
    setPasscodeText(passcode, passcodeText)
    updateBooleanState(flag, getPasscodeText(passcode).length != 4)
}

private fun submitIfValid(action: () -> Unit, passcode: MutableState<String>) {
    // The keyboard Go action submits only when the Passcode validator accepts the text; a null
    // validator makes the comparison false, so nothing is submitted.
    if (Validator.Passcode.validator?.validateText(getPasscodeText(passcode)) == true) action()
}

private fun invokeFinish(function: () -> Unit) {
    function()
}

private fun invokeAction(function: () -> Unit) {
    function()
}

private fun PasscodeCapturedWorkflowFragment.handleBackOrClose(flag: MutableState<Boolean>) {
    // On the entry screen reached from Update, navigation returns to the choice screen by clearing
    // the flag; everywhere else it closes the workflow.
    if (readFlag(flag)) setFlag(flag, false) else closeComponentFragment()
}

private fun showAddPasscodeError(fragment: PasscodeCapturedWorkflowFragment) {
    // Shared by every failed registration branch, so all failures look the same to the user.
    ToastUtil.makeText(fragment.requireContext(), R.string.wp_addpasscode_failed, Toast.LENGTH_SHORT).show()
}

/**
 * Turning off the passcode closes without setting an activity result, unlike the two successful
 * submit paths.
 */
private fun resetAndClose(fragment: PasscodeCapturedWorkflowFragment) {
    val context = fragment.requireContext()
    PasscodeUtil.turnOffPasscode(context)
    fragment.closeComponentFragment()
}

private fun PasscodeCapturedWorkflowFragment.handleSubmit(coroutineScope: CoroutineScope, isConfirmPasscodeView: MutableState<Boolean>, passcode: MutableState<String>, showFooterLoading: MutableState<Boolean>) {
    // Confirm path: the new passcode is only saved on the device, with no server call, because the
    // device was already registered when the passcode was first set up.
    if (readFlag(isConfirmPasscodeView)) {
        SettingsReader.savePasscode(requireContext(), getPasscodeText(passcode))

        Toast.makeText(requireContext(), R.string.wp_account_settings_updated_passcode_success, Toast.LENGTH_SHORT).show()
        activity?.setResult(Activity.RESULT_OK)
        closeComponentFragment()
    } else {
        // Registration runs in the composition scope so the overlay can be toggled around the
        // suspended server call.
        coroutineScope.launch {
            setBooleanState(showFooterLoading, true)
            // Suspends until the add-device callback resumes with true or false; only true sets
            // RESULT_OK and closes.
            if (registerPasscodeOnFragment(this@handleSubmit, getPasscodeText(passcode))) {
                activity?.setResult(Activity.RESULT_OK)
                closeComponentFragment()
            }
            // Runs after either outcome, so the overlay clears after a failure and the user can
            // retry.
            setBooleanState(showFooterLoading, false)
        }
    }
}

/**
 * Turns the callback-based AccountSettings.addDevice into a suspend call that returns true only
 * after the passcode and device token have been stored.
 */
private suspend fun registerPasscodeOnFragment(
    fragment: PasscodeCapturedWorkflowFragment,
    passcode: String
): Boolean {
    return suspendCoroutine { continuation ->
        val currentUser = FeatureAccess.getCurrentUser()?.identifier ?: ""
        // Registers this device for the current user, passing the stored device ID from
        // SettingsReader.
        AccountSettings.addDevice(
            currentUser,
            "",
            SettingsReader.getDeviceId(),
            object : AccountSettings.DeviceCallback {
                override fun onSuccess(data: String) {
                    if (!StringUtil.isNullOrEmpty(data)) {
                        // The response body is parsed into AddDeviceResponse from the element
                        // named AddDeviceResponse.
                        val response = ResponseParser.parse(
                            data,
                            "AddDeviceResponse",
                            AddDeviceResponse::class.java
                        )
                        // Only ADD_DEVICE_SUCCEEDED counts as success; every other status shows
                        // the error toast and resumes false.
                        when (response.status) {
                            AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED -> {
                                try {
                                    // The preference flag, passcode username, passcode and device
                                    // token are written in order before resuming true. If any step
                                    // throws, the writes already made stay in place while the call
                                    // still reports failure.
                                    PreferenceUtil.putBoolean("MyChart_TokenKey", false)
                                    SettingsReader.setPasscodeUsername(FeatureAccess.getCurrentUser()?.identifier)
                                    // requireContext throws if the fragment is no longer attached
                                    // when the callback arrives, and the catch below turns that
                                    // into a false result.
                                    SettingsReader.savePasscode(fragment.requireContext(), passcode)
                                    SettingsReader.setDeviceToken(response.deviceToken)
                                    continuation.resume(true)
                                } catch (e: Exception) {
                                    showAddPasscodeError(fragment)
                                    continuation.resume(false)
                                }
                            }
                            else -> {
                                showAddPasscodeError(fragment)
                                continuation.resume(false)
                            }
                        }
                    } else {
                        showAddPasscodeError(fragment)
                        continuation.resume(false)
                    }
                }

                override fun onFailure(info: ServiceError) {
                    // A service error, such as a network or server failure, is handled the same
                    // way as a rejected status: an error toast and a false result.
                    showAddPasscodeError(fragment)
                    continuation.resume(false)
                }
            }
        )
    }
}
