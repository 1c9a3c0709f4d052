/*
 * Shows top-up amounts as selectable rows. At most one row is selected, and the selection is
 * stored as its position in the current list. Tapping a row stores that position, redraws every
 * row and reports the chosen label to analytics. getSelectedAmount turns the position back into an
 * amount. setAmounts and the two-argument constructor place the selection by matching ids
 * case-insensitively with indexOfAmount.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels.TopUpAmount;
import com.milalor.tigoshop.util.AnalyticsTracker;

import java.util.List;

public class TopUpWithCreditCardAmountAdapter extends RecyclerView.Adapter <TopUpWithCreditCardAmountAdapter.ViewHolder>
{
    private List<TopUpAmount> amounts;
    /**
     * setAmounts moves this index to the selected amount's place in the new list, or to -1.
     */
    private int selectedPosition = -1;
    /**
     * The colour and check icon are loaded once per adapter from the application resources. Every
     * row shares the same values.
     */
    private int blueTextColor = App.getInstance().getResources().getColor(R.color.top_up_text_blue);
    private Drawable checkIcon = AppCompatResources.getDrawable(App.getInstance(), R.drawable.ic_check);

    TopUpWithCreditCardAmountAdapter(List<TopUpAmount> amounts)
    {
        this.amounts = amounts;
    }

    TopUpWithCreditCardAmountAdapter(List<TopUpAmount> amounts, TopUpAmount amount)
    {
        this(amounts);
        // The selection stays -1 if no id matches or the list is null or empty. A null amount with
        // a non-empty list throws in indexOfAmount.
        selectedPosition = indexOfAmount(amount);
    }

    void setAmounts(List<TopUpAmount> amounts)
    {
        // The selected amount is read from the old list before the list is replaced. For example,
        // old [A,B,C] with B at 1 and new [C,B] gives 1 again, while new [A,C] gives -1.
        TopUpAmount selected = getSelectedAmount();
        this.amounts = amounts;
        selectedPosition = selected == null ? -1 : indexOfAmount(selected);
        notifyDataSetChanged();
    }

    TopUpAmount getSelectedAmount()
    {
        TopUpAmount selected = null;

        // A position at or beyond the list's size makes amounts.get throw. setAmounts recomputes
        // the position so that it matches the new list.
        if(selectedPosition != -1)
        {
            if(amounts != null)
            {
                selected = amounts.get(selectedPosition);
            }
        }

        return selected;
    }

    private int indexOfAmount(TopUpAmount amount)
    {
        int foundIndex = -1;

        if(amounts != null && amounts.size() > 0)
        {
            int amountsSize = amounts.size();
            for(int i = 0; i < amountsSize; i++)
            {
                // The comparison ignores case, and the first match wins. A null id on the argument
                // throws, while a null id in the list just fails to match.
                if(amount.getId().equalsIgnoreCase(amounts.get(i).getId()))
                {
                    foundIndex = i;
                    break;
                }
            }
        }

        return foundIndex;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_up_with_credit_card_amount_item_layout, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position)
    {
        if(amounts != null && position != -1)
        {
            TopUpAmount amount = amounts.get(position);

            vh.amountNumber.setText(amount.getLabel());

            // Both branches set the same three attributes, so a recycled holder cannot carry the
            // check icon or white text into an unselected row.
            if(position == selectedPosition)
            {
                vh.background.setBackgroundResource(R.drawable.button_top_up_blue_bg);
                vh.amountNumber.setTextColor(Color.WHITE);
                vh.amountNumber.setCompoundDrawablesWithIntrinsicBounds(checkIcon, null, null, null);
            }
            else
            {
                vh.background.setBackgroundResource(R.drawable.round_corner_light_blue_bg);
                vh.amountNumber.setTextColor(blueTextColor);
                vh.amountNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The lambda keeps the position from bind time. Every selection and every setAmounts
            // call notifies a full data change, so rows are rebound with current positions.
            vh.background.setOnClickListener(view -> selectAmount(position, view));
        }
    }

    /**
     * All rows are redrawn, because the old selected position is overwritten before any narrower
     * update could use it.
     */
    private void selectAmount(int position, View view)
    {
        selectedPosition = position;
        notifyDataSetChanged();

        final TopUpAmount amount = getSelectedAmount();
        // The label is empty only when the list is null, since that is the only case in which
        // getSelectedAmount returns null after a selection.
        AnalyticsTracker.trackAmountSelected(amount == null ? "" : amount.getLabel());
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, which matches the null checks in onBindViewHolder and
        // getSelectedAmount.
        return amounts == null ? 0 : amounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.top_up_amount_background)
        LinearLayout background;

        @BindView(R.id.top_up_amount_number)
        TextView amountNumber;

        public ViewHolder(View v)
        {
            super(v);
            // This call fills background and amountNumber. onBindViewHolder uses both and needs
            // them to be set.
            ButterKnife.bind(this, v);
        }
    }
}
