/* Stand-in for Google Maps: keeps the gesture settings. */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoom = true, scroll = true, rotate = true;

    public void setZoomGesturesEnabled(boolean enabled) { zoom = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scroll = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotate = enabled; }
    public boolean isZoomGesturesEnabled() { return zoom; }
    public boolean isScrollGesturesEnabled() { return scroll; }
    public boolean isRotateGesturesEnabled() { return rotate; }
}
