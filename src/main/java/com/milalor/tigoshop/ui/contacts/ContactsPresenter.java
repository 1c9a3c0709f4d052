/*
 * Loads the phone's contacts for a ContactsContract.View off the main thread and hands the list
 * back on the main thread; the constructor registers the presenter with its view. Each phone row
 * becomes one Contact, starred by comparing its digits with the numbers passed to loadContacts.
 */
package com.milalor.tigoshop.ui.contacts;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.milalor.tigoshop.App;
import com.milalor.tigoshop.data.source.model.Contact;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/** Reads the device's contacts, one per phone number, through the ContentResolver. */
public class ContactsPresenter implements ContactsContract.Presenter {

    private static final String[] PROJECTION = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};

    private final ContactsContract.View view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ContactsPresenter(ContactsContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Nothing starts here; loading waits for loadContacts.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        // Uses clear rather than dispose, so a later loadContacts still works; a pending read is
        // dropped and its result never reaches the view.
        disposables.clear();
    }

    @Override
    public void loadContacts(List<String> starredNumbers) {
        disposables.add(Observable.fromCallable(() -> readContacts(starredNumbers))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onContactsLoaded, e -> {
                    // Any failure, such as a SecurityException without the contacts permission, is
                    // logged and answered with an empty list, so the view always gets a callback.
                    Timber.e(e, "Contacts not read");
                    view.onContactsLoaded(new ArrayList<>());
                }));
    }

    private static List<Contact> readContacts(List<String> starredNumbers) {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor cursor = App.getInstance().getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
                Phone.DISPLAY_NAME)) {
            // query can return null, so the loop checks for it; try-with-resources closes the
            // cursor even if a row throws.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
                // There is one Contact per phone row, so a person with two numbers appears twice,
                // and rows come sorted by display name.
                contacts.add(Contact.create(cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME)), number,
                        cursor.getString(cursor.getColumnIndexOrThrow(Phone.PHOTO_THUMBNAIL_URI)),
                        Contact.isStarred(number, starredNumbers)));
            }
        }
        return contacts;
    }
}
