/*
 * Turns one FavoriteNumber into a list row. bind always shows the number and shows the name only
 * when it is non-empty, then splits on status. An active number may load a remote icon and, when
 * AppConfig allows removal, offers a remove action. Any other status gets a dashed placeholder
 * icon and an activate action. Both actions call the same StatusListener with the bound number,
 * and the ViewHolder inflates the row layout and binds its views through ButterKnife.
 */
package com.milalor.tigoshop.ui.lvi.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.favorites.model.FavoriteNumber;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * Lvi for showing a Favorite Number.
 */
public class FavoriteNumberLvi implements LviItem<FavoriteNumberLvi.ViewHolder> {

  /**
   * The number this row shows. bind and both click handlers read it, so the listener receives the
   * instance given to the constructor.
   */
  private FavoriteNumber number;
  /**
   * May be null. bind then shows the status text but attaches no click listener.
   */
  private StatusListener listener;

  public FavoriteNumberLvi(FavoriteNumber number, StatusListener listener) {
    this.number = number;
    this.listener = listener;
  }

  @Override public int getViewType() {
    // View type id this row reports to the adapter. It keeps favorite rows apart from the banner
    // (100) and card management (302) rows.
    return 400;
  }


  @Override public void bind(ViewHolder holder, int position) {
    Context context = holder.itemView.getContext();
    holder.msisdnText.setText(number.getNumber());

    // The name row is visible only when a name is present.
    if (!StringUtils.isEmpty(number.getName())) {
      holder.nameText.setVisibility(View.VISIBLE);
      holder.nameText.setText(number.getName());
    } else {
      holder.nameText.setVisibility(View.GONE);
    }

    // Only ACTIVE takes this branch; every other status value gets the dashed icon and the
    // activate text.
    if (number.getStatus() == FavoriteNumber.FavoriteNumberStatus.ACTIVE) {
      bindActiveState(context, holder);
      loadIcon(context, holder);
    } else {
      holder.iconImage.setImageDrawable(
          ContextCompat.getDrawable(context, R.drawable.circle_dashed_blue));
      holder.statusText.setText(context.getString(R.string.favorite_number_status_activate));
      holder.statusText.setVisibility(View.VISIBLE);

      if (listener != null) {
        holder.statusText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            onActivateClicked(view);
          }
        });
      }
    }
  }

  private void onActivateClicked(View view) {
    // Passes the number rather than the view, so activate and remove arrive through the same
    // callback and can only be told apart by the number's status.
    listener.onStatusClicked(number);
  }

  public FavoriteNumber getNumber() {
    return number;
  }

  private void bindActiveState(Context context, ViewHolder holder) {
    // When removal is disabled the status text is hidden, so an active row offers no action at
    // all.
    if (AppConfig.canRemoveFavoriteNumbers()) {
      holder.statusText.setText(context.getString(R.string.favorite_number_status_remove));
      holder.statusText.setVisibility(View.VISIBLE);

      if (listener != null) {
        holder.statusText.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            onRemoveClicked(view);
          }
        });
      }
    } else {
      holder.statusText.setVisibility(View.GONE);
    }
  }

  private void onRemoveClicked(View view) {
    listener.onStatusClicked(number);
  }

  private void loadIcon(Context context, ViewHolder holder) {
    // A null or empty URL skips Picasso and sets the default profile drawable directly. A failed
    // load ends on the same drawable through error().
    if (number.getImageUrl() != null && !number.getImageUrl().isEmpty()) {
      Picasso.with(context)
          .load(number.getImageUrl())
          .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_profile_blue))
          .error(ContextCompat.getDrawable(context, R.drawable.ic_profile_blue))
          .into(holder.iconImage);
    } else holder.iconImage.setImageDrawable(
        ContextCompat.getDrawable(context, R.drawable.ic_profile_blue));
  }

  /**
   * Receives the row's number when its status text is tapped, for both the activate and the remove
   * action.
   */
  public interface StatusListener {
    void onStatusClicked(FavoriteNumber number);
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.favorite_number_icon) ImageView iconImage;
    @BindView(R.id.favorite_number_name) TextView nameText;
    @BindView(R.id.favorite_number_msisdn) TextView msisdnText;
    @BindView(R.id.favorite_number_status) TextView statusText;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView attaches the row itself, while parent
     * still supplies the layout params.
     */
    public static ViewHolder create(ViewGroup parent) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.favorite_number_lvi, parent, false);
      return new ViewHolder(view);
    }
  }
}
