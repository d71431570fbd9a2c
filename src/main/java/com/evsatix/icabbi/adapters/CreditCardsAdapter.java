/*
 * Lists saved credit cards as single text rows, each showing the last four digits and a card icon,
 * and passes clicks and long clicks to listeners the caller supplies. The listeners are attached
 * once when a row is created. Each bind then puts the current CreditCard in the text view's tag,
 * so a listener finds the card through the view it receives. removeCreditCard and setCreditCards
 * change the list and redraw every row.
 */
package com.evsatix.icabbi.adapters;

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
 * Adapter to display credit card list.
 */
public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.CreditCardHolder> {

    /**
     * May be null, in which case getItemCount reports zero.
     */
    private List<CreditCard> creditCards;

    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    public CreditCardsAdapter(List<CreditCard> creditCards, View.OnClickListener itemClickListener,
                              View.OnLongClickListener itemLongClickListener) {
        this.creditCards = creditCards;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Remove credit card from the list
     *
     * @param creditCard the credit card to remove
     */
    public void removeCreditCard(CreditCard creditCard) {
        if (creditCard != null && !Util.isListEmptyOrNull(creditCards)) {
            // Removal matches by equals and takes out only the first matching card; if no card
            // matches, the list is unchanged but the rows are still redrawn.
            creditCards.remove(creditCard);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return creditCards != null ? creditCards.size() : 0;
    }

    @Override
    public CreditCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditCardHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_credit_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CreditCardHolder holder, int position) {
        CreditCard creditCard = creditCards.get(position);
        // A card whose last four digits are 4242 is shown as "*4242".
        holder.tvCreditCard.setText("*" + creditCard.getLastFourNumbers());
        holder.tvCreditCard.setTag(creditCard);
        holder.tvCreditCard
                .setCompoundDrawablesWithIntrinsicBounds(Util.getCreditCardIcon(creditCard), 0, 0, 0);
    }

    /**
     * Holder of the information of the item credit card.
     */
    public class CreditCardHolder extends RecyclerView.ViewHolder {

        TextView tvCreditCard;

        public CreditCardHolder(View itemView) {
            super(itemView);
            tvCreditCard = (TextView) itemView.findViewById(R.id.icc_credit_card);
            // The holder is an inner class so it can read the adapter's listener fields. It
            // attaches them once for each created row.
            tvCreditCard.setOnClickListener(itemClickListener);
            tvCreditCard.setOnLongClickListener(itemLongClickListener);
        }
    }

    /**
     * Update the data of the credit card list.
     */
    public void setCreditCards(List<CreditCard> creditCards) {
        this.creditCards = creditCards;
        notifyDataSetChanged();
    }

}
