package com.brivitra.patientengagement.core.deeplink;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A deep link into the application: its URL, the values that go with it and how it is to be
 * opened.
 */
public interface IDeepLink {

    String getUrl();

    Map<DeepLinkParam, Serializable> getParams();

    Set<DeepLinkOption> getLaunchOptions();
}
