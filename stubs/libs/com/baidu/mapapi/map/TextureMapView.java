// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map view.
// A placeholder with a neutral background that shows the marker last added, its icon above its
// latitude/longitude; no tiles, no network.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class TextureMapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final TextView marker;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xFFE8E6E1);
        marker = new TextView(context);
        marker.setGravity(Gravity.CENTER);
        marker.setTextColor(Color.DKGRAY);
        addView(marker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    void showMarker(MarkerOptions options) {
        if (options == null) {
            marker.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            marker.setText(null);
            return;
        }
        int icon = options.icon == null ? 0 : options.icon.resId;
        marker.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        marker.setText(options.position == null ? null : String.format(Locale.US, "%.6f, %.6f",
                options.position.latitude, options.position.longitude));
    }

    /**
     * Empty here; the Baidu SDK loads a custom map style from this path.
     */
    public void setMapCustomStylePath(String path) {
    }

    public void setMapCustomStyleEnable(boolean enable) {
    }

    /**
     * Lifecycle calls are empty here; the Baidu SDK resumes, pauses and releases its map rendering
     * in them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
