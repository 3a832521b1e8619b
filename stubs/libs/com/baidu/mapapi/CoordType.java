// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the
// coordinate systems an app may declare.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
