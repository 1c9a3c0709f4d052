/*
 * Renders a mobile top-up form as one row of a RecyclerView list, choosing what to show from the
 * state held in a TopUpCreditCardItem. bind dispatches on state code 0, 1 or 2 to the disabled,
 * phone-form or retry view. Each form wires the continue button to a click handler that reports
 * back through TopUpCreditCardCallback. The phone form fills the number field and, when amounts
 * are wanted, sets up a three-column grid backed by one amount adapter that this item keeps across
 * binds, so the selection survives recycling. setState lets the owner swap in new state, except
 * that a retry state never replaces an active phone step.
 */
package com.milalor.tigoshop.ui.lvi.store.recharge;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.lvi.GridSpacingDecoration;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.PhoneFormatter;
import com.milalor.tigoshop.util.StringUtils;

public class TopUpWithCreditCardLvi implements LviItem<TopUpWithCreditCardLvi.ViewHolder> {

    public interface TopUpCreditCardCallback {
        void onContinue(String phoneNumber);
        void onRetry();
    }

    // 207: standard layout, 208: card view layout
    private int viewType = 207;
    /**
     * The current state. bind reads its code, phone number, amounts and saved amount, and
     * onContinueClicked writes the submitted phone number back into it.
     */
    private TopUpCreditCardItem topUpState;
    private TopUpCreditCardCallback callback;
    /**
     * Created lazily on the first phone-form bind that shows amounts, then reused. While it is
     * null, getSelectedAmount returns null and continue does nothing.
     */
    private TopUpWithCreditCardAmountAdapter amountAdapter;

    public TopUpWithCreditCardLvi(TopUpCreditCardItem topUpState, TopUpCreditCardCallback callback) {
        this.topUpState = topUpState;
        this.callback = callback;
    }

