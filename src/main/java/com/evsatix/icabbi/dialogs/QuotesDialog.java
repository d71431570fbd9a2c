/*
 * Lists quotes in a full-screen dialog with two tabs that re-sort them by best rating or lowest
 * price. The dialog is itself the click listener for the close button and tabs, and also the
 * ClickCallback given to the adapter, so a picked quote reaches onQuoteSelected and the dialog
 * dismisses.
 */
package com.evsatix.icabbi.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.Quotes2Adapter;
import com.evsatix.icabbi.customviews.utils.ClickCallback;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.QuotesSorter;

import java.util.List;

public class QuotesDialog extends Dialog implements View.OnClickListener, ClickCallback {

    private View vRateTab, vPrice;

    private QuotesDialogCallback callback;

    private Quotes2Adapter adapter;

    public QuotesDialog(Context context, QuotesDialogCallback callback) {
        super(context, android.R.style.Theme_Translucent);
        this.callback = callback;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_quotes);
        findViewById(R.id.dq_close).setOnClickListener(this);

        vRateTab = findViewById(R.id.dq_tab_best_rated);
        vRateTab.setOnClickListener(this);
        vPrice = findViewById(R.id.dq_tab_best_price);
        vPrice.setOnClickListener(this);

        // Starts with no quotes; setQuotes fills the list later, and item clicks come back to this
        // dialog.
        adapter = new Quotes2Adapter(null, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dq_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void setQuotes(List<Quote> quotes) {
        adapter.setQuotes(quotes);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with other ids are ignored.
        switch (v.getId()) {
            case R.id.dq_close:
                dismiss();
                break;
            case R.id.dq_tab_best_rated:
                rateTabClicked();
                break;
            case R.id.dq_tab_best_price:
                priceTabClicked();
                break;
        }
    }

    private void rateTabClicked() {
        // After a tab click exactly one tab is marked selected, matching the order used to sort.
        vRateTab.setSelected(true);
        vPrice.setSelected(false);
        adapter.sortItems(QuotesSorter.BEST_RATED);
    }

    private void priceTabClicked() {
        vRateTab.setSelected(false);
        vPrice.setSelected(true);
        adapter.sortItems(QuotesSorter.CHEAPEST);
    }

    @Override
    public void onClick(Object o) {
        // The adapter's tag is cast to Quote; the dialog dismisses even when no callback was
        // given.
        if (callback != null) {
            callback.onQuoteSelected((Quote) o);
        }
        dismiss();
    }

    public static interface QuotesDialogCallback {

        void onQuoteSelected(Quote quote);
    }
}
