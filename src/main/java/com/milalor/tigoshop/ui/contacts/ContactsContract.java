/*
 * Pairs the contacts screen with its presenter: the view receives the presenter through
 * setPresenter and gets the list it reads back through onContactsLoaded.
 */
package com.milalor.tigoshop.ui.contacts;

import com.milalor.tigoshop.data.source.model.Contact;

import java.util.List;

public interface ContactsContract {

    interface View {
        void setPresenter(Presenter presenter);

        void onContactsLoaded(List<Contact> contacts);
    }

    interface Presenter {
        void subscribe();

        void unsubscribe();

        /** Reads the device's contacts; those whose number is among starredNumbers come starred. */
        void loadContacts(List<String> starredNumbers);
    }
}
