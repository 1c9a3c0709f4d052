/*
 * Shows saved cards in a vertical list with an action label beneath it. showCards creates a fresh
 * adapter on each call and restyles the label. With three or more cards the label becomes a grey,
 * non-clickable note. Otherwise it becomes a bold blue action whose text depends on the request
 * type. The selection getter and setter go through the current adapter and do nothing useful
 * before showCards has run.
 */
package com.milalor.tigo.payment.ui.cardmanagement;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;

import java.util.List;

public class CardManagementView extends LinearLayout
{
    private RecyclerView cardList;
    private TextView bottomActionText;
    private CardListAdapter adapter;

    /**
     * Passed through to the adapter, which reports the card the user picks.
     */
    public interface CardClickListener
    {
        void onClick(CreditCard card);
    }


    public CardManagementView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CardManagementView(final Context context, final AttributeSet attrs,
                              final int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);
        setupViews(context);
    }

    private void setupViews(Context context)
    {
        inflate(context, R.layout.card_management_view_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        cardList = (RecyclerView) this.findViewById(R.id.card_list);
        bottomActionText = (TextView) this.findViewById(R.id.card_management_bottom_action);

        //define the layoutManager
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(llm);
        // The list is not focusable and has nested scrolling off, so it does not scroll on its own
        // within a scrolling parent.
        cardList.setFocusable(false);
        cardList.setNestedScrollingEnabled(false);

    }

    public void showCards(int requestType, List<CreditCard> cards,
                          View.OnClickListener listener,
                          CardClickListener cardClickListener)
    {
        // A new adapter replaces any previous one, so a selection made in the old adapter is lost.
        adapter = new CardListAdapter(cards, requestType, cardClickListener);
        cardList.setAdapter(adapter);

        Resources res = getContext().getResources();
        // At 3 or more cards the action becomes a grey note, and a listener an earlier call set is
        // taken off.
        if (cards.size() >= 3)
        {
            bottomActionText.setOnClickListener(null);
            bottomActionText.setClickable(false);
            bottomActionText.setText(res.getString(
                    R.string.number_of_saved_cards_is_up_to_3));
            bottomActionText.setTextColor(res.getColor(R.color.gray));
            bottomActionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        else
        {
            // Below 3 cards the label depends on the request type and clicks go to the caller's
            // listener.
            int labelRes = getActionLabelRes(requestType);
            bottomActionText.setText(res.getString(labelRes));
            bottomActionText.setTextColor(res.getColor(R.color.light_blue));
            bottomActionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bottomActionText.setTypeface(Typeface.DEFAULT_BOLD);

            bottomActionText.setOnClickListener(listener);
        }

    }

    /**
     * Maps the request type to a label: 1 gives "use another card", 3 gives "card management", and
     * any other value (for example 2) gives "add card".
     */
    private int getActionLabelRes(int requestType)
    {
        int labelRes;
        switch (requestType)
        {
            case 1:
                labelRes = R.string.use_another_card;
                break;
            case 3:
                labelRes = R.string.card_management;
                break;
            default:
                labelRes = R.string.add_card;
                break;
        }
        return labelRes;
    }

    public CreditCard getSelectedCreditCard()
    {
        // Returns null until showCards has created an adapter.
        return adapter == null ? null : adapter.getSelectedCard();
    }

    public void setSelectedCreditCard(CreditCard card)
    {
        // Does nothing before showCards has run, because there is no adapter to hold the
        // selection.
        if (adapter != null)
        {
            adapter.setSelectedCard(card);
        }
    }
}
