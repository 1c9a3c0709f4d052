/*
 * Connects the internet-usage view to its presenter: the view asks for a period's usage, and the
 * presenter answers with showContent and showUsage, or with showError.
 */
package com.milalor.tigoshop.ui.internetDetails;

import com.milalor.tigoshop.ui.internetDetails.model.Period;
import com.milalor.tigoshop.ui.internetDetails.model.UsageData;

/** The internet-usage screen and its presenter. */
public interface InternetDetailsContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** Hides the progress and shows the content. */
        void showContent();

        /**
         * Called right after showContent when a load succeeds.
         */
        void showUsage(UsageData data);

        void showError();
    }

    interface Presenter {
        void start();

        /** Loads the usage of the period up to today; the answer replaces any load still running. */
        void loadUsage(Period period);
    }
}
