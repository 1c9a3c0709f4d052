/*
 * Shows one fixed list row whose only behaviour is a click listener supplied by the owner. bind
 * attaches that listener to the row's layout each time the row is bound, and create inflates the
 * holder from its own layout without attaching it to the parent.
 */
package com.milalor.tigoshop.ui.lvi.store.upsellLendProduct;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

public class UpSellLendFakeProductLvi implements LviItem<UpSellLendFakeProductLvi.ViewHolder> {

    private View.OnClickListener clickListener;

    public UpSellLendFakeProductLvi(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // Set on every bind, so a recycled holder always carries this item's listener; a null
        // listener removes any earlier one and leaves the row without a click handler.
        holder.itemLayout.setOnClickListener(clickListener);
    }

    @Override
    public int getViewType() {
        return 206;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.upsell_lend_fake_product_layout) LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upsell_lend_product_fake_lvi,
                    parent, false);
            return new ViewHolder(view);
        }
    }
}
