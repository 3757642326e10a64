/*
 * Filters a replaceable list of to-do tasks down to questionnaires that carry frequency info, and
 * then by series category. Each call rebuilds its result from the current items, so counts and
 * checks reflect the latest list given to setItems.
 */
package com.brivitra.patientengagement.todo.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of questionnaires. Responsible for the filtering of items.
 */
public class QuestionnaireList {
    private List<Task2> items = new ArrayList<>();

    /**
     * @return Questionnaire items that have frequency info, in list order.
     */
    public List<Task2> getQuestionnaires() {
        List<Task2> questionnaires = new ArrayList<>();
        for (Task2 t : items) {
            if (t.getType() == Task2.TaskType.QUESTIONNAIRE && t.getScheduledItem().getFrequencyInfo() != null) {
                questionnaires.add(t);
            }
        }
        return questionnaires;
    }

    public List<Task2> getQuestionnairesByCategory(final QuestionnaireSeries.SeriesCategory category) {
        List<Task2> filteredQuestionnaires = new ArrayList<>();
        for (Task2 q : getQuestionnaires()) {
            // Frequency info is non-null here, because getQuestionnaires keeps only tasks that
            // have it.
            if (q.getScheduledItem().getFrequencyInfo().getCategory() == category) {
                filteredQuestionnaires.add(q);
            }
        }
        return filteredQuestionnaires;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show up in every
     * query.
     */
    public void setItems(List<Task2> items) {
        this.items = items;
    }

    public boolean hasCategory(QuestionnaireSeries.SeriesCategory category) {
        return countByCategory(category) > 0;
    }

    /**
     * Builds the whole filtered list just to count it, so hasCategory also costs a full pass over
     * the items.
     */
    public int countByCategory(QuestionnaireSeries.SeriesCategory category) {
        return getQuestionnairesByCategory(category).size();
    }
}
