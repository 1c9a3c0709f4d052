/*
 * Builds a card-number entry field from an edit text, a card-brand icon, a header and an error
 * label. Callbacks from the edit text and its focus listener drive the error display and the icon.
 * showError and hideError keep the error label, the underline drawable, a length cap on the input
 * and the mCardNumberValid flag in step. updateCardIcon records the shown brand in mCardType,
 * which getCardType and the number-valid callback read later. The delegate hears about a brand
 * change only when the brand is one of the supported types.
 */
package com.milalor.tigo.payment.ui.cardInput;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cardentry.library.delegate.CreditCardFieldDelegate;
import com.cardentry.library.model.InputMode;
import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.R;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class CardNumberLayout extends RelativeLayout
{

    protected JuvoCardEditText mCardNumberEditText;

    private ImageView mCardIcon;
    private TextView mHeaderText;
    protected TextView mErrorText;
    protected CreditCardFieldDelegate mDelegate;

    /**
     * One length filter capping input at 4 characters; showError installs it while no more than 4
     * characters have been typed.
     */
    private final InputFilter[] MAX_LENGTH_FILTER_ARRAY =
            new InputFilter[]{ new InputFilter.LengthFilter(4) };
    /**
     * Passing this empty array to setFilters removes every filter, which lifts the 4-character
     * cap.
     */
    private final InputFilter[] NO_FILTER_ARRAY = new InputFilter[0];
    /**
     * Brand last passed to updateCardIcon: null means the empty icon, INVALID means the wrong-card
     * icon.
     */
    protected SelectedCard mCardType = null;
    /**
     * Only these brands count as accepted; any other reported brand is turned into INVALID in
     * onCardTypeChange.
     */
    protected final Set<SelectedCard> mSupportedCardTypes = new HashSet<SelectedCard>()
    {{
        add(SelectedCard.MASTERCARD);
        add(SelectedCard.VISA);
    }};

    /**
     * Set to false by showError and to true by hideError; onTextChanged reads it to hide the label
     * while the user edits.
     */
    protected boolean mCardNumberValid = true;


    public CardNumberLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CardNumberLayout(final Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view before the findViewById calls below can find
        // its children.
        inflate(context, R.layout.card_number_layout, this);

        mCardIcon = (ImageView) this.findViewById(R.id.card_icon);
        mCardNumberEditText = (JuvoCardEditText) findViewById(R.id.card_number_edittext);
        mErrorText = (TextView) findViewById(R.id.error_textview);
        mHeaderText = (TextView) findViewById(R.id.card_number_header);

        mCardNumberEditText.setBackgroundResource(R.drawable.edit_text_line);

        mCardNumberEditText.setJuvoCardEditTextCallback(
                new JuvoCardEditText.TextChangeCallback()
                {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                        // Hide the error message while the user is correcting the input
                        if (!mCardNumberValid)
                        {
                            mErrorText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // When the user removes all the characters, we should also
                        // remove the CC icon
                        if ( s.length() == 0 )
                        {
                            updateCardIcon(null);
                        }
                    }

                    @Override
                    public void onCardTypeChange(SelectedCard card)
                    {
                        Timber.d(" onCardTypeChange() called");
                        // For example, an unsupported brand reported after 2 digits only shows the
                        // wrong-card icon; at 4 or more characters the error is shown as well.
                        if (mSupportedCardTypes.contains(card))
                        {
                            //If it reaches here, means card type is correct
                            hideError();
                            if (mDelegate != null)
                            {
                                mDelegate.onCardTypeChanged(card);
                            }
                        }
                        else
                        {
                            // INVALID is not VISA or MASTERCARD, so updateCardIcon takes its
                            // default branch and shows the wrong-card drawable.
                            card = SelectedCard.INVALID;
                            if (mCardNumberEditText.length() >= 4)
                            {
                                showError();
                            }
                        }
                        updateCardIcon(card);
                    }


                    @Override
                    public void onCreditCardNumberValid(String cardNumber)
                    {

                        Timber.d(" onCreditCardNumberValid() called");
                        // Checks the stored mCardType, not the number passed in; if no supported
                        // brand was recorded (null or INVALID) the error is shown instead of
                        // notifying the delegate.
                        if (mSupportedCardTypes.contains(mCardType))
                        {
                            //If it reaches here, means card type is correct

                            hideError();
                            if (mDelegate != null)
                            {
                                mDelegate.onTextChanged(cardNumber);
                            }
                        }
                        else
                        {
                            //If it reaches here, means card type is incorrect
                            showError();
                        }

                    }

                    @Override
                    public void onBadInput(EditText editText)
                    {
                        Timber.d(" onBadInput() called");
                        showError();
                        // The icon switches to the wrong-card drawable only within the first 4
                        // characters; longer bad input only gets the error display.
                        if (editText.length() <= 4)
                        {
                            updateCardIcon(SelectedCard.INVALID);
                        }

                    }

                    @Override
                    public void onModeChanged(InputMode mode)
                    {

                    }
                });
        mCardNumberEditText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Validation runs only when focus leaves the field, not on every keystroke.
                if (!hasFocus)
                {
                    //User has moved from this view, so we can validate the card number now
                    validateCardNumber();
                }
            }
        });
    }

    /**
     * Flips the icon only when the type actually changes, so repeated reports of the same brand
     * cause no animation. mCardType is updated before the flip starts, so getCardType returns the
     * new type immediately.
     */
    protected void updateCardIcon(SelectedCard cardType)
    {
        Timber.d("updateCardIconUi called with newType:: " + cardType +
        " current Type :: " + mCardType);

        if (cardType != mCardType)
        {
            mCardType = cardType;

            int iconResId;
            // Null arrives when the text is emptied and gives the empty-card drawable.
            if (mCardType != null)
            {
                switch (mCardType)
                {
                    case VISA:
                        iconResId = R.drawable.ic_visa_icon;
                        break;
                    case MASTERCARD:
                        iconResId = R.drawable.ic_mastercard_icon;
                        break;
                    default:
                        iconResId = R.drawable.ic_wrong_card_details;
                        break;
                }
            }
            else
            {
                iconResId = R.drawable.ic_empty_card_icon;
            }

            //actual UI updation
            flipCardIcon(mCardIcon, iconResId);
        }
        else
        {
            Timber.d("Card Icon not changed as no change");
        }
    }


    protected void showError()
    {
        mErrorText.setVisibility(View.VISIBLE);
        mCardNumberEditText.setBackgroundResource(R.drawable.edit_text_line_error);
        // While only the first digits are entered, keep the input from growing past them
        if (mCardNumberEditText.getText().length() <= 4)
        {
            // The cap is installed only when the input is 4 characters or fewer, so longer input
            // keeps its current filters.
            mCardNumberEditText.setFilters(MAX_LENGTH_FILTER_ARRAY);
        }
        mCardNumberValid = false;

    }

    protected void hideError()
    {
        mErrorText.setVisibility(View.GONE);
        mCardNumberEditText.setBackgroundResource(R.drawable.edit_text_line);
        if (mCardNumberEditText.getText().length() <= 4)
        {
            // Uses the same 4-character bound as showError, so a cap set there is lifted here.
            mCardNumberEditText.setFilters(NO_FILTER_ARRAY);
        }
        mCardNumberValid = true;

    }

    /**
     * @param drawableResource the drawable assets to replace with and flip
     * @param imageView the imageView to flip
     */
    public void flipCardIcon(final ImageView imageView, int drawableResource)
    {
        // The drawable is loaded up front so the end listener only has to swap it in.
        final Drawable newDrawable =getResources().getDrawable(drawableResource);

        // Each flip starts from the front face, even if an earlier flip left a different rotation.
        imageView.setRotationY(0);
        // The first half turns the icon edge-on (0 to 90 degrees in 100 ms), where the image swap
        // at the end is not seen.
        imageView.animate()
                .setDuration(100)
                .rotationY(90)
                .setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        imageView.setImageDrawable(newDrawable);
                        // Rotation 270 is the same edge-on pose seen from the other side, so
                        // turning on to 360 looks like the same flip finishing face-on.
                        imageView.setRotationY(270);
                        imageView.animate()
                                .rotationY(360)
                                .setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }
                });
    }

    public String getCreditCardNumber()
    {
        // Returns the raw text exactly as the edit text holds it.
        return mCardNumberEditText.getText().toString();
    }

    public SelectedCard getCardType()
    {
        // May be null (field emptied or nothing reported yet) or INVALID.
        return mCardType;
    }

    public void setCardNumber(String cardNumber)
    {
        mCardNumberEditText.setText(cardNumber);
    }

    public void setCardErrorText(String errorText)
    {
        mErrorText.setText(errorText);
    }

    public void setCardHeaderText(String headerText)
    {
        mHeaderText.setText(headerText);
    }

    public void setCreditCardFieldDelegate(CreditCardFieldDelegate delegate)
    {
        // May be null; every callback checks it before use.
        mDelegate = delegate;
    }

    /**
     * Returns the edit text's own validity check and updates the error display to match; the focus
     * listener calls it when focus leaves the field.
     */
    public boolean validateCardNumber()
    {
        if(mCardNumberEditText.isValid())
        {
            hideError();
        }
        else
        {
            showError();
        }
        return mCardNumberEditText.isValid();
    }

}
