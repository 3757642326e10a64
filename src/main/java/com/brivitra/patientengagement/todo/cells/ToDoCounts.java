/*
 * Holds three integer counts as a list item; the values are set only by the three-argument
 * constructor, and the package-private no-argument constructor leaves all three at zero.
 */
package com.brivitra.patientengagement.todo.cells;

import com.brivitra.patientengagement.todo.models.ListItem;

public class ToDoCounts implements ListItem {
    private int firstValue;
    private int secondValue;
    private int thirdValue;

    public int getSecondValue() {
        return secondValue;
    }

    public int getThirdValue() {
        return thirdValue;
    }

    public int getFirstValue() {
        return firstValue;
    }

    public ToDoCounts(int firstValue, int secondValue, int thirdValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    ToDoCounts() {
    }

    @Override
    public boolean isSameType(ListItem item) {
        return item instanceof ToDoCounts;
    }
}
