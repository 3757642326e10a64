/*
 * Builds two ordinal-indexed lookup tables that number the ScreeningStatus and
 * NonScoredScreeningStatus constants from 1 to 6, filled once when the class initializes. Unlike
 * RiskSwitchMaps, NotScreened comes first here, at 1, and ScreenedNoScore comes last, at 6, while
 * the non-scored numbering matches RiskSwitchMaps.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import com.brivitra.patientengagement.infectioncontrol.model.NonScoredScreeningStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningStatus;

class ScreeningSwitchMaps {
    static final int[] screeningStatusSwitchMap;
    static final int[] nonScoredScreeningStatusSwitchMap;

    static {
        // Sized from values().length so every constant has a slot; any constant not named below
        // reads 0.
        screeningStatusSwitchMap = new int[ScreeningStatus.values().length];
        // A NoSuchFieldError for a constant missing at run time is swallowed, which leaves that
        // slot 0 and still fills the remaining ones.
        try {
            screeningStatusSwitchMap[ScreeningStatus.NotScreened.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedLowRisk.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedMediumRisk.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedHighRisk.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedPositiveTest.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedNoScore.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
        // Same order as in RiskSwitchMaps: ScreenedError is 1 and ScreenedNoRiskQuestions is 6.
        nonScoredScreeningStatusSwitchMap = new int[NonScoredScreeningStatus.values().length];
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedError.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedNoSymptomsOrExposure.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedSymptoms.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedExposure.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedSymptomsAndExposure.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {
        }
        try {
            nonScoredScreeningStatusSwitchMap[NonScoredScreeningStatus.ScreenedNoRiskQuestions.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {
        }
    }
}