    /**
     * Passing true switches getViewType to the card-view layout; false behaves like the
     * two-argument constructor.
     */
    public TopUpWithCreditCardLvi(TopUpCreditCardItem state, TopUpCreditCardCallback callback, boolean useCardView) {
        this(state, callback);
        if (useCardView) {
            // use the cardview layout
            this.viewType = 208;
        }
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        // The clear listener is set on every bind regardless of state, so the clear control
        // empties the field even in the disabled or retry state.
        holder.phoneNumberClear.setOnClickListener(v -> clearPhoneNumber(holder, v));
        // Only codes 0, 1 and 2 touch the views; any other code leaves the holder exactly as a
        // previous bind left it.
        switch (topUpState.getState()) {
            case 0: // disabled
                showDisabledState(holder);
                break;
            case 1: // phone number step
                showPhoneForm(holder);
                break;
            case 2: // retry
                showRetryState(holder);
                break;
            default:
                break;
        }
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    private static void clearPhoneNumber(final ViewHolder holder, View v) {
        holder.phoneNumberEditText.setText("");
    }

    private void showPhoneForm(ViewHolder holder) {
        // Hide the error text
        holder.errorText.setVisibility(View.GONE);
        // Uses the stored number first, else the current user's default, and formats the result
        // before it fills the field.
        String e164PhoneNumber = topUpState.getPhoneNumber();
        if (StringUtils.isEmpty(e164PhoneNumber)) {
            // No phone present, fall back to the default phone number
            e164PhoneNumber = CurrentUser.getDefaultPhoneNumber();
        }
        // Autofill the phone number
        e164PhoneNumber = PhoneFormatter.format(e164PhoneNumber);
        holder.phoneNumberEditText.setText(e164PhoneNumber);
        // Moves the cursor to the end of the filled text so that typing appends to it.
        holder.phoneNumberEditText.setSelection(e164PhoneNumber.length());

        Resources res = holder.itemView.getContext().getResources();

        // Setup the continue button
        holder.continueButton.setEnabled(true);
        holder.continueButton.setText(res.getString(R.string.continue_string));
        holder.continueButton.setOnClickListener(v -> onContinueClicked(holder, v));

        if (topUpState.shouldShowAmounts()) {
            // Let's see if we need to setup the recycler view
            holder.mRecyclerView.setVisibility(View.VISIBLE);

            // A recycled holder keeps its layout manager and decoration, so this block runs once
            // per list view; repeating addItemDecoration on each bind would stack the spacing.
            if (holder.mRecyclerView.getLayoutManager() == null) {
                GridLayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), 3);

                holder.mRecyclerView.setLayoutManager(layoutManager);
                holder.mRecyclerView.addItemDecoration(new GridSpacingDecoration((int) res.getDimension(R.dimen.top_up_amount_vertical_space),
                        (int) res.getDimension(R.dimen.top_up_amount_horizontal_space),
                        3));

                // Let the parent handle scrolling
                holder.mRecyclerView.setFocusable(false);
                holder.mRecyclerView.setNestedScrollingEnabled(false);
            }

            // Runs on every phone-form bind with amounts, so the list always reflects the current
            // amounts even when the grid already existed.
            setupAmountList(holder.mRecyclerView);
        }
    }

    private void onContinueClicked(ViewHolder holder, View v) {
        // Get data
        ShopModels.TopUpAmount selectedAmount = getSelectedAmount();
        String phoneNumber = holder.phoneNumberEditText.getText().toString();

        // The click is ignored unless a callback exists, the adapter has a selected amount and the
        // field is non-empty.
        if (callback != null && selectedAmount != null && !StringUtils.isEmpty(phoneNumber)) {
            // The country prefix is prepended to the field text exactly as typed, with no
            // separator or stripping, and that combined string is what is saved and reported.
            String e164PhoneNumber = PhoneFormatter.getCountryPrefix().concat(phoneNumber);

            // Save state
            topUpState.setPhoneNumber(e164PhoneNumber);
            callback.onContinue(e164PhoneNumber);
        }
    }

    /**
     * The first bind creates the adapter and preselects the saved amount if there is one. Later
     * binds reuse the same adapter and pass it the current amounts. Each bind attaches it to the
     * holder's list, which may be another than the first.
     */
    private void setupAmountList(RecyclerView recyclerView) {
        if (amountAdapter == null) {
            // First time rendering the adapter
            ShopModels.TopUpAmount selectedAmount = topUpState.getSelectedAmount();
            if (selectedAmount != null) {
                amountAdapter = new TopUpWithCreditCardAmountAdapter(topUpState.getAmounts(), selectedAmount);
            } else {
                amountAdapter = new TopUpWithCreditCardAmountAdapter(topUpState.getAmounts());
            }
        } else {
            // we have already rendered the adapter
            amountAdapter.setAmounts(topUpState.getAmounts());
        }
        recyclerView.setAdapter(amountAdapter);

    }

    /**
     * Reuses the continue button with the retry label and points its click at onRetry instead of
     * onContinue; the phone field is left as it was.
     */
    private void showRetryState(ViewHolder holder) {
        // Hide the recycler view
        holder.mRecyclerView.setVisibility(View.GONE);

        // Show the error text and setup the continue button
        holder.errorText.setVisibility(View.VISIBLE);
        holder.continueButton.setEnabled(true);
        holder.continueButton.setText(holder.itemView.getContext().getResources().getString(R.string.retry_caps));
        holder.continueButton.setOnClickListener(v -> onRetryClicked(v));
    }

    private void onRetryClicked(View v) {
        if (callback != null) {
            callback.onRetry();
        }
    }


    /**
     * Only the button and error text change; the amount list and phone field keep whatever a
     * previous bind showed.
     */
    private void showDisabledState(ViewHolder holder) {
        // Setup the continue button
        holder.continueButton.setEnabled(false);
        holder.errorText.setVisibility(View.GONE);
    }

    public void setState(TopUpCreditCardItem topUpState) {
        // A retry state does not replace the phone number step
        if (this.topUpState != null) {
            // When the current state is the phone step (1) and the new one is retry (2), the call
            // is dropped and the old state kept. Every other pair, and any call while no state is
            // set, replaces it.
            if (this.topUpState.getState() == 1 && topUpState.getState() == 2) {
                return;
            }
        }
        this.topUpState = topUpState;
    }

    public TopUpCreditCardItem getState() {
        return topUpState;
    }

    /**
     * Reads the choice from the adapter, not from topUpState, so it is null until the amount list
     * has been set up once.
     */
    public ShopModels.TopUpAmount getSelectedAmount() {
        return amountAdapter == null ? null : amountAdapter.getSelectedAmount();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Filled by ButterKnife.bind in the constructor and nulled again by the matching binding's
         * unbind.
         */
        @BindView(R.id.top_up_amount_list) RecyclerView mRecyclerView;
        @BindView(R.id.top_up_phone_number_input) EditText phoneNumberEditText;
        @BindView(R.id.top_up_phone_number_clear) View phoneNumberClear;
        @BindView(R.id.top_up_continue) TextView continueButton;
        @BindView(R.id.error_text) TextView errorText;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * inflateStandard uses the standard layout and inflateCardView the card-view layout,
         * matching the two view types the item can report; both inflate without attaching to the
         * parent.
         */
        public static ViewHolder inflateStandard(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_card_top_up_lvi_layout,
                    viewGroup, false);
            return new ViewHolder(v);
        }

        public static ViewHolder inflateCardView(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_card_top_up_card_view_lvi_layout,
                    viewGroup, false);
            return new ViewHolder(v);
        }
    }
}
