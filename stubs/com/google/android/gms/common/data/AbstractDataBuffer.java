// Stand-in for Google Play Services' AbstractDataBuffer (not served here): a list of results with
// the status of the call that produced them.
package com.google.android.gms.common.data;

import com.google.android.gms.common.api.Status;

import java.util.List;

public abstract class AbstractDataBuffer<T> {

    private final Status status;
    private final List<T> items;

    protected AbstractDataBuffer(Status status, List<T> items) {
        this.status = status;
        this.items = items;
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    /**
     * Does nothing here, unlike the real buffer's release.
     */
    public void release() {
    }
}
