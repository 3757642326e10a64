package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * Kinds of server base URL.
 */
public enum UrlType {
    /**
     * The organisation's MyChart web-service root.
     */
    Interconnect
}
