/*
 * Opens the profile exactly as Home's profile icon starts it, through open, and reads its list one
 * row at a time with row. Rows are normally the user, the cards, the subscriptions and the
 * favourites. A saved-card notice adds a row at 1, which moves the cards to 2; dismissing it
 * brings the count back to 4. open keeps the ActivityController for tests that drive the lifecycle
 * around a result. PendingCardStore is written before open, so the profile finds it when it
 * starts.
 */
package com.milalor.tigoshop.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cardentry.library.model.SelectedCard;
import com.milalor.tigo.payment.ui.details.model.PaymentCardDetails;
import com.milalor.tigoshop.Screens;
import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.co.R;
import com.milalor.tigoshop.data.source.DataManager;
import com.milalor.tigoshop.ui.deeplink.model.AppLink;
import com.milalor.tigoshop.ui.favorites.FavoritePlanActivity;
import com.milalor.tigoshop.ui.home.HomeActivity;
import com.milalor.tigoshop.ui.payment.addcard.AddCardActivity;
import com.milalor.tigoshop.ui.payment.model.PaymentDetails;
import com.milalor.tigoshop.ui.subscription.SubscriptionActivity;
import com.milalor.tigoshop.util.PendingCardStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The profile as Home's toolbar opens it: the user, the saved cards (add, the pending card, delete), subscriptions and favourites. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Rule public final ShopRule shop = new ShopRule();

    /**
     * Kept from open so a test can stop and restart the profile around a returned result.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        // Every test gets the same ANDROID_ID before any activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b7a8");
    }

    @Test
    public void showsTheUserTheCardsTheSubscriptionsAndTheFavourites() throws Exception {
        open(new Intent());
        assertEquals("Ana Gomez\n300 1234567\nana@example.com\n", Screens.texts(row(0)));
        assertEquals("**** **** **** 1111\n12/2030\nAdd card\n", Screens.texts(row(1)));
        assertEquals("Subscriptions\nSee details\nRedes sociales\n$5.000 / Mensual\n", Screens.texts(row(2)));
        assertEquals("Favorite numbers\nManage\nNumeros favoritos\n1 of 3 numbers\n", Screens.texts(row(3)));

        // The toolbar's back icon finishes the profile.
        Screens.click(profile.findViewById(R.id.tbar_back_icon));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void theSubscriptionAndFavouriteRowsOpenTheirScreens() throws Exception {
        open(new Intent());
        Screens.click(((RecyclerView) row(2).findViewById(R.id.profile_card_recyclerView)).getChildAt(0));
        // The extras are compared as strings because Intent does not define value equality.
        assertEquals(SubscriptionActivity.createIntent(profile, "social-month").getExtras().toString(),
                Screens.nextStarted().getExtras().toString());
        Screens.click(row(3).findViewById(R.id.profile_favorite_plan_layout));
        assertEquals(FavoritePlanActivity.createIntent(profile, "fav-3").getExtras().toString(),
                Screens.nextStarted().getExtras().toString());
    }

    @Test
    public void aFavouritesLinkOpensItsPlanOnce() throws Exception {
        // A link whose item_id names a favourite plan, passed to the profile as its app link.
        AppLink link = AppLink.fromUri(Uri.parse("com.milalor.tigoshop.co://favorites?item_id=fav-3"));
        open(new Intent().putExtra("APP_LINK_KEY", link));
        assertEquals("fav-3", Screens.nextStarted().getStringExtra("favoritePlanId"));
        // A pull reloads the profile but must not open the plan again, so the link is used only
        // once.
        Screens.pull(profile.findViewById(R.id.profile_swipe_refresh));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCardAddedOnTheAddCardScreenIsListedWithTheNewsThatItWasSaved() throws Exception {
        open(new Intent());
        Screens.click(row(1).findViewById(R.id.card_management_bottom_action));
        // The request keeps the intent that started the add-card screen, which later routes the
        // result back.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        AddCardActivity addCard = fillCard(request.intent, "5555555555554444");
        assertTrue(addCard.isFinishing());

        // Pausing and stopping before the result, and resuming after it, follows the order Android
        // uses: onActivityResult arrives before onResume.
        controller.pause().stop();
        controller.restart();
        shadowOf(profile).receiveResult(request.intent, shadowOf(addCard).getResultCode(), shadowOf(addCard).getResultIntent());
        controller.resume();
        Screens.settle();
        // The expected year is worked out from today, so a run in year Y expects 11/(Y+2) and the
        // assertion does not age.
        assertEquals("**** **** **** 1111\n12/2030\n**** **** **** 4444\n11/" + (Calendar.getInstance().get(Calendar.YEAR) + 2) + "\nAdd card\n", Screens.texts(row(2)));
        // The saved-card notice now sits at row 1, which moved the cards down to row 2.
        assertEquals("Your card **** 4444 was saved\n", Screens.texts(row(1)));

        Screens.click(row(1).findViewById(R.id.promo_dismiss));
        // Dismissing the notice leaves the usual four rows.
        assertEquals(4, list().getAdapter().getItemCount());
    }

    @Test
    public void aCardTheShopRefusesKeepsTheAddCardScreenWithTheShopsMessage() throws Exception {
        open(new Intent());
        Screens.click(row(1).findViewById(R.id.card_management_bottom_action));
        AddCardActivity addCard = fillCard(shadowOf(profile).getNextStartedActivityForResult().intent, "378282246310005");
        // The fake shop refuses this number, so the form stays open and shows the shop's message
        // in a dialog.
        assertFalse(addCard.isFinishing());
        assertEquals("Datos de tarjeta invalidos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void thePendingCardOfAPaidOrderIsSaved() throws Exception {
        PendingCardStore.savePaymentDetails(pending(SelectedCard.VISA));
        open(new Intent());
        // The card ending 1881 comes from pending(), saved when the profile started.
        assertEquals("**** **** **** 1111\n12/2030\n**** **** **** 1881\n03/2031\nAdd card\n", Screens.texts(row(2)));
        assertEquals("Your card **** 1881 was saved\n", Screens.texts(row(1)));
        assertNull(PendingCardStore.get());
    }

    @Test
    public void aPendingCardTheShopRefusesIsDropped() throws Exception {
        PendingCardStore.savePaymentDetails(pending(SelectedCard.AMEX));
        open(new Intent());
        // The refused pending card adds no notice and no card, yet the store is still cleared.
        assertEquals("**** **** **** 1111\n12/2030\nAdd card\n", Screens.texts(row(1)));
        assertEquals(4, list().getAdapter().getItemCount());
        assertNull(PendingCardStore.get());
    }

    @Test
    public void aCardIsDeletedOnceConfirmed() throws Exception {
        open(new Intent());
        Screens.click(((RecyclerView) row(1).findViewById(R.id.card_list)).getChildAt(0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the card **** **** **** 1111?", shadowOf(confirm).getMessage().toString());
        answer(confirm);
        assertEquals("Add card\n", Screens.texts(row(1)));
        // The delete also reached the fake shop, whose card list is now empty.
        assertEquals(0, shop.server.shop.data.getAsJsonArray("cards").size());
    }

    @Test
    public void aRefusedDeleteTellsSoAndKeepsTheCard() throws Exception {
        open(new Intent());
        // The card is deleted on the shop behind the profile's back, so the profile's own delete
        // of the listed card fails.
        ShopRule.await(DataManager.getInstance().deleteCreditCard("tok-4111"));
        Screens.click(((RecyclerView) row(1).findViewById(R.id.card_list)).getChildAt(0));
        answer(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Something went wrong. Please try again.\n", Screens.texts(profile.findViewById(R.id.error_notification_layout)));
        assertEquals("**** **** **** 1111\n12/2030\nAdd card\n", Screens.texts(row(1)));
    }

    @Test
    public void withoutCardAccessTheCardsAskToLogInOnTheProfilePage() throws Exception {
        synchronized (shop.server.shop) {
            // Both flags are set under the shop's lock before open, so the profile loads them when
            // it starts.
            shop.server.shop.data.getAsJsonObject("profile").addProperty("card_management_access", false);
            shop.server.shop.data.getAsJsonObject("profile").addProperty("show_save_card_promo", true);
        }
        open(new Intent());
        assertEquals("Guarda tu tarjeta\nLog in\n", Screens.texts(row(1)));
        assertEquals("Log in with your email to manage your cards\n", Screens.texts(row(2)));
        Screens.click(row(1).findViewById(R.id.promo_action_button));
        // Both the notice's action and the email log-in open the shop's profile page.
        assertEquals(shop.server.url() + "/profile", Screens.nextStarted().getDataString());
        Screens.click(row(2).findViewById(R.id.email_log_in));
        assertEquals(shop.server.url() + "/profile", Screens.nextStarted().getDataString());
    }

    @Test
    public void aPullReloadsTheUserAndAFailedOneTellsWhyAndStops() throws Exception {
        open(new Intent());
        SwipeRefreshLayout swipe = profile.findViewById(R.id.profile_swipe_refresh);
        synchronized (shop.server.shop) {
            // The name changes on the shop only, so the pull must fetch it again to show it.
            shop.server.shop.data.getAsJsonObject("profile").addProperty("name", "Ana Maria Gomez");
        }
        Screens.pull(swipe);
        assertEquals("Ana Maria Gomez\n300 1234567\nana@example.com\n", Screens.texts(row(0)));
        assertFalse(swipe.isRefreshing());

        // With the server stopped the next pull fails, shows the connection error and still stops
        // the spinner.
        shop.server.stop();
        Screens.pull(swipe);
        assertEquals("No connection. Check your network and try again.\n", Screens.texts(profile.findViewById(R.id.error_notification_layout)));
        assertFalse(swipe.isRefreshing());
    }

    /** Signs in, opens Home and taps its profile icon; the profile starts from the intent Home started, with the extras given. */
    private void open(Intent extras) throws Exception {
        shop.signIn();
        HomeActivity home = Screens.open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        Screens.click(home.findViewById(R.id.tbar_profile_icon));
        // putExtras adds the given extras to Home's intent; setup takes the profile through
        // create, start and resume.
        controller = Robolectric.buildActivity(ProfileActivity.class, Screens.nextStarted().putExtras(extras)).setup();
        profile = controller.get();
        Screens.settle();
    }

    /** Opens the add-card screen the profile started, types a card expiring in November two years from now and continues. */
    private static AddCardActivity fillCard(Intent intent, String number) {
        AddCardActivity addCard = Screens.open(AddCardActivity.class, intent);
        ((TextView) addCard.findViewById(R.id.card_number_edittext)).setText(number);
        ((Spinner) addCard.findViewById(R.id.month_spinner)).setSelection(11);
        ((Spinner) addCard.findViewById(R.id.year_spinner)).setSelection(3);
        ((TextView) addCard.findViewById(R.id.card_cvv_layout).findViewById(R.id.payment_edittext)).setText("123");
        Screens.click(addCard.findViewById(R.id.confirm));
        return addCard;
    }

    /** The new card of a paid order, as the order screen keeps it for the profile. */
    private static PaymentDetails pending(SelectedCard type) {
        PaymentDetails details = new PaymentDetails();
        details.setCardDetails(new PaymentCardDetails.Builder().cardNumber("4012 8888 8888 1881").cardType(type)
                .securityCode("321").expiryMonth(3).expiryYear(2031).holderName("Ana Gomez").build());
        return details;
    }

    private static void answer(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work from the dialog click before settling.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.settle();
    }

    private RecyclerView list() {
        return profile.findViewById(R.id.profile_recycler_view);
    }

    private View row(int position) {
        return Screens.row(list(), position);
    }
}
