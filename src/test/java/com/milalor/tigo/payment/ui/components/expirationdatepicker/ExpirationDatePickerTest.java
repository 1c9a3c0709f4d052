/*
 * Checks, under Robolectric, that the expiration date picker rejects having no date and any month
 * before the current one, and accepts the current month or any month of a later year, showing or
 * hiding its error view to match.
 */
package com.milalor.tigo.payment.ui.components.expirationdatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.milalor.tigo.payment.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpirationDatePickerTest {

    @Test
    public void validWhenNoHintIsChosenAndTheDateIsNotBeforeThisMonth() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpirationDatePicker picker = new ExpirationDatePicker(activity, null);
        View error = picker.findViewById(R.id.expiration_error);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, so adding 1 gives the 1-based month this test passes
        // to selectDate, as in selectDate(1, ...) for January.
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);

        // Before any date is selected, validation fails and the error view becomes visible.
        assertFalse(picker.validateExpirationDate());
        assertEquals(View.VISIBLE, error.getVisibility());

        picker.selectDate(month, year);
        assertEquals(month, picker.getSelectedMonth());
        assertEquals(year, picker.getSelectedYear());
        assertTrue(picker.validateExpirationDate());
        assertEquals(View.GONE, error.getVisibility());

        // In January no earlier month of this year is offered.
        if (month > 1) {
            picker.selectDate(month - 1, year);
            assertFalse(picker.validateExpirationDate());
        }
        // January of next year always comes after the current month, so this check holds whatever
        // month the test runs in.
        picker.selectDate(1, year + 1);
        assertTrue(picker.validateExpirationDate());
    }
}
