package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item summing up the patient's to-do list: changes, suggested tasks, the two leading
 * tasks with their kinds, and how many remain.
 */
public class ToDoOverviewFeedItem extends FeedItem {

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("TotalChanges")
    private String _totalChanges;

    @SerializedName("TotalSuggestedTasks")
    private String _totalSuggestedTasks;

    @SerializedName("PrimaryTaskDisplayText")
    private String _primaryTaskDisplayText;

    @SerializedName("PrimaryTaskType")
    private Integer _primaryTaskType;

    @SerializedName("SecondaryTaskDisplayText")
    private String _secondaryTaskDisplayText;

    @SerializedName("SecondaryTaskType")
    private Integer _secondaryTaskType;

    @SerializedName("TotalRemainingTasks")
    private String _totalRemainingTasks;

    public String getTotalChanges() {
        return _totalChanges;
    }

    public String getTotalSuggestedTasks() {
        return _totalSuggestedTasks;
    }

    public String getPrimaryTaskDisplayText() {
        return _primaryTaskDisplayText;
    }

    public Integer getPrimaryTaskType() {
        return _primaryTaskType;
    }

    public String getSecondaryTaskDisplayText() {
        return _secondaryTaskDisplayText;
    }

    public Integer getSecondaryTaskType() {
        return _secondaryTaskType;
    }

    public String getTotalRemainingTasks() {
        return _totalRemainingTasks;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    /**
     * True when the patient has suggested tasks and nothing else: no changes, no primary or
     * secondary task and no remaining tasks.
     */
    public boolean onlyHasSuggestedTasks() {
        return !StringUtils.isNullOrWhiteSpace(_totalSuggestedTasks)
                && StringUtils.isNullOrWhiteSpace(_totalChanges)
                && StringUtils.isNullOrWhiteSpace(_primaryTaskDisplayText)
                && StringUtils.isNullOrWhiteSpace(_secondaryTaskDisplayText)
                && StringUtils.isNullOrWhiteSpace(_totalRemainingTasks);
    }
}
