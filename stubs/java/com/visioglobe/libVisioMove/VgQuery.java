// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgQuery {
    public enum Operator {
        eEquals
    }

    private String mField;
    private String mValue;

    public void where(String field, Operator operator, String value) {
        mField = field;
        mValue = value;
    }

    boolean matches(VgPoint point) {
        return !"class".equals(mField) || "Vg3DModule::VgPoint".equals(mValue);
    }
}
