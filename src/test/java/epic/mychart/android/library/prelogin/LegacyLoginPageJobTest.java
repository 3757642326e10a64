package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;

/**
 * The legacy login page shows the organisation's login web page; the page's "open login" link
 * fades it out and shows the native username and password form, labelled as the organisation
 * names its fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyLoginPageJobTest {

    @Test
    public void loginPageHandsOverToTheNativeForm() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        LoginActivity activity = controller.setup().get();

        WebView page = activity.findViewById(R.id.wp_login_page_webview);
        WebServer server = WebServer.getWebServer(activity);
        assertEquals(server.getLoginUrl(activity), shadowOf(page).getLastLoadedUrl());
        View form = activity.findViewById(R.id.wp_login_page_native);
        assertEquals(View.GONE, form.getVisibility());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "epicmychart://openlogin"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(server.getLoginIdLabel(activity),
                ((android.widget.EditText) activity.findViewById(R.id.wp_login_page_username)).getHint().toString());
    }
}
