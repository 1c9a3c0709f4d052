/*
 * Binds one item and then another onto the same ViewHolder, as a RecyclerView does when it
 * recycles a row, and checks that visibility, click handling and empty states follow the second
 * item only. rebound() puts both items into a fresh LviAdapter, creates a holder for the first
 * item's view type and binds positions 0 and then 1. The second test follows
 * TopUpWithCreditCardLvi's state: a chosen amount must survive a state swap and a newly created
 * holder, and the continue button must do nothing when there are no amounts.
 */
package com.milalor.tigoshop.ui.lvi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.favorites.model.FavoriteNumber;
import com.milalor.tigoshop.ui.lvi.favorites.FavoriteNumberLvi;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerCardLvi;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerItem;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.CardManagementPromo;
import com.milalor.tigoshop.ui.lvi.profile.cardmanagement.SaveCreditCardPromoLvi;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteItem;
import com.milalor.tigoshop.ui.lvi.profile.favorite.FavoriteModel;
import com.milalor.tigoshop.ui.lvi.profile.favorite.ProfileFavoriteCardLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpCreditCardItem;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpWithCreditCardLvi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A row a list reuses for another item shows that item alone: nothing of the one it showed before. */
@RunWith(RobolectricTestRunner.class)
public class ReboundRowsTest {

    private final Gson gson = new Gson();
    /**
     * Holders are inflated into this view, which is the content of a real activity so the
     * inflation has a themed context.
     */
    private FrameLayout parent;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
    }

    /** Binds the first item, then the second on the same holder, as a list does when it reuses a row. */
    private RecyclerView.ViewHolder rebound(LviItem first, LviItem second) {
        LviAdapter adapter = new LviAdapter(new ArrayList<>(Arrays.asList(first, second)));
        // Both items must have the same view type, since the holder is created for the first
        // item's type and then reused for the second.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, first.getViewType());
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        return holder;
    }

    @Test
    public void aReusedRowDropsTheNameTheLinkTheHiddenButtonAndTheEmptyPromptOfItsLastItem() {
        FavoriteNumber named = gson.fromJson("{status: 'ACTIVE', number: '300 1112233', name: 'Ana'}", FavoriteNumber.class);
        FavoriteNumber unnamed = gson.fromJson("{status: 'ACTIVE', number: '300 4445566'}", FavoriteNumber.class);
        View row = rebound(new FavoriteNumberLvi(named, null), new FavoriteNumberLvi(unnamed, null)).itemView;
        // The second item has no name, so the name view shown for the first item must be hidden
        // again.
        assertEquals(View.GONE, row.findViewById(R.id.favorite_number_name).getVisibility());

        HomeBannerItem linked = new HomeBannerItem(gson.fromJson("{title: 'Promo', link: 'com.milalor.tigoshop.co://promo?product_id=promo-2gb'}", ShopModels.Banner.class));
        HomeBannerItem linkless = new HomeBannerItem(gson.fromJson("{title: 'News'}", ShopModels.Banner.class));
        row = rebound(new HomeBannerCardLvi(linked), new HomeBannerCardLvi(linkless)).itemView;
        row.findViewById(R.id.home_banner_layout).performClick();
        // The linkless banner must start nothing when clicked, so the first banner's link must not
        // stay attached.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row = rebound(new SaveCreditCardPromoLvi(CardManagementPromo.createSavedCard("**** 1111"), null),
                new SaveCreditCardPromoLvi(CardManagementPromo.createPromo("Ana", v -> { }), null)).itemView;
        // The promo's action button must be visible after the saved-card bind, whatever that bind
        // did to it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.promo_action_button).getVisibility());

        FavoriteItem plan = new FavoriteItem("f-1", "Favoritos", "2 numbers", "Ver", "active");
        row = rebound(new ProfileFavoriteCardLvi(new FavoriteModel(FavoriteModel.FavoriteState.SUCCESS)),
                new ProfileFavoriteCardLvi(new FavoriteModel(FavoriteModel.FavoriteState.SUCCESS, Collections.singletonList(plan)))).itemView;
        // The first card has no favourites and the second has one plan, so the empty prompt must
        // be hidden.
        assertEquals(View.GONE, row.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void theCardTopUpKeepsItsChosenAmountInANewListAndShowsItsAmountsInAnotherRow() {
        List<ShopModels.TopUpAmount> amounts = gson.fromJson("[{id: 'a5', label: '$5.000', value: '5000'}, {id: 'a10', label: '$10.000', value: '10000'}]",
                new TypeToken<List<ShopModels.TopUpAmount>>() { }.getType());
        TopUpCreditCardItem state = new TopUpCreditCardItem(1, amounts);
        // Chooses the second amount, "a10".
        state.setSelectedAmount(amounts.get(1));
        state.setPhoneNumber("+573001234567");
        TopUpWithCreditCardLvi item = new TopUpWithCreditCardLvi(state, null);
        LviAdapter adapter = new LviAdapter(new ArrayList<>(Collections.singletonList(item)));
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, item.getViewType()), 0);

        // The new state offers only "a10", taken as subList(1, 2) of the two amounts.
        TopUpCreditCardItem shorter = new TopUpCreditCardItem(1, amounts.subList(1, 2));
        shorter.setPhoneNumber("+573001234567");
        item.setState(shorter);
        RecyclerView.ViewHolder other = adapter.onCreateViewHolder(parent, item.getViewType());
        // Binds the same item on a newly created holder, as when the row appears in a new list;
        // the choice must still be "a10", and the list must show the single amount.
        adapter.onBindViewHolder(other, 0);
        assertEquals("a10", item.getSelectedAmount().getId());
        RecyclerView list = other.itemView.findViewById(R.id.top_up_amount_list);
        assertEquals(1, list.getAdapter().getItemCount());

        List<String> continued = new ArrayList<>();
        // Has a phone number but no list of amounts.
        TopUpCreditCardItem numberOnly = new TopUpCreditCardItem(1);
        numberOnly.setPhoneNumber("+573001234567");
        TopUpWithCreditCardLvi noAmounts = new TopUpWithCreditCardLvi(numberOnly, new TopUpWithCreditCardLvi.TopUpCreditCardCallback() {
            @Override
            public void onContinue(String phoneNumber) {
                continued.add(phoneNumber);
            }

            @Override
            public void onRetry() {
            }
        });
        adapter = new LviAdapter(new ArrayList<>(Collections.singletonList(noAmounts)));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, noAmounts.getViewType());
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.top_up_continue).performClick();
        // Continue must not report the number while no amounts exist.
        assertEquals(Collections.emptyList(), continued);
    }
}
