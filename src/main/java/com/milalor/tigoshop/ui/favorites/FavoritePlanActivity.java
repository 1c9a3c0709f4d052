/*
 * Screen for one favorite plan: its name, description, price, renewal period, active numbers and
 * empty slots, with adding and removing of numbers. It is the view side of FavoritePlanContract.
 * onCreate reads the required plan id and builds the presenter, which hands itself back through
 * setPresenter. Each onResume either reloads the plan or adds a number picked earlier in the
 * contact picker. The presenter answers through showPlanDetails, showPricing and the add and
 * remove callbacks, and successful changes reload the plan. The state shared across these calls is
 * pendingNumber, set in onActivityResult and consumed in onResume, and progressDialog, opened
 * before a request and closed when its result arrives.
 */
package com.milalor.tigoshop.ui.favorites;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.data.source.model.Contact;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.contacts.SelectContactActivity;
import com.milalor.tigoshop.ui.favorites.model.FavoriteNumber;
import com.milalor.tigoshop.ui.favorites.model.PlanDetails;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.favorites.FavoriteNumberLvi;
import com.milalor.tigoshop.util.AccountInfo;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.NetworkUtils;
import com.milalor.tigoshop.util.PhoneFormatter;
import com.milalor.tigoshop.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FavoritePlanActivity extends BaseActivity implements FavoritePlanContract.FavoritePlanView {

    /**
     * Request code passed to startActivityForResult when an empty slot opens the contact picker.
     */
    public static final int CONTACT_PICKER_REQUEST = 1;

    //Intent extra holding the favorite plan id
    private static final String BUNDLE_EXTRA_FAVORITE_PLAN_ID = "favoritePlanId";

    @BindView(R.id.favorite_plan_swipe_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.favorite_plan_name_text)
    TextView mFavoritePlanName;

    @BindView(R.id.favorite_plan_details_text)
    TextView mFavoritePlanDetails;

    @BindView(R.id.active_numbers_text)
    TextView mActiveNumbersText;

    @BindView(R.id.favorite_numbers_recyclerView)
    RecyclerView mFavoriteNumbersRecyclerView;

    @BindView(R.id.favorite_plan_price_title)
    TextView mPriceTitle;

    @BindView(R.id.favorite_plan_price_text)
    TextView mPriceText;

    @BindView(R.id.favorite_plan_renewal_period_title)
    TextView mRenewalPeriodTitle;

    @BindView(R.id.favorite_plan_renewal_period_text)
    TextView mRenewalPeriodText;

    private FavoritePlanContract.FavoritePlanPresenter presenter;
    /**
     * Holds only FavoriteNumberLvi rows: active numbers first, then placeholders for free slots,
     * so loadActiveNumbers can cast every item.
     */
    private LviAdapter adapter;

    //Number picked in the contact picker, added on the next onResume
    private String pendingNumber;
    /**
     * Read once in onCreate and passed to every loadPlan and addNumber call.
     */
    private String planId;

    private Dialog progressDialog; //Keep reference to the dialog to dismiss it later

    /**
     * Builds the only intent shape onCreate accepts, because a start without this extra makes
     * onCreate throw.
     */
    public static Intent createIntent(Context context, String favoritePlanId){
        Intent intent = new Intent(context, FavoritePlanActivity.class);
        intent.putExtra(BUNDLE_EXTRA_FAVORITE_PLAN_ID, favoritePlanId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_plan_activity);
        ButterKnife.bind(this);

        //The plan id is required
        if(!getIntent().getExtras().containsKey(BUNDLE_EXTRA_FAVORITE_PLAN_ID))
            throw new NullPointerException("FavoritePlanId can't be null");

        planId = getIntent().getExtras().getString(BUNDLE_EXTRA_FAVORITE_PLAN_ID);
        // The presenter field is assigned only in setPresenter, so this construction must run
        // before onResume uses it.
        new FavoritePlanPresenterImpl(this, DataManager.getInstance());

        //Don't allow refreshing we call the service manually using onResume
        mRefreshLayout.setEnabled(false);
        // The refresh layout is used only as a loading indicator, switched on in onResume and off
        // by the presenter callbacks.
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tigo_blue));

        setupRecyclerView();
    }

    /**
     * Loads the plan details, or adds the pending number, every time the activity resumes: a
     * picked number's result arrives after onStart and before onResume.
     */
    @Override
    public void onResume() {
        // Runs on every resume, including the return from the contact picker, so the screen is
        // tracked again each time.
        super.onResume(); AnalyticsTracker.trackScreen("FavoritePlan");
        presenter.start();
        // Non-empty only when onActivityResult got RESULT_OK with a non-empty number; otherwise
        // the plan is simply reloaded.
        if(!TextUtils.isEmpty(pendingNumber)){
            showProgress(R.string.add_favorite_number_processing_dialog_text);
            //Add the number picked in the contact picker
            presenter.addNumber(planId, pendingNumber);
            //Reset pending number to not automatically add numbers in onResume
            pendingNumber = null;
        } else {
            // Cleared by showPlanDetails on success or by showFatalError on failure.
            mRefreshLayout.setRefreshing(true);
            //Start loading the plan details
            presenter.loadPlan(planId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the presenter while the screen is hidden; onResume starts it again.
        presenter.stop();
    }

    private void setupRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mFavoriteNumbersRecyclerView.setLayoutManager(layoutManager);
        // The list does not scroll on its own and moves with its scrolling parent instead.
        mFavoriteNumbersRecyclerView.setNestedScrollingEnabled(false);
        // Starts empty; showActiveNumbers replaces the whole list after each plan load.
        adapter = new LviAdapter(new ArrayList<>());
        mFavoriteNumbersRecyclerView.setAdapter(adapter);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(mFavoriteNumbersRecyclerView.getContext(), layoutManager.getOrientation());
        mFavoriteNumbersRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void setPresenter(FavoritePlanContract.FavoritePlanPresenter presenter) {
        this.presenter = presenter;
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackPressed() {
        onBackPressed();
    }

    @Override
    public void showFatalError() {
        // Clears both loading indicators before showing an error whose only button finishes the
        // activity, so the user cannot stay on an empty screen.
        mRefreshLayout.setRefreshing(false);
        dismissProgress();
        DialogUtils.showMessageDialog(this, getString(R.string.error_please_try_again), getString(R.string.ok),
                this::finish, true);
    }

    @Override
    public void showPlanDetails(PlanDetails details) {
        // Every load ends here, whether it was the first load or a reload after an add or remove,
        // so the progress dialog from those requests closes too.
        mRefreshLayout.setRefreshing(false);
        dismissProgress();
        mFavoritePlanName.setText(details.getName());
        mFavoritePlanDetails.setText(details.getDescription());
        showActiveNumbers(details);
    }

    @Override
    public void showPricing(PlanDetails details) {
        // Title and value are hidden together, so a label never shows without its value; the
        // renewal period below follows the same rule.
        if(StringUtils.isEmpty(details.getPrice())){
            mPriceTitle.setVisibility(View.GONE);
            mPriceText.setVisibility(View.GONE);
        } else {
            mPriceText.setText(details.getPrice());
            mPriceTitle.setVisibility(View.VISIBLE);
            mPriceText.setVisibility(View.VISIBLE);
        }

        if(StringUtils.isEmpty(details.getRenewalPeriod())) {
            mRenewalPeriodTitle.setVisibility(View.GONE);
            mRenewalPeriodText.setVisibility(View.GONE);
        } else {
            mRenewalPeriodText.setText(details.getRenewalPeriod());
            mRenewalPeriodTitle.setVisibility(View.VISIBLE);
            mRenewalPeriodText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the active numbers and, if {@link PlanDetails#getSlotCount()}
     * is greater, the available slots
     */
    private void showActiveNumbers(PlanDetails details) {
        mActiveNumbersText.setText(details.getActiveNumbersText());
        ArrayList<LviItem> lviItems = new ArrayList<>();

        for(FavoriteNumber number : details.getActiveNumbers()) {
            // Tapping an active number asks for confirmation before the presenter removes it.
            lviItems.add(new FavoriteNumberLvi(number, item -> confirmRemoveNumber(item)));
        }

        //Track active numbers viewed
        if(!details.getActiveNumbers().isEmpty()) AnalyticsTracker.trackActiveNumbersShown();

        // At this point the row count equals the number of active numbers. For example, 5 slots
        // with 2 active numbers add 3 "available" placeholder rows; with 5 or more active numbers
        // no placeholder is added.
        if(details.getSlotCount() > lviItems.size()) {
            addAvailableSlots(details.getSlotCount() - details.getActiveNumbers().size(), lviItems, details.getSlotOptions());
        }

        adapter.setItems(lviItems);

        // The per-number status requests go out only when a network connection exists; the plan
        // details are shown either way.
        if(NetworkUtils.isConnected(this)) loadActiveNumbers();
    }

    /**
     * Each placeholder is a FavoriteNumber with status AVAILABLE and the "available" label as its
     * number, so loadActiveNumbers skips it.
     */
    private void addAvailableSlots(int availableSlots, ArrayList<LviItem> lviItems, ArrayList<String> slotOptions) {
        for(int i = 0; i < availableSlots; i++){
            FavoriteNumber number = new FavoriteNumber();
            number.setStatus(FavoriteNumber.FavoriteNumberStatus.AVAILABLE);
            number.setNumber(getString(R.string.favorite_number_available));
            // Every placeholder opens the same picker with the plan's slot options, so it does not
            // matter which empty slot is tapped.
            lviItems.add(new FavoriteNumberLvi(number, item -> openContactPicker(slotOptions, item)));
        }
    }

    private void openContactPicker(ArrayList<String> slotOptions, FavoriteNumber item) {
        //Track contact picker opened
        AnalyticsTracker.trackContactPickerOpened();
        // Result is handled in onActivityResult
        startActivityForResult(SelectContactActivity.createIntent(this, slotOptions), CONTACT_PICKER_REQUEST);
    }

    /**
     * Sends each ACTIVE row to presenter.trackActiveNumber, one call per number, after the list
     * has been filled.
     */
    private void loadActiveNumbers() { //Only load status for the active numbers after loading the page
        for(LviItem item : adapter.getItems()){
            FavoriteNumberLvi numberLvi = (FavoriteNumberLvi) item;
            if(numberLvi.getNumber().getStatus() == FavoriteNumber.FavoriteNumberStatus.ACTIVE)
                presenter.trackActiveNumber(numberLvi);
        }
    }

    @Override
    public void removeNumberFromList(FavoriteNumberLvi item) {
        // Removes only the row from the list; slots and counts are rebuilt when onNumberRemoved
        // reloads the plan.
        adapter.removeItem(item);
    }

    private void confirmRemoveNumber(FavoriteNumber number) {
        // The contact is built from the number's own name, number and image so the confirmation
        // dialog can show who is being removed.
        Contact contact = Contact.create(number.getName(), number.getNumber(), number.getImageUrl(), false);
        DialogUtils.showConfirmationDialog(this, null, getString(R.string.remove_favorite_number_confirm_text),
                getString(R.string.remove_favorite_number_confirm_button), ContextCompat.getColor(this, R.color.red),
                getString(R.string.cancel), true, contact, () -> onRemoveConfirmed(number));
    }

    private void onRemoveConfirmed(FavoriteNumber number) {
        requestRemoveNumber(number);
    }

    private void requestRemoveNumber(FavoriteNumber number) {
        // The dialog stays open until showRemoveError, or until the reload started in
        // onNumberRemoved reaches showPlanDetails or showFatalError.
        showProgress(R.string.remove_favorite_number_processing_dialog_text);
        presenter.removeNumber(number);
    }

    @Override
    public void onNumberRemoved() {
        //Track remove success
        AnalyticsTracker.trackRemoveNumber();
        //Reload plan details
        presenter.loadPlan(planId);
    }

    @Override
    public void showRemoveError(String message) {
        //Track remove error
        AnalyticsTracker.trackRemoveNumberError();
        dismissProgress();
        // Shows the presenter's message, or a generic remove error when that message is empty.
        DialogUtils.showMessageDialog(this, StringUtils.isEmpty(message) ? getString(R.string.remove_favorite_number_error) : message, getString(R.string.ok), null, true);
    }

    private void dismissProgress() {
        // Checking null and isShowing lets this run when no request was made or the dialog is
        // already closed.
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress(int messageResId) {
        // Keeps the new dialog in the field so the next dismissProgress closes it; the title is
        // empty.
        progressDialog = ProgressDialog.show(this, "", getString(messageResId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves pendingNumber unchanged, so the next onResume just reloads the
        // plan.
        if(resultCode == RESULT_OK) {

            String number = data.getStringExtra("selected_number_result");
            Timber.d("Add Favorite Number Selected Number: %s", number);
            if(!StringUtils.isEmpty(number)) {
                // The country code comes from the account's region. With code 57, "3001234567"
                // becomes "573001234567", and a number already starting with "57" is kept as it
                // is.
                String normalized = PhoneFormatter.normalize(number);
                int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(AccountInfo.getInstance().getRegion());
                if(!normalized.startsWith(Integer.valueOf(countryCode).toString())){
                    normalized = Integer.valueOf(countryCode).toString() + normalized;
                }
                Timber.d("Add Favorite Number Final number to add: %s", normalized);
                //Track contact selected
                AnalyticsTracker.trackContactSelected(data.getStringExtra("selected_number_tracking_label"));
                //The number is added in onResume
                pendingNumber = normalized;
            }
        }
    }

    @Override
    public void onNumberAdded(String number) {
        AnalyticsTracker.trackAddNumber();
        // Stored before the reload, so the recent list updates even if the reload then fails.
        saveRecentNumber(number);
        // The progress dialog from onResume is dismissed when this reload finishes.
        presenter.loadPlan(planId);
    }

    @Override
    public void showAddError(String message) {
        //Track add number error
        AnalyticsTracker.trackAddNumberError();
        dismissProgress();
        // Shows the presenter's message, or a generic add error when that message is empty.
        DialogUtils.showMessageDialog(this, StringUtils.isEmpty(message) ? getString(R.string.add_favorite_number_error) : message, getString(R.string.ok), null, true);
    }

    private void saveRecentNumber(String number) {
        // Keeps at most three numbers, oldest first, with no duplicates. Adding "d" to [a, b, c]
        // drops "a" and gives [b, c, d], while adding "b" changes nothing and saves nothing.
        List<String> recentlyAddedNumbers = AppPreferences.getInstance().getRecentNumbers();
        if(recentlyAddedNumbers.contains(number)) return;
        if(recentlyAddedNumbers.size() >= 3) recentlyAddedNumbers.remove(0);
        recentlyAddedNumbers.add(number);
        AppPreferences.getInstance().saveRecentNumbers(recentlyAddedNumbers);
    }
}
