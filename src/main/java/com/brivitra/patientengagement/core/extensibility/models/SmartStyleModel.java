package com.brivitra.patientengagement.core.extensibility.models;

/**
 * The app's styling that a SMART on FHIR link is asked to take; sent with the extensible link
 * request.
 */
public class SmartStyleModel {
}
