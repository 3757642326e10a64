/*
 * Numbers the TestingStatus constants Unknown through Detected from 1 to 4 in an ordinal-indexed
 * table built once at class initialization. Any other constant's slot stays 0, as does a listed
 * constant missing at run time, whose NoSuchFieldError is caught.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import com.brivitra.patientengagement.infectioncontrol.model.TestingStatus;

class TestOutcomeSwitchMap {
    static final int[] testingStatusSwitchMap;

    static {
        testingStatusSwitchMap = new int[TestingStatus.values().length];
        try {
            testingStatusSwitchMap[TestingStatus.Unknown.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            testingStatusSwitchMap[TestingStatus.Pending.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            testingStatusSwitchMap[TestingStatus.NotDetected.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {
        }
        try {
            testingStatusSwitchMap[TestingStatus.Detected.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
    }
}
