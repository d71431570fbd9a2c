package com.evsatix.icabbi.tasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.evsatix.icabbi.util.LogUtil;

public class AsyncTaskUtil {

    /**
     * The annotation applies to stopAsyncTask below; the javadoc sits between them.
     */
    @SuppressWarnings("rawtypes")

    /**
     * This method cancels the AsyncTask execution if it's not null.
     *
     * @param asyncTask The AsyncTask to cancel.
     */
    public static void stopAsyncTask(AsyncTask asyncTask) {
        if (asyncTask != null) {
            // Passing true interrupts the worker thread if doInBackground is already running, not
            // just a queued task.
            asyncTask.cancel(true);
            LogUtil.i(asyncTask.getClass(), asyncTask.getClass().getName() + " was stoped.");
        }
    }

    /**
     * This method cancels the AsyncTasks if they aren't null.
     *
     * @param asyncTasks AsyncTasks to cancel.
     */
    public static void stopAsyncTasks(AsyncTask... asyncTasks) {
        // Null entries are skipped by stopAsyncTask; a null array itself would throw here.
        for (AsyncTask asyncTask : asyncTasks) {
            stopAsyncTask(asyncTask);
        }
    }

    /**
     * This method stop the AsyncTask parameter if it's not null and then execute
     * the asyncTaskNew parameter; it returns the AsyncTask started.
     *
     * @param asyncTask       The AsyncTask to cancel if it's not null.
     * @param asyncTaskNew The AsyncTask to start.
     */
    public static <T extends AsyncTask<Void, Void, Void>> T stopAndStartAsyncTask(AsyncTask<Void, Void, Void> asyncTask, @NonNull T asyncTaskNew) {
        if (asyncTask != null) {
            asyncTask.cancel(true);
            LogUtil.i(asyncTask.getClass(), asyncTask.getClass().getName() + " was stoped.");
        }

        // The thread pool executor lets this task run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        asyncTaskNew.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LogUtil.i(asyncTaskNew.getClass(), asyncTaskNew.getClass().getName() + " was started.");
        return asyncTaskNew;
    }

    /**
     * This method stop the AsyncTask parameter if it's not null and then execute
     * the asyncTaskNew using the params received; it returns the AsyncTask started.
     *
     * @param asyncTask       The AsyncTask to cancel if it's not null.
     * @param asyncTaskNew The AsyncTask to start.
     */
    public static AsyncTask stopAndStartAsyncTaskWithParams(AsyncTask asyncTask, @NonNull AsyncTask asyncTaskNew, Object... params) {
        if (asyncTask != null) {
            asyncTask.cancel(true);
            LogUtil.i(asyncTask.getClass(), asyncTask.getClass().getName() + " was stoped.");
        }

        // Unlike stopAndStartAsyncTask, execute uses the default executor, so this task queues
        // behind other AsyncTasks started the same way.
        asyncTaskNew.execute(params);
        LogUtil.i(asyncTaskNew.getClass(), asyncTaskNew.getClass().getName() + " was started.");
        return asyncTaskNew;
    }
}
