/*
 * Plays the entrance of the order result screen on a given root view. It sets the root transparent
 * and about 48dp below its place, then animates it to full opacity at its laid-out position.
 */
package com.milalor.tigo.payment.ui.orederResult;

import android.view.View;

/**
 * Brings the result in: the root fades in while it rises into place.
 */
public class OrderResultAnimator {

    private final View root;

    public OrderResultAnimator(View root) {
        this.root = root;
    }

    public void start() {
        // The start values are set before animate, so the view begins hidden and below its place;
        // without them, the animation would run from the current state and show nothing.
        root.setAlpha(0f);
        // Converts 48dp into pixels; at a density of 2 the view starts 96px lower.
        root.setTranslationY(root.getResources().getDisplayMetrics().density * 48);
        // ViewPropertyAnimator starts on its own at the next frame, so there is no start call.
        // Both properties run together over 300 ms.
        root.animate().alpha(1f).translationY(0f).setDuration(300);
    }
}
