/*
 * Records screen settings as text.
 */
package zendesk.commonui;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk SDK's screen configuration, which no registry here serves: the settings
 * a support screen is shown with, one line each.
 */
public class UiConfig {

    public final List<String> settings = new ArrayList<>();
}
