/*
 * Hosts the store screen: a four-tab bar whose selection swaps one fragment into a shared
 * container, plus a toolbar that shows the balance. onCreate builds the toolbar and tabs, then
 * routes any APP_LINK_KEY extra from the launch intent, and onNewIntent does the same for later
 * intents. Each tab carries a TabType tag, which selectTab reads to choose the fragment and
 * forward the link. The presenter is subscribed and asked for the balance in onStart and
 * unsubscribed in onStop, and the balance arrives through showBalance.
 */
package com.milalor.tigoshop.ui.store;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.BaseActivity;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.deeplink.model.AppLinkType;
import com.milalor.tigoshop.ui.store.products.ProductsFragment;
import com.milalor.tigoshop.ui.store.promos.PromosFragment;
import com.milalor.tigoshop.ui.store.purchase.model.PendingPurchase;
import com.milalor.tigoshop.ui.store.recharge.RechargeFragment;
import com.milalor.tigoshop.util.AppInitUtils;
import com.milalor.tigoshop.util.AppPreferences;
import com.milalor.tigoshop.util.StringUtils;

import timber.log.Timber;

public class StoreActivity extends BaseActivity implements StoreContract.View {

    /**
     * These values are stored as tab tags. The order in which setupTabs adds them fixes the tab
     * indexes, so PROMOS is index 0, the default tab.
     */
    public enum TabType {
        PROMOS, INTERNET, VOICE, RECHARGE
    }

    /**
     * Every tab fragment uses this one tag, and replace swaps the container's content, so only one
     * tab fragment exists at a time.
     */
    private static String TAB_FRAGMENT_TAG = "storeTabFragment123";
    /**
     * Drawable alpha runs from 0 to 255. Inactive icons use 180 and the selected icon uses 255.
     */
    private static int INACTIVE_TAB_ALPHA = 180;

    @BindView(R.id.store_tab_container)
    LinearLayout tabContainerLayout;
    @BindView(R.id.store_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.store_tbar_balance)
    TextView storeTbarBalanceText;

