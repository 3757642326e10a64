package epic.mychart.android.library.prelogin;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * The state of the legacy login page's organisation row: its login web page, the native login
 * form that can replace it, and the way the user is signing in.
 */
class LoginPageState {

    /**
     * Whether the login web page is shown; kept as the web view's tag while it fades out.
     */
    enum LoginPageVisibility {
        VISIBLE, BECOMING_INVISIBLE, INVISIBLE
    }

    /**
     * How the user signs in on the row: on the organisation's web page or with a password in the
     * native form.
     */
    enum AuthMethod {
        WEB_PAGE, PASSWORD
    }

    /**
     * Hears the row's requests that the page itself can't serve.
     */
    interface LoginListener {
        void onBiometricLogin(LoginViewHolder views, WebServer server);
    }

    /**
     * The views of one organisation's row.
     */
    static class LoginViewHolder {
        final TextView header;
        final WebView webView;
        final View loginContainer;
        final View loadingIndicator;
        final EditText loginId;
        final EditText password;
        private final LoginListener mLoginListener;

        LoginViewHolder(View row, LoginListener loginListener) {
            header = row.findViewById(R.id.wp_login_page_header);
            webView = row.findViewById(R.id.wp_login_page_webview);
            loginContainer = row.findViewById(R.id.wp_login_page_native);
            loadingIndicator = row.findViewById(R.id.wp_login_page_loading);
            loginId = row.findViewById(R.id.wp_login_page_username);
            password = row.findViewById(R.id.wp_login_page_password);
            mLoginListener = loginListener;
        }

        LoginListener getLoginListener() {
            return mLoginListener;
        }
    }

    final LoginActivity activity;
    /**
     * Set while fingerprint login is locked out after too many attempts.
     */
    boolean locked;

    LoginPageState(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds the row to the organisation's server: the header names it and opens its login page
     * again, the password choice shows the native form, whose button signs in with the typed
     * username and password.
     */
    LoginViewHolder bind(View row, WebServer server) {
        LoginViewHolder views = new LoginViewHolder(row, activity);
        views.header.setText(server.getOrganizationName());
        views.header.setOnClickListener(new ServerItemClickListener(this, views, server));
        row.findViewById(R.id.wp_login_page_use_password).setOnClickListener(new PasswordClickListener(this, views));
        row.findViewById(R.id.wp_login_page_submit).setOnClickListener(
                v -> activity.performPasswordLogin(server, views.loginId.getText().toString(), views.password.getText().toString()));
        resetLoginForm(views, server);
        return views;
    }

    void onServerItemClicked(LoginViewHolder serverItem, View view, WebServer server) {
        resetLoginForm(serverItem, server);
        activity.loadLoginPage(serverItem, server);
    }

    void selectAuthMethod(LoginViewHolder serverItem, AuthMethod authMethod) {
        boolean password = authMethod == AuthMethod.PASSWORD;
        serverItem.webView.setVisibility(password ? View.INVISIBLE : View.VISIBLE);
        serverItem.webView.setTag(password ? LoginPageVisibility.INVISIBLE : LoginPageVisibility.VISIBLE);
        serverItem.loginContainer.setVisibility(password ? View.VISIBLE : View.GONE);
        if (password) {
            serverItem.loginId.requestFocus();
        }
    }

    /**
     * Empties the native form, labelled as the organisation names its fields, and shows the web
     * page again.
     */
    void resetLoginForm(LoginViewHolder serverItem, WebServer server) {
        serverItem.loginId.setText("");
        serverItem.password.setText("");
        serverItem.loginId.setHint(server.getLoginIdLabel(activity));
        serverItem.password.setHint(server.getPasswordLabel(activity));
        selectAuthMethod(serverItem, AuthMethod.WEB_PAGE);
    }
}
