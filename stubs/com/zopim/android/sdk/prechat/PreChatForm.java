package com.zopim.android.sdk.prechat;

/** Stand-in for the Zopim chat SDK's pre-chat form, which no registry here serves: each field's requirement. */
public class PreChatForm {

    public enum Field {REQUIRED, OPTIONAL}

    private Field name;
    private Field email;
    private Field phoneNumber;
    private Field message;

    @Override
    public String toString() {
        return "name " + name + ", email " + email + ", phone " + phoneNumber + ", message " + message;
    }

    public static class Builder {
        private final PreChatForm form = new PreChatForm();

        public Builder name(Field field) {
            form.name = field;
            return this;
        }

        public Builder email(Field field) {
            form.email = field;
            return this;
        }

        public Builder phoneNumber(Field field) {
            form.phoneNumber = field;
            return this;
        }

        public Builder message(Field field) {
            form.message = field;
            return this;
        }

        public PreChatForm build() {
            return form;
        }
    }
}
