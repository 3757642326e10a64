package com.brivitra.patientengagement.core.component;

/**
 * The kind of application hosting the components.
 */
public enum ApplicationType {
    MyChart,
    Bedside
}
