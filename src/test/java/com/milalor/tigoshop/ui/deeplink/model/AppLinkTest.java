/*
 * Checks how AppLink is built from auth and deep-link URIs and from parsed push events. It also
 * checks that AppLink survives a Parcel round trip, which is how a link travels between screens.
 */
package com.milalor.tigoshop.ui.deeplink.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import com.milalor.tigoshop.data.source.model.PushEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLinkTest {

    @Test
    public void signInLinkWithCodeCarriesTheNextType() {
        // The state parameter carries the type to open after sign-in, so both the next type and
        // the login type read FAVORITES. A code with no error leaves the error code null.
        AppLink link = AppLink.fromUri(Uri.parse("com.milalor.tigoshop.co://auth?action=login&code=c0de&state=FAVORITES"));
        assertEquals(AppLinkType.TIGO_ID_AUTH, link.getType());
        assertEquals("login", link.getAction());
        assertEquals("c0de", link.getCode());
        assertEquals(AppLinkType.FAVORITES, link.getNextType());
        assertEquals(AppLinkType.FAVORITES, link.getLoginType());
        assertNull(link.getErrorCode());
    }

    @Test
    public void signInLinkWithErrorHasNoCode() {
        // In the error form, the error and its URL-decoded description are exposed. The code is
        // null, and so is the next type, because no state is given.
        AppLink link = AppLink.fromUri(Uri.parse(
                "com.milalor.tigoshop.co://auth?action=login&error=interaction_required&error_description=Sign%20in%20again"));
        assertEquals(AppLinkType.TIGO_ID_AUTH, link.getType());
        assertEquals("interaction_required", link.getErrorCode());
        assertEquals("Sign in again", link.getErrorDescription());
        assertNull(link.getCode());
        assertNull(link.getNextType());
    }

    @Test
    public void deepLinkSurvivesTheTripBetweenScreens() {
        AppLink link = AppLink.fromUri(Uri.parse("com.milalor.tigoshop.co://favorites?item_id=7&source=sms&campaign=june"));
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 after writing. Without that, createFromParcel would
        // start reading after the written data.
        link.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppLink copy = AppLink.CREATOR.createFromParcel(parcel);

        assertEquals(AppLinkType.FAVORITES, copy.getType());
        assertEquals(AppLinkType.FAVORITES, copy.getLoginType());
        assertEquals("7", copy.getItemId());
        assertEquals("sms", copy.getSource());
        assertEquals("june", copy.getCampaign());
        // An unknown host gives null rather than a link, even when it has parameters.
        assertNull(AppLink.fromUri(Uri.parse("com.milalor.tigoshop.co://nowhere?item_id=7")));
    }

    @Test
    public void pushEventOpensItsLink() throws Exception {
        // A JSON null campaign must come through as a null campaign on the link.
        PushEvent event = PushEvent.fromJson(
                "{\"id\":\"p1\",\"label\":\"June promo\",\"type\":\"promo\",\"product_id\":\"42\",\"campaign\":null}");
        AppLink link = AppLink.fromPushEvent(event);
        assertEquals("p1", event.getId());
        assertEquals("June promo", event.getLabel());
        assertEquals(AppLinkType.PROMO, link.getType());
        assertEquals("42", link.getProductId());
        assertNull(link.getCampaign());
    }
}
