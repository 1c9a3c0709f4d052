/*
 * Immutable name, phone number and email for the profile's user card; the no-argument constructor
 * sets all three to null, which the card shows as a blank name and number and a hidden email.
 */
package com.milalor.tigoshop.ui.lvi.profile.userinfo;

/** The user's name, number and email at the top of the profile; all empty until loaded. */
public class UserInfoModel {

    private final String name;
    private final String phoneNumber;
    private final String email;

    public UserInfoModel() {
        this(null, null, null);
    }

    public UserInfoModel(String name, String phoneNumber, String email) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
