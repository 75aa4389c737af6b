/*
 * Animates a view's layout height between 0 and targetHeight, growing when down is true and
 * shrinking otherwise, by rewriting the height each frame and requesting layout.
 */
package com.app.buyhatke.webview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandViewAnimation extends Animation {
    private final View view;
    private final int targetHeight;
    private final boolean down;

    public ExpandViewAnimation(View view, int targetHeight, boolean down) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.down = down;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        int newHeight;
        // Example with targetHeight 200 at interpolatedTime 0.25: down gives 50, otherwise 150;
        // the int cast truncates.
        if (down) {
            newHeight = (int) (targetHeight * interpolatedTime);
        } else {
            newHeight = (int) (targetHeight * (1 - interpolatedTime));
        }
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