    private StoreContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_acitivy);

        ButterKnife.bind(this);

        new StorePresenter(this, DataManager.getInstance());

        setupToolbar();
        setupTabs();

        // getParcelableExtra returns null when there is no link, and handleDeepLink treats null as
        // "open the first tab".
        handleDeepLink(getIntent().getParcelableExtra("APP_LINK_KEY"));
    }

    @Override
    public void onStart() {
        super.onStart();
        AppInitUtils.onActivityStarted();
        // The balance is reloaded each time the activity becomes visible, paired with unsubscribe
        // in onStop.
        presenter.subscribe();
        presenter.loadBalance();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unsubscribe();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent is called");
        handleNewIntent(intent);
    }

    @Override
    public void setPresenter(StoreContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.store_toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupTabs() {
        // This reassigns the field ButterKnife already bound from the same id.
        tabLayout = (TabLayout) findViewById(R.id.store_tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The listener is attached only after all four tabs exist, so the first tab's automatic
        // selection on addTab shows no fragment. handleDeepLink then selects the initial tab.
        addTab(tabLayout, TabType.PROMOS, getString(R.string.store_tab_promos_text),
                ContextCompat.getDrawable(this, R.drawable.ic_tab_promo));
        addTab(tabLayout, TabType.INTERNET, getString(R.string.store_tab_internet_text),
                ContextCompat.getDrawable(this, R.drawable.ic_tab_internet));
        addTab(tabLayout, TabType.VOICE, getString(R.string.store_tab_voice_text),
                ContextCompat.getDrawable(this, R.drawable.ic_tab_voice));
        addTab(tabLayout, TabType.RECHARGE, getString(R.string.store_tab_recharge_text),
                ContextCompat.getDrawable(this, R.drawable.ic_tab_recargas));

        // Set listener for switch between tabs to fill content view properly
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab chosen by touch passes no link, so the fragment receives null.
                selectTab(tab, null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabAlpha(tab, INACTIVE_TAB_ALPHA);
            }

            // Reselecting the current tab does not rebuild its fragment.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void addTab(
            TabLayout tabLayout, TabType tabType, String tabTitle, Drawable tabIconDrawable) {
        // The tag and custom view are set before addTab so that the listeners and findTabByType
        // can read the TabType.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setTag(tabType);
        tab.setCustomView(R.layout.store_tab_custom_view);

        tabLayout.addTab(tab);

        View customTabView = tab.getCustomView();

        TextView tabTextView = (TextView) customTabView.findViewById(R.id.store_tab_text);
        tabTextView.setText(tabTitle);

        ImageView tabIcon = (ImageView) customTabView.findViewById(R.id.store_tab_icon);
        // PROMOS starts fully opaque because it is the default tab, and every other icon starts
        // dimmed.
        tabIconDrawable
                .setAlpha(tabType == TabType.PROMOS ? 255 : INACTIVE_TAB_ALPHA);
        tabIcon.setImageDrawable(tabIconDrawable);
    }

    /**
     * If the tab is not already selected, tab.select() fires onTabSelected, which re-enters here
     * with a null link. The outer call's replace is committed last, so the fragment that carries
     * the link is the one that remains.
     */
    protected void selectTab(TabLayout.Tab tab, AppLink appLink) {
        TabType selectedTabType = (TabType) tab.getTag();

        setTabAlpha(tab, 255);
        tab.select();

        switch (selectedTabType) {
            case PROMOS:
                showFragment(PromosFragment.newInstance(appLink));
                break;
            case INTERNET:
                showFragment(ProductsFragment
                        .newInstance(ProductsFragment.ProductListType.INTERNET, appLink));
                break;
            case VOICE:
                showFragment(ProductsFragment
                        .newInstance(ProductsFragment.ProductListType.VOICE, appLink));
                break;
            case RECHARGE:
                showFragment(RechargeFragment.newInstance(appLink));
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // commit is asynchronous, and successive replaces are applied in the order they were
        // committed.
        getSupportFragmentManager().beginTransaction()
                .replace(tabContainerLayout.getId(), fragment, TAB_FRAGMENT_TAG)
                .commit();
    }

    protected void setTabAlpha(TabLayout.Tab tab, int alpha) {
        View customTabView = tab.getCustomView();
        ImageView tabIcon =
                (ImageView) customTabView.findViewById(R.id.store_tab_icon);
        Drawable tabIconDrawable = tabIcon.getDrawable();
        // The alpha is changed on the icon's own drawable, then set back as the tab icon.
        tabIconDrawable.setAlpha(alpha);
        tab.setIcon(tabIconDrawable);
    }

    private TabLayout.Tab findTabForAppLink(AppLink appLink) {
        TabLayout.Tab tabForAppLink;
        AppLinkType linkType = appLink.getType();
        // An auth link is routed by the type that follows it. For example, TIGO_ID_AUTH with a
        // next type of DATA opens the Internet tab.
        AppLinkType resolvedLinkType =
                (linkType == AppLinkType.TIGO_ID_AUTH)
                        ? appLink.getNextType() : linkType;
        switch (resolvedLinkType) {
            case PROMO:
                tabForAppLink = findTabByType(TabType.PROMOS);
                break;
            case DATA:
                tabForAppLink = findTabByType(TabType.INTERNET);
                break;
            case VOICE:
                tabForAppLink = findTabByType(TabType.VOICE);
                break;
            case RECHARGE:
                tabForAppLink = findTabByType(TabType.RECHARGE);
                break;
            case TIGOMONEY_PURCHASE:
                tabForAppLink = findPurchaseTab(appLink);
                break;
            // Any other link type yields null, and handleDeepLink then falls back to the first
            // tab.
            default:
                tabForAppLink = null;
                Timber.e("DeepLink Tab Not Found");
                break;
        }

        return tabForAppLink;
    }

    /**
     * Linear search by tag over the tabs, returning null when no tab has the type.
     */
    private TabLayout.Tab findTabByType(TabType tabType) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab =
                    tabLayout.getTabAt(i);
            TabType currentTabType = (TabType) tab.getTag();
            if (currentTabType == tabType) {
                return tab;
            }
        }

        return null;
    }

    private void handleNewIntent(Intent intent) {
        if (intent.hasExtra("APP_LINK_KEY")) {
            handleDeepLink(intent.getParcelableExtra("APP_LINK_KEY"));
            // Removing the extra means this intent no longer carries the link once it has been
            // handled.
            intent.removeExtra("APP_LINK_KEY");
        }
    }

    private void handleDeepLink(AppLink appLink) {
        // The first tab, PROMOS, is used when there is no link or no matching tab.
        TabLayout.Tab tabForAppLink = tabLayout.getTabAt(0);
        if (appLink != null) {
            // Clears the link from the launch intent, so later getIntent reads in this instance no
            // longer see it.
            getIntent().removeExtra("APP_LINK_KEY");
            TabLayout.Tab foundTab = findTabForAppLink(appLink);
            if (foundTab != null) {
                tabForAppLink = foundTab;
            } else {
                Timber.e("Unable to find deepLink Tab, Setting default tab ");
            }
        }

        selectTab(tabForAppLink, appLink);
    }

    /**
     * Resolves a purchase link through the pending purchase saved in preferences. It fills a
     * missing product or transaction id from that purchase, then maps the purchase category
     * case-insensitively, so "internet" opens the Internet tab. Any other category, including
     * RECHARGE, or no pending purchase returns null, which sends handleDeepLink to the first tab.
     */
    private TabLayout.Tab findPurchaseTab(AppLink appLink) {
        TabLayout.Tab purchaseTab;
        PendingPurchase purchase = AppPreferences.getInstance().getPendingPurchase();
        if (purchase != null) {
            // The link is filled in before selectTab passes it to the fragment, where the link
            // lacks the product or the transaction of its own.
            if (StringUtils.isEmpty(appLink.getProductId())){
                appLink.setProductId(purchase.getProductId());
            }
            if (StringUtils.isEmpty(appLink.getTransactionId())) {
                appLink.setTransactionId(purchase.getTransactionId());
            }
            String category = purchase.getCategory();
            if (category.equalsIgnoreCase(TabType.PROMOS.name())) {
                purchaseTab = findTabByType(TabType.PROMOS);
            } else if (category
                    .equalsIgnoreCase(TabType.INTERNET.name())) {
                purchaseTab = findTabByType(TabType.INTERNET);
            } else if (category.equalsIgnoreCase(TabType.VOICE.name())
            ) {
                purchaseTab = findTabByType(TabType.VOICE);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return purchaseTab;
    }

    @OnClick(R.id.store_tbar_back_icon)
    public void backPressed() {
        super.onBackPressed();
    }

    @Override
    public void showBalance(String balance) {
        // The view is found by the same id as the bound field, and the balance is inserted into
        // the store_tbar_balance_text format string.
        TextView storeTbarBalanceText = (TextView) findViewById(R.id.store_tbar_balance);
        storeTbarBalanceText
                .setText(getString(R.string.store_tbar_balance_text, balance));
    }

}
