package com.milalor.tigoshop.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;

import com.milalor.tigoshop.data.source.model.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void confirmationCallsBackOnlyOnConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger confirmed = new AtomicInteger();
        Contact contact = Contact.create("Ana", "3001234567", null, false);

        DialogUtils.showConfirmationDialog(activity, null, "Add this number?", "CONFIRM", Color.RED, "CANCEL",
                true, contact, confirmed::incrementAndGet);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Ana\n3001234567"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, confirmed.get());

        DialogUtils.showConfirmationDialog(activity, null, "Add this number?", "CONFIRM", Color.RED, "CANCEL",
                true, contact, confirmed::incrementAndGet);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed.get());
    }
}
