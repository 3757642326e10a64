/*
 * Runs a login screen for the WPAPI library and hands the outcome back to whoever launched it.
 * onStart reads the credentials and login mode from the launching intent's extras and calls the
 * matching WPAPIAuthentication login, passing this activity as the login listener. The library
 * reports back through the four-argument onActivityResult, which funnels into the three-argument
 * one. That copies the result code and data onto this activity's own result and finishes, so the
 * launcher (MyChartPlugin) receives the login outcome. Each user touch resets the library's idle
 * timer.
 */
package org.gallelix.nyppatient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.classes.WPAPIIdleTimer;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;

import org.gallelix.nyppatient.android.R;

public class EpicActivity extends AppCompatActivity implements IWPOnLoginListener{
    /**
     * Request code passed to every WPAPIAuthentication login call; the result handler below
     * forwards results without checking it.
     */
    private static final int REQUECT_CODE = 12345;
    private static final int REQUEST_NONE = -1;

    private String username;
    private String password;
    private String logintype;
    private Intent loginIntent;
    /**
     * onStart runs again each time the activity returns to the foreground, for example after a
     * library screen closes. This flag makes the login start only on the first onStart.
     */
    private boolean loginStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result is passed through unchanged and the activity closes, which delivers it to the
        // caller's onActivityResult.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
        onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Fragment getFragment() {
        // Login is hosted by the activity itself, not a fragment, so this returns null while
        // getFragmentActivity returns this.
        return null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the library's idle countdown, so active use is never counted as idle
        // time.
        WPAPIIdleTimer.resetTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loginStarted) {
            return;
        }
        loginStarted = true;

        // Extras are read in onStart; the login is started only the first time the activity comes
        // to the foreground. The bundle must contain "logintype"; if it is missing, logintype stays
        // null and the dispatch below throws.
        loginIntent= getIntent();
        Bundle localBundle = loginIntent.getExtras();
    if(localBundle.containsKey("username")){
        this.username=localBundle.getString("username");
    }
        if(localBundle.containsKey("password")){
            this.password=localBundle.getString("password");
        }

        if(localBundle.containsKey("logintype")){
            this.logintype=localBundle.getString("logintype");
        }

        // Matching ignores case. A logintype that matches none of the three modes starts no login,
        // and the activity then stays open without setting a result.
        if(logintype.equalsIgnoreCase("Password")){
            WPAPIAuthentication.login(this, username, password, REQUECT_CODE);
        }else if(logintype.equalsIgnoreCase("TouchId")){
            WPAPIAuthentication.loginWithBiometric(this, REQUECT_CODE);
        }else if(logintype.equalsIgnoreCase("PassCode")){
            WPAPIAuthentication.loginWithPasscode(this, password, REQUECT_CODE);
        }

    }

}
