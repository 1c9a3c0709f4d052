/*
 * Renders one recharge method as a list row. bind switches on the RechargeMethod given at
 * construction. CREDIT_CARD shows the method's label text, and TIGO_MONEY hides the label and
 * shows a logo image instead. Both cases set the method's icon and forward row clicks to the
 * listener passed to the constructor. ViewHolder.create inflates the row layout and binds its
 * views.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.store.recharge.model.RechargeMethod;

public class TopUpMethodLvi implements LviItem<TopUpMethodLvi.ViewHolder> {

    private boolean dividerHidden = false;

    private RechargeMethod method;
    private View.OnClickListener clickListener;

    public TopUpMethodLvi(RechargeMethod method, View.OnClickListener clickListener) {
        this.method = method;
        this.clickListener = clickListener;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // A method that matches neither case leaves the holder's views as a previous bind left
        // them. A null method throws NullPointerException at the switch.
        switch (method) {
            case CREDIT_CARD:
                bindCreditCard(holder);
                break;
            case TIGO_MONEY:
                bindTigoMoney(holder);
                break;
        }
    }

    private void bindTigoMoney(ViewHolder holder) {
        holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), method.getIconRes()));

        // The name and image views are toggled in opposite directions here and in bindCreditCard,
        // so a recycled holder shows only the one this method uses.
        holder.name.setVisibility(View.GONE);
        holder.image.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.tigomoney_logo_blue));
        holder.image.setVisibility(View.VISIBLE);

        // Each bind replaces the listener. Both click handlers pass the clicked layout view
        // unchanged to the same constructor listener.
        holder.topUpMethodLayout.setOnClickListener(this::onTigoMoneyClick);
    }

    private void onTigoMoneyClick(View v){
        this.clickListener.onClick(v);
    }

    private void bindCreditCard(ViewHolder holder) {
        holder.icon.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(), method.getIconRes()));

        holder.image.setVisibility(View.GONE);
        // getText keeps any styling from the string resource, unlike getString.
        holder.name.setText(holder.itemView.getContext().getText(method.getLabelRes()));
        holder.name.setVisibility(View.VISIBLE);

        holder.topUpMethodLayout.setOnClickListener(this::onCreditCardClick);
    }

    private void onCreditCardClick(View v){
        this.clickListener.onClick(v);
    }

    @Override
    public int getViewType() {
        // This value is the same for every TopUpMethodLvi and differs from the 203 that PromoLvi
        // returns.
        return 201;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.top_up_method_layout)
        RelativeLayout topUpMethodLayout;

        @BindView(R.id.top_up_method_name)
        TextView name;

        @BindView(R.id.top_up_method_image)
        ImageView image;

        @BindView(R.id.top_up_method_icon)
        ImageView icon;

        @BindView(R.id.top_up_method_divider)
        View divider;

        /**
         * The layout is inflated with attachToRoot false, because RecyclerView adds the row to the
         * parent itself.
         */
        public static ViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_up_method_lvi, parent, false);
            return new ViewHolder(view);
        }

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
