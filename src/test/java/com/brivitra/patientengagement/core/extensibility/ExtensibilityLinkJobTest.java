package com.brivitra.patientengagement.core.extensibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.OrgServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An extensibility link of the second person on jsmith's account: the stand-in resolves the
 * activity to its link for that person, and a link for outside the app opens in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtensibilityLinkJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void externalLinkOfThePersonOpensInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        IPEPatient riley = (IPEPatient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPEPatient.class, IPEPatientIndex.class}, (proxy, method, args) ->
                        method.getName().equals("getPatientIndex") ? 1 : method.getReturnType() == String.class ? "p2" : null);
        IPEUser user = (IPEUser) organizationContext.getUsers().get(0);
        ContextProvider.get().setPersonList(organizationContext.getOrganization(), user, Collections.singletonList(riley));
        PatientContext patientContext = ContextProvider.get().getContext(organizationContext.getOrganization(), user, riley);

        List<String> events = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExtensibilityLaunchManager manager = new ExtensibilityLaunchManager(app, activity, patientContext,
                "FDI-PHARMACY", false, null, null, null, null);
        manager.setExtensibilityActionListener(new IOnExtensibilityActionListener() {
            public void onExtensibilityWebServiceStarted() { events.add("started"); }
            public void onExtensibilityWebServiceComplete() { events.add("complete"); }
            public void onLaunchFailure() { events.add("failure"); }
            public void performInternalLaunch(String url, ArrayList<String> allowedHosts) { events.add(url); }
        });
        manager.runExtensibilityLinkService();
        long deadline = System.currentTimeMillis() + 10000;
        while (events.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("started", "complete"), events);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pharmacy.example.org/refills?patient=p2", browser.getDataString());
    }
}
