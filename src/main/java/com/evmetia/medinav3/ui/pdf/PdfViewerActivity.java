/*
 * Activity whose only content is a PdfViewerFragment, set up through the base class.
 */
package com.evmetia.medinav3.ui.pdf;

import android.os.Bundle;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;

public class PdfViewerActivity extends ContainerActivity<PdfViewerFragment, EmptyParcelable> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base class has finished its own creation first.
        super.initializeFragment(PdfViewerFragment.class);
    }
}
