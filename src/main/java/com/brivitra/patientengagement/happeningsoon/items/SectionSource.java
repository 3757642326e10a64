/*
 * Parcelable contract for a provider of sections that reports whether it handles a placeholder
 * item, attaches a component host, and offers a confirmation call with positive and negative
 * handlers.
 */
package com.brivitra.patientengagement.happeningsoon.items;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.happeningsoon.schedule.Section;

import java.util.ArrayList;

public interface SectionSource extends Parcelable {
    ArrayList<Section> getSections();

    Boolean isAvailableFor( ItemDisplay placeholder );

    void attachHost( ItemDisplay itemDisplay, IComponentHost host );

    void runWithConfirmation( Runnable positiveHandler, Runnable negativeHandler, Context context );
}
