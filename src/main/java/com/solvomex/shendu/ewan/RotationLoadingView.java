/*
 * Image view that spins its image endlessly while loading. startRotationAnimation shows it and
 * starts the spin; stopRotationAnimation cancels the spin and hides it.
 */
package com.solvomex.shendu.ewan;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

// 旋转的加载图标
public class RotationLoadingView extends ImageView {
    private ObjectAnimator animator;

    /**
     * Only the attribute-set constructor exists, so the view is meant to be inflated from layout
     * XML.
     */
    public RotationLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRotationAnimation() {
        // Built on first use and reused, so repeated starts don't stack animators.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            // One full turn per second, at constant speed with no easing, repeating until
            // cancelled.
            animator.setDuration(1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        setVisibility(VISIBLE);
        // Restarting a running animator would snap it back to 0°, so a second start call only
        // makes sure the view is visible.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopRotationAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        // INVISIBLE rather than GONE, so the view keeps its space in the layout.
        setVisibility(INVISIBLE);
    }
}
