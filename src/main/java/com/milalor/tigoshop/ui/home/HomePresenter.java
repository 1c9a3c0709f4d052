/*
 * Loads the home screen's cards and pushes each card's state to the navigator as it arrives. Each
 * resume or refresh starts the balance, lend-score and banner requests together. Each failure
 * updates its own card and is then swallowed, so the merged load completes and onRefreshDone
 * follows once every request has ended, unless stop clears it first. Balances are split by
 * category name into the core, internet, voice, SMS and apps cards, and the data total is worked
 * out from the amount strings.
 */
package com.milalor.tigoshop.ui.home;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState.BalanceType;
import com.milalor.tigoshop.ui.lvi.balances.BalanceCardState.LoadState;
import com.milalor.tigoshop.ui.lvi.balances.BalanceItem;
import com.milalor.tigoshop.ui.lvi.balances.coreBalanceInternet.CoreBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.internetBalance.InternetBalanceState;
import com.milalor.tigoshop.ui.lvi.balances.lendscore.BalanceModel;
import com.milalor.tigoshop.ui.lvi.homeBanner.HomeBannerItem;
import com.milalor.tigoshop.ui.lvi.store.products.Product;
import com.milalor.tigoshop.util.AppConfig;
import com.milalor.tigoshop.util.DateFormatter;
import com.milalor.tigoshop.util.StringUtils;
import com.pushwoosh.Pushwoosh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

/**
 * Loads the home cards: the balances by category (GET balance_categories), the lend score when
 * balance lending is on, and the first banner; sends the push token to the shop.
 */
public class HomePresenter implements HomeScreen.Presenter {

    /** An amount of data such as "1 GB" or "500 MB". */
    private static final Pattern DATA_AMOUNT = Pattern.compile("([0-9]+(?:[.,][0-9]+)?)\\s*([KMGT]?B)\\b",
            Pattern.CASE_INSENSITIVE);
    /**
     * The unit letters in order of powers of 1024: index 0 is bytes, 1 kilobytes, and so on up to
     * 4 for terabytes.
     */
    private static final String UNITS = "BKMGT";
    /** A package that ends within this many days shows the days it has left. */
    private static final int SOON_DAYS = 7;

