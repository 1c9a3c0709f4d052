/*
 * Exercises the shop's data calls against the test server that ShopRule runs, signing in before
 * each test so every request carries a session. Each test changes server state through the
 * DataManager singleton and then reads it back with a second call, so the assertions cover both
 * the direct response and what the server kept. The expected figures assume a starting main
 * balance of 20000.
 */
package com.milalor.tigoshop.data;

import static com.milalor.tigoshop.ShopRule.await;
import static com.milalor.tigoshop.ShopRule.failure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milalor.tigoshop.ShopRule;
import com.milalor.tigoshop.data.remote.model.ShopModels;
import com.milalor.tigoshop.data.source.DataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final ShopRule shop = new ShopRule();

    private final DataManager data = DataManager.getInstance();

    @Before
    public void signIn() throws Exception {
        shop.signIn();
    }

    @Test
    public void aPurchaseBeyondTheBalanceIsRefusedAndOneWithinItAddsThePackage() {
        // The purchase is refused with code 402 and the server's message. The balance read right
        // after it must still be 20000, which shows a refused purchase charges nothing.
        DataManager.ApiException refused = failure(data.purchaseProduct("data-5gb", "DATA", "Internet 5 GB", "1", "30"));
        assertEquals(402, refused.getCode());
        assertEquals("Saldo insuficiente", refused.getMessage());
        assertEquals(20000, await(data.getBalances()).getMainBalance(), 0);

        // The 8000 combo takes 20000 down to 12000. The purchase response and a fresh balance read
        // must agree on that figure.
        assertEquals(12000, await(data.purchaseProduct("combo-7", "COMBO", "Combo 7 dias", "8000", "7")).getBalance(), 0);
        ShopModels.Balance balance = await(data.getBalances());
        assertEquals(12000, balance.getMainBalance(), 0);
        // A combo adds an entry to each of the data, voice and SMS categories. Checking only the
        // last item in each list allows for entries that were already there.
        for (String type : new String[]{"DATA", "VOICE", "SMS"}) {
            List<ShopModels.BalanceEntry> items = balance.getCategory(type).getItems();
            assertEquals("Combo 7 dias", items.get(items.size() - 1).getName());
        }
    }

    @Test
    public void aFavouritePlanTakesKnownNumbersUpToItsSlots() {
        // A number the server does not know is refused with 404 before anything is added.
        assertEquals(404, failure(data.addFavoriteNumber("fav-3", "573000000000")).getCode());
        await(data.addFavoriteNumber("fav-3", "573004445566"));
        await(data.addFavoriteNumber("fav-3", "573007778899"));
        // The plan already holds one number, so the two adds fill its three slots. The next add is
        // refused with 409, and the plan read back still lists exactly three numbers.
        DataManager.ApiException full = failure(data.addFavoriteNumber("fav-3", "573109990000"));
        assertEquals(409, full.getCode());
        assertEquals(3, await(data.getFavoritePlans()).get(0).getNumbers().size());
    }

    @Test
    public void cardTopUpsAreDeclinedUntilTheTestPaysThem() {
        // A top-up of 10000 paid with a saved card token. The server declines card payments until
        // the test switches them to paid, so this first order comes back unpaid and the balance
        // stays at 20000.
        ShopModels.TopUpRequest request = new ShopModels.TopUpRequest("+57 300 1234567", "10000", "fp-1").setSavedCard("tok-4111");
        ShopModels.Order declined = await(data.placeOrder(request));
        assertFalse(declined.isPaid());
        assertEquals(20000, await(data.getBalances()).getMainBalance(), 0);

        // Only the server flag changes, because the same request object is placed again. Reading
        // the order back by its id confirms the paid state was kept, and 20000 + 10000 gives the
        // expected 30000.
        shop.server.shop.setPaymentsPaid(true);
        ShopModels.Order paid = await(data.placeOrder(request));
        assertTrue(await(data.getOrder(paid.getId())).isPaid());
        assertEquals(30000, await(data.getBalances()).getMainBalance(), 0);
    }
}
