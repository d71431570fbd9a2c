/*
 * Loads the user's credit cards in the background and passes them to the payment filter view.
 * update starts a new GetCreditCardsTask in place of the held one, stopUpdate stops it, and
 * onPostExecute hands the task's card list to the filter.
 */
package com.evsatix.icabbi.fragments.newbooking;

import android.content.Context;

import com.evsatix.icabbi.customviews.newbooking.NBPaymentFilters;
import com.evsatix.icabbi.tasks.AsyncTaskUtil;
import com.evsatix.icabbi.tasks.CustomAsyncTaskAssistant;
import com.evsatix.icabbi.tasks.payment.GetCreditCardsTask;

public class NBCreditCardsUpdater extends CustomAsyncTaskAssistant<GetCreditCardsTask> {

    private Context context;
    /**
     * The most recent task, held so that stopUpdate and the next update can stop it.
     */
    private GetCreditCardsTask getCCTask;
    private NBPaymentFilters filterPayment;

    public NBCreditCardsUpdater(Context context, NBPaymentFilters filterPayment) {
        this.context = context;
        this.filterPayment = filterPayment;
    }

    public void update() {
        getCCTask = AsyncTaskUtil.stopAndStartAsyncTask(
                getCCTask,
                new GetCreditCardsTask(
                        this,
                        context)
        );
    }

    @Override
    public void onPostExecute(GetCreditCardsTask asyncTask) {
        filterPayment.updateCreditCards(asyncTask.getCreditCards());
    }

    public void stopUpdate() {
        AsyncTaskUtil.stopAsyncTask(getCCTask);
    }

}
