/*
 * Shows the store's promo list and opens the purchase screen for a promo named by an app link.
 * onViewCreated builds the presenter and list, and every onStart subscribes the presenter and asks
 * it for promos, while onStop unsubscribes. The presenter reports back through showPromos or
 * showError, which stop the spinner and switch between list, empty and error layouts. A matched
 * app link is dropped from the arguments once used, so later reloads do not reopen the purchase
 * screen.
 */
package com.milalor.tigoshop.ui.store.promos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseFragment;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.promos.PromoLvi;
import com.milalor.tigoshop.ui.store.promos.model.PromoList;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.util.ListScrollHelper;
import com.milalor.tigoshop.util.StringUtils;
import com.milalor.tigoshop.util.AnalyticsTracker;

import java.util.ArrayList;

public class PromosFragment extends BaseFragment implements PromosContract.PromosView {

    /**
     * Screen name sent to AnalyticsTracker for both screen views and list scrolls.
     */
    protected final String tag = "ShopPromo";
    /**
     * Set only through setPresenter; onStart and loadData dereference it, so it must be set before
     * the fragment starts.
     */
    private PromosContract.PromosPresenter presenter;
    private LviAdapter adapter;
    private Unbinder unbinder;

    @BindView(R.id.promos_swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.store_empty_list_layout)
    LinearLayout mPromosEmptyListLayout;
    @BindView(R.id.error_layout)
    LinearLayout mPromosErrorLayout;
    @BindView(R.id.empty_list_text)
    TextView emptyPromoText;

    public PromosFragment() {
    }

    /**
     * Creates a new instance of {@link PromosFragment}.
     *
     * @param appLink App Link data.
     * @return PromosFragment instance.
     */
    public static PromosFragment newInstance(AppLink appLink) {
        // Without a link the fragment has no arguments at all, which handleDeepLink treats as
        // nothing to open.
        if (appLink == null) {
            return new PromosFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("APP_LINK_KEY", appLink);
        PromosFragment fragment = new PromosFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_promos_fragment, container, false);
        // The returned Unbinder is kept so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new presenter is not stored here; the presenter field is filled only when
        // setPresenter is called.
        new PromosPresenterImpl(this, DataManager.getInstance());
        // Pull-to-refresh is turned off, so the layout serves only as a loading spinner driven by
        // loadData and the show methods.
        mRefreshLayout.setEnabled(false);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tigo_blue));
        // Must run after onCreateView has returned, because setupRecyclerView reads getView().
        setupRecyclerView();
        AnalyticsTracker.trackScreenView(tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.subscribe();
        // Promos are fetched again on every start, after the presenter has subscribed.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Also called by the retry text in the error layout.
     */
    @OnClick(R.id.error_retry_text)
    public void loadData() {
        // Hides both the empty and error layouts while the request runs; showPromos or showError
        // then picks which one to show.
        mRefreshLayout.setRefreshing(true);
        mPromosEmptyListLayout.setVisibility(View.GONE);
        mPromosErrorLayout.setVisibility(View.GONE);
        presenter.loadPromos();
    }

    @Override
    public void setPresenter(PromosContract.PromosPresenter presenter) {
        this.presenter = presenter;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.promos_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list until showPromos supplies items.
        this.adapter = new LviAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Each scroll the helper reports is logged through trackListScroll.
        new ListScrollHelper(recyclerView, this::trackListScroll);
    }

    /**
     * Tracks a scroll event of the promo list.
     */
    private void trackListScroll() {
        AnalyticsTracker.trackScroll(tag);
    }

    @Override
    public void showPromos(PromoList promoList) {
        mRefreshLayout.setRefreshing(false);
        mPromosErrorLayout.setVisibility(View.GONE);
        final ArrayList<LviItem> itemList = promoList.getItems();

        // An empty result shows the empty layout with the promo text; a non-empty one hides it.
        if (itemList.isEmpty()) {
            mPromosEmptyListLayout.setVisibility(View.VISIBLE);
            emptyPromoText.setText(getString(R.string.promo_empty_list_text));
        } else {
            mPromosEmptyListLayout.setVisibility(View.GONE);
        }

        adapter.setItems(itemList);

        // A deep link is only looked for when there are items to match it against.
        if (!itemList.isEmpty()) {
            handleDeepLink(itemList);
        }
    }

    @Override
    public void showError(boolean networkError) {
        mRefreshLayout.setRefreshing(false);
        mPromosEmptyListLayout.setVisibility(View.GONE);

        // The true case shows the network-error image and text, the false case the generic store
        // error image and text; the two images are never shown together.
        if (networkError) {
            ((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.GONE);
            ((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.store_error_text)).setText(getString(R.string.network_error));
        } else {
            ((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.VISIBLE);
            ((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.GONE);
            ((TextView) getActivity().findViewById(R.id.store_error_text)).setText(getString(R.string.store_error_text));
        }
        mPromosErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the purchase screen for the promo that the deep link points to, if it is in the list.
     *
     * @param itemList List of {@link LviItem}
     */
    private void handleDeepLink(ArrayList<LviItem> itemList) {
        if (getArguments() == null) {
            return;
        }
        AppLink appLink = getArguments().getParcelable("APP_LINK_KEY");
        // A link without a product id opens nothing.
        if (appLink == null || StringUtils.isEmpty(appLink.getProductId())) {
            return;
        }

        for (LviItem lviItem : itemList) {
            // Items that are not promos cannot match a product id and are skipped.
            if (!(lviItem instanceof PromoLvi)) {
                continue;
            }
            PromoLvi promoLvi = (PromoLvi) lviItem;
            if (appLink.getProductId().equals(promoLvi.getPromo().getId())) {
                // The key is removed before starting the purchase screen, so a later showPromos
                // (such as after the next onStart) finds no link; if nothing matches, the key
                // stays for the next load.
                getArguments().remove("APP_LINK_KEY");
                Intent purchase = PurchaseActivity.newIntent(getActivity(), new PurchaseRequest(promoLvi.getPromo()));
                startActivity(purchase);
                // Only the first promo whose id matches is opened.
                break;
            }
        }
    }
}
