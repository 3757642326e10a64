package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A deep link the library is to open: its URL, and the values and options gathered for it while
 * it is resolved. It is also the link the hosting application is handed (after login, for one).
 */
public class DeepLink implements IDeepLink, IWPDeepLink {

    private static final long serialVersionUID = 1L;

    private final String mUrl;
    private final Map<DeepLinkParam, Serializable> mParams = new HashMap<>();
    private final Set<DeepLinkOption> mLaunchOptions = new HashSet<>();

    public DeepLink(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return Null: the link is not tied to one person (an account to switch to is in its params).
     */
    @Override
    public IWPPerson getPerson() {
        return null;
    }

    @Override
    public Map<DeepLinkParam, Serializable> getParams() {
        return mParams;
    }

    @Override
    public Set<DeepLinkOption> getLaunchOptions() {
        return mLaunchOptions;
    }

    /**
     * @return A link to the new URL that keeps this link's values and options.
     */
    public DeepLink copyWithNewUrl(String url) {
        DeepLink copy = new DeepLink(url);
        copy.mParams.putAll(mParams);
        copy.mLaunchOptions.addAll(mLaunchOptions);
        return copy;
    }
}
