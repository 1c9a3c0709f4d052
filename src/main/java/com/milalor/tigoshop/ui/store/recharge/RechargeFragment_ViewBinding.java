/*
 * ButterKnife.bind returns this object for RechargeFragment: it looks up the three bound views and
 * wires the retry text to loadBalanceLendProducts. unbind then clears the fields and the listener,
 * and it may run only once.
 */
package com.milalor.tigoshop.ui.store.recharge;

import android.view.View;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milalor.tigoshop.co.R;

public class RechargeFragment_ViewBinding implements Unbinder {

	private RechargeFragment target;
	/**
	 * Kept so that unbind can detach the click listener from the retry text.
	 */
	private View errorRetryTextView;

	public RechargeFragment_ViewBinding(final RechargeFragment target, View source) {
		this.target = target;

		View view;
		// findRequiredViewAsType throws if the layout lacks the id or the view has another type,
		// so the layout must contain all three views.
		target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.recharge_swipe_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
		target.mProductsEmptyListLayout = Utils.findRequiredViewAsType(source, R.id.store_empty_list_layout, "field 'mProductsEmptyListLayout'", LinearLayout.class);
		target.mRechargeErrorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'mRechargeErrorLayout'", LinearLayout.class);
		view = Utils.findRequiredView(source, R.id.error_retry_text, "method 'loadBalanceLendProducts'");
		errorRetryTextView = view;
		// The debouncing listener drops a click that arrives right after another one, so
		// loadBalanceLendProducts is not fired twice by a double tap.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.loadBalanceLendProducts();
			}
		});
	}

	@Override
	public void unbind() {
		RechargeFragment target = this.target;
		// A second unbind throws instead of silently clearing fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRefreshLayout = null;
		target.mProductsEmptyListLayout = null;
		target.mRechargeErrorLayout = null;

		errorRetryTextView.setOnClickListener(null);
		errorRetryTextView = null;
	}

}
