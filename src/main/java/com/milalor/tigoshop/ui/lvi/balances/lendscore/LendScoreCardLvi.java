/*
 * Describes one list card that shows a total debt and, when credit is enabled in AppConfig, a
 * credit amount, both taken from a BalanceModel. bind reads the model's load state and switches
 * the card between a shimmer placeholder, the loaded values, error texts and a zero-size hidden
 * card. showLoadedBalances and showError fill the content area for the two finished states, and
 * each sets every visibility it touches so a recycled holder is fully reset. setModel swaps the
 * model that the next bind reads.
 */
package com.milalor.tigoshop.ui.lvi.balances.lendscore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.util.AppConfig;

public class LendScoreCardLvi implements LviItem<LendScoreCardLvi.ViewHolder> {
    private BalanceModel model;
    /**
     * Margin in pixels, read once per item; getDimension returns a screen-scaled float that is
     * rounded, so 7.5 becomes 8.
     */
    private int cardMargin = Math.round(App.getInstance().getResources().getDimension(R.dimen.balance_card_margin));

    public LendScoreCardLvi(BalanceModel model) {
        this.model = model;
    }

    @Override
    public int getViewType() {
        // Fixed view type; it differs from the 101, 500 and 501 returned by the other items here.
        return 103;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // Each state branch builds fresh params, and the card's layout params are replaced on
        // every bind, so the margins or size from an earlier state do not stay on a recycled
        // holder.
        FrameLayout.LayoutParams cardParams = null;
        if (model.getState() == BalanceCardState.LoadState.SUCCESS) {
            holder.cardview.setVisibility(View.VISIBLE);
            cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);

            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.contentLayout.setVisibility(View.VISIBLE);
            showLoadedBalances(holder);
        } else if (model.getState() == BalanceCardState.LoadState.ERROR) {
            holder.cardview.setVisibility(View.VISIBLE);
            cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);

            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadingLayout.stopShimmer();
            holder.contentLayout.setVisibility(View.VISIBLE);
            showError(holder);
        } else if (model.getState() == BalanceCardState.LoadState.LOADING) {
            holder.cardview.setVisibility(View.VISIBLE);
            cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);

            // While loading, only the shimmer shows, and content stays GONE until a later bind
            // with SUCCESS or ERROR stops it.
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadingLayout.startShimmer();
            holder.contentLayout.setVisibility(View.GONE);
        } else if (model.getState() == BalanceCardState.LoadState.HIDDEN) {
            // A HIDDEN card is GONE and also given 0 by 0 params without margins, so it takes no
            // space.
            holder.cardview.setVisibility(View.GONE);
            cardParams = new FrameLayout.LayoutParams(0, 0);
        }
        holder.cardview.setLayoutParams(cardParams);
    }

    /**
     * Replaces each value and heading with its error text. The credit row follows the same rule
     * only when credit is enabled, and otherwise its whole layout is hidden.
     */
    private void showError(ViewHolder holder) {
        holder.totalDeptText.setVisibility(View.GONE);
        holder.totalDeptHeading.setVisibility(View.GONE);
        holder.totalDeptRefresh.setVisibility(View.VISIBLE);

        if (AppConfig.isCreditEnabled()) {
            holder.creditLayout.setVisibility(View.VISIBLE);
            holder.creditText.setVisibility(View.GONE);
            holder.creditHeading.setVisibility(View.GONE);
            holder.creditRefresh.setVisibility(View.VISIBLE);
        } else {
            holder.creditLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of showError: it writes the model values and hides both error texts, so a holder
     * that showed an error before now shows values.
     */
    private void showLoadedBalances(ViewHolder holder) {
        holder.totalDeptText.setText(model.getTotalDebt());
        holder.totalDeptText.setVisibility(View.VISIBLE);
        holder.totalDeptHeading.setVisibility(View.VISIBLE);
        holder.totalDeptRefresh.setVisibility(View.GONE);

        if (AppConfig.isCreditEnabled()) {
            holder.creditLayout.setVisibility(View.VISIBLE);
            holder.creditText.setText(model.getCredit());
            holder.creditText.setVisibility(View.VISIBLE);
            holder.creditHeading.setVisibility(View.VISIBLE);
            holder.creditRefresh.setVisibility(View.GONE);
        } else {
            holder.creditLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The fields are not private because the binding class in this package assigns them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.core_balance_internet_card_lvi) CardView cardview;
        @BindView(R.id.lend_score_card_content_layout) LinearLayout contentLayout;
        @BindView(R.id.lend_score_credit_layout) RelativeLayout creditLayout;
        @BindView(R.id.balance_card_loading_layout) ShimmerFrameLayout loadingLayout;
        @BindView(R.id.lend_score_card_total_dept_text) TextView totalDeptText;
        @BindView(R.id.lend_score_total_dept_heading) TextView totalDeptHeading;
        @BindView(R.id.lend_score_total_dept_error_text) TextView totalDeptRefresh;
        @BindView(R.id.lend_score_credit_text) TextView creditText;
        @BindView(R.id.lend_score_credit_heading) TextView creditHeading;
        @BindView(R.id.lend_score_credit_error_text) TextView creditRefresh;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public static ViewHolder create(ViewGroup parent) {
            // With attachToRoot false, the RecyclerView adds the view itself but the parent's
            // layout params still apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_lvi_lend_score_card, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Only stores the model and does not redraw. For example, an ERROR arriving while the model is
     * in ERROR or LOADING replaces the model, and so does a SUCCESS arriving while the model is in
     * ERROR.
     */
    public void setModel(BalanceModel model) {
        // An error after a successful load keeps the loaded values.
        if (this.model != null
                && this.model.getState() == BalanceCardState.LoadState.SUCCESS
                && model.getState() == BalanceCardState.LoadState.ERROR) {
            return;
        }
        this.model = model;
    }
}
