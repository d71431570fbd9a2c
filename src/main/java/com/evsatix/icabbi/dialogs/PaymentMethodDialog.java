/*
 * Shows the payment choices (cash, stored credit cards and adding a card) in a list and reports
 * the user's pick through PaymentMethodsDialogCallback, dismissing after each pick. Loading the
 * cards starts at construction: a GetCreditCardsTask runs with an assistant that shows a progress
 * view, then fills the adapter and reveals the list. updateCreditCards restarts that load,
 * stopUpdate stops it, and filterData tells the adapter which methods are enabled.
 */
package com.evsatix.icabbi.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.adapters.PaymentMethodsAdapter;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.payment.GetCreditCardsTask;

public class PaymentMethodDialog extends Dialog {

    private PaymentMethodsAdapter adapter;

    private PaymentMethodsDialogCallback callback;

    private GetCreditCardsTask getCreditCardsTask;

    private RecyclerView recyclerView;

    private View progress;

    public PaymentMethodDialog(Context context, PaymentMethodsDialogCallback callback) {
        super(context, android.R.style.Theme_Translucent);
        this.callback = callback;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_payment_method);

        findViewById(R.id.dpm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Each adapter action forwards to the callback only when one was given, then dismisses
        // either way.
        adapter = new PaymentMethodsAdapter(new PaymentMethodsAdapter.PaymentMethodsAdapterCallback() {
            @Override
            public void onCashClicked() {
                if (callback != null) {
                    callback.onCashClicked();
                }
                dismiss();
            }

            @Override
            public void onCreditCardClicked(CreditCard creditCard) {
                if (callback != null) {
                    callback.onCreditCardClicked(creditCard);
                }
                dismiss();
            }

            @Override
            public void onAddCreditCardClicked() {
                if (callback != null) {
                    callback.onAddCreditCardClicked();
                }
                dismiss();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.dpm_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        progress = findViewById(R.id.dpm_progress);

        //Init task
        getCreditCardsTask = new GetCreditCardsTask(new GetCreditCardAssistant(), getContext());
        // Started in the constructor, so creating the dialog already fetches cards, even before
        // show.
        getCreditCardsTask.execute();
    }

    public void updateCreditCards() {
        // Stops the current task and keeps the returned new one, so stopUpdate and later calls act
        // on the latest load.
        getCreditCardsTask = AsyncTaskUtil.stopAndStartAsyncTask(getCreditCardsTask,
                                                                 new GetCreditCardsTask(new GetCreditCardAssistant(),
                                                                                        getContext()));
    }

    public void stopUpdate() {
        AsyncTaskUtil.stopAsyncTask(getCreditCardsTask);
    }

    public void filterData(boolean cashEnabled, boolean creditCardEnabled) {
        // Passes the enabled methods to the adapter, which decides which rows to show.
        adapter.setData(cashEnabled, creditCardEnabled);
    }

    public static interface PaymentMethodsDialogCallback {

        void onCashClicked();

        void onCreditCardClicked(CreditCard creditCard);

        void onAddCreditCardClicked();
    }

    private class GetCreditCardAssistant extends CustomAsyncTaskAssistant<GetCreditCardsTask> {

        @Override
        public void onPreExecute(GetCreditCardsTask cat) {
            super.onPreExecute(cat);
            // Hides the list while loading; onPostExecute reverses both views.
            progress.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(GetCreditCardsTask cat) {
            // Fills the adapter before the list becomes visible again.
            adapter.setCreditCards(cat.getCreditCards());
            progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
