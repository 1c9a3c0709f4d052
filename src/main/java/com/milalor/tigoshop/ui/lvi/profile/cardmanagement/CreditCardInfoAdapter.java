/*
 * Lists saved cards in a RecyclerView, one row per CardInfo, each showing a type icon, masked
 * number, expiry text and an action button. The click listener is attached once when a holder is
 * created and looks up the card by the holder's current adapter position at click time. Recycled
 * rows therefore report the card they now show.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels.CardInfo;

import java.util.List;

public class CreditCardInfoAdapter extends RecyclerView.Adapter {
  private List<CardInfo> cards;
  private CardActionListener listener;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((ViewHolder) holder, position);
  }

  public ViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.credit_card_info_layout, parent, false);
    ViewHolder holder = new ViewHolder(view);

    // Set once per holder rather than on each bind, since the position is resolved at click time.
    holder.actionButton.setOnClickListener(v -> onActionClicked(holder, v));

    return holder;
  }

  private void onActionClicked(ViewHolder holder, View view) {
    int position = holder.getAdapterPosition();
    // NO_POSITION comes up while a row is being removed or before layout has run; the tap is then
    // ignored.
    if (position != RecyclerView.NO_POSITION) {
      CardInfo cardInfo = cards.get(position);
      if (cardInfo != null && listener != null) {
        listener.onCardSelected(cardInfo);
      }
    }
  }

  public void bindHolder(ViewHolder holder, int position) {
    CardInfo info = cards.get(position);
    // A null entry leaves the holder's views as an earlier bind left them.
    if (info != null) {
      int icon;
      // MASTERCARD and VISA get their own icons; every other type gets the empty card icon.
      switch (info.getCardType()) {
        case MASTERCARD:
          icon = R.drawable.ic_mastercard_icon;
          break;
        case VISA:
          icon = R.drawable.ic_visa_icon;
          break;
        default:
          icon = R.drawable.ic_empty_card_icon;
      }
      holder.typeIcon.setImageResource(icon);
      holder.cardNumber.setText(info.getMaskedNumber());
      // Month and year fill the card_expire_month_year format string in that order.
      holder.cardExpiration.setText(
          holder.itemView.getContext()
              .getResources()
              .getString(R.string.card_expire_month_year, info.getExpirationMonth(), info.getExpirationYear()));
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows, so the adapter never reads from it in that state.
    return cards == null ? 0 : cards.size();
  }


  static class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.card_type_icon)
    ImageView typeIcon;
    @BindView(R.id.card_number)
    TextView cardNumber;
    @BindView(R.id.card_expiration)
    TextView cardExpiration;
    @BindView(R.id.action_button)
    TextView actionButton;

    ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public interface CardActionListener {
    void onCardSelected(CardInfo cardInfo);
  }
}
