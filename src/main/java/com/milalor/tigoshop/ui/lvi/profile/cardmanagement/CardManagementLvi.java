/*
 * Drives the profile's card management row from a CardManagementModel. bind switches on the
 * model's numeric status to show nothing, the saved cards, or an email log-in prompt. On every
 * bind, the cards are converted from the shop's CardInfo to the payment module's CreditCard and
 * handed to CardManagementView along with both listeners. setData can swap the model, and the same
 * click listener serves both the log-in button and the card view.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigo.payment.ui.cardmanagement.CardManagementView;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels.CardInfo;
import com.milalor.tigoshop.ui.lvi.LviItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lvi for showing card management of the authenticated user.
 */
public class CardManagementLvi implements LviItem<CardManagementLvi.ViewHolder> {

  /**
   * Replaced through setData. bind reads it each time, so the item must be rebound for a new
   * state to show.
   */
  private CardManagementModel state;
  /**
   * Shared by the email log-in button and by CardManagementView.showCards.
   */
  private View.OnClickListener clickListener;
  private CardManagementView.CardClickListener cardListener;

  public CardManagementLvi(CardManagementModel state, View.OnClickListener clickListener,
      CardManagementView.CardClickListener cardListener) {
    this.state = state;
    this.clickListener = clickListener;
    this.cardListener = cardListener;
  }

  @Override public int getViewType() {
    return 302;
  }

  @Override public void bind(ViewHolder holder, int position) {
    // Statuses 0 and 2 hide both sections, 1 shows the cards, and 3 shows the log-in prompt. Any
    // other value changes no visibility, so a recycled holder keeps its previous layout.
    switch (state.getStatus()) {
      case 0:
      case 2:
        hideCards(holder);
        break;
      case 1:
        showCards(holder, position);
        break;
      case 3:
        showEmailLogIn(holder);
        break;
    }
  }

  public void setData(CardManagementModel state) {
    this.state = state;
  }

  public CardManagementModel getModel() {
    return state;
  }

  private void showEmailLogIn(ViewHolder holder) {
    holder.requestEmailLoginLayout.setVisibility(View.VISIBLE);
    holder.cardManagementView.setVisibility(View.GONE);

    // The button listener is set only in this state; hideCards and showCards leave it as it was.
    holder.emailLogInButton.setOnClickListener(clickListener);
  }

  private void hideCards(ViewHolder holder) {
    holder.requestEmailLoginLayout.setVisibility(View.GONE);
    holder.cardManagementView.setVisibility(View.GONE);
  }

  private void showCards(ViewHolder holder, int position) {
    holder.requestEmailLoginLayout.setVisibility(View.GONE);
    holder.cardManagementView.setVisibility(View.VISIBLE);

    // state.getCards() must be non-null here, because toCardViewModels reads its size.
    holder.cardManagementView.showCards(2,
        toCardViewModels(state.getCards()), clickListener, cardListener);
  }

  private List<CreditCard> toCardViewModels(List<CardInfo> cardInfos) {
    // The list is sized to the input, and the output keeps input order with one CreditCard per
    // CardInfo. For example, three CardInfo entries give three cards in the same order.
    List<CreditCard> creditCards = new ArrayList<>(cardInfos.size());
    for (CardInfo cardInfo : cardInfos) {
      creditCards.add(toCardViewModel(cardInfo));
    }
    return creditCards;
  }

  /**
   * Copies id, token, expiry month and year, card type, masked number and reference into the
   * payment card model.
   */
  private CreditCard toCardViewModel(CardInfo cardInfo) {
    return new CreditCard.PaymentCardBuilder().id(cardInfo.getId())
        .setToken(cardInfo.getToken())
        .expirationMonth(cardInfo.getExpirationMonth())
        .expirationYear(cardInfo.getExpirationYear())
        .cardType(cardInfo.getCardType())
        .maskedNumber(cardInfo.getMaskedNumber())
        .reference(cardInfo.getReference())
        .build();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Login layout.
     */
    @BindView(R.id.request_email_log_in_layout) LinearLayout requestEmailLoginLayout;
    @BindView(R.id.email_log_in) TextView emailLogInButton;

    /**
     * Cards layout.
     */
    @BindView(R.id.card_management_view) CardManagementView cardManagementView;

    /**
     * Private, so holders are made only through create, which inflates the card management layout.
     */
    private ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public static ViewHolder create(ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.profile_lvi_card_management, parent, false);
      return new ViewHolder(view);
    }
  }
}
