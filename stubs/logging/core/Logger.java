/* Stand-in for the logging library that logging.core.Logger comes from, which no registry here serves. */
package logging.core;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Log.d("Logger", message);
    }
}
