// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): an overlay
// added to the map.
package com.baidu.mapapi.map;

public class Overlay {
}
