package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;

/**
 * A deep link given to the library as a URL, optionally for one person.
 */
class WPDeepLink implements IWPDeepLink {

    private static final long serialVersionUID = 1L;

    private final String mUrl;
    private final transient IWPPerson mPerson;

    WPDeepLink(String url, IWPPerson person) {
        mUrl = url;
        mPerson = person;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public IWPPerson getPerson() {
        return mPerson;
    }
}
