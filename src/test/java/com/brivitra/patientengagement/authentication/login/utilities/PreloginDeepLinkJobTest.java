package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * A pre-login deep link to an internal web page opens the organisation's page inside the app; a
 * link on that page to a login method returns to the login screen with the organisation and the
 * method, and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloginDeepLinkJobTest {

    @Test
    public void internalWebPageOpensAndItsLoginLinkReturnsToTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        OrganizationLogin org = OrganizationLogin.getSelfSubmittedInstance(WebServer.getWebServer(app));
        FragmentActivity login = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_PRELOGIN_EXTENSIBILITY_LOGIN"));

        String page = "http://127.0.0.1:8787/MyChart/prelogin/welcome";
        assertTrue(PreloginDeeplinkManager.handleDeeplink(login, org, "epichttp://internalwebview?url=" + Uri.encode(page)));
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(PreloginInternalWebViewActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PreloginInternalWebViewActivity> controller = Robolectric.buildActivity(PreloginInternalWebViewActivity.class, started);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        PreloginInternalWebViewActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.wp_webview);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        assertEquals("11.6.4", loaded.getQueryParameter("appversion"));

        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("epichttp://userpasslogin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled);
        assertEquals(1, broadcasts.size());
        assertEquals(org.getOrgId(), broadcasts.get(0).getStringExtra("OrganizationCardFragment#EXTRA_ORG_ID"));
        assertTrue(broadcasts.get(0).getBooleanExtra("OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD", false));
        assertTrue(activity.isFinishing());
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
