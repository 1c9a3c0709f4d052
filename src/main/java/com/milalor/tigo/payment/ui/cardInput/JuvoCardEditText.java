/*
 * Detects the card type from the leading digits of the number being typed and reports progress to
 * a TextChangeCallback. Each table row in RANGES holds, by index, the low prefix (0), the high
 * prefix (1), the SelectedCard type (2), and the minimum (3) and maximum (4) number lengths. On
 * every edit, afterTextChanged runs onNumberChanged, which rejects non-digits, resolves a type
 * through rangeOf or holds off through couldStillMatch, and then uses isValid, which checks length
 * and the Luhn digit, to report a complete number or overlong input. No type detection happens
 * until a callback is set.
 */
package com.milalor.tigo.payment.ui.cardInput;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cardentry.library.model.InputMode;
import com.cardentry.library.model.SelectedCard;

/**
 * The card number field. It finds the card type from the leading digits as they are typed and
 * tells its callback when the number is complete and valid (right length for its type, Luhn
 * check digit).
 */
public class JuvoCardEditText extends EditText {

    /** Prefix ranges of equal length, with the number lengths their type allows. */
    private static final Object[][] RANGES = {
            {"4", "4", SelectedCard.VISA, 13, 19},
            {"51", "55", SelectedCard.MASTERCARD, 16, 16},
            {"2221", "2720", SelectedCard.MASTERCARD, 16, 16},
            {"34", "34", SelectedCard.AMEX, 15, 15},
            {"37", "37", SelectedCard.AMEX, 15, 15},
            {"6011", "6011", SelectedCard.DISCOVER, 16, 19},
            {"644", "649", SelectedCard.DISCOVER, 16, 19},
            {"65", "65", SelectedCard.DISCOVER, 16, 19},
    };

    /**
     * Null until setJuvoCardEditTextCallback is called; while null, the watcher forwards nothing
     * and skips type detection entirely.
     */
    private TextChangeCallback callback;

    public JuvoCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so every instance inflated from XML watches its own text
        // from the start.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (callback != null) {
                    callback.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (callback != null) {
                    // Runs before the callback's own afterTextChanged, so type and validity
                    // callbacks for this edit reach the listener first.
                    onNumberChanged(s.toString());
                    callback.afterTextChanged(s);
                }
            }
        });
    }

    public void setJuvoCardEditTextCallback(TextChangeCallback callback) {
        this.callback = callback;
    }

    /** True when the digits form a whole number of a known type that passes the Luhn check. */
    public boolean isValid() {
        String number = getText().toString();
        // A number with any non-digit gets no range, so spaces or dashes make it invalid.
        Object[] range = number.matches("\\d+") ? rangeOf(number) : null;
        // For example, "4111111111111111" matches the "4" row (lengths 13 to 19), has 16 digits
        // and passes luhn, so it is valid.
        return range != null && number.length() >= (int) range[3] && number.length() <= (int) range[4]
                && luhn(number);
    }

    private void onNumberChanged(String number) {
        // An empty field sends no callbacks at all, not even a type change, so the last reported
        // type stays with the listener.
        if (number.isEmpty()) {
            return;
        }
        // Any non-digit character ends the check here, with no card type reported for this edit.
        if (!number.matches("\\d+")) {
            callback.onBadInput(this);
            return;
        }
        Object[] range = rangeOf(number);
        // A known prefix gives its type. With too few digits to decide, the result is null.
        // Otherwise it is INVALID. For example, "2" could still become "2221".."2720", so it is
        // null, while "273" is past "272" and nothing else fits, so it is INVALID.
        SelectedCard type = range != null ? (SelectedCard) range[2] : couldStillMatch(number) ? null : SelectedCard.INVALID;
        // Waits for more digits instead of reporting a type while the prefix is still undecided.
        if (type == null) {
            return;
        }
        // Fires on every edit that has a decided type, including INVALID and repeats of the same
        // type.
        callback.onCardTypeChange(type);
        if (isValid()) {
            callback.onCreditCardNumberValid(number);
        } else if (range != null && number.length() >= (int) range[4]) {
            callback.onBadInput(this);
        }
    }

    /**
     * Returns the first row whose low..high range holds the number's leading digits of the same
     * length. Because both sides are equal-length digit strings, the string comparison matches
     * numeric order; for example, "2500…" has prefix "2500", which lies between "2221" and "2720",
     * so it is MASTERCARD.
     */
    private static Object[] rangeOf(String number) {
        for (Object[] range : RANGES) {
            String low = (String) range[0];
            if (number.length() >= low.length()) {
                String prefix = number.substring(0, low.length());
                if (prefix.compareTo(low) >= 0 && prefix.compareTo((String) range[1]) <= 0) {
                    return range;
                }
            }
        }
        return null;
    }

    /** True when the digits are too few to tell, and more of them could still give a known type. */
    private static boolean couldStillMatch(String number) {
        for (Object[] range : RANGES) {
            String low = (String) range[0];
            int n = number.length();
            // Compares the whole short number with each bound cut to the same length. For example,
            // "27" against "22" and "27" passes, so a MASTERCARD in the 2221–2720 range is still
            // possible.
            if (n < low.length() && number.compareTo(low.substring(0, n)) >= 0
                    && number.compareTo(((String) range[1]).substring(0, n)) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers pass only digit strings; any other character would give a wrong digit value here.
     */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            // Doubles every second digit counting from the right, with the check digit at i = 0. A
            // doubled value above 9 has 9 taken off, so 7 becomes 14 and then 5. For
            // "4111111111111111" the sum is 30, which is divisible by 10.
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public interface TextChangeCallback {

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);

        void onCardTypeChange(SelectedCard card);

        void onCreditCardNumberValid(String cardNumber);

        void onBadInput(EditText editText);

        void onModeChanged(InputMode mode);
    }
}
