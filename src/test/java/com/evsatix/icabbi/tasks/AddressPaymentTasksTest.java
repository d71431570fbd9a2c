package com.evsatix.icabbi.tasks;

import static com.evsatix.icabbi.AppHost.NO_ASSISTANT;
import static com.evsatix.icabbi.AppHost.run;
import static com.evsatix.icabbi.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.CustomAddress;
import com.evsatix.icabbi.entities.FavoriteAddress;
import com.evsatix.icabbi.entities.FavoriteAddressType;
import com.evsatix.icabbi.preferences.PrefsManager.UserSession;
import com.evsatix.icabbi.tasks.address.DeleteFavoriteAddressTask;
import com.evsatix.icabbi.tasks.address.GetFavoriteAddressesTask;
import com.evsatix.icabbi.tasks.address.InsertFavoriteAddressTask;
import com.evsatix.icabbi.tasks.address.UpdateFavoriteAddressTask;
import com.evsatix.icabbi.tasks.payment.DeleteCreditCardTask;
import com.evsatix.icabbi.tasks.payment.GetCreditCardsTask;
import com.evsatix.icabbi.tasks.payment.InsertCreditCardTask;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressPaymentTasksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        signIn("+1 555 010 3001");
    }

    // The preferences outlive the test (PreferencesUtil is a singleton): leave no session behind.
    @After
    public void signOutAfter() {
        UserSession.logoutUser(context);
    }

    @Test
    public void favouriteAddressAddedListedUpdatedDeleted() {
        CustomAddress place = new CustomAddress();
        place.setStreetNumber("350");
        place.setStreet("5th Ave");
        place.setLatitude(40.7484);
        place.setLongitude(-73.9857);
        FavoriteAddress home = new FavoriteAddress(place, FavoriteAddressType.HOME, "Home");
        assertTrue(run(new InsertFavoriteAddressTask(NO_ASSISTANT, context, home)).isSuccess());
        assertTrue(home.getId() > 0);

        GetFavoriteAddressesTask list = run(new GetFavoriteAddressesTask(NO_ASSISTANT, context, true));
        assertEquals(home.getId(), list.getHomeAddress().getId());
        assertNull(list.getWorkAddress());

        home.setName("Flat");
        assertTrue(run(new UpdateFavoriteAddressTask(NO_ASSISTANT, context, home)).isSuccess());
        assertEquals("Flat", run(new GetFavoriteAddressesTask(NO_ASSISTANT, context)).getFavoriteAddresses().get(0).getName());

        assertTrue(run(new DeleteFavoriteAddressTask(NO_ASSISTANT, context, home)).isSuccess());
        assertTrue(run(new GetFavoriteAddressesTask(NO_ASSISTANT, context)).getFavoriteAddresses().isEmpty());
    }

    @Test
    public void creditCardAddedListedDeleted() {
        CreditCard card = new CreditCard();
        card.setCardNumber("4111 1111 1111 1111");
        card.setExpirationDate(String.format(Locale.US, "12/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 2) % 100));
        card.setCardCode("123");
        card.setFirstName("Dee");
        card.setLastName("Ray");
        assertTrue(run(new InsertCreditCardTask(NO_ASSISTANT, context, card)).isSuccess());

        List<CreditCard> cards = run(new GetCreditCardsTask(NO_ASSISTANT, context)).getCreditCards();
        assertEquals(1, cards.size());
        assertEquals("Visa", cards.get(0).getCardType());
        assertEquals("1111", cards.get(0).getLastFourNumbers());

        assertTrue(run(new DeleteCreditCardTask(NO_ASSISTANT, context, cards.get(0))).isSuccess());
        assertTrue(run(new GetCreditCardsTask(NO_ASSISTANT, context)).getCreditCards().isEmpty());
    }
}
