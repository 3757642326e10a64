package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Animation that moves and grows the splash logo.
 * This is split into two sections.
 * Section A (first 30% of the animation):
 * The logo's start margin moves to its end value in three steps while its top margin moves a quarter of the way.
 * Section B (remaining 70% of the animation):
 * The logo's top margin finishes moving, and the logo and content view grow from the start width to the end width.
 */
class SplashLogoAnimation extends Animation {

    /**
     * The ProxySplashScreenView that owns this animation.
     */
    final ProxySplashScreenView owner;

    /**
     * The View containing the logo to animate.
     */
    final View logoView;

    /**
     * The margins at the start of the animation.  This is an array where the first item is the
     * margin at the start of the logoView and the second is the topMargin of the logoView.
     */
    final int[] startMargins;

    /**
     * The margins at the end of the animation.  This is an array of two integers where the first item
     * is the margin at the start of the logoView, reached at the end of section A, and the second is the
     * topMargin of logoView, reached at the end of section B.
     */
    final int[] endMargins;

    /**
     * The width of the logoView and the size of the contentView at the start of section B.
     */
    final int startWidth;

    /**
     * The width of the logoView and the size of the contentView at the end of section B.
     */
    final int endWidth;

    /**
     * The View whose size changes during section B along with the logoView.
     */
    final View contentView;

    /**
     * Creates a new SplashLogoAnimation.
     * @param owner The ProxySplashScreenView owning the animation.
     * @param logoView The View that we're animating the logo for.
     * @param startMargins The array of startMargins.
     * @param endMargins The array of endMargins.
     * @param startWidth The width to start with.
     * @param endWidth The width to animate to.
     * @param contentView The view to interpolate the size of.
     */
    SplashLogoAnimation(ProxySplashScreenView owner, View logoView, int[] startMargins, int[] endMargins, int startWidth, int endWidth, View contentView) {
        this.owner = owner;
        this.logoView = logoView;
        this.startMargins = startMargins;
        this.endMargins = endMargins;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.contentView = contentView;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The logo must sit in a FrameLayout, otherwise this cast fails.
        FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams)logoView.getLayoutParams();
        if (interpolatedTime < .1f) {  // First third of section A
            // Normalize the time stamp to the 0-1.0 range
            float normalizedTime = interpolatedTime / .1f;
            // Interpolate the values
            logoParams.setMarginStart(ProxySplashScreenView.lerp(normalizedTime / 3f, startMargins[0], endMargins[0]));
            // For the first tenth the top margin holds at its start value, so the logo moves only
            // sideways.
            logoParams.topMargin = startMargins[1];
        }
        else if (interpolatedTime < .2f) {  // Second third of Section A
            // Second tenth of the run, 0.1 to 0.2. Start margin goes from one third to two thirds
            // of its path, and the top margin from 0 to 1/8. For example, at 0.15 normalizedTime
            // is 0.5, so the start margin is at 0.5 of its path and the top margin at 1/16.
            float normalizedTime = (interpolatedTime - .1f) / .1f;
            logoParams.setMarginStart(ProxySplashScreenView.lerp((1f/3f) + (normalizedTime / 3f), startMargins[0], endMargins[0]));
            logoParams.topMargin = ProxySplashScreenView.lerp(normalizedTime/8f, startMargins[1], endMargins[1]);
        }
        else if (interpolatedTime < .3f) {  // Third third of Section A
            // Third tenth of the run. Start margin goes from two thirds to the full path, and the
            // top margin from 1/8 to 2/8 of its path, so section A ends a quarter of the way down.
            float normalizedTime = (interpolatedTime - .2f) / .1f;
            logoParams.setMarginStart(ProxySplashScreenView.lerp((2f/3f) + (normalizedTime / 3f), startMargins[0], endMargins[0]));
            logoParams.topMargin = ProxySplashScreenView.lerp(normalizedTime/8f + 1f/8f, startMargins[1], endMargins[1]);

        }
        else {  // Interpolated time is between .3 and 1. - Section B
            // Maps 0.3..1.0 onto 0..1. For example, at 0.65 normalizedTime is 0.5.
            float normalizedTime = (interpolatedTime - .3f) / .7f;
            // Pin the start margin to its end value, since frames may skip past the end of section
            // A without ever reaching fraction 1.
            logoParams.setMarginStart(endMargins[0]);
            // The top margin continues from 2/8 to the full distance. At normalizedTime 0 this
            // gives 0.25, matching where section A stopped, so the logo does not jump.
            logoParams.topMargin = ProxySplashScreenView.lerp(normalizedTime * 6f/8f + 2f/8f, startMargins[1], endMargins[1]);
            logoParams.width = ProxySplashScreenView.lerp(normalizedTime, startWidth, endWidth);
            // The content view's params are cast to RelativeLayout.LayoutParams, so its parent
            // must be a RelativeLayout or this throws ClassCastException.
            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
            // Width and height both use startWidth/endWidth, so the content view stays square
            // while it grows.
            contentParams.width = ProxySplashScreenView.lerp(normalizedTime, startWidth, endWidth);
            contentParams.height = ProxySplashScreenView.lerp(normalizedTime, startWidth, endWidth);
            contentView.setLayoutParams(contentParams);
        }
        // Reassigning the params is what requests a new layout. Changing the fields alone would
        // not move the logo.
        logoView.setLayoutParams(logoParams);
    }
}
