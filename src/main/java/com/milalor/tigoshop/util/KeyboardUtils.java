/*
 * Hides the soft keyboard for a view's window, and animates a view's height open or shut over
 * DURATION_MS through one shared ValueAnimator routine. expand measures the content height first,
 * and collapse starts from the current height. Each passes an end action that puts the view in its
 * final state: WRAP_CONTENT height when open, GONE when shut.
 */
package com.milalor.tigoshop.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

/** The soft keyboard, and the animation that opens or closes a section of a screen. */
public final class KeyboardUtils {

    private static final long DURATION_MS = 300;

    private KeyboardUtils() {
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for this to hide
        // anything.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Shows the view, growing it from no height to the height its content needs. */
    public static void expand(View view) {
        // The width is fixed to the parent's and the height is left unspecified, so
        // getMeasuredHeight is the full content height; the parent must be a View and already laid
        // out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Setting zero height before VISIBLE keeps the view from showing at full size for a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        // Ending on WRAP_CONTENT rather than the measured pixel height lets the view resize when
        // its content later changes.
        animateHeight(view, 0, view.getMeasuredHeight(), () -> view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Shrinks the view to no height, then hides it. */
    public static void collapse(View view) {
        animateHeight(view, view.getHeight(), 0, () -> view.setVisibility(View.GONE));
    }

    private static void animateHeight(View view, int from, int to, Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            // A new LayoutParams height has no effect until requestLayout runs.
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
                view.requestLayout();
            }
        });
        animator.start();
    }
}
