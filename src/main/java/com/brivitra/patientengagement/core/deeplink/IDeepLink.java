package com.brivitra.patientengagement.core.deeplink;

import java.util.Map;
import java.util.Set;

/**
 * A deep link into the application: its URL, the values that go with it and how it is to be
 * opened.
 */
public interface IDeepLink {

    String getUrl();

    Map<DeepLinkParam, Object> getParams();

    Set<DeepLinkOption> getLaunchOptions();
}
