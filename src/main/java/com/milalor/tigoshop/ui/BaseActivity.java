/*
 * Gives every screen a shared progress dialog to close, a way to tidy up before another app takes
 * over, and a guarded way to open a URI that BaseFragment reuses.
 */
package com.milalor.tigoshop.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigoshop.util.KeyboardUtils;

import timber.log.Timber;

/** What every screen of the app shares. */
public class BaseActivity extends AppCompatActivity {

    /** A progress dialog a screen shows; hideProgressDialog closes it. */
    protected Dialog progressDialog;

    public void hideProgressDialog() {
        // Does nothing when no dialog was set or when it is already closed, so it can be called
        // more than once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Leaves the screen clean for when the user comes back from another app: no progress dialog,
     * no soft keyboard.
     */
    public void prepareForExternalNavigation() {
        hideProgressDialog();
        View focus = getCurrentFocus();
        // Only a focused view holds the keyboard, so with no focus there is nothing to hide.
        if (focus != null) {
            KeyboardUtils.hideKeyboard(focus);
        }
    }

    /** Opens the URI in the app that views it, such as the browser. */
    public void openUri(Uri uri) {
        openUri(this, uri);
    }

    /**
     * It is package-private and static so BaseFragment can use it with its own Context. When no
     * app handles the URI, the failure is only logged and the user sees nothing.
     */
    static void openUri(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "Nothing opens %s", uri);
        }
    }
}
