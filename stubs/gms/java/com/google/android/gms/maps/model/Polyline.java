/* Stand-in for Google Maps' Polyline: keeps its options; remove takes it off its map. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> map;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.options = options;
        this.map = map;
    }

    public List<LatLng> getPoints() { return new ArrayList<LatLng>(options.getPoints()); }
    public int getColor() { return options.getColor(); }
    public float getWidth() { return options.getWidth(); }

    public void remove() {
        map.remove(this);
    }
}
