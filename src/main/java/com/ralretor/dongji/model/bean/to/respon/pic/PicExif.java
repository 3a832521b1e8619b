/*
 * Photo EXIF values as received: picture height and width are ints, and every other tag is a
 * String, including ISO, aperture, date-time, camera make and model, and the GPS latitude,
 * longitude and altitude.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

/**
 * 照片EXIF信息
 */
public class PicExif {

    /**
     * ISO and aperture are held as text, not numbers, so any arithmetic on them needs parsing
     * first.
     */
    private String iso;
    private String aperture;
    /**
     * Height and width are ints, so a size that was never set reads as 0.
     */
    private int picHeight;
    private int picWidth;
    private String dateTime;
    private String deviceMake;
    private String deviceModel;
    /**
     * The latitude value is kept apart from latitudeRef; as in EXIF, the hemisphere comes from the
     * separate reference (N or S), not from a sign on the value.
     */
    private String latitude;
    private String latitudeRef;
    /**
     * Same split as latitude: the east or west side is in longitudeRef (E or W), not in this
     * value.
     */
    private String longitude;
    private String longitudeRef;
    /**
     * Unlike latitude and longitude, altitude has no companion reference field in this class.
     */
    private String altitude;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getAperture() {
        return aperture;
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(int picHeight) {
        this.picHeight = picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(int picWidth) {
        this.picWidth = picWidth;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDeviceMake() {
        return deviceMake;
    }

    public void setDeviceMake(String deviceMake) {
        this.deviceMake = deviceMake;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitudeRef() {
        return latitudeRef;
    }

    public void setLatitudeRef(String latitudeRef) {
        this.latitudeRef = latitudeRef;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitudeRef() {
        return longitudeRef;
    }

    public void setLongitudeRef(String longitudeRef) {
        this.longitudeRef = longitudeRef;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
}
