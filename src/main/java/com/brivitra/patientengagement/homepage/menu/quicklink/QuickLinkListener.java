/*
 * Feature-action listener that also receives the quick links' height whenever setLayoutOffsets
 * computes a changed value.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.FeedActionListener;

public interface QuickLinkListener extends FeedActionListener {
    void onHeightChanged(float feedHeight);
}
