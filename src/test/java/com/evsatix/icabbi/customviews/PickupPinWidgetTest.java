/*
 * Drives PickupPinWidget, attached to a plain Activity, through its states and checks what each
 * shows. Progress swaps the spinner for the ETA container, and setEta and setAddress fill its
 * texts. showCollapsed and showExpanded animate its size, which is read after the main looper runs
 * 400 ms.
 */
package com.evsatix.icabbi.customviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.entities.CustomAddress;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The pin's states: loading or showing the ETA, with or without an address, collapsed or expanded. */
@RunWith(RobolectricTestRunner.class)
public class PickupPinWidgetTest {

    @Test
    public void statesSwitchWhatThePinShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with no attribute set and made the content view, so it is measured and
        // laid out like an inflated view.
        PickupPinWidget pin = new PickupPinWidget(activity, null);
        activity.setContentView(pin);
        TextView eta = (TextView) pin.findViewById(R.id.wpp_eta), address = (TextView) pin.findViewById(R.id.wpp_address);

        pin.startProgress();
        assertEquals(View.VISIBLE, pin.findViewById(R.id.wpp_progress).getVisibility());
        // While loading, the ETA container is INVISIBLE, keeping its space, and after endProgress
        // the spinner is GONE.
        assertEquals(View.INVISIBLE, pin.findViewById(R.id.wpp_eta_container).getVisibility());
        // A null ETA shows "--" once loading ends; 4 shows "4".
        pin.setEta(null);
        pin.endProgress();
        assertEquals(View.GONE, pin.findViewById(R.id.wpp_progress).getVisibility());
        assertEquals(View.VISIBLE, pin.findViewById(R.id.wpp_eta_container).getVisibility());
        assertEquals("--", eta.getText().toString());
        pin.setEta(4);
        assertEquals("4", eta.getText().toString());

        CustomAddress pickup = new CustomAddress();
        pickup.setLandmark("1540 Broadway");
        pin.setAddress(pickup);
        assertEquals("1540 Broadway", address.getText().toString());
        // A null address clears the text to empty.
        pin.setAddress(null);
        assertEquals("", address.getText().toString());

        pin.showCollapsed();
        // 400 ms of the main looper lets the size animation finish. Collapsed is a square of
        // wpp_collapsed_size with the collapsed content fully opaque; expanded is wpp_width by
        // wpp_content_height.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        int collapsed = activity.getResources().getDimensionPixelSize(R.dimen.wpp_collapsed_size);
        assertEquals(collapsed, pin.getWidth());
        assertEquals(collapsed, pin.getHeight());
        assertEquals(1, pin.findViewById(R.id.wpp_collapsed_content).getAlpha(), 0);
        pin.showExpanded();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.wpp_width), pin.getWidth());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.wpp_content_height), pin.getHeight());
    }
}
