package com.zopim.android.sdk.model;

/** Stand-in for the Zopim chat SDK's visitor details, which no registry here serves: the phone number. */
public class VisitorInfo {

    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public static class Builder {
        private final VisitorInfo info = new VisitorInfo();

        public Builder phoneNumber(String phoneNumber) {
            info.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return info;
        }
    }
}
