package com.evsatix.icabbi.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.util.Util;

import java.util.List;

/**
 * Adapter to display the payment methods.
 */

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder> {

    /**
     * Rows are laid out as: cash row (if cash is enabled), one row per card, then an add-card row
     * (if cards are enabled).
     */
    private static final int CASH_TYPE = 1;
    private static final int CREDIT_CARD_TYPE = 2;
    private static final int ADD_CREDIT_CARD_TYPE = 3;

    /**
     * Callback used by this adapter in order to inform payment option selected.
     */
    public interface PaymentMethodsAdapterCallback {
        /**
         * Cash and add-card rows carry an Integer type tag; card rows carry the CreditCard itself.
         */
        void onCashClicked();
        void onAddCreditCardClicked();
        void onCreditCardClicked(CreditCard creditCard);
    }

    private PaymentMethodsAdapterCallback callback;

    private boolean cashEnabled;
    private boolean creditCardEnabled;
    private List<CreditCard> creditCards;

    public PaymentMethodsAdapter(PaymentMethodsAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Set the data in order to display the adapter.
     *
     * @param cashEnabled true if cash is enabled, false otherwise.
     * @param creditCardEnabled true if credit cards are enabled, false otherwise.
     * @param creditCards credit card list or null if there is not credit cards to show.
     */
    public void setData(boolean cashEnabled, boolean creditCardEnabled, List<CreditCard> creditCards) {
        this.cashEnabled = cashEnabled;
        this.creditCardEnabled = creditCardEnabled;
        this.creditCards = creditCards;
        notifyDataSetChanged();
    }

    /**
     * Set the data in order to display the adapter.
     *
     * @param cashEnabled true if cash is enabled, false otherwise.
     * @param creditCardEnabled true if credit cards are enabled, false otherwise.
     */
    public void setData(boolean cashEnabled, boolean creditCardEnabled) {
        this.cashEnabled = cashEnabled;
        this.creditCardEnabled = creditCardEnabled;
        notifyDataSetChanged();
    }

    public void setCreditCards(List<CreditCard> creditCards) {
        this.creditCards = creditCards;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: cash on, cards on, 2 cards gives 1 + 2 + 1 = 4 rows. With cards enabled and
        // none saved, the add-card row still appears.
        int count = 0;
        if (cashEnabled) {
            count++;
        }

        if (creditCardEnabled) {
            int itemCount = creditCards != null ? creditCards.size() : 0;
            count += ++itemCount;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Cash is checked first, so with cash on and cards on but no cards saved, row 0 is cash
        // and row 1 is add-card.
        return cashEnabled && position == 0 ? CASH_TYPE :
                creditCardEnabled && position == getItemCount() - 1 ? ADD_CREDIT_CARD_TYPE :
                        CREDIT_CARD_TYPE;
    }

    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_vehicle_type, parent, false);
        view.setOnClickListener(itemClickListener);
        view.setBackgroundResource(R.drawable.selector_fbo_option);

        PaymentMethodViewHolder holder = new PaymentMethodViewHolder(view);
        // Cash and add-card rows carry fixed content, so they are filled once at creation; a
        // holder is only reused for the same view type.
        if (CASH_TYPE == viewType) {
            holder.textView.setText(R.string.pay_in_car);
            // Cash places its icon on top, using relative bounds.
            holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_cash, 0, 0);
            holder.itemView.setTag(CASH_TYPE);
        } else if (ADD_CREDIT_CARD_TYPE == viewType){
            holder.textView.setText(R.string.add_credit_card);
            holder.textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.red));
            holder.itemView.setTag(ADD_CREDIT_CARD_TYPE);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (CREDIT_CARD_TYPE == type) {
            // Example: with cash on, position 1 maps to card index 0.
            int cardIndex = position;
            if (cashEnabled) {
                cardIndex--;
            }
            CreditCard creditCard = creditCards.get(cardIndex);
            holder.populateData(creditCard);
            holder.itemView.setTag(creditCard);
        }
    }

    /**
     * ViewHolder for the item or row in the adapter.
     */
    public static class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.ivt_text_view);
        }

        /**
         * Populate data for the item.
         *
         * @param creditCard credit card
         */
        public void populateData(CreditCard creditCard) {
            textView.setText(creditCard.toString());
            textView.setCompoundDrawablesWithIntrinsicBounds(0,
                    Util.getCreditCardIcon(creditCard), 0, 0);
        }
    }

    /**
     * Callback for when an item is selected.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The tag is an Integer for fixed rows. Anything that is not CASH_TYPE is treated
                // as add-card.
                if (!(v.getTag() instanceof CreditCard)) {
                    int type = (int)v.getTag();
                    if (CASH_TYPE == type) {
                        callback.onCashClicked();
                    } else {
                        callback.onAddCreditCardClicked();
                    }
                } else {
                    callback.onCreditCardClicked((CreditCard)v.getTag());
                }

            }
        }
    };

}
