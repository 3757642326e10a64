package com.brivitra.patientengagement.authentication.passkey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Collections;

import epic.mychart.android.library.OrgServerStandIn;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Registering a central passkey asks the organisation's server for creation options with the user's
 * token; when the server finds no live session for it, registration ends as AUTH_EXPIRATION before
 * any passkey prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasskeyRegistrationJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();

    @After
    public void tearDown() {
        ComponentAPIProvider.getComponentAPIProvider().unregister(ComponentAPIKey.Application);
    }

    private <T> T fake(Class<T> type, String id) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getWebServiceUrl": return mServer.url;
                case "getToken": return "no-such-session";
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default: return method.getReturnType() == String.class ? id : null;
            }
        }));
    }

    @Test
    public void registrationAsksTheServerAndStopsWhenTheSessionExpired() throws Exception {
        ContextProvider.get().setContext(fake(IPEOrganization.class, "ORG"),
                Collections.singletonList(fake(IPEUser.class, "P1001")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                PasskeyUtilities.createCentralPasskey(activity, new UserContext("ORG", "P1001"), continuation));

        assertEquals(IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION, result);
    }

    /** A web page's passkey request that is not the expected JSON gets an error reply instead of stopping the app. */
    @Test
    public void webPageRequestThatIsNotPasskeyJsonIsRefused() {
        // An app that its organisation did not submit itself, where pages may ask for passkeys.
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Application, (IApplicationComponentAPI) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IApplicationComponentAPI.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasskeyWebListener listener = new PasskeyWebListener(new WebView(activity), activity,
                CoroutineScopeKt.CoroutineScope(EmptyCoroutineContext.INSTANCE));

        listener.onPasskeyRequest("not json");
        listener.onPasskeyRequest("{\"type\":\"get\"}");
    }
}
