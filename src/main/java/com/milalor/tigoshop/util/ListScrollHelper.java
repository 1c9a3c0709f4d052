/*
 * Registers itself on the list in its constructor, so creating it is enough. onScrolled fires once
 * per user drag, when the state changes to SCROLL_STATE_DRAGGING; settling or programmatic scrolls
 * do not trigger it.
 */
package com.milalor.tigoshop.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Runs a callback each time the user starts scrolling a list. */
public class ListScrollHelper extends RecyclerView.OnScrollListener {

    private final Runnable onScrolled;

    public ListScrollHelper(RecyclerView recyclerView, Runnable onScrolled) {
        this.onScrolled = onScrolled;
        recyclerView.addOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrolled.run();
        }
    }
}
