// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a marker
// icon. It keeps only the drawable resource id (apps build it in field initialisers, with no Context);
// the map view loads the drawable itself, so recycle() has no bitmap to free.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
    }
}
