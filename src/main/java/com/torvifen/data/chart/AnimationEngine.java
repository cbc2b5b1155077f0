package com.torvifen.data.chart;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the chart ViewFlipper. Going forward the new page comes in from the right
 * while the old one leaves to the left; going back it is the other way round. Each call returns a
 * new animation, so the flipper can hold them while another pair is made.
 */
public class AnimationEngine {

    private static final long SLIDE_DURATION_MS = 300;

    public Animation inFromRightAnimation() {
        return slide(1f, 0f);
    }

    public Animation outToLeftAnimation() {
        return slide(0f, -1f);
    }

    public Animation inFromLeftAnimation() {
        return slide(-1f, 0f);
    }

    public Animation outToRightAnimation() {
        return slide(0f, 1f);
    }

    /**
     * Moves a page horizontally between two positions given in widths of the parent: 0 is the
     * shown position, 1 one width to the right and -1 one width to the left.
     */
    private Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(SLIDE_DURATION_MS);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }
}
