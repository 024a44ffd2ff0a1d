/*
 * AnimatedImageSwitcherView sets a pattern and then runs the out animation on the leaving view and
 * the in animation on the arriving one. Only CrossFade animates; NoAnimation just flips
 * visibility.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Runs the in and out animations of AnimatedImageSwitcherView for the current pattern.
 */
public class SwitcherAnimation {
    /**
     * Length in milliseconds of both fades; during a switch they run at the same time.
     */
    private static final long DURATION = 500;

    private AnimationPattern pattern = AnimationPattern.NoAnimation;

    public void setPattern(AnimationPattern pattern) {
        // A null pattern falls back to NoAnimation, so pattern is never null.
        this.pattern = pattern == null ? AnimationPattern.NoAnimation : pattern;
    }

    /**
     * Shows view, fading it in for CrossFade.
     */
    public void startInAnimation(View view) {
        // Clearing first cancels a fade still running from a quick earlier switch, including the
        // fill-after fade-out that left the view transparent.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        if (pattern == AnimationPattern.CrossFade) {
            Animation in = new AlphaAnimation(0.0f, 1.0f);
            in.setDuration(DURATION);
            view.startAnimation(in);
        }
    }

    /**
     * Hides view, fading it out first for CrossFade.
     */
    public void startOutAnimation(View view) {
        view.clearAnimation();
        if (pattern == AnimationPattern.CrossFade) {
            Animation out = new AlphaAnimation(1.0f, 0.0f);
            out.setDuration(DURATION);
            // The view stays VISIBLE during a fade-out, so fill-after keeps it at alpha 0 once the
            // fade ends.
            out.setFillAfter(true);
            view.startAnimation(out);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * How AnimatedImageSwitcherView changes from one image to the next.
     */
    public enum AnimationPattern {
        /** The new image replaces the old one at once */
        NoAnimation,
        /** The new image fades in while the old one fades out */
        CrossFade
    }
}
