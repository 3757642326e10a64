package com.brivitra.patientengagement.careteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;

/**
 * H4: the care team of each of the account's patients is listed from the server without its hidden
 * members; a member's details hide them from the team, and offer no hiding for a member who can't be hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CareTeamJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the care team screen of the patient as the registry gives it; returns its list once loaded. */
    private RecyclerView openCareTeam(AppCompatActivity activity, PatientContext context) {
        Fragment fragment = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class)
                .getFullscreenCareTeamFragment(context, null);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.wp_careteam_providerlist_recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wp_careteam_providerlist_item_name)).getText().toString());
        }
        return names;
    }

    private static View detailsOf(AppCompatActivity activity, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProviderListFragment.ProviderDetail");
        assertNotNull(dialog);
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void membersOfEachPatientAndProviderDetails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        IPEUser user = ContextProvider.get().getContext().getUsers().get(0);
        ContextProvider.get().setPersonList(organization, user, Arrays.asList(user, mServer.patient("p1", 0, "hasSecurityPoint", true), mServer.patient("p2", 1, "hasSecurityPoint", true)));
        PatientContext jordan = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p1");
        PatientContext child = new PatientContext(organization.getIdentifier(), user.getIdentifier(), "p2");

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = openCareTeam(activity, jordan);
        assertEquals(Arrays.asList("Dana Reyes, MD", "Sam Ito, MD"), names(list));
        // A member shows their photo from the stand-in (photos/PROV1.png, 48 pixels wide), not their initial.
        ImageView photo = list.getChildAt(0).findViewById(R.id.wp_careteam_providerlist_item_image);
        idleUntil(() -> photo.getDrawable().getIntrinsicWidth() > 0);
        assertEquals(48, photo.getDrawable().getIntrinsicWidth());

        // The primary care provider can't be hidden: the details offer no hiding.
        View details = detailsOf(activity, list, 0);
        assertEquals("Dana Reyes, MD", ((TextView) details.findViewById(R.id.wp_careteam_providerdetail_name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.wp_careteam_providerdetail_hide).getVisibility());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProviderListFragment.ProviderDetail")).dismissNow();

        // The specialist can: hiding him leaves him off the team when it is next loaded.
        details = detailsOf(activity, list, 1);
        assertEquals("Sam Ito, MD", ((TextView) details.findViewById(R.id.wp_careteam_providerdetail_name)).getText().toString());
        details.findViewById(R.id.wp_careteam_providerdetail_hide).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ProviderListFragment.ProviderDetail") == null);
        // The details close at once; the list drops him when the server has answered the hiding.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(Arrays.asList("Dana Reyes, MD"), names(openCareTeam(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), jordan)));
        assertEquals(Arrays.asList("Sam Ito, MD"), names(openCareTeam(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), child)));
    }
}
