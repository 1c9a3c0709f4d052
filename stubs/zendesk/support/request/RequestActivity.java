/*
 * Lists the builder's settings strings, one per line, in a single TextView.
 */
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the Zendesk Support SDK's contact form, which no registry here serves: it sends no
 * request and shows the subject, tags and custom fields it was opened with.
 */
public class RequestActivity extends Activity {

    static final String SETTINGS = "zendesk.settings";

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(TextUtils.join("\n", getIntent().getStringArrayListExtra(SETTINGS)));
        setContentView(text);
    }
}
