// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): no key, no
// network and no native engine, so there is nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType coordType) {
    }
}
