package com.brivitra.patientengagement.core.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.AuthenticationStatusHolder;

/**
 * The file viewer: a downloaded file opens in FileViewActivity under its name, and sharing it
 * asks first; a file meant for signed-in users does not open while no one is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileViewJobsTest {

    /** No one is signed in: another test class may have left its session behind. */
    @Before
    public void signOut() {
        ContextProvider.get().clearContext();
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
    }

    @Test
    public void aDownloadedFileShowsAndSharingWarnsFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        File file = new File(app.getCacheDir(), "visit-summary.txt");
        Files.write(file.toPath(), "Visit summary".getBytes());

        FileViewActivity activity = open(FileViewActivity.Companion.makeIntent(app, Uri.fromFile(file), "text/plain", false));
        assertFalse(activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        assertNotNull(findText(root, "visit-summary.txt"));
        assertNotNull(findText(root, app.getString(R.string.wp_file_view_file_cannot_be_displayed_title)));

        button(root, app.getString(R.string.wp_file_view_file_cannot_be_displayed_link)).performClick();
        ShadowLooper.idleMainLooper();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull("no share warning", warning);
        assertTrue(warning.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        button(warning.getWindow().getDecorView(), app.getString(R.string.wp_core_generic_no)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(warning.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSignedInFileDoesNotOpenWhileSignedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        File file = new File(app.getCacheDir(), "lab-results.pdf");
        Files.write(file.toPath(), new byte[] {1, 2, 3});

        FileViewActivity activity = open(FileViewActivity.Companion.makeIntent(app, Uri.fromFile(file), "application/pdf", true));
        assertTrue(activity.isFinishing());
        assertNull(findText(activity.getWindow().getDecorView(), "lab-results.pdf"));
    }

    private static FileViewActivity open(android.content.Intent intent) {
        ActivityController<FileViewActivity> controller = Robolectric.buildActivity(FileViewActivity.class, intent);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static CoreButton button(View v, String text) {
        if (v instanceof CoreButton && text.contentEquals(((CoreButton) v).getText())) {
            return (CoreButton) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                CoreButton found = button(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode findText(View v, String text) {
        if (v instanceof ViewRootForTest) {
            return findText(((RootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                SemanticsNode found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static SemanticsNode findText(SemanticsNode node, String text) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).toString().contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
