package com.brivitra.patientengagement.core.alerts;

/**
 * An alert that belongs to an encounter rather than to the patient as a whole.
 */
public interface IPEEncounterAlert extends IPEAlert {
}
