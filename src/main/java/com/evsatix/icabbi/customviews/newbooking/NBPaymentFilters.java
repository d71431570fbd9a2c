package com.evsatix.icabbi.customviews.newbooking;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.customviews.CircleButtonsMenuWidget;
import com.evsatix.icabbi.customviews.customfonts.CustomFontTextView;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.entities.PaymentType;
import com.evsatix.icabbi.entities.helperentities.CircleButtonMenu;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the payment filters menu in the New Booking screen.
 */
public class NBPaymentFilters extends CircleButtonsMenuWidget {

    /**
     * Receives the tag of a clicked cash or card item; the edit item never reaches it and opens
     * the payment options screen instead.
     */
    private ClickCallback paymentClickedCallback;

    private CircleButtonMenu cashMenu;

    private CircleButtonMenu cardMenu;

    private CircleButtonMenu editMenu;

    private boolean cashAllowed;

    private boolean creditCardAllowed;

    /**
     * A card asked for before the loaded cards held it, such as one just added; the next
     * {@link #updateCreditCards(List)} selects it.
     */
    private CreditCard pendingCreditCard;

    private Fragment fragment;

    public NBPaymentFilters(Context context) {
        this(context, null);
    }

    public NBPaymentFilters(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBPaymentFilters(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The three menu items are built once here; later refreshes only reuse them, so selection
     * checks by identity against editMenu and cashMenu keep working.
     */
    @Override
    protected void init() {
        super.init();

        // The tag is what the click callback receives and what separates cash from card items; a
        // null tag marks the edit item.
        cashMenu = new CircleButtonMenu(getContext().getString(R.string.fnb_cash_filter),
                                        R.color.icabbi_black,
                                        false,
                                        R.drawable.selector_white_circle,
                                        R.drawable.ic_cash,
                                        0,
                                        null,
                                        PaymentType.CASH);
        cashMenu.setFont(CustomFontTextView.Font.MAVEN_PRO_MEDIUM);
        // This item is never shown itself; it only holds the per-card submenu that populateMenus
        // flattens into the list.
        cardMenu = new CircleButtonMenu(getContext().getString(R.string.fnb_cc_filter),
                                        R.color.icabbi_black,
                                        false,
                                        R.drawable.selector_white_circle,
                                        0,
                                        0,
                                        null,
                                        PaymentType.CREDIT_CARD);
        cardMenu.setFont(CustomFontTextView.Font.MAVEN_PRO_MEDIUM);
        editMenu = new CircleButtonMenu(getContext().getString(R.string.add_cc),
                                        R.color.icabbi_black,
                                        false,
                                        R.drawable.selector_white_circle,
                                        R.drawable.ic_edit,
                                        0,
                                        null,
                                        null);
        editMenu.setFont(CustomFontTextView.Font.MAVEN_PRO_MEDIUM);

        // Both flags start false, so this first pass sets an empty menu list until updateButtons
        // is called.
        populateMenus();
    }

    /**
     * Updates the values of {@link #cashAllowed} and {@link #creditCardAllowed} and refreshes the menu items if the new
     * values are different.
     *
     * @param cashAllowed       {@code true} if cash method is allowed.
     * @param creditCardAllowed {@code true} if credit card method is allowed.
     */
    public void updateButtons(boolean cashAllowed, boolean creditCardAllowed) {
        // Skips the rebuild when neither flag changed, so repeated calls with the same values keep
        // the current list and selection untouched.
        if (this.cashAllowed != cashAllowed || this.creditCardAllowed != creditCardAllowed) {
            this.cashAllowed = cashAllowed;
            this.creditCardAllowed = creditCardAllowed;
            populateMenus();
        }
    }

    /**
     * Rebuilds the visible list in a fixed order: cash, then each saved card, then the edit item.
     * With both methods allowed and two cards the list has four items.
     */
    protected void populateMenus() {
        List<CircleButtonMenu> paymentMenu = new ArrayList<>();
        if (cashAllowed) {
            paymentMenu.add(cashMenu);
        }
        if (creditCardAllowed) {
            // With no saved cards only the edit item is shown for cards, and no selection is
            // forced.
            if (!Util.isListEmptyOrNull(cardMenu.getSubmenu())) {
                for (CircleButtonMenu menu : cardMenu.getSubmenu()) {
                    paymentMenu.add(menu);
                }
                // When cash is not allowed, a null, edit or cash selection would make
                // isCashPaymentSelected report cash, so the first card is selected instead.
                if (!cashAllowed && (selectedMenu == null || selectedMenu == editMenu || selectedMenu == cashMenu)) {
                    //Force a menu to be selected in case cash is not allowed
                    selectedMenu = cardMenu.getSubmenu().get(0);
                }
            }
            // The edit item is added whenever cards are allowed, even with no saved cards, so a
            // card can always be added.
            paymentMenu.add(editMenu);
        }
        setMenuList(paymentMenu);
    }

    /**
     * Refreshes the data of the credit cards menu.
     *
     * @param creditCards list of credit cards.
     */
    public void updateCreditCards(List<CreditCard> creditCards) {
        // A null or empty list leaves an empty submenu, which drops every card item on the next
        // rebuild.
        List<CircleButtonMenu> submenu = new ArrayList<>();
        if (!Util.isListEmptyOrNull(creditCards)) {
            for (CreditCard card : creditCards) {
                // Each card item is labelled with an asterisk and the last four numbers, and
                // tagged with the card so a click passes the card itself.
                CircleButtonMenu menu = new CircleButtonMenu("*" + card.getLastFourNumbers(),
                                                             R.color.icabbi_black,
                                                             true,
                                                             R.drawable.selector_white_circle,
                                                             Util.getCreditCardIcon(card),
                                                             0,
                                                             null,
                                                             card);
                submenu.add(menu);
            }
        }
        cardMenu.setSubmenu(submenu);
        populateMenus();
        if (pendingCreditCard != null) {
            setCreditCardSelected(pendingCreditCard);
        }
    }

    /**
     * Sets the cash menu as the selected item.
     */
    public void setCashSelected() {
        // Clearing the selection first means the cash item is handled as a fresh selection rather
        // than compared with the previous one.
        selectedMenu = null;
        pendingCreditCard = null;
        onFirstLevelMenuClicked(cashMenu);
    }

    /**
     * Selects the menu associated to the given credit card.
     *
     * @param creditCard credit card.
     */
    public void setCreditCardSelected(CreditCard creditCard) {
        pendingCreditCard = creditCard;
        if (!Util.isListEmptyOrNull(cardMenu.getSubmenu())) {
            for (CircleButtonMenu menu : cardMenu.getSubmenu()) {
                // Matches on the card's equals against each item tag; if no card matches, the
                // selection stays as it is until the card is loaded.
                if (creditCard.equals(menu.getTag())) {
                    pendingCreditCard = null;
                    onMenuClicked(menu);
                    break;
                }
            }
        }
    }

    @Override
    protected boolean onMenuItemClicked(CircleButtonMenu menu) {
        if (paymentClickedCallback != null) {
            // A null tag marks the edit item; returning true for it, unlike false for the others,
            // is passed back to the base class.
            if (menu.getTag() == null) {//Edit button
                Bundle bundle = new Bundle();
                bundle.putBoolean("cash_payment", cashAllowed);
                bundle.putBoolean("credit_card_payment", creditCardAllowed);
                // Request code OPEN_PAYMENT_OPTIONS is what the fragment receives in its result for
                // this launch; the two flags tell the options screen which methods are allowed.
                SecondLevelActivity.startForResult(fragment, Constants.Actions.OPEN_PAYMENT_OPTIONS, SecondLevelContent.PAYMENT_OPTIONS, bundle);
                return true;
            } else {
                paymentClickedCallback.onClick(menu.getTag());
            }
        }
        return false;
    }

    public boolean isCashPaymentSelected() {
        // No selection counts as cash, so the default payment type is cash.
        return selectedMenu == null || cashMenu.equals(selectedMenu);
    }

    public void setPaymentClickedCallback(ClickCallback paymentClickedCallback) {
        this.paymentClickedCallback = paymentClickedCallback;
    }

    /**
     * Gets the selected payment type.
     *
     * @return {@link PaymentType#CASH} if cash or nothing is selected, {@link PaymentType#CREDIT_CARD} otherwise.
     */
    public PaymentType getSelectedPaymentType() {
        return isCashPaymentSelected() ? PaymentType.CASH : PaymentType.CREDIT_CARD;
    }

    /**
     * Gets the selected credit card.
     *
     * @return {@link CreditCard} if it's selected, null otherwise.
     */
    public CreditCard getSelectedCreditCard() {
        // The instanceof check returns null for the cash and edit items, whose tags are not cards.
        return selectedMenu != null && selectedMenu.getTag() instanceof CreditCard ? (CreditCard) selectedMenu.getTag() : null;
    }

    /**
     * Sets the fragment from which this menu is being used. This fragment will be used to launch the activity to allow
     * adding additional credit cards.
     *
     * @param fragment fragment.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public boolean isCashAllowed() {
        return cashAllowed;
    }

    public boolean isCreditCardAllowed() {
        return creditCardAllowed;
    }
}
