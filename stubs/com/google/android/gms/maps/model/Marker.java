// Stand-in for Google Play Services' Marker (not served here): a marker kept in its map's list,
// with an id unique on that map; remove() takes it out of the list. Nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final List<Marker> markers;
    private LatLng position;
    private float rotation;

    /** Adds itself to markers, the list of the map it belongs to. */
    public Marker(String id, MarkerOptions options, List<Marker> markers) {
        this.id = id;
        this.position = options.position;
        this.markers = markers;
        markers.add(this);
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Ignored here; Google's pins this icon point to the position.
     */
    public void setAnchor(float anchorU, float anchorV) {
    }

    public void remove() {
        markers.remove(this);
    }
}
