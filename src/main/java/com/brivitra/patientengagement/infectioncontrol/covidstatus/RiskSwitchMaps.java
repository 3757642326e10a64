/*
 * Builds two lookup tables, indexed by enum ordinal, that give each NonScoredScreeningStatus and
 * ScreeningStatus constant named here a case number from 1 to 6. Each table is sized to its enum's
 * constant count, so every ordinal has a slot, and the slot of any constant not named below stays
 * 0. Both tables are filled once, in the static initializer, when the class is first used.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import com.brivitra.patientengagement.infectioncontrol.model.NonScoredScreeningStatus;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningStatus;

class RiskSwitchMaps {
    /**
     * Numbered by risk: ScreenedLowRisk is 1 and NotScreened is 6, so for example the slot at
     * ScreenedHighRisk.ordinal() holds 3.
     */
    static final int[] screeningStatusSwitchMap;
    static final int[] nonScoredScreeningStatusSwitchMap;

    static {
        nonScoredScreeningStatusSwitchMap = new int[NonScoredScreeningStatus.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError for a constant absent at run
        // time skips only that entry, leaves its slot 0, and the rest are still filled.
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
        screeningStatusSwitchMap = new int[ScreeningStatus.values().length];
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedLowRisk.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {

        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedMediumRisk.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {

        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedHighRisk.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {

        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedPositiveTest.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {

        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.ScreenedNoScore.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {

        }
        try {
            screeningStatusSwitchMap[ScreeningStatus.NotScreened.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {

        }
    }
}
