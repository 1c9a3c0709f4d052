/*
 * Checks that each help entry starts the right support screen with the right settings. open() taps
 * an entry, checks which activity was started, builds that activity from the same intent, and
 * returns the text of the first view in its content. The assertions compare that text with the
 * expected settings. The user is signed in first, so the phone number comes from CurrentUser.
 */
package com.milalor.tigoshop.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.util.CurrentUser;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    private HelpActivity help;

    @Before
    public void start() throws Exception {
        shop.signIn();
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    @Test
    public void faqOpensTheHelpCenterWithCategoriesCollapsedAndNoContactButton() {
        // The FAQ opens the help center with categories collapsed and no contact button.
        assertEquals("Categories collapsed: true\nContact us button: false", open(R.id.help_faq_layout, HelpCenterActivity.class));
    }

    @Test
    public void chatOpensWithThePreChatFormTheDepartmentAndTheVisitorsPhone() {
        String chat = open(R.id.help_chat_layout, ZopimChatActivity.class);
        // The chat makes name, email and phone required and the message optional, sets the
        // department, and ends with the signed-in user's phone.
        assertTrue(chat, chat.contains("Pre-chat form: name REQUIRED, email REQUIRED, phone REQUIRED, message OPTIONAL"));
        assertTrue(chat, chat.contains("Department: Colombia - B2C - MOVIL"));
        assertTrue(chat, chat.endsWith("Visitor phone: " + CurrentUser.getMsisdn()));
    }

    @Test
    public void contactUsOpensARequestWithTheCountrysTagsAndThePhoneField() {
        // The contact request has a fixed subject and the country's tags, and custom field 1 holds
        // the user's number.
        assertEquals("Subject: Solicitud desde la app de la tienda\nTags: shop_app, co, co_shop_app\nCustom fields: 1=" + CurrentUser.getMsisdn(),
                open(R.id.help_contact_us_layout, RequestActivity.class));
    }

    /** Taps the entry and shows what the screen it starts was given. */
    private String open(int entry, Class<? extends Activity> screen) {
        help.findViewById(entry).performClick();
        // Idling lets the click's activity start be recorded before getNextStartedActivity reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(screen, started).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
