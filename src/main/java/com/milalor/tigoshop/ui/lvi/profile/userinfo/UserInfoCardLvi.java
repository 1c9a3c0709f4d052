/*
 * Binds a UserInfoModel into the profile's user card: ViewHolder.create inflates the layout and
 * finds the three text views once, and bind copies the model's name, number and email into them.
 * setData only swaps the model, and the card shows it when the list binds the item again.
 */
package com.milalor.tigoshop.ui.lvi.profile.userinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.ui.lvi.LviItem;

/** The profile's first card: who the user is. */
public class UserInfoCardLvi implements LviItem<UserInfoCardLvi.ViewHolder> {

    private UserInfoModel data;

    public UserInfoCardLvi(UserInfoModel data) {
        this.data = data;
    }

    /** Shows at the next bind. */
    public void setData(UserInfoModel data) {
        this.data = data;
    }

    @Override
    public int getViewType() {
        return 300;
    }

    @Override
    public void bind(ViewHolder holder, int position) {
        holder.name.setText(data.getName());
        holder.number.setText(data.getPhoneNumber());
        holder.email.setText(data.getEmail());
        // A null email hides its view entirely, while a null name or number leaves that view
        // visible but empty, so the default UserInfoModel shows a blank name and number and no
        // email line.
        holder.email.setVisibility(data.getEmail() == null ? View.GONE : View.VISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView number;
        final TextView email;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.profile_user_name);
            number = itemView.findViewById(R.id.profile_user_number);
            email = itemView.findViewById(R.id.profile_user_email);
        }

        public static ViewHolder create(ViewGroup parent) {
            // Inflates without attaching to the parent, because the RecyclerView attaches the item
            // view itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_lvi_user_info, parent, false));
        }
    }
}
