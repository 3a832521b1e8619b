// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map
// controller of a TextureMapView. Markers added to it are shown by the view; the placeholder has no
// viewport, so a map status changes nothing on screen.
package com.baidu.mapapi.map;

public class BaiduMap {
    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();

    BaiduMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Ignored; the SDK moves the map view to it.
     */
    public void setMapStatus(MapStatusUpdate update) {
    }

    public void clear() {
        view.showMarker(null);
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options instanceof MarkerOptions) {
            view.showMarker((MarkerOptions) options);
        }
        return new Overlay();
    }
}
