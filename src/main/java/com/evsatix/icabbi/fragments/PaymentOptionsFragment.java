/*
 * Lists the user's saved credit cards and returns the choice to the host activity as a result
 * code, plus the card as a serializable extra for a card pick. A GetCreditCardsTask fills the
 * adapter when the view is created and runs again after a card is added. A long press asks for
 * confirmation and then runs a DeleteCreditCardTask. The fetch and delete callbacks share the
 * adapter and the toolbar progress indicator. Both tasks are stopped in onDestroy.
 */
package com.evsatix.icabbi.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.activities.SecondLevelActivity;
import com.evsatix.icabbi.activities.SecondLevelContent;
import com.evsatix.icabbi.activities.ToolbarActivity;
import com.evsatix.icabbi.adapters.CreditCardsAdapter;
import com.evsatix.icabbi.dialogs.Dialogs;
import com.evsatix.icabbi.entities.CreditCard;
import com.evsatix.icabbi.helper.Constants;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.payment.DeleteCreditCardTask;
import com.evsatix.icabbi.tasks.payment.GetCreditCardsTask;

import java.io.Serializable;

public class PaymentOptionsFragment extends Fragment {

    private CreditCardsAdapter      adapter;
    private GetCreditCardsTask      getCCTask;
    private DeleteCreditCardTask    deleteCCTask;

    // Returns the selected credit card to the calling activity
    private View.OnClickListener creditCardClickListener = new View.OnClickListener() {
        @Override public void onClick(final View v) {
            Intent data = new Intent();
            // The view's tag holds the card for that row, the same object the long-click listener
            // reads as a CreditCard; it must be Serializable to go into the Intent.
            data.putExtra("credit_card", (Serializable) v.getTag());
            getActivity().setResult(Constants.Actions.PAYMENT_OPTIONS_CREDIT_CARD, data);
            getActivity().finish();
        }
    };

    private View.OnLongClickListener creditCardLongClickListener = new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            final CreditCard creditCard = (CreditCard) v.getTag();
            //Show a alert dialog to confirm the delete
            Dialogs.buildActionDialog(getActivity(), getString(R.string.fpo_delete_credit_card, creditCard.toString()),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // Runs on the thread pool rather than the default serial executor, so
                            // a delete is not queued behind another AsyncTask; the cast restores
                            // the subtype that executeOnExecutor returns as a plain AsyncTask, and
                            // the field keeps it so onDestroy can stop it.
                            deleteCCTask = (DeleteCreditCardTask) new DeleteCreditCardTask(new DeleteCCAssistant(), getActivity().getApplicationContext(), creditCard)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }, getString(R.string.yes), getString(R.string.no)).show();
            // Returning true consumes the long press so it does not also fire the click listener
            // that would pick the card and finish.
            return true;
        }
    };



    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_options, container, false);

        // Set here and not on attach: a recreated host attaches the fragment before it has a toolbar.
        if(getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.fpo_title);
        }

        // set the Add Credit Card Button
        view.findViewById(R.id.fpo_add_cc).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SecondLevelActivity.startForResult(PaymentOptionsFragment.this, Constants.Actions.ADD_CREDIT_CARD, SecondLevelContent.ADD_CREDIT_CARD, null);

            }
        });

        //Show cash payment option only when we pass the argument "cash_payment" in the bundle
        if(getArguments() != null && getArguments().getBoolean("cash_payment")) {
            view.findViewById(R.id.fpo_cash).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Cash is reported by result code alone, with no data Intent.
                    getActivity().setResult(Constants.Actions.PAYMENT_OPTIONS_CASH);
                    getActivity().finish();
                }
            });
            view.findViewById(R.id.fpo_cash).setVisibility(View.VISIBLE);
        }
        else {
            // Without the "cash_payment" argument, or with no arguments at all, the cash row is
            // hidden and has no listener.
            view.findViewById(R.id.fpo_cash).setVisibility(View.GONE);
        }

        // configure the RecyclerView
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fpo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // create the adapter with the click listeners, and set it on the RecyclerView
        adapter = new CreditCardsAdapter(null, creditCardClickListener, creditCardLongClickListener);
        recyclerView.setAdapter(adapter);

        // Start the task to get the credit cards
        getCCTask = new GetCreditCardsTask(new GetCCAssistant(), getActivity().getApplicationContext());
        getCCTask.execute();

        return view;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.Actions.ADD_CREDIT_CARD && resultCode == Constants.Actions.CREDIT_CARD_ADDED) {
            // Only a CREDIT_CARD_ADDED result from the add screen triggers a refetch; the previous
            // fetch is stopped and the field now holds the new task, so onDestroy stops the right
            // one.
            getCCTask = AsyncTaskUtil.stopAndStartAsyncTask(getCCTask, new GetCreditCardsTask(new GetCCAssistant(), getActivity().getApplicationContext()));
        }
    }

    @Override public void onDestroy() {
        // The fetch and a delete are stopped before the fragment goes away so their callbacks do
        // not touch the adapter or activity afterwards.
        AsyncTaskUtil.stopAsyncTasks(getCCTask, deleteCCTask);
        super.onDestroy();
    }

    private class GetCCAssistant extends CustomAsyncTaskAssistant<GetCreditCardsTask> {
        @Override public void onPreExecute(GetCreditCardsTask cat) {
            super.onPreExecute(cat);
            if(getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(true);
            }
        }

        @Override public void onPostExecute(GetCreditCardsTask cat) {
            // On a failed fetch the list is left as it was and no message is shown; the progress
            // indicator is hidden either way.
            if(cat.isSuccess()) {
                adapter.setCreditCards(cat.getCreditCards());
            }
            if(getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(false);
            }
        }
    }

    private class DeleteCCAssistant extends CustomAsyncTaskAssistant<DeleteCreditCardTask> {

        @Override public void onPreExecute(DeleteCreditCardTask cat) {
            super.onPreExecute(cat);
            if(getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(true);
            }
        }

        @Override public void onPostExecute(DeleteCreditCardTask cat) {
            // A failed delete shows the task's error message and leaves the row in place; only
            // success removes the card from the adapter.
            if(!cat.isSuccess()) {
                Toast.makeText(getActivity(), cat.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            else {
                adapter.removeCreditCard(cat.getCreditCard());
            }

            if(getActivity() instanceof ToolbarActivity) {
                ((ToolbarActivity) getActivity()).showHideProgress(false);
            }
        }
    }
}
