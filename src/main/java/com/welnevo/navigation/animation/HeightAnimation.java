/*
 * Animates a view's height between 0 and a target height by rewriting its layout params on each
 * frame. Callers must call setTargetHeight before the animation starts, and the expanding flag set
 * in the constructor picks the direction.
 */
package com.welnevo.navigation.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

    private View view;
    /**
     * Height in pixels, reached at the end when expanding or left behind at the start when
     * collapsing; it stays 0 until setTargetHeight is called.
     */
    private int targetHeight;
    private boolean expanding;

    public HeightAnimation(View v, boolean expanding) {
        this.view = v;
        this.expanding = expanding;
    }
    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The result is truncated by the int cast; with targetHeight 200 and interpolatedTime
        // 0.25, expanding gives 50 and collapsing gives 150.
        int newHeight = (int) (expanding ? targetHeight * interpolatedTime
                : targetHeight * (1 - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returns true because the animation changes the view's size.
        return true;
    }
}
