/*
 * Lets the user pick a phone number, either from the device contacts or typed into the search
 * field, and returns it to the caller. onStart subscribes the presenter and loads contacts once
 * READ_CONTACTS is granted. The presenter answers through onContactsLoaded, which stores the list
 * and rebuilds the display. Every load and every search edit goes through filterContacts. It picks
 * between the list, a no-match message and a new-number prompt, and rebuilds the adapter items
 * with saved favorite numbers first under their own header. Picking an entry opens a confirmation
 * dialog, and confirming finishes with RESULT_OK carrying the number and a tracking label.
 */
package com.milalor.tigoshop.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.model.Contact;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.lvi.LviAdapter;
import com.milalor.tigoshop.ui.lvi.LviItem;
import com.milalor.tigoshop.ui.lvi.contacts.ContactHeaderLvi;
import com.milalor.tigoshop.ui.lvi.contacts.ContactLvi;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.AnalyticsTracker;
import com.milalor.tigoshop.util.DialogUtils;
import com.milalor.tigoshop.util.KeyboardUtils;
import com.milalor.tigoshop.util.NetworkUtils;
import com.milalor.tigoshop.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SelectContactActivity extends BaseActivity implements ContactsContract.View, NetworkUtils.PermissionCallback {

    /**
     * Result keys for the caller: the chosen number and a label telling how it was chosen
     * (Contact, NewNumber or LastConfiguredNumber).
     */
    public static final String EXTRA_SELECTED_NUMBER_RESULT = "selected_number_result";
    public static final String EXTRA_SELECTED_NUMBER_TRACKING_LABEL = "selected_number_tracking_label";
    /**
     * Present only when createIntent got a non-empty list; otherwise staredContacts stays null.
     */
    private static final String EXTRA_STARED_CONTACT_LIST = "stared_contact_list";

    private static final String TRACKING_LABEL_CONTACT = "Contact";
    private static final String TRACKING_LABEL_NEW_NUMBER = "NewNumber";

    /**
     * ButterKnife.bind assigns these fields through SelectContactActivity_ViewBinding, so they
     * cannot be private, and they are null until that runs in onCreate.
     */
    @BindView(R.id.select_contact_swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.search_field)
    EditText searchEditText;

    @BindView(R.id.contacts_recyclerView)
    RecyclerView contactsRecyclerView;

    @BindView(R.id.no_search_match_layout)
    LinearLayout noSearchMatchLayout;

    @BindView(R.id.new_number_layout)
    RelativeLayout newNumberLayout;

    @BindView(R.id.new_number_text)
    TextView newNumberText;

    @BindView(R.id.select_number_plus_text)
    TextView selectNumberPlusText;

    private LviAdapter adapter;
    /**
     * Starts empty so filterContacts works before the presenter answers; onContactsLoaded then
     * replaces it with the presenter's own list object.
     */
    private List<Contact> allContacts = new ArrayList<>(2);
    /**
     * Cleared and refilled on every filter pass, so it always reflects the latest query.
     */
    private List<Contact> filteredContacts = new ArrayList<>();

    private List<String> favoriteNumbers = new ArrayList<>();
    private List<String> staredContacts;

    /**
     * Cache for getRecentItems; recentItemsBuilt makes it build once per activity instance.
     */
    private List<LviItem> recentItems = new ArrayList<>();
    private boolean recentItemsBuilt;

    /**
     * Assigned only through setPresenter; onStart and loadContacts dereference it, so it must be
     * set before onStart runs.
     */
    private ContactsContract.Presenter presenter;

    /**
     * A null or empty favorites list adds no extra, so the screen then asks the presenter for
     * contacts with a null starred list.
     */
    public static Intent createIntent(Context context, ArrayList<String> favorites) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        if (favorites != null && !favorites.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_STARED_CONTACT_LIST, favorites);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact_activity);
        ButterKnife.bind(this);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The constructed presenter is not stored here; the presenter field is filled only by
        // setPresenter.
        new ContactsPresenter(this);
        Drawable searchIcon = ContextCompat.getDrawable(this, R.drawable.ic_search);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);

        if (getIntent().hasExtra(EXTRA_STARED_CONTACT_LIST)) {
            staredContacts = getIntent().getExtras().getStringArrayList(EXTRA_STARED_CONTACT_LIST);
        }

        // Read once per creation; the recent section is built from this list.
        favoriteNumbers = loadFavoriteNumbers();

        // Pull-to-refresh is disabled, so the layout serves only as the loading spinner toggled by
        // loadContacts and onContactsLoaded.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.tigo_blue));

        setupRecyclerView();
        setupSearchField();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackScreenView("SelectFavoriteNumber");

        presenter.subscribe();

        // Runs on every start, so coming back to the screen reloads the contacts or asks for
        // permission again.
        loadContacts();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Balances the subscribe call in onStart.
        presenter.unsubscribe();
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        contactsRecyclerView.setLayoutManager(linearLayoutManager);
        contactsRecyclerView.setNestedScrollingEnabled(false);

        // Starts with no items; filterContacts supplies them through setItems.
        adapter = new LviAdapter(new ArrayList<>());
        contactsRecyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        contactsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void setupSearchField() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including clearing the field, which passes an empty
                // string and shows all contacts.
                filterContacts(s.toString());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This activity is passed as the PermissionCallback for the result.
        NetworkUtils.handlePermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionGranted() {
        AnalyticsTracker.trackPermissionGranted("READ_CONTACTS");
        // Retries the load now that contacts can be read.
        loadContacts();
    }

    @Override
    public void onPermissionDenied() {
        AnalyticsTracker.trackPermissionDenied("READ_CONTACTS");
        // Only logs either way; nothing is requested again until the next onStart calls
        // loadContacts.
        if (NetworkUtils.shouldShowContactsRationale(this)) {
            Timber.i("onPermissionDenied: Show explanation to try again");
        } else {
            Timber.i("onPermissionDenied: I can't request again .. Don't list contacts");
        }
    }

    @Override
    public void setPresenter(ContactsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @OnClick(R.id.tbar_back_icon)
    public void onToolBarBackPressed() {
        onBackPressed();
    }

    @OnClick(R.id.new_number_layout)
    public void selectNewNumber() {
        // Taps do nothing while the typed text is not a valid number, even though the prompt is
        // shown for any digits-only text.
        if (PhoneUtils.isValidNumber(searchEditText.getText().toString())) {
            KeyboardUtils.hideKeyboard(searchEditText);
            // Wraps the typed text as the number of a Contact so it goes through the same
            // confirmation dialog as list picks.
            final Contact contact = Contact.create(null, searchEditText.getText().toString(), null, false);
            showConfirmDialog(contact, "LastConfiguredNumber");
        }
    }

    private void loadContacts() {
        // With permission, shows the spinner and asks the presenter, passing the starred list
        // (possibly null); the answer arrives in onContactsLoaded.
        if (NetworkUtils.hasContactsPermission(this)) {
            refreshLayout.setRefreshing(true);
            presenter.loadContacts(staredContacts);
        } else {
            // Renders the screen from the current, possibly empty, contacts before asking. With
            // nothing loaded and no query, this shows the no-match message.
            filterContacts(null);
            AnalyticsTracker.trackPermissionRequested("READ_CONTACTS");
            NetworkUtils.requestContactsPermission(this);
        }
    }

    @Override
    public void onContactsLoaded(final List<Contact> contacts) {
        // Re-filters with no query; text already typed in the search field is not reapplied here.
        allContacts = contacts;
        refreshLayout.setRefreshing(false);
        filterContacts(null);
    }

    private void filterContacts(String query) {
        // Filter contacts
        filteredContacts.clear();
        // Trimming turns whitespace-only input into an empty query, which shows every contact;
        // null stays null.
        query = query == null ? null : query.trim();
        if (TextUtils.isEmpty(query)) {
            filteredContacts.addAll(allContacts);
        } else {
            final String queryLow = query.toLowerCase();
            for (final Contact contact : allContacts) {
                // Names match as a case-insensitive substring, and numbers by a prefix test of the
                // normalized number against the trimmed query. Example: query 300 keeps a contact
                // whose normalized number is 3001234567 and one named Studio 300.
                if (contact.getName().toLowerCase().contains(queryLow) ||
                        contact.getNormalizedNumber().startsWith(query)) {
                    filteredContacts.add(contact);
                }
            }
        }

        if (filteredContacts.isEmpty()) {
            // A digits-only query with no match is offered as a new number. For example, 3001
            // shows the prompt, and the plus text shows only if PhoneUtils accepts it. Text with
            // letters, inner spaces or a plus sign shows the no-match message instead.
            if (!TextUtils.isEmpty(query) && TextUtils.isDigitsOnly(query)) {
                showNewNumberPrompt();
                newNumberText.setText(query);

                if (PhoneUtils.isValidNumber(query))
                    selectNumberPlusText.setVisibility(View.VISIBLE);
                else
                    selectNumberPlusText.setVisibility(View.GONE);
            } else {
                showNoMatchMessage();
            }
        } else {
            showContactList();
        }

        // Build items for display
        final List<LviItem> lviItems = new ArrayList<>(filteredContacts.size());

        // Let's add the recent items
        List<LviItem> recentItems = getRecentItems();
        // Recent entries come first under their own header whatever the query, since
        // getRecentItems ignores the filter.
        if (!recentItems.isEmpty()) {
            lviItems.add(new ContactHeaderLvi(getString(R.string.recently_used_title)));
            lviItems.addAll(recentItems);
        }

        // Add the header for the contacts
        if (!filteredContacts.isEmpty()) {
            // The contacts header is added only when at least one contact matched.
            lviItems.add(new ContactHeaderLvi(getString(R.string.contacts_list_title)));

            for (final Contact contact : filteredContacts) {
                lviItems.add(new ContactLvi(contact, item -> onContactSelected(item)));
            }
        }

        // The adapter is told to redraw everything after its items are replaced.
        adapter.setItems(lviItems);
        adapter.notifyDataSetChanged();
    }

    private void onContactSelected(final Contact contact) {
        showConfirmDialog(contact, TRACKING_LABEL_CONTACT);
    }

    /**
     * Builds the recent items on the first call and caches them; later calls return the same items
     * even after allContacts is replaced. So a favorite looked up before contacts loaded keeps its
     * placeholder contact. Each favorite is matched to a contact by normalized number, with the
     * last match winning. An unmatched number gets a Contact built from the number, with the
     * starred flag from Contact.isStarred.
     */
    private List<LviItem> getRecentItems() {
        if (recentItemsBuilt) {
            return recentItems;
        }

        recentItems = new ArrayList<>(favoriteNumbers.size());
        for (final String number : favoriteNumbers) {
            // Try to get the contact
            Contact recentContact = null;
            for (Contact contact : allContacts) {
                if (number.equals(contact.getNormalizedNumber())) recentContact = contact;
            }

            // If we couldn't find it, create a dummy one
            if (recentContact == null) {
                recentContact = Contact.create(null, number, null, Contact.isStarred(number, staredContacts));
            }
            // Recent picks report the NewNumber label, not Contact.
            recentItems.add(new ContactLvi(recentContact, item -> confirmNewNumber(item)));
        }

        recentItemsBuilt = true;
        return recentItems;
    }

    private void confirmNewNumber(final Contact contact) {
        showConfirmDialog(contact, TRACKING_LABEL_NEW_NUMBER);
    }

    private List<String> loadFavoriteNumbers() {
        return AppPreferences.getInstance().getFavoriteNumbers();
    }

    private void showContactList() {
        contactsRecyclerView.setVisibility(View.VISIBLE);
        noSearchMatchLayout.setVisibility(View.GONE);
        newNumberLayout.setVisibility(View.GONE);
    }

    private void showNoMatchMessage() {
        noSearchMatchLayout.setVisibility(View.VISIBLE);
        newNumberLayout.setVisibility(View.GONE);
        contactsRecyclerView.setVisibility(View.GONE);
    }

    private void showNewNumberPrompt() {
        noSearchMatchLayout.setVisibility(View.GONE);
        contactsRecyclerView.setVisibility(View.GONE);
        newNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog gets the contact and a confirm action; confirming runs onConfirmed, which ends
     * the screen with the result.
     */
    private void showConfirmDialog(Contact contact, String trackingLabel) {
        DialogUtils.showConfirmationDialog(
                this,
                null,
                getString(R.string.add_favorite_confirm_dialog_text),
                getString(R.string.confirm),
                ContextCompat.getColor(this, R.color.light_blue),
                getString(R.string.cancel),
                true,
                contact,
                () -> onConfirmed(contact, trackingLabel)
        );
    }

    private void onConfirmed(final Contact contact, final String trackingLabel) {
        finishWithSelection(contact, trackingLabel);
    }

    private void finishWithSelection(final Contact contact, final String trackingLabel) {
        final Intent resultData = new Intent();
        // Returns the number from getNumber, not the normalized number used for matching.
        resultData.putExtra(EXTRA_SELECTED_NUMBER_RESULT, contact.getNumber());
        resultData.putExtra(EXTRA_SELECTED_NUMBER_TRACKING_LABEL, trackingLabel);
        // The result is set before finish so the caller receives it.
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

}
