package com.brivitra.patientengagement.homepage.menu.webservice;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.homepage.FeedStatus;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedWebServiceProvider;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

/**
 * The homepage menus of the user's people, loaded once from the server: the quick links of each
 * person and the features of the selection window.
 */
public class MenusLiveModel extends FeedStatus {

    private MutableLiveData<MenusResponse> menus;

    /**
     * Starts loading the menus on the first call.
     */
    public LiveData<MenusResponse> getQuickLinkMenus(Context context, UserContext userContext) {
        if (menus == null) {
            menus = new MutableLiveData<>();
            _loadingStatus = LoadingStatus.LOADING;
            IWebService<MenusResponse> webService = new WebService<>(false);
            webService.setUrl(FeedWebServiceProvider.baseUrl(userContext) + "homepage/menus");
            WebService.setUp(webService, userContext, RequestFormat.Get);
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, MenusResponse.class, userContext));
            ((WebService<MenusResponse>) webService).setCompleteListener(response -> {
                _loadingStatus = LoadingStatus.SUCCESS;
                menus.setValue(response);
            }).setErrorListener(e -> _loadingStatus = LoadingStatus.FAILURE).run();
        }
        return menus;
    }

    @Nullable
    private MenusResponse.PersonMenus getPersonMenus(String personIdentifier) {
        if (menus == null || menus.getValue() == null || personIdentifier == null) {
            return null;
        }
        for (MenusResponse.PersonMenus personMenus : menus.getValue().getMenus()) {
            if (personIdentifier.equalsIgnoreCase(personMenus.getIdentifier())) {
                return personMenus;
            }
        }
        return null;
    }

    /**
     * @return The person's quick links, or null before the menus are loaded.
     */
    @Nullable
    public MenuItem[] getQuickLinks(String personIdentifier) {
        MenusResponse.PersonMenus personMenus = getPersonMenus(personIdentifier);
        return personMenus != null ? personMenus.getQuickLinks() : null;
    }

    /**
     * @return The person's features, or null before the menus are loaded.
     */
    @Nullable
    public MenuItem[] getFeatures(String personIdentifier) {
        MenusResponse.PersonMenus personMenus = getPersonMenus(personIdentifier);
        return personMenus != null ? personMenus.getFeatures() : null;
    }

    /**
     * @return The feature with the identifier in the user's menus, or null.
     */
    @Nullable
    public FeedAction getFeature(String featureId, IPEUser user) {
        MenusResponse.PersonMenus personMenus = getPersonMenus(user != null ? user.getIdentifier() : null);
        if (personMenus != null) {
            for (MenuItem feature : personMenus.getFeatures()) {
                if (feature.getId() != null && feature.getId().equalsIgnoreCase(featureId)) {
                    return feature;
                }
            }
        }
        return null;
    }
}
