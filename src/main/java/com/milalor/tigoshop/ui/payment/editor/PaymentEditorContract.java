package com.milalor.tigoshop.ui.payment.editor;

/**
 * The payment editor's view and presenter: submitAmount checks a number and ends in either
 * onSuccess or showError with text to show.
 */
public interface PaymentEditorContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onSuccess();

        void showError(String msg);
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        /** Checks that the number the top-up item submitted can be topped up. */
        void submitAmount(String phoneNumber);
    }
}
