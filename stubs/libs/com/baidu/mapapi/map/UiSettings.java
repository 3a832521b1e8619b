// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map's
// gesture switches. The placeholder map takes no gestures, so they change nothing.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
