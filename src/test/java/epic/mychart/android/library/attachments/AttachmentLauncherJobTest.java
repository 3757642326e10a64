package epic.mychart.android.library.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.GenericJumpJobTest;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Documents opened through their launchers from a deep link, or from a message's attachment strip:
 * an image (no viewer app here) is offered for saving where the user picks, the TIFF is downloaded;
 * both hold the stand-in's bytes. The TIFF's preview is the organisation's page for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentLauncherJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void imageAttachmentIsOfferedForSaving() throws Exception {
        AttachmentLauncherActivity activity = Robolectric.buildActivity(AttachmentLauncherActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://attachment?dcsId=DOC1", null, mApp)).setup().get();
        AlertDialog choice = awaitDialog();
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals("rash-photo.png", save.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("image/png", activity.attachment.getMimeType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/org-server/documents/rash-photo.png").toPath()),
                activity.attachment.getContent());
        assertTrue(activity.finishOnDownload);
    }

    @Test
    public void attachmentOfAMessageOpensFromItsStrip() {
        MessagesActivity detail = Robolectric.buildActivity(MessagesActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://messages?mid=M100", null, mApp)).setup().get();
        LinearLayout strip = detail.findViewById(R.id.wp_message_body_attachments_linearlayout);
        await(() -> strip.getChildCount() == 1);
        assertEquals("rash-photo", ((TextView) strip.getChildAt(0).findViewById(R.id.wp_view_attachments_label)).getText().toString());
        strip.getChildAt(0).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rash-photo.png", shadowOf(detail).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void tiffIsDownloaded() throws Exception {
        TiffLauncherActivity activity = Robolectric.buildActivity(TiffLauncherActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://tiff?dcsId=DOC2", null, mApp)).setup().get();
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing);
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "referral.tif");
        assertArrayEquals(Files.readAllBytes(new File("stubs/org-server/documents/referral.tif").toPath()),
                Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void tiffPreviewOpensTheOrganisationsPage() throws Exception {
        ContextProvider.get().setPersonList(WebServer.getWebServer(mApp), SessionUtil.getCurrentUser(), Collections.singletonList(
                new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Collections.emptyList(), null, false, null)));
        TiffLauncherActivity activity = Robolectric.buildActivity(TiffLauncherActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://tiff?dcsId=DOC2", null, mApp)).setup().get();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        String page = GenericJumpJobTest.loadPage(mApp, shadowOf(activity).getNextStartedActivity());
        assertTrue(page, page.contains("epichttp: epichttp://previewtiff?dcsId=DOC2"));
    }

    @Test
    public void attachmentLinkWithoutADocumentClosesWithoutAnAlert() {
        AttachmentLauncherActivity activity = Robolectric.buildActivity(AttachmentLauncherActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://attachment?dcsId=", null, mApp)).setup().get();
        assertTrue(activity.isFinishing());
        // Time for a load to come back: none was started, so no alert shows over the closed screen.
        long deadline = System.currentTimeMillis() + 3000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tiffLinkWithoutADocumentClosesWithoutAChoice() {
        TiffLauncherActivity activity = Robolectric.buildActivity(TiffLauncherActivity.class,
                DeepLinkRouter.makeIntentForActivity("epichttp://tiff", null, mApp)).setup().get();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static AlertDialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
