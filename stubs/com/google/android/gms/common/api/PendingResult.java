// Stand-in for Google Play Services' PendingResult (not served here): the stand-in APIs do their
// work when called, so the result is already there and await returns it without waiting.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
