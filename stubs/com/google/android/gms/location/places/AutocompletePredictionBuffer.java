// Stand-in for Google Play Services' AutocompletePredictionBuffer (not served here).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> {

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        super(status, predictions);
    }
}
