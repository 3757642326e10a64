/*
 * Holds one quick link's action and two colours, all fixed at construction. backgroundColor tints
 * the circle, and textColor is the colour TintImageProcessor applies to the icon.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.feed.FeedAction;

public class QuickLinkModel {
    private int backgroundColor;
    private int textColor;
    private FeedAction item;

    public QuickLinkModel(FeedAction item, int backgroundColor, int textColor) {
        this.item = item;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public FeedAction getItem() {
        return item;
    }

    public int getTextColor() {
        return textColor;
    }
}
