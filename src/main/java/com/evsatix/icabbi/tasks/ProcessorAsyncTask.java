/*
 * Base for tasks that are their own ProcessorCallback: subclasses record the outcome in success
 * and errorMessage, which isSuccess and getErrorMessage expose.
 */
package com.evsatix.icabbi.tasks;

import com.evsatix.icabbi.entities.responses.Response;
import com.evsatix.icabbi.http.processors.ProcessorCallback;

public abstract class ProcessorAsyncTask<T extends Response> extends CustomAsyncTask implements ProcessorCallback<T> {

    protected boolean success;
    protected String errorMessage;

    protected ProcessorAsyncTask(CustomAsyncTaskAssistant ata) {
        super(ata);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Any error clears success and keeps the message for getErrorMessage.
     */
    @Override
    public void onError(int responseCode, String message) {
        success = false;
        errorMessage = message;
    }
}
