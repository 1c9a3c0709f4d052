/*
 * Lets the user pick a card expiry month and year from two spinners of DateOption entries, each
 * built with a hint item. Any selection change in either spinner runs validateExpirationDate. That
 * method marks both spinners as errors while a hint is chosen or the chosen month is before the
 * current month. selectDate maps numeric month and year values back to spinner positions, and the
 * getters turn the chosen items into numbers, with 0 for a hint.
 */
package com.milalor.tigo.payment.ui.components.expirationdatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.milalor.tigo.payment.R;
import com.milalor.tigo.payment.util.ViewUtils;

import java.util.Calendar;

import timber.log.Timber;

public class ExpirationDatePicker extends RelativeLayout
{
    private DateOption[] monthOptions = null;
    private DateOption[] yearOptions = null;
    private Spinner monthSpinner = null;
    private Spinner yearSpinner = null;
    private FrameLayout monthSpinnerLayout;
    private FrameLayout yearSpinnerLayout;

    private TextView errorText;
    private TextView headerText;

    public ExpirationDatePicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ExpirationDatePicker(final Context context, AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.expiration_date_layout, this);

        // Both option arrays are built once, with the hint labels taken from string resources;
        // selectDate searches these same arrays.
        monthOptions = DateOption.createMonthOptions(
                getContext().getString(R.string.expiration_date_month_hint));
        yearOptions = DateOption.createYearOptions(10,
                getContext().getString(R.string.expiration_date_year_hint));

        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        headerText = (TextView) findViewById(R.id.expiration_header);
        errorText = (TextView) findViewById(R.id.expiration_error);
        monthSpinnerLayout = (FrameLayout) findViewById(R.id.month_spinner_layout);
        yearSpinnerLayout = (FrameLayout) findViewById(R.id.year_spinner_layout);

        DateOptionAdapter monthAdapter = new DateOptionAdapter(context,
                monthOptions);
        DateOptionAdapter yearAdapter = new DateOptionAdapter(context,
                yearOptions);

        monthSpinner.setAdapter(monthAdapter);
        yearSpinner.setAdapter(yearAdapter);

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                validateExpirationDate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        };
        // Both spinners start at position 0, and these calls happen before the listener below is
        // attached.
        monthSpinner.setSelection(0, false);//No animation when value first loaded
        yearSpinner.setSelection(0, false);

        monthSpinner.setOnItemSelectedListener(listener);
        yearSpinner.setOnItemSelectedListener(listener);

        monthSpinner.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Hides any open keyboard when the spinner is touched; returning false leaves the
                // touch to the spinner so its dropdown still opens.
                ViewUtils.hideKeyboard(v);
                return false;
            }
        });
        yearSpinner.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ViewUtils.hideKeyboard(v);
                return false;
            }
        });

    }

    /**
     * Extracts the selected month and year from the spinner
     * @return Calendar object with date set to month-year, and date to day 1
     */
    private Calendar getSelectedDate()
    {
        // Starts from now and sets the day to 1 before setting the month. Otherwise, on the 31st,
        // choosing April (month index 3) would resolve to 1 May. The month is reduced by 1 because
        // Calendar months count from 0. Callers must first rule out a hint, since a hint month of
        // 0 would become index -1.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.DAY_OF_MONTH, 1);
        selectedDate.set(Calendar.YEAR, getSelectedYear());
        selectedDate.set(Calendar.MONTH, getSelectedMonth() - 1);

        return selectedDate;
    }

    public int getSelectedMonth()
    {
        DateOption dateOption = (DateOption)monthSpinner.getSelectedItem();
        // A hint item yields 0; otherwise the option's value string is parsed as the month number.
        return(dateOption.isHint() ? 0 : Integer.parseInt(dateOption.getValue()));

    }
    public int getSelectedYear()
    {
        DateOption dateOption = (DateOption)yearSpinner.getSelectedItem();
        return(dateOption.isHint() ? 0 : Integer.parseInt(dateOption.getValue()));
    }


    /**
     * Searches the option arrays for a matching non-hint entry, comparing months as numbers and
     * years as strings. If either value has no match, an error is logged and neither spinner
     * changes. A successful selection fires the item listener, which validates the new date.
     */
    public void selectDate(int month, int year)
    {
        String yearStr = Integer.toString(year);

        int monthIndex = -1;
        int yearIndex = -1;

        for (int i = 0 ; i < monthOptions.length ; i++)
        {
            if ( ! monthOptions[i].isHint() &&
                    ( month == Integer.parseInt(monthOptions[i].getValue())))
            {
                monthIndex = i;
                break;
            }
        }

        for (int j = 0 ; j < yearOptions.length ; j++)
        {
            if (!yearOptions[j].isHint() &&
                    (yearStr.equalsIgnoreCase(yearOptions[j].getValue())) )
            {
                yearIndex = j;
                break;
            }
        }

        if ((monthIndex < 0) || (yearIndex < 0))
        {
            //Either Month or Year is Invalid
            Timber.e("Invalid Input to ExpirationDatePicker ");
        }
        else
        {
            monthSpinner.setSelection(monthIndex);
            yearSpinner.setSelection(yearIndex);
        }
    }

    public void setHeaderText(String headerText)
    {
        this.headerText.setText(headerText);
    }

    public void setErrorMessage(String errorMessage)
    {
        errorText.setText(errorMessage);
    }

    /**
     * Returns false and shows the error state while either spinner is on its hint. Otherwise, the
     * chosen date is compared with now.
     */
    public boolean validateExpirationDate()
    {
        Timber.d("validateExpirationDate() called");
        //First, lets check if a item with hint is selected
        if (hasHintSelected())
        {
            errorText.setVisibility(View.VISIBLE);
            monthSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line_error);
            yearSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line_error);

            return false;
        }
        //Get the current Selected Date and compare against current date
        Calendar selectedDate = getSelectedDate();
        Calendar currentDate = Calendar.getInstance();

        // A date passes when its year is later than now, or it is the same year and its month is
        // not earlier. For example, if now is month 5 of year Y, then 5/Y and 1/Y+1 pass, but 4/Y
        // fails.
        if ((selectedDate.get(Calendar.YEAR) >= currentDate.get(Calendar.YEAR)) &&
                (selectedDate.get(Calendar.YEAR) !=currentDate.get(Calendar.YEAR) ||
                selectedDate.get(Calendar.MONTH) >= currentDate.get(Calendar.MONTH)))
        {
            errorText.setVisibility(View.GONE);
            monthSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line);
            yearSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line);

            return true;
        }
        else
        {
            errorText.setVisibility(View.VISIBLE);
            monthSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line_error);
            yearSpinnerLayout.setBackgroundResource(R.drawable.edit_text_line_error);

            return false;
        }
    }

    private boolean hasHintSelected()
    {
        // True when either spinner is on its hint item; the month is checked first only to choose
        // which log line is written.
        boolean hasHintSelected = true;
        if (((DateOption)monthSpinner.getSelectedItem()).isHint())
        {
            //It means month with hint is selected
            Timber.d("Month hint item selected");
            hasHintSelected = true;
        }
        else if (((DateOption)yearSpinner.getSelectedItem()).isHint())
        {
            //It means year with hint is selected
            Timber.d("Year hint item selected");
            hasHintSelected = true;
        }
        else
        {
            hasHintSelected = false;
        }

        return hasHintSelected;
    }

}
