/*
 * Describes the header row of the balance list. It shows when the balances were last updated and
 * passes taps on its refresh area to a HomeScreen.Navigator. setLastUpdateMillis stores a
 * timestamp, and the next bind formats it with DateFormatter. The click listener is set again on
 * every bind.
 */
package com.milalor.tigoshop.ui.lvi.balances.mainBalanceHeader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.home.HomeScreen;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DateFormatter;

import java.util.Date;

public class MainBalanceHeaderLvi implements LviItem<MainBalanceHeaderLvi.ViewHolder> {
    private HomeScreen.Navigator listener;
    /**
     * Epoch milliseconds of the last update. The default of 0 means no time has been set, and in
     * that case bind does not touch the text view.
     */
    private long lastUpdateMillis;

    public MainBalanceHeaderLvi(HomeScreen.Navigator listener) {
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 101;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // Each tap runs onRefreshClicked through this method reference, which calls
        // listener.startRefresh.
        holder.refreshLayout.setOnClickListener(this::onRefreshClicked);
        if (lastUpdateMillis != 0) {
            holder.lastUpdateTimeText.setText(DateFormatter.format(new Date(lastUpdateMillis)));
        }
    }


    @SuppressWarnings("unused")
    private void onRefreshClicked(View view) {
        // A tap on refresh reloads the balances, tracked as a TAB refresh.
        listener.startRefresh(AnalyticsTracker.Tab.TAB);
    }

    /**
     * Only stores the value; the shown time changes on the next bind.
     */
    public void setLastUpdateMillis(long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.main_balance_header_refresh_layout) RelativeLayout refreshLayout;
        @BindView(R.id.main_balance_header_refresh_update_time) TextView lastUpdateTimeText;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_lvi_main_balance_header, parent, false);
            return new ViewHolder(view);
        }
    }
}
