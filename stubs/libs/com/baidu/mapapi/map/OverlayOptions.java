// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): what
// BaiduMap.addOverlay draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
