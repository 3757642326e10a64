package com.brivitra.patientengagement.core.model;

/**
 * A half-open range of list indexes, from the lower bound up to but not including the upper bound.
 */
public class PEIndexRange {

    private final int mLowerBound;
    private final int mUpperBoundExclusive;

    public PEIndexRange(int lowerBound, int upperBoundExclusive) {
        mLowerBound = lowerBound;
        mUpperBoundExclusive = upperBoundExclusive;
    }

    public int getLowerBound() {
        return mLowerBound;
    }

    public int getUpperBoundExclusive() {
        return mUpperBoundExclusive;
    }

    public int getLength() {
        return mUpperBoundExclusive - mLowerBound;
    }
}
