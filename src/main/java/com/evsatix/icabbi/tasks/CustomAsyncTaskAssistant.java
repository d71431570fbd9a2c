/*
 * Receives the lifecycle callbacks a CustomAsyncTask forwards; only onPostExecute must be
 * implemented.
 */
package com.evsatix.icabbi.tasks;

public abstract class CustomAsyncTaskAssistant<T extends CustomAsyncTask> {
    public void onPreExecute(T cat) {

    }

    public abstract void onPostExecute(T cat);

    public void onProgressUpdate(T cat) {

    }

    public void onCancelled(T cat) {

    }

}
