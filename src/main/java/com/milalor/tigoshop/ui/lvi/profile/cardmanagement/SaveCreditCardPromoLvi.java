/*
 * Shows one promo row in a list of LviItem entries and turns a tap on its dismiss icon into a
 * callback. create inflates the row and returns a ViewHolder with its views bound. bind then
 * paints the row from the CardManagementPromo held by this item, and onDismissClicked forwards
 * taps to the DismissListener passed to the constructor.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

/**
 * Promo row with two looks chosen by item.isLoginPrompt(): red with an alert icon and an action
 * button, or green with a check icon and the action button hidden. A tap on dismiss is reported
 * through DismissListener.
 */
public class SaveCreditCardPromoLvi implements LviItem<SaveCreditCardPromoLvi.ViewHolder> {

    private CardManagementPromo item;
    private DismissListener listener;

    public SaveCreditCardPromoLvi(CardManagementPromo item, DismissListener listener) {
        this.item = item;
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return 301;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        final Resources resources = holder.itemView.getContext().getResources();
        // The listener is set on every bind, so a recycled holder reports taps to this item's
        // listener rather than to the item it showed before.
        holder.dismiss.setOnClickListener(this::onDismissClicked);

        // Both branches set the background, icon, title and action button visibility, so a holder
        // reused from the other look keeps nothing of it. For example, a login prompt puts
        // item.getText() into its title format, and a success row puts item.getMaskedNumber() into
        // its own.
        if (item.isLoginPrompt()) {
            holder.background.setBackgroundColor(resources.getColor(R.color.error_red));
            holder.icon.setImageResource(R.drawable.ic_alert_white);
            holder.title.setText(resources.getString(R.string.save_credit_card_promo_log_in_title, item.getText()));
            holder.actionButton.setOnClickListener(item.getActionListener());
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.background.setBackgroundColor(resources.getColor(R.color.green));
            holder.icon.setImageResource(R.drawable.ic_circle_check_white);
            holder.title.setText(resources.getString(R.string.save_credit_card_promo_success_title, item.getMaskedNumber()));
            holder.actionButton.setVisibility(View.GONE);
        }

    }

    private void onDismissClicked(View view) {
        // A null listener is allowed; the tap is then ignored.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.promo_background)
        View background;

        @BindView(R.id.promo_icon)
        ImageView icon;

        @BindView(R.id.promo_title)
        TextView title;

        @BindView(R.id.promo_action_button)
        TextView actionButton;

        @BindView(R.id.promo_dismiss)
        ImageView dismiss;

        /**
         * The constructor is private, so code outside SaveCreditCardPromoLvi gets holders through
         * create.
         */
        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public static ViewHolder create(ViewGroup parent) {
            // Passing parent with attachToRoot false gives the row the parent's layout params but
            // leaves attaching the row to RecyclerView.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_lvi_save_credit_card_promo, parent, false);
            return new ViewHolder(view);
        }

    }
}
