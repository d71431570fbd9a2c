/*
 * Lists price quotes from companies and reports the tapped quote through a ClickCallback. Each row
 * shows the logo, company name, vehicle type, rating and, when one exists, the price. Whenever
 * quotes are set or the sorter changes, the list is sorted in place by the current QuotesSorter,
 * starting with closest first, so the caller's list is reordered too. Binding stores the quote in
 * the row's tag, and the shared click listener reads it back.
 */
package com.evsatix.icabbi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.QuotesSorter;
import com.evsatix.icabbi.helper.QuoteClosestSorter;
import com.evsatix.icabbi.helper.QuotesCheapestSorter;
import com.evsatix.icabbi.helper.QuotesRateSorter;
import com.evsatix.icabbi.util.Util;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class Quotes2Adapter extends RecyclerView.Adapter<Quotes2Adapter.Quotes2ViewHolder> {

    private List<Quote> quotes;
    private ClickCallback itemClickedCallback;
    /**
     * This is the order used until sortItems(QuotesSorter) is called. Passing null there turns
     * sorting off.
     */
    private QuotesSorter sorter = QuotesSorter.CLOSEST;

    public Quotes2Adapter(List<Quote> quotes, ClickCallback itemClickedCallback) {
        this.quotes = quotes;
        this.itemClickedCallback = itemClickedCallback;
        // Sorting here puts the first list in the default order before any row is bound.
        sortItems();
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Sort the items in the collection by the given sorter.
     * @param sorter the sorter used for the quotes.
     */
    public void sortItems(QuotesSorter sorter) {
        this.sorter = sorter;
        // The new order applies to the current list at once. notifyDataSetChanged redraws every
        // row because any position may have moved.
        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Sort the items to show in which order is expected.
     */
    private void sortItems() {
        // Nothing is sorted for a null or empty list or a null sorter, so the list keeps its
        // current order.
        if (sorter != null && !Util.isListEmptyOrNull(quotes)) {
            // A sorter value without a case here also leaves the order unchanged.
            switch (sorter) {
                case CLOSEST:
                    Collections.sort(quotes, new QuoteClosestSorter());
                    break;
                case BEST_RATED:
                    Collections.sort(quotes, new QuotesRateSorter());
                    break;
                case CHEAPEST:
                    Collections.sort(quotes, new QuotesCheapestSorter());
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return quotes != null ? quotes.size() : 0;
    }

    @Override
    public Quotes2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_quote_2, parent, false);
        view.setOnClickListener(itemClickListener);
        view.setBackgroundResource(R.drawable.selector_fbo_option);
        return new Quotes2ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Quotes2ViewHolder holder, int position) {
        Quote quote = quotes.get(position);
        holder.populateData(quote);

        holder.itemView.setTag(quote);
    }

    public static class Quotes2ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivLogo;
        private TextView tvCompanyName;
        private TextView tvVehicleType;
        private RatingBar ratingBar;
        private View priceContainer;
        private TextView tvPrice;
        private TextView tvPriceDescription;

        public Quotes2ViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView)itemView.findViewById(R.id.iq_logo);
            tvCompanyName = (TextView)itemView.findViewById(R.id.iq_company_name);
            tvVehicleType = (TextView)itemView.findViewById(R.id.iq_vehicle_type);
            ratingBar = (RatingBar)itemView.findViewById(R.id.iq_rating);
            priceContainer = itemView.findViewById(R.id.iq_price_container);
            tvPrice = (TextView)itemView.findViewById(R.id.iq_price);
            tvPriceDescription = (TextView)itemView.findViewById(R.id.iq_price_description);
        }

        public void populateData(Quote quote) {
            // The logo view's context is also used to resolve the vehicle name and the price type
            // label.
            Context ctx = ivLogo.getContext();

            // Picasso loads the logo from its URL into the image view asynchronously.
            Picasso.with(ctx).load(quote.getCompany().getLogoURL()).into(ivLogo);
            tvCompanyName.setText(quote.getCompany().getName());
            tvVehicleType.setText(quote.getVehicle().getName(ctx));
            ratingBar.setRating((float) quote.getCompany().getRating());

            itemView.setSelected(quote.equals(quote));
            itemView.setTag(quote);

            // A quote without a price hides the whole price container, so a recycled row never
            // shows another quote's price.
            if (quote.hasPrice()) {
                priceContainer.setVisibility(View.VISIBLE);
                tvPrice.setText(quote.getPriceString());
                tvPriceDescription.setText(quote.getTypeLabel(ctx));
            } else {
                priceContainer.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the Quote stored during binding.
            Quote quote = (Quote)v.getTag();

            // Every row is redrawn before the callback runs.
            notifyDataSetChanged();
            if (itemClickedCallback != null) {
                itemClickedCallback.onClick(quote);
            }
        }
    };
}
