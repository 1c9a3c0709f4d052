/*
 * Connects the ten view fields of a LendScoreCardLvi.ViewHolder to views found by resource id
 * under a source view, and later disconnects them. The constructor fills every field in one pass.
 * unbind sets each field back to null so the holder no longer refers to those views, and it works
 * only once per binding object.
 */
package com.milalor.tigoshop.ui.lvi.balances.lendscore;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.co.R;

/**
 * Holds the holder from construction until unbind; a null value marks bindings that were already
 * cleared.
 */
public class LendScoreCardLvi$ViewHolder_ViewBinding implements Unbinder {
  private LendScoreCardLvi.ViewHolder target;

  public LendScoreCardLvi$ViewHolder_ViewBinding(LendScoreCardLvi.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: Utils.findRequiredViewAsType throws, naming the quoted field, when
    // the id is absent under source or the view has another class, so a layout that drops or
    // retypes any of these views makes this constructor fail.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.balance_card_loading_layout, "field 'loadingLayout'", ShimmerFrameLayout.class);
    target.totalDeptText = Utils.findRequiredViewAsType(source, R.id.lend_score_card_total_dept_text, "field 'totalDeptText'", TextView.class);
    target.totalDeptHeading = Utils.findRequiredViewAsType(source, R.id.lend_score_total_dept_heading, "field 'totalDeptHeading'", TextView.class);
    target.totalDeptRefresh = Utils.findRequiredViewAsType(source, R.id.lend_score_total_dept_error_text, "field 'totalDeptRefresh'", TextView.class);
    target.creditText = Utils.findRequiredViewAsType(source, R.id.lend_score_credit_text, "field 'creditText'", TextView.class);
    target.creditHeading = Utils.findRequiredViewAsType(source, R.id.lend_score_credit_heading, "field 'creditHeading'", TextView.class);
    target.creditRefresh = Utils.findRequiredViewAsType(source, R.id.lend_score_credit_error_text, "field 'creditRefresh'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.lend_score_card_content_layout, "field 'contentLayout'", LinearLayout.class);
    target.creditLayout = Utils.findRequiredViewAsType(source, R.id.lend_score_credit_layout, "field 'creditLayout'", RelativeLayout.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.core_balance_internet_card_lvi, "field 'cardview'", CardView.class);
  }

  @Override
  public void unbind() {
    LendScoreCardLvi.ViewHolder target = this.target;
    // A second call throws instead of passing quietly, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
    target.totalDeptText = null;
    target.totalDeptHeading = null;
    target.totalDeptRefresh = null;
    target.creditText = null;
    target.creditHeading = null;
    target.creditRefresh = null;
    target.contentLayout = null;
    target.creditLayout = null;
    target.cardview = null;
  }
}
