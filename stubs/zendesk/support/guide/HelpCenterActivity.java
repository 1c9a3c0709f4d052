/*
 * Builder options only record text lines, unlike the SDK's; show merges them with the given
 * configs into an intent extra, which onCreate displays.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

import zendesk.commonui.UiConfig;

/**
 * Stand-in for the Zendesk Support SDK's help center (its FAQ), which no registry here serves: it
 * serves no articles and shows the settings it was opened with.
 */
public class HelpCenterActivity extends Activity {

    static final String SETTINGS = "zendesk.settings";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(TextUtils.join("\n", getIntent().getStringArrayListExtra(SETTINGS)));
        setContentView(text);
    }

    public static class Builder {
        private final UiConfig config = new UiConfig();

        public Builder withCategoriesCollapsed(boolean collapsed) {
            config.settings.add("Categories collapsed: " + collapsed);
            return this;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            config.settings.add("Contact us button: " + visible);
            return this;
        }

        public UiConfig config() {
            return config;
        }

        /** Opens the help center with the settings of this builder and of the configs given. */
        public void show(Context context, UiConfig... configs) {
            ArrayList<String> settings = new ArrayList<>(config.settings);
            for (UiConfig other : configs) {
                settings.addAll(other.settings);
            }
            context.startActivity(new Intent(context, HelpCenterActivity.class).putStringArrayListExtra(SETTINGS, settings));
        }
    }
}
