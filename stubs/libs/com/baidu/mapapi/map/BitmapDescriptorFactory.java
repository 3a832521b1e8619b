// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): makes
// BitmapDescriptors; needs no Context and never throws.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
