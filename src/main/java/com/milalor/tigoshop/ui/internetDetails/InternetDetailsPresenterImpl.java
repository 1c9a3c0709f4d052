/*
 * Requests a period's per-app usage up to today, turns the shop's answer into chart data with a
 * colour for each app, and hands it to the view. Only one request is live at a time: a new
 * loadUsage disposes the previous subscription, so an older, slower answer cannot overwrite a
 * newer period.
 */
package com.milalor.tigoshop.ui.internetDetails;

import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.internetDetails.model.Period;
import com.milalor.tigoshop.ui.internetDetails.model.UsageData;
import com.milalor.tigoshop.ui.internetDetails.model.UsageItem;
import com.milalor.tigoshop.util.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** Loads the usage per app from the shop and gives each app its colour, in the shop's order. */
public class InternetDetailsPresenterImpl implements InternetDetailsContract.Presenter {

    /** The apps' colours; "other apps" has its own. */
    private static final int[] COLORS = {0xFF00377B, 0xFF00C8FF, 0xFFFFB300, 0xFF43A047, 0xFFE53935,
            0xFF8E24AA, 0xFF6D4C41, 0xFFF06292, 0xFF546E7A, 0xFFC0CA33};

    private final InternetDetailsContract.View view;
    private final DataManager dataManager;
    /**
     * The running load; null before the first loadUsage.
     */
    private Disposable load;

    public InternetDetailsPresenterImpl(InternetDetailsContract.View view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
        view.setPresenter(this);
    }

    /** Nothing to prepare: the view asks for each load. */
    @Override
    public void start() {
    }

    @Override
    public void loadUsage(Period period) {
        if (load != null) {
            load.dispose();
        }
        // The end date is today as yyyy-MM-dd and the span is the period's day count, so WEEK asks
        // for the 7 days ending today.
        load = dataManager.getDataUsage(period.getDays(), DateFormatter.format("yyyy-MM-dd", new Date()))
                .subscribe(usage -> {
                    view.showContent();
                    view.showUsage(toUsageData(usage));
                }, error -> view.showError());
    }

    private static UsageData toUsageData(ShopModels.DataUsage usage) {
        List<UsageItem> items = new ArrayList<>();
        for (ShopModels.AppUsage app : usage.getApps()) {
            // Colours go by position modulo the ten entries, so the eleventh app reuses the first
            // colour; the app's name is passed as its id.
            items.add(new UsageItem(app.getName(), app.getIconUrl(), app.getUsage(), app.getTotal(),
                    COLORS[items.size() % COLORS.length], app.getName()));
        }
        // The bucket count is the number of labels the shop returns, not the period's days.
        return new UsageData(usage.getLabels().size(), items);
    }
}
