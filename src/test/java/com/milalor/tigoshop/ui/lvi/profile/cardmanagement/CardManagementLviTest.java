/*
 * Follows a saved card from the shop's list to its deletion. The cards fetched for the device and
 * user "u-1001" feed a CardManagementModel; a bound CardManagementLvi hands the tapped card to its
 * listener, and that card's token then deletes it on the server and removes it from the model. The
 * main looper is idled after binding and after the click, so the inner list is laid out and the
 * click is delivered before anything is read.
 */
package com.milalor.tigoshop.ui.lvi.profile.cardmanagement;

import static com.milalor.tigoshop.ShopRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.ui.cardmanagement.model.CreditCard;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.util.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardManagementLviTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    /** The profile deletes the tapped card by its token, which the card item must hand on. */
    @Test
    public void aTappedSavedCardCarriesTheTokenItIsDeletedBy() throws Exception {
        shop.signIn();
        DataManager data = DataManager.getInstance();
        CardManagementModel model = new CardManagementModel(1, await(data.getCreditCards(DeviceInfo.getId(), "u-1001")));
        List<CreditCard> tapped = new ArrayList<>();
        // The last argument receives tapped cards; the other listener does nothing.
        CardManagementLvi item = new CardManagementLvi(model, v -> { }, tapped::add);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        CardManagementLvi.ViewHolder holder = CardManagementLvi.ViewHolder.create(parent);
        // The holder's view is attached to a laid-out parent so that its inner list can create its
        // rows.
        parent.addView(holder.itemView);
        item.bind(holder, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = holder.itemView.findViewById(R.id.card_list);
        // Taps the first card, which must exist after the looper ran.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String token = tapped.get(0).getToken();
        // The token the fixture's first card carries.
        assertEquals("tok-4111", token);
        await(data.deleteCreditCard(token));
        // removeCard returns true only if the model held a card with that token.
        assertTrue(model.removeCard(token));
        // The server now returns no cards, so deleting that one card emptied the fixture's list.
        assertTrue(await(data.getCreditCards(DeviceInfo.getId(), "u-1001")).isEmpty());
    }
}
