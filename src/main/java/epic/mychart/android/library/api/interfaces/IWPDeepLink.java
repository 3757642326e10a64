package epic.mychart.android.library.api.interfaces;

import java.io.Serializable;

/**
 * A MyChart deep link handed to the hosting application: the link itself and, when the link was
 * addressed to one person (for example a push notification), that person.
 */
public interface IWPDeepLink extends Serializable {

    /**
     * @return The URL of the link, e.g. epichttp://messages.
     */
    String getUrl();

    /**
     * @return The person the link is for, or null when it is not tied to one person.
     */
    IWPPerson getPerson();
}
