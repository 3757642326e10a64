package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * Versioned namespaces of the MyChart web services; the suffix follows the base URL.
 */
public enum MyChartNamespace {
    Namespace_2015("_2015"),
    Namespace_2018("_2018"),
    Namespace_2019("_2019"),
    Namespace_2021("_2021"),
    Namespace_2025("_2025");

    private final String mNameSpaceSuffix;

    MyChartNamespace(String nameSpaceSuffix) {
        mNameSpaceSuffix = nameSpaceSuffix;
    }

    public String getNameSpaceSuffix() {
        return mNameSpaceSuffix;
    }
}
