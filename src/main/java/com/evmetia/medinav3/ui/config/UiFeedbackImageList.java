/*
 * Gson-mapped wrapper for the image rows in the images section, plus a flag read from
 * selectAllImagesPrior that defaults to false when absent.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UiFeedbackImageList {
    @Expose
    @SerializedName("rows")
    private List<UiFeedbackImage> rows;

    @Expose
    private boolean selectAllImagesPrior;


    /**
     * Null when the JSON has no rows key.
     */
    public List<UiFeedbackImage> getRows() {
        return rows;
    }

    public void setRows(List<UiFeedbackImage> rows) {
        this.rows = rows;
    }

    public boolean isSelectAllImagesPrior() {
        return selectAllImagesPrior;
    }

    public void setSelectAllImagesPrior(boolean selectAllImagesPrior) {
        this.selectAllImagesPrior = selectAllImagesPrior;
    }
}
