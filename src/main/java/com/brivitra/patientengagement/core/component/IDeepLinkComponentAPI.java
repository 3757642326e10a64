package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.HashMap;

/**
 * Interface defining the functionality of a DeepLink ComponentAPI
 */
@Keep
public interface IDeepLinkComponentAPI extends IComponentAPI {

    /**
     * This method launches the appropriate activity when passed in an activityName, person,
     * and queryParameters.
     *
     * @param context The context used for launching an activity.
     * @param person The person who is the current user.
     * @param activityName The activityName (such as: FeaturedAction, SendMessage, MessageDetails, etc)
     * @param queryParameterString The query parameters.
     */
    void launchActivity(Context context, IPEPerson person, String activityName, String queryParameterString);

    /**
     * This method makes an intent for the activityName (such as: FeaturedAction, SendMessage, MessageDetails, etc)
     * and the sessionContext
     *
     * @param activityName the activityName (such as: FeaturedAction, SendMessage, MessageDetails, etc)
     * @param sessionContext The session Context
     * @param context The PEActivity context
     * @return The epic intent to allow navigating through DeepLink Actions.
     */
    Intent makeIntentForActivity(String activityName, IPEPerson sessionContext, Context context);

    /**
     * This method takes in an epic path
     * (like mychart/featuredaction?sessionKey=sessionvalue&orgId=orgvalue#actionKey=actionvalue)
     * and a map of session keys and values.
     *
     * @param path An epic path like: mychart/featuredaction?sessionKey=sessionvalue&orgId=orgvalue#actionKey=actionvalue
     * @param sessionValues A map of sessionContext keys and values like: <pre>{@code
     * HashMap<String, String> sessionValues = new HashMap<String, String>() {{
     *           put("sessionKey-1", "sessionValue-1");
     *      }}
     * }</pre>
     * @return  url to a deep link to MyChart, using the Epic http deep link scheme
     */
    String constructEpicHttpDeepLinkUrl(String path, HashMap<String, String> sessionValues);

    /**
     * @return The deep link that arrived before the user logged in and is to be opened by the
     * login, or null when there is none.
     */
    @Nullable
    IDeepLink getDeepLinkPendedForLogin();

    /**
     * The deep link that an epichttp URI stands for.
     */
    IDeepLink constructDeepLinkFromUri(Uri uri);

    /**
     * Opens the deep link's screen.
     */
    void execute(Context context, IDeepLink deepLink);
}
