/*
 * Robolectric tests of the payment options screen and the add-card screen it opens, checked
 * against cards stored on the server for a freshly signed-in user. Each test seeds cards through
 * the card tasks run by AppHost. It then drives the screens by clicks and typed keys, and checks
 * three things: the rows shown, the result code and extras the screen finishes with, and what the
 * server holds afterwards through cardsOnServer. setUp keeps the Application that the tasks and
 * the after-test sign-out share, and every test signs in with a phone number no other test here
 * uses.
 */
package com.evsatix.icabbi.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.icabbi.AppHost;
import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.MainActivity;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.SplashActivity;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.preferences.PrefsManager;
import com.evsatix.icabbi.tasks.payment.DeleteCreditCardTask;
import com.evsatix.icabbi.tasks.payment.GetCreditCardsTask;
import com.evsatix.icabbi.tasks.payment.InsertCreditCardTask;

import io.card.payment.CardIOActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsFragmentTest {

    private Application app;

    @Before
    public void setUp() {
        // The Application returned here is used both by the card tasks and by signOut.
        app = AppHost.setUp();
    }

    // The preferences outlive the test: leave no session behind.
    @After
    public void signOut() {
        PrefsManager.UserSession.logoutUser(app);
    }

    /** Opens payment options as New booking's payment menu does, cash allowed. */
    private static SecondLevelActivity openPaymentOptions() {
        // AppHost.follow takes the activity the splash screen leads to, which the assignment
        // requires to be MainActivity.
        MainActivity main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Both flags are set; the last part of the first test taps fpo_cash on a copy of this
        // intent, so it relies on the cash flag.
        Bundle bundle = new Bundle();
        bundle.putBoolean("cash_payment", true);
        bundle.putBoolean("credit_card_payment", true);
        // The fragment in am_container is the one that starts the screen, with
        // OPEN_PAYMENT_OPTIONS and the bundle, so the result is tied to that fragment.
        SecondLevelActivity.startForResult(main.getFragmentManager().findFragmentById(R.id.am_container), Constants.Actions.OPEN_PAYMENT_OPTIONS,
                SecondLevelContent.PAYMENT_OPTIONS, bundle);
        // Following main now yields the SecondLevelActivity it just started.
        return AppHost.follow(main);
    }

    private static List<CreditCard> cardsOnServer() {
        // Reads the signed-in user's cards straight from the server through a task, not from the
        // list, so assertions see what was really stored or deleted.
        return AppHost.run(new GetCreditCardsTask(AppHost.NO_ASSISTANT, RuntimeEnvironment.getApplication())).getCreditCards();
    }

    private static String cardAt(RecyclerView list, int i) {
        // The row's icc_credit_card label, which shows the masked number, for example "*1111".
        return ((TextView) list.getChildAt(i).findViewById(R.id.icc_credit_card)).getText().toString();
    }

    /**
     * Keys are appended one by one so the field's text watchers run after each one; the grouping
     * "4111 1111 1111 1111" and the "12/39" expiry asserted below come from that per-key
     * formatting.
     */
    private static void type(SecondLevelActivity screen, int id, String keys) {
        EditText field = (EditText) screen.findViewById(id);
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
    }

    private static String text(SecondLevelActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheServersCardsDeletesOneAfterAConfirmAndReturnsTheChoice() {
        AppHost.signIn("+1 555 080 0004");
        // Two cards are stored before the screen opens, so the list has to load them from the
        // server.
        for (String number : new String[]{"4111111111111111", "5555555555554444"}) {
            CreditCard card = new CreditCard();
            card.setCardNumber(number);
            card.setExpirationDate("12/39");
            card.setCardCode("123");
            AppHost.run(new InsertCreditCardTask(AppHost.NO_ASSISTANT, app, card));
        }
        SecondLevelActivity pay = openPaymentOptions();
        RecyclerView list = (RecyclerView) pay.findViewById(R.id.fpo_recycler_view);
        // The list fills in asynchronously; waiting for two laid-out rows makes getChildAt(0) and
        // getChildAt(1) valid.
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        // The first card inserted is the first row, shown only by its last four digits.
        assertEquals("*1111", cardAt(list, 0));

        // A long click asks for confirmation first; nothing is deleted until the positive button
        // is pressed.
        list.getChildAt(0).findViewById(R.id.icc_credit_card).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete card *1111?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the adapter's item count, after which the server is checked to hold the
        // one remaining card.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, cardsOnServer().size());

        // A plain click, unlike the long click, picks the card: the screen sets
        // PAYMENT_OPTIONS_CREDIT_CARD with the card as the "credit_card" extra and finishes.
        list.getChildAt(0).findViewById(R.id.icc_credit_card).performClick();
        assertEquals(Constants.Actions.PAYMENT_OPTIONS_CREDIT_CARD, shadowOf(pay).getResultCode());
        assertEquals("*4444", shadowOf(pay).getResultIntent().getSerializableExtra("credit_card").toString());
        assertTrue(pay.isFinishing());

        // pay is finishing, so a new activity is built from the same intent, with the same bundle,
        // to try the cash choice.
        SecondLevelActivity cash = Robolectric.buildActivity(SecondLevelActivity.class, pay.getIntent()).setup().get();
        cash.findViewById(R.id.fpo_cash).performClick();
        assertEquals(Constants.Actions.PAYMENT_OPTIONS_CASH, shadowOf(cash).getResultCode());
    }

    @Test
    public void leavingWhileADeleteRunsStopsIt() {
        // Only one card is stored, so after the delete below the list has no card left to show.
        AppHost.signIn("+1 555 080 0016");
        CreditCard card = new CreditCard();
        card.setCardNumber("4111111111111111");
        card.setExpirationDate("12/39");
        card.setCardCode("123");
        AppHost.run(new InsertCreditCardTask(AppHost.NO_ASSISTANT, app, card));
        // BookingFlow.host keeps the controller so the test can pause, stop and destroy the screen
        // itself; the arguments are null here.
        ActivityController<SecondLevelActivity> pay = BookingFlow.host(SecondLevelContent.PAYMENT_OPTIONS, null);
        RecyclerView list = (RecyclerView) pay.get().findViewById(R.id.fpo_recycler_view);
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        // Deleted elsewhere meanwhile, so the delete below fails.
        AppHost.run(new DeleteCreditCardTask(AppHost.NO_ASSISTANT, app, cardsOnServer().get(0)));

        // The paused executor queues AsyncTask background work until runAll, so the delete starts
        // but cannot finish before the screen is gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        list.getChildAt(0).findViewById(R.id.icc_credit_card).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the confirm click posted, so the task is handed to the paused
        // executor.
        ShadowLooper.idleMainLooper();
        pay.get().onBackPressed();
        // The screen is fully destroyed while the delete is still queued.
        pay.pause().stop().destroy();
        // The delete now runs and fails, because the card was deleted on the server earlier.
        background.runAll();
        ShadowLooper.idleMainLooper();
        // No toast may appear: the failure of a delete whose screen is gone must not be shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesACardWhoseNameEndsInASpace() {
        AppHost.signIn("+1 555 080 0017");
        // Hosts the add-card screen on its own, without the payment options screen before it.
        SecondLevelActivity add = BookingFlow.host(SecondLevelContent.ADD_CREDIT_CARD, null).get();
        type(add, R.id.facc_cc_number, "4111111111111111");
        type(add, R.id.facc_exp_date, "1239");
        type(add, R.id.facc_cvc, "123");
        // The trailing space is the case under test; the card must still be saved.
        type(add, R.id.facc_full_name, "Ann ");
        add.findViewById(R.id.toolbar_text_action).performClick();
        // Saving goes through the server, so the test waits until the screen finishes.
        AppHost.idleUntil(add::isFinishing);
        assertEquals(Constants.Actions.CREDIT_CARD_ADDED, shadowOf(add).getResultCode());
        assertEquals(1, cardsOnServer().size());
    }

    @Test
    public void addsATypedAndAScannedCardAndTheListReloads() {
        AppHost.signIn("+1 555 080 0005");
        // The package manager reports a camera before the scan at the end of this test.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SecondLevelActivity pay = openPaymentOptions();
        RecyclerView list = (RecyclerView) pay.findViewById(R.id.fpo_recycler_view);

        pay.findViewById(R.id.fpo_add_cc).performClick();
        // The add button starts the add-card screen for a result; it is built from the intent
        // Robolectric recorded, so the test drives it directly.
        SecondLevelActivity add = Robolectric.buildActivity(SecondLevelActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
        type(add, R.id.facc_cc_number, "4111111111111111");
        assertEquals("4111 1111 1111 1111", text(add, R.id.facc_cc_number));
        // The number's leading digits set the field's left compound drawable to the Visa icon.
        assertEquals(R.drawable.ic_card_visa, shadowOf(((EditText) add.findViewById(R.id.facc_cc_number)).getCompoundDrawables()[0]).getCreatedFromResId());
        // Number and no expiry: saving is refused with a toast naming the first missing field.
        add.findViewById(R.id.toolbar_text_action).performClick();
        assertEquals("Please enter the expiry date", ShadowToast.getTextOfLatestToast());
        type(add, R.id.facc_exp_date, "1239");
        // Four typed digits "1239" show as "12/39".
        assertEquals("12/39", text(add, R.id.facc_exp_date));
        type(add, R.id.facc_cvc, "123");
        type(add, R.id.facc_full_name, "Ann Lee");
        type(add, R.id.facc_address, "1540 Broadway");
        type(add, R.id.facc_city, "New York");
        type(add, R.id.facc_zip, "10036");
        type(add, R.id.facc_state, "NY");
        type(add, R.id.facc_country, "US");
        add.findViewById(R.id.toolbar_text_action).performClick();
        AppHost.idleUntil(add::isFinishing);
        assertEquals(Constants.Actions.CREDIT_CARD_ADDED, shadowOf(add).getResultCode());
        // Hands the add screen's CREDIT_CARD_ADDED result back to pay, which then reloads the list
        // from the server.
        AppHost.returnResult(pay, add);
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("*1111", cardAt(list, 0));
        // The card type comes back from the server as "Visa", though none was set on the screen.
        assertEquals("Visa", cardsOnServer().get(0).getCardType());

        // card.io, the host's scanner, gives back an expiry, name and postal code only when the scan requires them.
        pay.findViewById(R.id.fpo_add_cc).performClick();
        add = Robolectric.buildActivity(SecondLevelActivity.class, shadowOf(pay).getNextStartedActivityForResult().intent).setup().get();
        add.findViewById(R.id.facc_scan).performClick();
        // The scan button starts card.io for a result, and the intent it uses carries the require
        // flags read below.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // The fake scan fills only the fields the intent asked for; with the expiry flag set it
        // gives month 3 and year 2039, which the screen shows as "03/39".
        boolean expiry = scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        io.card.payment.CreditCard scanned = new io.card.payment.CreditCard("5555555555554444", expiry ? 3 : 0, expiry ? 2039 : 0, null,
                scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false) ? "10036" : null,
                scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false) ? "Ann Lee" : null);
        // Delivers the scan back to the add screen as card.io would, with RESULT_CARD_INFO and the
        // card under EXTRA_SCAN_RESULT.
        shadowOf(add).receiveResult(scan, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        assertEquals("5555 5555 5555 4444", text(add, R.id.facc_cc_number));
        // These asserts pass only if the add screen asked card.io for the expiry, name and postal
        // code.
        assertEquals("03/39", text(add, R.id.facc_exp_date));
        assertEquals("Ann Lee", text(add, R.id.facc_full_name));
        assertEquals("10036", text(add, R.id.facc_zip));
    }
}
