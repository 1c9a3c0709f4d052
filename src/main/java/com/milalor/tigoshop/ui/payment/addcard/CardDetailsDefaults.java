/*
 * Builds the tax-id field settings for the add-card invoice form from the app's strings. Each call
 * creates a new FieldConfig, and the private constructor keeps the class from being instantiated.
 */
package com.milalor.tigoshop.ui.payment.addcard;

import com.milalor.tigo.payment.ui.addCard.model.FieldConfig;
import com.milalor.tigoshop.App;
import com.milalor.tigoshop.co.R;

/**
 * The app's settings for the tax-id field of the add-card invoice form: its title and pre-filled
 * value; the form's own error message and NIT check stay.
 */
public final class CardDetailsDefaults {

    private CardDetailsDefaults() {
    }

    public static FieldConfig getDefault() {
        App app = App.getInstance();
        return new FieldConfig(app.getString(R.string.national_id_custom_title), null, null, null,
                app.getString(R.string.national_id_pre_filled_text));
    }
}
