/*
 * Mutable record of one branch: fifteen String fields filled one by one through setters, with no
 * constructor arguments, checks or conversions, so any field left unset reads null.
 */
package com.com.isc.model;

/**
 * One row of the branches table.
 */
public class Branch {
    private String code;
    private String name;
    private String deg;
    private String lc;
    private String addr;
    private String fax;
    /**
     * Coordinates are held as text, so nothing here confirms they parse as numbers. A caller that
     * needs a position must convert them and handle bad input itself.
     */
    private String lat;
    private String lng;
    private String tel;
    private String prov;
    private String city;
    private String pcode;
    private String autoCenter;
    private String atmCount;
    private String extra;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDeg(String deg) {
        this.deg = deg;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * The accessor pair for the longitude field is named setLong and getLong rather than after the
     * field lng, so a search for setLng or getLng finds nothing.
     */
    public void setLong(String lng) {
        this.lng = lng;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setAutoCenter(String autoCenter) {
        this.autoCenter = autoCenter;
    }

    /**
     * The ATM count is also text; it is stored and returned unchanged, with no check that it is a
     * whole number.
     */
    public void setAtmCount(String atmCount) {
        this.atmCount = atmCount;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDeg() {
        return deg;
    }

    public String getAddr() {
        return addr;
    }

    public String getFax() {
        return fax;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return lng;
    }

    public String getTel() {
        return tel;
    }

    public String getAutoCenter() {
        return autoCenter;
    }

    public String getAtmCount() {
        return atmCount;
    }
}
