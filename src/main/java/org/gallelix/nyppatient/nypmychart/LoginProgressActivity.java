/*
 * Shows a loading screen while it runs one login attempt through WPAPIAuthentication, then hands
 * the outcome back to the activity that started it. onCreate reads the username, password and
 * logintype extras. startLoginFlow then picks password, biometric or passcode login by logintype
 * and passes this activity as the IWPOnLoginListener. The result comes back through the
 * four-argument onActivityResult, which copies the result code into this activity's result, adds
 * the deep link on success, and finishes. The loginStarted flag is kept across recreation by
 * onSaveInstanceState so a single activity instance never starts login twice.
 */
package org.gallelix.nyppatient.nypmychart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.classes.WPAPIIdleTimer;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;

public class LoginProgressActivity extends AppCompatActivity implements IWPOnLoginListener {

    //region Member Variables

    private static final String TAG = "LoginProgressActivity";
    /**
     * Comes from the "username" extra, stays null when that extra is absent, and is passed
     * unchanged to password login.
     */
    private String username;
    /**
     * Serves as the password for Password login and as the passcode for PassCode login.
     */
    private String password;
    /**
     * Chooses the branch in startLoginFlow; if it is null, onCreate cancels before any login call.
     */
    private String logintype;
    private static final int REQUEST_NONE = -1;
    /**
     * Every login call passes this same code; onActivityResult only logs it and does not branch on
     * it.
     */
    private static final int REQUEST_CODE = 12345;  // Use single request code
    private Intent loginIntent;
    private boolean loginStarted = false;  // Prevents multiple login attempts

    //endregion

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate - instance: " + this.hashCode());

        // Set loading view
        setContentView(ComposeWrapper.INSTANCE.createLoadingView(this));
        LoadingViewKt.INSTANCE.startLoading();

        // Check if we're recreating and login was already started
        if (savedInstanceState != null) {
            // After a recreation that happened once login had begun, this restores true, so the
            // check below cancels and finishes instead of starting a second login.
            loginStarted = savedInstanceState.getBoolean("loginStarted", false);
        }

        // Получаем параметры входа
        Bundle bundle = this.getIntent().getExtras();
        // Any missing extra leaves its field null; only logintype is required to go on.
        if (bundle != null) {
            if (bundle.containsKey("username")) {
                this.username = bundle.getString("username");
            }
            if (bundle.containsKey("password")) {
                this.password = bundle.getString("password");
            }
            if (bundle.containsKey("logintype")) {
                this.logintype = bundle.getString("logintype");
            }
        }

        // Проверяем, что нам передан тип входа и его еще не начали
        if (this.logintype == null || loginStarted) {
            // A missing type and an already-started login both end in RESULT_CANCELED with no
            // login call, so the caller still gets a result.
            Log.e(TAG, "Missing login type or login already started");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Помечаем что вход начат
        loginStarted = true;

        // Запускаем процесс входа
        startLoginFlow();
    }

    //region Lifecycle

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in onCreate(Bundle), onRestoreInstanceState(Bundle)
     *
     * @param outState Save the state of the LifecycleActivity in a Bundle,so that upon next recreate method
     *                 is called, onCreate() will be getting this bundle from the savedInstanceState
     *                 parameter which is of type Bundle, in such case you can check for a saved variable
     *                 within the bundle to check if you already worked on it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass call saves the framework's own view state alongside the flag.
        super.onSaveInstanceState(outState);

        // Keeps the flag so a recreated activity does not start login again
        outState.putBoolean("loginStarted", loginStarted);
    }

    /**
     * Called when the login flow returns its result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
        // Example: resultCode RESULT_OK with a deep link and null data creates a new Intent that
        // carries "deeplink". A canceled result, or one with no deep link, passes data through
        // untouched.
        Log.d(TAG, "onActivityResult - requestCode: " + requestCode + ", resultCode: " + resultCode);
        Log.d(TAG, "onActivityResult - instance: " + this.hashCode());

        Log.d(TAG, "resultCode: " + resultCode);
        // Deep link is only added on success
        if (deepLink != null && resultCode == RESULT_OK) {
            // Создаем новый Intent, если он равен null
            if (data == null) {
                data = new Intent();
            }
            // Добавляем deep link в Intent
            data.putExtra("deeplink", deepLink);
        }

        // The caller receives exactly the result code that was delivered here; finish then returns
        // control to the caller.
        setResult(resultCode, data);

        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event in this activity restarts the library's idle timer, including
        // while login is in progress.
        WPAPIIdleTimer.resetTimer();
    }

    //endregion


    /**
     * Starts the appropriate login flow based on login type.
     */
    private void startLoginFlow() {

        Log.d(TAG, "Starting login flow with type: " + logintype);

        // equalsIgnoreCase lets "password" or "PASSWORD" match too. logintype cannot be null here
        // because onCreate returns early in that case.
        if (logintype.equalsIgnoreCase("Password")) {
            // Вход с паролем
            WPAPIAuthentication.login(this, username, password, REQUEST_CODE);

        } else if (logintype.equalsIgnoreCase("TouchId")) {
            // Вход через биометрию
            WPAPIAuthentication.loginWithBiometric(this, REQUEST_CODE);

        } else if (logintype.equalsIgnoreCase("PassCode")) {
            // Вход с паскодом
            WPAPIAuthentication.loginWithPasscode(this, password, REQUEST_CODE);

        } else {
            // An unrecognised type ends like a missing one: cancelled, with no login started.
            Log.e(TAG, "Unknown login type: " + logintype);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Переопределение lifecycle методов для логирования
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume called");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause called");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
        Log.d(TAG, "onDestroy - instance: " + this.hashCode());
    }

    /**
     * @return null - LoginProgressActivity не содержит Fragment
     */
    @Override
    public androidx.fragment.app.Fragment getFragment() {
        // Along with getFragmentActivity below, this tells the login listener to use this activity
        // as the FragmentActivity host, with no fragment.
        return null;
    }

    /**
     * @return LoginProgressActivity как FragmentActivity для процесса входа
     */
    @Override
    public androidx.fragment.app.FragmentActivity getFragmentActivity() {
        return this;
    }
}