    private final HomeScreen.Navigator view;
    private final DataManager dataManager;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public HomePresenter(HomeScreen.Navigator view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void resume() {
        // resume and refresh run the same full load; calling either while a load is running starts
        // another set of requests alongside the first.
        load();
    }

    @Override
    public void refresh() {
        load();
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    @Override
    public void onPushRegistered() {
        // A null token sends nothing.
        String token = Pushwoosh.getInstance().getPushToken();
        if (token != null) {
            dataManager.registerDevice(token).subscribe(() -> Timber.d("Push token sent to the shop"),
                    e -> Timber.e(e, "Push token not sent"));
        }
    }

    private void load() {
        List<Completable> loads = new ArrayList<>();
        // onErrorComplete turns each failure into completion after doOnError has updated the card,
        // so one failing request never stops the merge from finishing.
        loads.add(dataManager.getBalances().doOnNext(this::showBalances)
                .doOnError(e -> showBalancesError((DataManager.ApiException) e)).ignoreElements().onErrorComplete());
        // With lending off, the lend card is hidden at once and only two requests run.
        if (AppConfig.isBalanceLendEnabled()) {
            loads.add(dataManager.getLendScore()
                    .doOnNext(score -> view.updateLendScore(new BalanceModel(LoadState.SUCCESS,
                            money(score.getTotalDebt()), money(score.getCredit()))))
                    .doOnError(e -> view.updateLendScore(new BalanceModel(LoadState.ERROR))).ignoreElements().onErrorComplete());
        } else {
            view.updateLendScore(new BalanceModel(LoadState.HIDDEN));
        }
        loads.add(dataManager.getBanners().doOnNext(this::showBanner)
                .doOnError(e -> Timber.e(e, "Banners not loaded")).ignoreElements().onErrorComplete());
        // merge completes only after every load has completed, and only then is the navigator told
        // the refresh is done.
        disposables.add(Completable.merge(loads).subscribe(view::onRefreshDone));
    }

    private void showBalances(ShopModels.Balance balance) {
        view.hideError();
        view.updateBalanceHeader(System.currentTimeMillis());
        // The DATA category feeds both the core card's total and the internet card's rows.
        ShopModels.BalanceCategory data = balance.getCategory("DATA");
        view.updateCoreBalance(new CoreBalanceState(LoadState.SUCCESS,
                money(balance.getMainBalance()), totalData(data)));
        view.updateInternetBalance(new InternetBalanceState(LoadState.SUCCESS, items(data)));
        view.updateVoiceBalance(new BalanceCardState(BalanceType.VOICE, LoadState.SUCCESS, items(balance.getCategory("VOICE"))));
        view.updateSmsBalance(new BalanceCardState(BalanceType.SMS, LoadState.SUCCESS, items(balance.getCategory("SMS"))));
        ShopModels.BalanceCategory apps = balance.getCategory("APPS");
        // The apps card changes only when the shop sends an APPS category and otherwise keeps its
        // last state, while an error always puts it into ERROR.
        if (apps != null) {
            view.updateDataBalance(new BalanceCardState(BalanceType.APPS, LoadState.SUCCESS, items(apps)));
        }
    }

    private void showBalancesError(DataManager.ApiException e) {
        Timber.e(e, "Balances not loaded");
        view.showError(e.isNetworkError());
        view.updateCoreBalance(new CoreBalanceState(LoadState.ERROR));
        view.updateInternetBalance(new InternetBalanceState(LoadState.ERROR));
        view.updateVoiceBalance(new BalanceCardState(BalanceType.VOICE, LoadState.ERROR));
        view.updateSmsBalance(new BalanceCardState(BalanceType.SMS, LoadState.ERROR));
        view.updateDataBalance(new BalanceCardState(BalanceType.APPS, LoadState.ERROR));
    }

    /** The banner placed first; none when the shop has none. */
    private void showBanner(List<ShopModels.Banner> banners) {
        ShopModels.Banner first = null;
        for (ShopModels.Banner banner : banners) {
            // Strict less-than keeps the earlier banner when positions are equal; an empty list
            // leaves the banner card untouched.
            if (first == null || banner.getPosition() < first.getPosition()) {
                first = banner;
            }
        }
        if (first != null) {
            view.updateBanner(new HomeBannerItem(first));
        }
    }

    /** A row per package of the category, or one greyed row saying there is none. */
    private static List<BalanceItem> items(ShopModels.BalanceCategory category) {
        // A missing or empty category gives a single greyed row with the no-packages text, so a
        // card never ends up with no rows.
        if (category == null || category.getItems().isEmpty()) {
            return Collections.singletonList(new BalanceItem(App.getInstance().getString(R.string.balance_no_packages),
                    null, null, null, BalanceItem.TextStyle.SECONDARY_GRAYED, true));
        }
        List<BalanceItem> items = new ArrayList<>();
        for (ShopModels.BalanceEntry entry : category.getItems()) {
            Date expiration = parseDate(entry.getExpiration());
            // An entry without a readable expiry shows neither the date line nor the days left.
            String expires = expiration == null ? null
                    : App.getInstance().getString(R.string.balance_expires, DateFormatter.format("dd/MM/yyyy", expiration));
            String left = null;
            if (expiration != null) {
                // toDays truncates toward zero. An expiry three and a half days away gives 3, and
                // an expiry at today's midnight read at 15:00 is -15 hours, which also gives 0.
                long days = TimeUnit.MILLISECONDS.toDays(expiration.getTime() - System.currentTimeMillis());
                // Only values from 0 to SOON_DAYS inclusive show the days-left text, so an expiry
                // eight days away, or one a full day past, shows none.
                if (days >= 0 && days <= SOON_DAYS) {
                    left = App.getInstance().getResources().getQuantityString(R.plurals.balance_days_left, (int) days, (int) days);
                }
            }
            items.add(new BalanceItem(entry.getName(), expires, AppConfig.formatAmount(entry.getAmount()), left,
                    BalanceItem.TextStyle.PRIMARY, false));
        }
        return items;
    }

    /** The data packages' amounts added up, such as "3.0 GB". */
    private static String totalData(ShopModels.BalanceCategory data) {
        double bytes = 0;
        if (data != null) {
            for (ShopModels.BalanceEntry entry : data.getItems()) {
                // "1.5 GB" gives 1.5 × 1024³ bytes, and "500 mb" gives 500 × 1024² because the
                // unit letter is upper-cased; "1,5 GB" reads as 1.5. An amount with no matching
                // unit adds nothing.
                Matcher amount = DATA_AMOUNT.matcher(String.valueOf(entry.getAmount()));
                if (amount.find()) {
                    int unit = UNITS.indexOf(Character.toUpperCase(amount.group(2).charAt(0)));
                    bytes += Double.parseDouble(amount.group(1).replace(',', '.')) * Math.pow(1024, unit);
                }
            }
        }
        // The sum is cut to whole bytes before formatting.
        return AppConfig.formatAmount(StringUtils.formatBytes((long) bytes));
    }

    private static String money(double amount) {
        return Product.formatPrice(amount);
    }

    private static Date parseDate(String date) {
        try {
            // Locale.US makes parsing independent of the device's locale; an empty or unparseable
            // date gives null.
            return StringUtils.isEmpty(date) ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
