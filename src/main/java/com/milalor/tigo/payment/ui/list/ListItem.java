package com.milalor.tigo.payment.ui.list;

import android.view.View;

/**
 * A row of an {@link ItemAdapter} list.
 */
public interface ListItem {

    /** The row's layout, which is also its view type. */
    int getLayoutRes();

    /** Fills a view inflated from {@link #getLayoutRes()}. */
    void bind(View view);
}
