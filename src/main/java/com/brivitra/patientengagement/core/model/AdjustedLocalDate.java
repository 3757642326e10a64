package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * A date read from the server and kept as a local date; it is used wherever a Date is expected.
 */
public class AdjustedLocalDate extends Date {

    public AdjustedLocalDate(long time) {
        super(time);
    }

    public AdjustedLocalDate(Date date) {
        this(date.getTime());
    }
}
