/*
 * Builds the app's alerts and snackbars from the platform AlertDialog and the Material Snackbar.
 * Every button action goes through run, so a null Runnable leaves the button only closing the
 * dialog. The confirmation and error dialogs colour their positive button after show, because
 * AlertDialog creates its buttons only once shown. A contact passed to the confirmation dialog is
 * added to the message through describe, which relies on StringUtils.isEmpty.
 */
package com.milalor.tigoshop.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.milalor.tigoshop.data.source.model.Contact;

/** The app's dialogs and snackbars. A button's action runs after its dialog has closed. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** A snackbar in the given background and text colours (colour resources). */
    public static void showSnackbar(Activity activity, View view, int messageRes, int duration,
                                    int backgroundColorRes, int textColorRes) {
        // The snackbar's root view is recoloured directly, and its message view is found by the
        // Material library's snackbar_text id, so both colours override the theme's.
        Snackbar snackbar = Snackbar.make(view, messageRes, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, backgroundColorRes));
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setTextColor(ContextCompat.getColor(activity, textColorRes));
        snackbar.show();
    }

    /**
     * A snackbar in the theme's default colours; duration takes the Snackbar LENGTH constants or a
     * time in milliseconds.
     */
    public static void showMessage(View view, int messageRes, int duration) {
        Snackbar.make(view, messageRes, duration).show();
    }

    /** A message with one button; onOk, if any, runs when the button is pressed. */
    public static void showMessageDialog(Context context, String message, String buttonText, Runnable onOk,
                                         boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, (dialog, which) -> run(onOk))
                .setCancelable(cancelable)
                .show();
    }

    /**
     * Asks the user to confirm; onConfirm runs only when the confirm button (in confirmColor, an
     * ARGB colour) is pressed. A contact, if given, is named under the message.
     */
    public static void showConfirmationDialog(Activity activity, String title, String message, String confirmText,
                                              int confirmColor, String cancelText, boolean cancelable,
                                              Contact contact, Runnable onConfirm) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(contact == null ? message : message + "\n\n" + describe(contact))
                .setPositiveButton(confirmText, (d, which) -> run(onConfirm))
                .setNegativeButton(cancelText, null)
                .setCancelable(cancelable)
                .show();
        // getButton returns the button only after show, so this line must stay after the builder
        // chain.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(confirmColor);
    }

    /**
     * An error with an icon and a title in titleColor; its button, in buttonColor, runs onClick. A
     * cancel text, if given, adds a button that only closes the dialog. Colours are ARGB.
     */
    public static void showErrorDialog(Context context, String title, String message, String buttonText,
                                       int buttonColor, String cancelText, int titleColor, int iconRes,
                                       boolean cancelable, Runnable onClick) {
        // A null title becomes an empty span, so the range from 0 to length stays valid; the
        // colour span covers the whole title.
        SpannableString coloredTitle = new SpannableString(title == null ? "" : title);
        coloredTitle.setSpan(new ForegroundColorSpan(titleColor), 0, coloredTitle.length(), 0);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(coloredTitle)
                .setMessage(message)
                .setPositiveButton(buttonText, (d, which) -> run(onClick))
                .setNegativeButton(cancelText, null)
                .setCancelable(cancelable)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
    }

    private static String describe(Contact contact) {
        // Puts the name and number on separate lines; a null or empty name leaves just the number.
        return StringUtils.isEmpty(contact.getName()) ? contact.getNumber()
                : contact.getName() + "\n" + contact.getNumber();
    }

    /**
     * Null-safe, so callers may pass no action for a button.
     */
    private static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }
}
