/*
 * Each builder call appends one labelled text line; show hands the list to RequestActivity as an
 * intent extra.
 */
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

/** Stand-in for the Zendesk Support SDK's request form settings, which no registry here serves. */
public class RequestUiConfig {

    public static class Builder {
        private final ArrayList<String> settings = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            settings.add("Subject: " + subject);
            return this;
        }

        public Builder withTags(String... tags) {
            settings.add("Tags: " + TextUtils.join(", ", tags));
            return this;
        }

        public Builder withCustomFields(List<CustomField> fields) {
            settings.add("Custom fields: " + TextUtils.join(", ", fields));
            return this;
        }

        /** Opens the request form with these settings. */
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class).putStringArrayListExtra(RequestActivity.SETTINGS, settings));
        }
    }
}
