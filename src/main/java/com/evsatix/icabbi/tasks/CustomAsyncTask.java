package com.evsatix.icabbi.tasks;

import android.os.AsyncTask;

/**
 * The CustomAsyncTask class have all the AsyncTask methods and some extra helper methods to
 * weirdly used AsyncTasks.
 */
public class CustomAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Receives every lifecycle callback; must not be null, since each callback calls it without a
     * check.
     */
    CustomAsyncTaskAssistant ata;

    /**
     * Starts true so a task that was never executed reports its background work as finished.
     */
    boolean backgroundDone = true;

    protected CustomAsyncTask(CustomAsyncTaskAssistant ata) {
        super();
        this.ata = ata;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ata.onPreExecute(this);
        // Cleared only after the assistant's onPreExecute, so the assistant still sees the
        // previous value there.
        backgroundDone = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        ata.onProgressUpdate(this);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set before the assistant is told, so the assistant sees the task as finished when it
        // runs.
        backgroundDone = true;
        super.onPostExecute(result);
        ata.onPostExecute(this);
    }

    @Override
    protected void onCancelled(Void result) {
        // As with onPostExecute, the flag is set before the assistant callback.
        backgroundDone = true;
        ata.onCancelled(this);
        super.onCancelled(result);
    }

    public boolean isRunning() {
        return getStatus().equals(Status.RUNNING);
    }

    /**
     * Method to check if doInBackground has finished, set once onPostExecute or onCancelled runs.
     * @return true if the AsyncTask's doInBackground has finished, false if not yet.
     */
    public boolean doInBackgroundFinished() {
        return backgroundDone;
    }
}
