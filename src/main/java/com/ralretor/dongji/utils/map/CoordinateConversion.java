/*
 * Shifts a WGS-84 latitude/longitude into GCJ-02 in two stages. First, two fixed
 * polynomial-and-sine series give offsets in meters, measured from the point (105°E, 35°N). Then
 * those offsets are converted to degrees using the Krasovsky ellipsoid's radii of curvature at the
 * point's latitude. Points outside a fixed latitude/longitude rectangle come back unchanged.
 */
package com.ralretor.dongji.utils.map;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换：GPS 的 WGS-84 坐标转为国测局 GCJ-02 坐标（地图按 GCJ02 初始化）
 */
public class CoordinateConversion {

    private static final double PI = 3.14159265358979324;
    /** 克拉索夫斯基椭球长半轴 */
    private static final double A = 6378245.0;
    /** 第一偏心率平方 */
    private static final double EE = 0.00669342162296594323;

    /** 国外坐标不做偏移 */
    public static LatLng wgs_gcj_encrypts(double wgLat, double wgLon) {
        if (outOfChina(wgLat, wgLon)) {
            return new LatLng(wgLat, wgLon);
        }
        // The series take coordinates relative to 105°E, 35°N: x is the longitude difference and y
        // the latitude difference, both in degrees.
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 - e²·sin²φ, the term both radii of curvature depend on.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Meters are divided by meters per degree. For latitude that is the meridional radius
        // a(1-e²)/(1-e²sin²φ)^1.5 times π/180. For longitude it is the parallel's radius
        // a·cosφ/√(1-e²sin²φ) times π/180.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new LatLng(wgLat + dLat, wgLon + dLon);
    }

    private static boolean outOfChina(double lat, double lon) {
        // The check is a plain rectangle in degrees with strict comparisons, so points exactly on
        // an edge count as inside and are shifted.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
