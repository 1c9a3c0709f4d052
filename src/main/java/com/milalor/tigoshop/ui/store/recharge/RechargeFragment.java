/*
 * Builds the recharge screen as a single RecyclerView list, whose rows are chosen by AppConfig
 * flags: a card top-up row, recharge-method rows, and balance-lend products that the presenter
 * loads. The presenter is set only through setPresenter, so it must be in place before onStart
 * calls it. onStart rebuilds the rows and asks the presenter for amounts and products, and the
 * presenter answers through the RechargeView callbacks below. Pressing continue on the card row
 * shows a progress dialog, checks the phone number and fetches saved cards. It then opens either
 * the confirmation or the add-card screen, both built from the card row's phone number, selected
 * amount and amounts.
 */
package com.milalor.tigoshop.ui.store.recharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.ui.BaseFragment;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.store.StoreGroupHeaderLvi;
import com.milalor.tigoshop.ui.lvi.store.products.ProductLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpCreditCardItem;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpMethodLvi;
import com.milalor.tigoshop.ui.lvi.store.recharge.TopUpWithCreditCardLvi;
import com.milalor.tigoshop.ui.payment.model.CardPaymentInfo;
import com.milalor.tigoshop.ui.payment.model.CardPaymentItems;
import com.milalor.tigoshop.ui.payment.model.PaymentModel;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.confirmation.CardPaymentConfirmationActivity;
import com.milalor.tigoshop.ui.store.purchase.PurchaseActivity;
import com.milalor.tigoshop.ui.store.purchase.model.PurchaseRequest;
import com.milalor.tigoshop.ui.store.recharge.model.RechargeMethod;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.CurrentUser;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.ListScrollHelper;
import com.milalor.tigoshop.util.PhoneFormatter;
import com.milalor.tigoshop.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RechargeFragment extends BaseFragment implements RechargeContract.RechargeView {

	@BindView(R.id.recharge_swipe_refresh_layout)
	SwipeRefreshLayout mRefreshLayout;

	@BindView(R.id.store_empty_list_layout)
	LinearLayout mProductsEmptyListLayout;

	@BindView(R.id.error_layout)
	LinearLayout mRechargeErrorLayout;

	private LviAdapter lviAdapter;
	/**
	 * The list behind the adapter; addTopUpItems fills it first and onBalanceLoaded appends
	 * product rows after those.
	 */
	private ArrayList<LviItem> items = new ArrayList<>();
	protected RechargeContract.RechargePresenter presenter;
	protected final String screenName = "Topup";
	private Unbinder unbinder;
	/**
	 * Holds the dialog from the latest showProgress call, so hideProgress can dismiss only that
	 * one.
	 */
	private Dialog progressDialog;
	/**
	 * Assigned only in addTopUpItems when the credit card section is enabled; the payment,
	 * tracking and onTopUpItemUpdated code reads its state.
	 */
	private TopUpWithCreditCardLvi creditCardItem;

	public static RechargeFragment newInstance(AppLink appLink) {
		RechargeFragment rechargeFragment;
		// With no link the arguments stay unset, and openDeepLinkPurchase then returns at once.
		if (appLink == null) {
			rechargeFragment = new RechargeFragment();
		} else {
			Bundle bundle = new Bundle();
			// openDeepLinkPurchase reads the link back under this same key and removes it once
			// used.
			bundle.putParcelable("APP_LINK_KEY", appLink);
			rechargeFragment = new RechargeFragment();
			rechargeFragment.setArguments(bundle);
		}
		return rechargeFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.store_recharge_fragment, container, false);
		// Fills the @BindView fields and wires the retry click; the returned Unbinder is released
		// in onDestroyView.
		unbinder = ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The constructor's result is not kept, and the fragment reaches the presenter only
		// through the presenter field.
		new RechargePresenterImpl(this, DataManager.getInstance());

		mRefreshLayout.setEnabled(false);
		mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.tigo_blue));
		// setupRecyclerView calls getView(), so it can only run once onCreateView has returned the
		// root view.
		setupRecyclerView();

		AnalyticsTracker.trackScreen(screenName);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on each return to the screen, so the rows are rebuilt and reloaded every
		// time.
		presenter.start();
		loadItems();
		// The credit card row that the loaded amounts update is built only when the store is available.
		if (AppConfig.isStoreAvailable() && AppConfig.isCreditCardSectionEnabled()) {
			presenter.loadTopUpAmounts();
		}
		if (AppConfig.isBalanceLendEnabled()) {
			loadBalanceLendProducts();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with presenter.start() in onStart.
		presenter.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After this the bound view fields are null until the next onCreateView.
		unbinder.unbind();
	}

	@Override
	public void setPresenter(RechargeContract.RechargePresenter presenter) {
		this.presenter = presenter;
	}

	private void setupRecyclerView() {
		RecyclerView recyclerView = getView().findViewById(R.id.recharge_recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		lviAdapter = new LviAdapter(items);
		recyclerView.setAdapter(lviAdapter);
		// ListScrollHelper is handed a callback that logs a refresh event for screenName; what
		// triggers it is decided inside ListScrollHelper.
		new ListScrollHelper(recyclerView, () -> trackRefresh());
	}

	private void trackRefresh() {
		AnalyticsTracker.trackRefresh(screenName);
	}

	private void loadItems() {
		// start from an empty list of items
		items = new ArrayList<>();
		// With the store unavailable but balance lend enabled, nothing is shown here;
		// onBalanceLoaded or showError later shows products, the empty state or the error layout.
		if (AppConfig.isStoreAvailable()) {
			addTopUpItems();
		} else if (!AppConfig.isBalanceLendEnabled()) {
			showEmptyState();
		}
	}

	private void addTopUpItems() {
		if (AppConfig.isCreditCardSectionEnabled()) {
			items.add(new StoreGroupHeaderLvi(getString(R.string.top_up_with_credit_card_title)));

			// The row starts from an item built with 0, and onTopUpItemUpdated later replaces it
			// with the presenter's item.
			creditCardItem = new TopUpWithCreditCardLvi(new TopUpCreditCardItem(0), new TopUpWithCreditCardLvi.TopUpCreditCardCallback() {
				@Override
				public void onContinue(String submittedNumber) {
					// The dialog stays up until showErrorMessage, onPaymentMethodsLoaded,
					// onNoPaymentMethods or the disabled branch of fetchSavedCards calls
					// hideProgress.
					showProgress();

					// The user's own number goes straight to the saved cards; another number is
					// submitted to the presenter first.
					if (PhoneFormatter.normalize(submittedNumber).equals(PhoneFormatter.normalize(CurrentUser.getDefaultPhoneNumber()))) {
						fetchSavedCards();
					} else {
						presenter.submitPhoneNumber(submittedNumber);
					}
				}

				@Override
				public void onRetry() {
					// onTopUpItemUpdated stops this spinner only when the row's current state is
					// 2.
					mRefreshLayout.setRefreshing(true);
					presenter.loadTopUpAmounts();
				}
			});

			items.add(creditCardItem);
		}

		boolean isTigoMoneyAvailable = AppConfig.isTigoMoneyEnabled();
		boolean isManualEntryAvailable = AppConfig.isCreditCardMethodEnabled();
		// One shared header is added when at least one of the two method rows follows.
		if (isTigoMoneyAvailable || isManualEntryAvailable) {
			items.add(new StoreGroupHeaderLvi(getString(R.string.recharge_methods_subcategory_header)));
			clearErrors();
		}
		if (isTigoMoneyAvailable) {
			items.add(new TopUpMethodLvi(RechargeMethod.TIGO_MONEY, this::onTigoMoneyClicked));
		}
		if (isManualEntryAvailable) {
			items.add(new TopUpMethodLvi(RechargeMethod.CREDIT_CARD, this::onCreditCardClicked));
		}

		// Hands the rebuilt list to the adapter, replacing the list given to it in
		// setupRecyclerView.
		lviAdapter.setItems(items);
	}

	private void onTigoMoneyClicked(View view) {
		openTigoMoneyApp();
	}

	private void onCreditCardClicked(View view) {
		openTopUpWebsite();
	}

	/**
	 * Also the click handler for the error layout's retry text, wired through the generated
	 * binding.
	 */
	@OnClick(R.id.error_retry_text)
	public void loadBalanceLendProducts() {
		// Hiding both layouts first means a retry starts from a clean screen; showError or
		// showEmptyState shows them again if needed.
		mRefreshLayout.setRefreshing(true);
		mProductsEmptyListLayout.setVisibility(View.GONE);
		mRechargeErrorLayout.setVisibility(View.GONE);

		presenter.loadProducts();
	}

	@Override
	public void onBalanceLoaded(ArrayList<LviItem> lviItems, List<Map<String, Object>> products) {
		mRefreshLayout.setRefreshing(false);

		if (lviItems != null && !lviItems.isEmpty()) {
			// Products are appended after the top-up rows; for example, a header and card row
			// followed by three products gives five rows.
			items.addAll(lviItems);
			lviAdapter.setItems(items);

			AnalyticsTracker.trackBalance("Balance_Loans", "BALANCE", products, null, true);

			if (!lviItems.isEmpty()) {
				// Only after the products are in the list can a deep-linked product id be matched
				// to a row.
				openDeepLinkPurchase(lviItems);
			}
		} else {
			// When the store is available, an empty result leaves the top-up rows as they are and
			// shows no empty state.
			if (!AppConfig.isStoreAvailable()) {
				showEmptyState();
			}
		}
	}

	@Override
	public void showError(boolean isNetworkError) {
		mRefreshLayout.setRefreshing(false);
		// Errors are shown only when the store is unavailable; otherwise only the spinner stops
		// and the top-up rows stay visible.
		if (!AppConfig.isStoreAvailable()) {
			mProductsEmptyListLayout.setVisibility(View.GONE);
			// A network error swaps in the network image and text, and any other error uses the
			// generic store image and text.
			if (isNetworkError) {
				((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.GONE);
				((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.VISIBLE);
				((TextView) getActivity().findViewById(R.id.store_error_text)).setText(getString(R.string.network_error));
			} else {
				((ImageView) getActivity().findViewById(R.id.store_error_image)).setVisibility(View.VISIBLE);
				((ImageView) getActivity().findViewById(R.id.store_network_error_image)).setVisibility(View.GONE);
				((TextView) getActivity().findViewById(R.id.store_error_text)).setText(getString(R.string.store_error_text));
			}
			mRechargeErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNumberAccepted() {
		fetchSavedCards();
	}

	@Override
	public void showErrorMessage(String message) {
		hideProgress();
		DialogUtils.showMessageDialog(getContext(), message, getString(R.string.ok), null, true);
	}

	@Override
	public void onTopUpItemUpdated(TopUpCreditCardItem itemResponse) {
		TopUpCreditCardItem currentState = creditCardItem.getState();
		// The check reads the state before the new item is applied. After onRetry, the spinner
		// keeps running unless the row was in state 2.
		if (currentState != null && currentState.getState() == 2) {
			mRefreshLayout.setRefreshing(false);
		}

		// Yields null when no saved value matches. Analytics then gets a null name with the missing
		// flag set to true.
		ShopModels.TopUpAmount selectedTopUpAmount = findLastTopUpAmount(itemResponse.getAmounts());
		// Restores the previously saved amount as the selection before the row is redrawn.
		itemResponse.setSelectedAmount(selectedTopUpAmount);
		creditCardItem.setState(itemResponse);
		// Passes the same list again so the adapter redraws the updated card row.
		lviAdapter.setItems(items);
		AnalyticsTracker.trackPaymentMethod(selectedTopUpAmount == null ? null : selectedTopUpAmount.getName(), selectedTopUpAmount == null);
	}

	@Override
	public void onPaymentMethodsLoaded(List<ShopModels.CardInfo> paymentMethods) {
		hideProgress();

		//Available credit cards
		if (paymentMethods != null && !paymentMethods.isEmpty()) {
			openCardPaymentConfirmation(paymentMethods);
			return;
		}

		openAddCard();
	}

	@Override
	public void onNoPaymentMethods() {
		hideProgress();
		openAddCard();
	}

	/**
	 * Returns null for an empty or null saved value: the value of the last card top-up, matched
	 * against each amount's value.
	 */
	private ShopModels.TopUpAmount findLastTopUpAmount(List<ShopModels.TopUpAmount> amounts) {
		String lastTopUpValue = AppPreferences.getInstance().getSelectedCardId();

		if (!StringUtils.isEmpty(lastTopUpValue)) {
			// The saved preference value (read through getSelectedCardId) is compared with each
			// amount's getValue. For example, a saved "20" selects the amount whose value is "20".
			for (ShopModels.TopUpAmount amount : amounts) {
				if (amount.getValue().equals(lastTopUpValue)) {
					return amount;
				}
			}
		}
		return null;
	}

	protected void fetchSavedCards() {
		// When saved cards are disabled, no request is made: the dialog is closed and the add-card
		// screen opens directly.
		if (CurrentUser.isSavedCardsEnabled()) {
			Timber.d("Fetching Saved Cards");
			presenter.fetchSavedCards();
		} else {
			hideProgress();
			openAddCard();
		}
	}

	private void showEmptyState() {
		mRefreshLayout.setRefreshing(false);
		mRechargeErrorLayout.setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.empty_list_text)).setText(getString(R.string.balance_lend_products_empty_list_text));
		mProductsEmptyListLayout.setVisibility(View.VISIBLE);
	}

	private void openDeepLinkPurchase(ArrayList<LviItem> allItems) {
		if (getArguments() == null) return;
		final AppLink appLink = getArguments().getParcelable("APP_LINK_KEY");
		// Only a link that carries a product id can open a purchase.
		if (appLink == null || StringUtils.isEmpty(appLink.getProductId())) return;

		for (LviItem item : allItems) {
			if (!(item instanceof ProductLvi)) continue;
			ProductLvi productLvi = (ProductLvi) item;
			if (appLink.getProductId().equals(productLvi.getProduct().getId())) {
				// Removing the key makes the link open the purchase once; later reloads from
				// onStart find no link and return early.
				getArguments().remove("APP_LINK_KEY");
				PurchaseRequest request = new PurchaseRequest(productLvi.getProduct());
				startActivity(PurchaseActivity.newIntent(getActivity(), request));
				// Stops at the first product whose id matches.
				break;
			}
		}
	}

	private void openTopUpWebsite() {
		clearErrors();

		String topUpUrl = AppConfig.getTigoMoneyUrl();
		AnalyticsTracker.trackTigoMoneyUrl(topUpUrl);
		// openUri comes from BaseFragment and receives the URL that AppConfig supplies.
		openUri(Uri.parse(topUpUrl));
	}

	protected void showProgress() {
		// Each call creates a new dialog with an empty title and message, and overwrites the
		// field.
		progressDialog = ProgressDialog.show(getContext(), "", "");
	}

	private void hideProgress() {
		// The null check covers a hide that happens before any show.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void openAddCard() {
		// The selected amount may be null when no saved value matched in onTopUpItemUpdated.
		PaymentModel model = new PaymentModel(
			new CardPaymentInfo(
				creditCardItem.getState().getPhoneNumber(),
				creditCardItem.getSelectedAmount(),
				creditCardItem.getState().getAmounts()
			));

		startActivity(AddCardActivity.createIntent(getContext(), model, 0));

		trackPaymentRecord();
	}

	protected void openCardPaymentConfirmation(List<ShopModels.CardInfo> cards) {
		PaymentModel paymentModel = new PaymentModel(new CardPaymentInfo(
			creditCardItem.getState().getPhoneNumber(),
			creditCardItem.getSelectedAmount(),
			creditCardItem.getState().getAmounts()));
		// trackCardPayment later reads the selected card from this model's saved cards.
		paymentModel.setCards(cards);
		startActivity(CardPaymentConfirmationActivity.createIntent(getActivity(), paymentModel));

		trackPaymentRecord();
		trackCardPayment(paymentModel);
	}

	/**
	 * Tries three ways in order: an ACTION_VIEW intent bound to a package, used if an activity
	 * resolves it; then the package's launch intent; then a store page. The first that applies
	 * starts and returns.
	 */
	private void openTigoMoneyApp() {
		String appUrl = "";
		if (!StringUtils.isEmpty(appUrl)) {
			Intent installedAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
			installedAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installedAppIntent.setPackage("");
			if (installedAppIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				AnalyticsTracker.trackEvent("TigoMoney app installed", appUrl);
				getActivity().startActivity(installedAppIntent);
				return;
			}
		}

		Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("");
		if (intent != null) {
			AnalyticsTracker.trackEvent("TigoMoney app installed", "");
			getActivity().startActivity(intent);
			return;
		}

		String url = AppConfig.getTigoMoneyStoreUrl();
		// An empty configured store URL falls back to the fixed store address below.
		if (StringUtils.isEmpty(url)) {
			url = "http://play.google.com/store/apps/details?id=";
		}
		AnalyticsTracker.trackEvent("TigoMoney app not installed", url);
		Intent launchStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getActivity().startActivity(launchStore);
	}

	private void trackPaymentRecord() {
		ShopModels.TopUpAmount selectedAmount = creditCardItem.getSelectedAmount();
		// A null selected amount is logged with an empty name rather than null.
		AnalyticsTracker.trackCardSelection(creditCardItem.getState().getPhoneNumber(), selectedAmount == null ? "" : selectedAmount.getName());
	}

	private void trackCardPayment(PaymentModel paymentModel) {
		CardPaymentInfo cardPaymentInfo = paymentModel.getCardPaymentInfo();
		CardPaymentItems paymentItems = paymentModel.getSavedCards();

		ShopModels.TopUpAmount selectedAmount = cardPaymentInfo.getTopUpAmount();
		// Which card counts as selected is decided inside CardPaymentItems, from the cards set in
		// openCardPaymentConfirmation.
		ShopModels.CardInfo card = paymentItems.getSelectedCard();
		AnalyticsTracker.trackCardPayment(
			cardPaymentInfo.getPhoneNumber(),
			selectedAmount == null ? "" : selectedAmount.getName(),
			card.getCardType(),
			false,
			"");
	}

}
