package com.evsatix.icabbi.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsatix.icabbi.R;
import com.evsatix.icabbi.animations.PickupPinAnimation;
import com.evsatix.icabbi.entities.CustomAddress;

/**
 * Card over the map centre with the pickup address, the ETA and a go button. While the map is
 * moved it shrinks to a small square showing only a pin, which clips the card.
 */
public class PickupPinWidget extends FrameLayout {

    private final View goBtn, etaContainer, progress;
    private final TextView tvAddress, tvEta;
    private final PickupPinAnimation animation;

    public PickupPinWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the lookups below find the inflated views as its children.
        LayoutInflater.from(context).inflate(R.layout.widget_pickup_pin, this, true);
        goBtn = findViewById(R.id.wpp_go_btn);
        etaContainer = findViewById(R.id.wpp_eta_container);
        progress = findViewById(R.id.wpp_progress);
        tvAddress = (TextView) findViewById(R.id.wpp_address);
        tvEta = (TextView) findViewById(R.id.wpp_eta);
        animation = new PickupPinAnimation(this, goBtn);
    }

    public void setOnGoBtnClickListener(OnClickListener listener) {
        goBtn.setOnClickListener(listener);
    }

    /**
     * Null clears the address.
     */
    public void setAddress(CustomAddress address) {
        // toString gives the landmark, the formatted address or the built text, as in
        // CustomAddress.
        tvAddress.setText(address != null ? address.toString() : null);
    }

    /**
     * ETA in minutes; null shows "--".
     */
    public void setEta(Integer eta) {
        // Zero shows "0"; only null shows the dashes.
        tvEta.setText(eta != null ? String.valueOf(eta) : "--");
    }

    /**
     * The spinner takes the ETA's place until endProgress.
     */
    public void startProgress() {
        progress.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the ETA's space in the layout.
        etaContainer.setVisibility(INVISIBLE);
    }

    public void endProgress() {
        progress.setVisibility(GONE);
        etaContainer.setVisibility(VISIBLE);
    }

    public void showCollapsed() {
        animation.collapse();
    }

    public void showExpanded() {
        animation.expand();
    }
}
