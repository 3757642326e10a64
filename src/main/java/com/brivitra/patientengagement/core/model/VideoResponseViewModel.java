package com.brivitra.patientengagement.core.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the address of an organisation video named by its key (e.g. the video-visit how-to), once
 * per key for the screens that share this view model. A video that has been played is handled and
 * is not offered again in this session.
 */
public class VideoResponseViewModel extends ViewModel {

    private static final Set<String> sHandledVideos = new HashSet<>();

    private final Map<String, MutableLiveData<VideoResponse>> mVideos = new HashMap<>();

    public LiveData<VideoResponse> loadVideoLink(UserContext userContext, String videoKey) {
        return loadVideoLink(userContext == null ? null : userContext.getUser(), videoKey);
    }

    public LiveData<VideoResponse> loadVideoLink(IPEUser user, String videoKey) {
        MutableLiveData<VideoResponse> video = mVideos.get(videoKey);
        if (video != null) {
            return video;
        }
        final MutableLiveData<VideoResponse> result = new MutableLiveData<>();
        mVideos.put(videoKey, result);
        if (user == null || isVideoHandled(videoKey)) {
            return result;
        }
        WebService<VideoResponse> service = create(user, "GetVideoLink", VideoResponse.class);
        service.addParameter("VideoKey", videoKey);
        service.setCompleteListener(result::setValue);
        service.setErrorListener(exception -> result.setValue(null));
        service.run();
        return result;
    }

    public static boolean isVideoHandled(String videoKey) {
        synchronized (sHandledVideos) {
            return sHandledVideos.contains(videoKey);
        }
    }

    public static void setVideoHandled(String videoKey) {
        synchronized (sHandledVideos) {
            sHandledVideos.add(videoKey);
        }
    }

    /**
     * Tells the organisation's server that the signed-in user watched the video.
     */
    public static void logVideoView(String videoKey) {
        OrganizationContext context = ContextProvider.get().getContext();
        List<? extends IPEUser> users = context == null ? null : context.getUsers();
        if (users == null || users.isEmpty()) {
            return;
        }
        WebService<Object> service = create(users.get(0), "LogVideoView", Object.class);
        service.addParameter("VideoKey", videoKey);
        service.run();
    }

    private static <T> WebService<T> create(IPEUser user, String action, Class<T> type) {
        WebService<T> service = new WebService<>(false);
        String url = user.getWebServiceUrl(UrlType.Interconnect);
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        service.setUrl(url + "_2019/Video/" + action);
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", user.getLocaleString());
        service.addHeader("X-Epic-DeviceID", user.getDeviceID());
        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, type));
        return service;
    }
}
