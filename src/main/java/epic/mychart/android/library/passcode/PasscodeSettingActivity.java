/*
 * Screen for choosing a four-digit passcode on a custom keypad, either updating the stored one or
 * setting up a new one tied to a device registration. Digit buttons append to a masked text field;
 * the first complete entry is kept in passcode and cleared, and the second must match it. A match
 * saves the passcode directly for UPDATE, or for NEW hides the keypad and registers the device,
 * leaving the callback to save it and finish. The setting type and account password arrive as
 * intent extras written by createIntent and read in onCreate.
 */
package epic.mychart.android.library.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.SessionUtil;

public class PasscodeSettingActivity extends TitledMyChartActivity
{
    // region Bundle key constants

    private static final String PASSCODE_SETTING_TYPE = ".passcode.PasscodeSettingActivity#PASSCODE_SETTING_TYPE";
    /**
     * Extra keys shared by createIntent and onCreate; the setting type and password are read back
     * under the same strings they were written with.
     */
    private static final String PASSWORD = ".passcode.PasscodeSettingActivity#PASSWORD";
    // endregion

    // region _data members
    RelativeLayout passcodeLayout;
    /**
     * First complete four-digit entry awaiting confirmation; null until then and set back to null
     * by resetPasscodeEntry. Package-visible, like the views beside it, for the listener and
     * callback classes in this package.
     */
    String passcode;
    View loadingView;
    EditText passcodeText;
    /**
     * Account password from the intent, sent with the device registration; null if the activity
     * was started without an intent.
     */
    private String password;
    /**
     * Read from the intent in onCreate; when missing it is null, which handlePasscodeConfirmed
     * treats like UNKNOWN.
     */
    private SettingType settingType;
    private ImageButton clearButton;
    private TextView promptText;
    // endregion

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_act_passcode_set;
    }

    /**
     * These hooks keep no retained state, saved bundle or preloaded data; the typed digits and
     * first entry are not written to the bundle here.
     */
    @Override
    protected boolean restoreRetainedState(Object object)
    {
        return false;
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void initializeContent()
    {
    }

    @Override
    protected void loadData()
    {
    }

    @Override
    protected boolean isDataLoaded()
    {
        return false;
    }

    protected boolean isLoading()
    {
        return false;
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent both fields stay null, so a confirmed passcode only finishes the
        // screen.
        if (intent != null)
        {
            password = getIntent().getStringExtra(PASSWORD);
            settingType = (SettingType) intent.getSerializableExtra(PASSCODE_SETTING_TYPE);
        }
    }

    public enum SettingType
    {
        // Default.
        UNKNOWN(0),
        // Update passcode.
        UPDATE(1),
        // Setup a new passcode.
        NEW(2);

        // region Data members
        private int _type;
        // endregion

        SettingType(int type)
        {
            _type = type;
        }

        /**
         * Linear search over the constants by numeric code; an unmatched code such as 7 returns
         * UNKNOWN rather than null.
         */
        public static SettingType getValue(int type)
        {
            for (SettingType t : values())
            {
                if (t.getType() == type)
                {
                    return t;
                }
            }
            return UNKNOWN;
        }

        public int getType()
        {
            return _type;
        }
    }

    /**
     * The enum is stored as a Serializable extra, which onCreate casts back to SettingType.
     */
    public static Intent createIntent(Context context, SettingType settingType, String password)
    {
        Intent intent = new Intent(context, PasscodeSettingActivity.class);
        intent.putExtra(PASSCODE_SETTING_TYPE, settingType);
        intent.putExtra(PASSWORD, password);
        return intent;
    }

    @Override
    protected void onViewsReady()
    {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.Passcode_Setting_Root);
        // Inflating with a root attaches the loading layout to rootView and returns the root, so
        // the container is found among its descendants and starts hidden.
        View loadingLayout = inflater.inflate(R.layout.wp_loading_dialog, rootView);
        loadingView = loadingLayout.findViewById(R.id.Loading_Container);
        loadingView.setVisibility(View.GONE);
        passcodeLayout = (RelativeLayout) findViewById(R.id.Passcode_Layout);
        promptText = (TextView) findViewById(R.id.Passcode_Prompt);
        promptText.setText(R.string.wp_passcode_set_description);
        setTitle(getString(R.string.wp_passcode_set_title));

        passcodeText = (EditText) findViewById(R.id.Passcode_Text);
        clearButton = (ImageButton) findViewById(R.id.Passcode_Button_Clear);
        clearButton.setOnClickListener(new ClearClickListener(this));
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            // setKeypadColor uses promptText, passcodeText and clearButton, all assigned above, so
            // this call must stay after them.
            setKeypadColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            passcodeText.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }
        passcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        int count = passcodeLayout.getChildCount();
        // Only direct children of passcodeLayout with a digit id get the keypad listener; any
        // other child is left without it.
        for (int i = 0; i < count; i++)
        {
            View child = passcodeLayout.getChildAt(i);
            if (child instanceof Button &&
                    (child.getId() == R.id.Passcode_Button0
                    || child.getId() == R.id.Passcode_Button1
                    || child.getId() == R.id.Passcode_Button2
                    || child.getId() == R.id.Passcode_Button3
                    || child.getId() == R.id.Passcode_Button4
                    || child.getId() == R.id.Passcode_Button5
                    || child.getId() == R.id.Passcode_Button6
                    || child.getId() == R.id.Passcode_Button7
                    || child.getId() == R.id.Passcode_Button8
                    || child.getId() == R.id.Passcode_Button9))
            {
                child.setOnClickListener(new KeypadClickListener(this));
            }
        }
    }

    void onKeypadButtonClick(View view)
    {
        // Once four digits are shown no more are taken; this also blocks input during the 300 ms
        // before a completed entry is cleared.
        if (passcodeText.getText().toString().length() >= 4)
        {
            return;
        }

        int id = view.getId();
        // An id matching no digit leaves c empty, so the append below adds nothing.
        String c = "";
        if (id == R.id.Passcode_Button0)
        {
            c = "0";
        }
        else if (id == R.id.Passcode_Button1)
        {
            c = "1";
        }
        else if (id == R.id.Passcode_Button2)
        {
            c = "2";
        }
        else if (id == R.id.Passcode_Button3)
        {
            c = "3";
        }
        else if (id == R.id.Passcode_Button4)
        {
            c = "4";
        }
        else if (id == R.id.Passcode_Button5)
        {
            c = "5";
        }
        else if (id == R.id.Passcode_Button6)
        {
            c = "6";
        }
        else if (id == R.id.Passcode_Button7)
        {
            c = "7";
        }
        else if (id == R.id.Passcode_Button8)
        {
            c = "8";
        }
        else if (id == R.id.Passcode_Button9)
        {
            c = "9";
        }

        passcodeText.append(c);
        String enteredPasscode = passcodeText.getText().toString();
        int length = enteredPasscode.length();
        // Example: typing 1234 stores it and prompts for re-entry; typing 1234 again confirms,
        // while 1243 discards the first entry and shows the mismatch prompt.
        if (length == 4)
        {
            if (passcode == null)
            {
                passcode = enteredPasscode;
                scheduleClearText();
                promptText.setText(R.string.wp_passcode_reenter);
            }
            else
            {
                if (passcode.equals(enteredPasscode))
                {
                    handlePasscodeConfirmed();
                }
                else
                {
                    resetPasscodeEntry();
                    promptText.setText(R.string.wp_passcode_unmatch);
                }
            }
        }
        else if (passcode == null && length == 1)
        {
            // The first digit of a fresh first entry replaces a mismatch or re-enter prompt with
            // the original instruction.
            promptText.setText(R.string.wp_passcode_set_description);
        }
    }

    final void clearLastDigit()
    {
        String enteredPasscode = passcodeText.getText().toString();
        if (enteredPasscode.length() != 0)
        {
            // Drops one character, e.g. 123 becomes 12; an empty field is left alone.
            passcodeText.setText(enteredPasscode.substring(0, enteredPasscode.length() - 1));
        }
    }

    private void setKeypadColor(int color)
    {
        promptText.setTextColor(color);
        passcodeText.setTextColor(color);
        clearButton.setColorFilter(color);
        // Every keypad element gets the same tint, including the fingerprint and keyboard image
        // buttons, which are looked up by id and must be present in the layout.
        findViewById(R.id.passcode_divider).setBackgroundColor(color);
        ((Button) findViewById(R.id.Passcode_Button0)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button1)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button2)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button3)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button4)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button5)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button6)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button7)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button8)).setTextColor(color);
        ((Button) findViewById(R.id.Passcode_Button9)).setTextColor(color);
        ((ImageButton) findViewById(R.id.Passcode_Button_FingerPrint)).setColorFilter(color);
        ((ImageButton) findViewById(R.id.Passcode_Button_Keyboard)).setColorFilter(color);
    }

    private void scheduleClearText()
    {
        Handler handler = new Handler();
        // The delay keeps the fourth digit shown for 300 ms before the field is emptied.
        handler.postDelayed(new ClearPasscodeRunnable(this), 300);
    }

    final void resetPasscodeEntry()
    {
        // Clearing passcode makes the next four digits count as a new first entry; used after a
        // mismatch and after a failed device registration.
        passcode = null;
        scheduleClearText();
    }

    private void addDevice()
    {
        // The outcome is handled by PasscodeAddDeviceCallback, which saves the passcode only after
        // the server reports success.
        AddDeviceService
                .addDevice(SessionUtil.getAccountId(), password, DeviceSettingsUtil.getDeviceId(),
                        new PasscodeAddDeviceCallback(this));
    }

    private void handlePasscodeConfirmed()
    {
        // UPDATE saves the new passcode locally with no server call; NEW defers saving to the
        // registration callback; UNKNOWN or a missing type finishes without saving.
        if (settingType == SettingType.UPDATE)
        {
            DeviceSettingsUtil.savePasscode(this, passcode);
            finish();
        }
        else if (settingType == SettingType.NEW)
        {
            // Hide passcode keypad and show loading indicator
            passcodeLayout.setVisibility(View.GONE);
            // The keypad stays hidden until the callback either finishes the activity or restores
            // it on failure.
            loadingView.setVisibility(View.VISIBLE);
            addDevice();
        }
        else
        {
            finish();
        }
    }
}
