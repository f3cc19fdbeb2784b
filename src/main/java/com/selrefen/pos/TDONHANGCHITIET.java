/*
 * Holds one record's values in mutable fields behind getters and setters, with no computation or
 * checks. The numeric fields are boxed Doubles, so they start as null, and any caller that unboxes
 * an unset one into a double throws a NullPointerException.
 */
package com.selrefen.pos;

public class TDONHANGCHITIET {
    private String ID;
    /**
     * TDONHANGID is a plain String; no link to any other object is kept or checked here.
     */
    private String TDONHANGID;
    private String DMATHANGID;
    private String TENHANG;
    private String NOTE;
    private Double TILEGIAMGIA;
    private Double SLXUAT;
    private Double DONGIA;
    private Double THANHTIEN;
    private Double GIAVON;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTDONHANGID() {
        return TDONHANGID;
    }

    public void setTDONHANGID(String TDONHANGID) {
        this.TDONHANGID = TDONHANGID;
    }

    public String getDMATHANGID() {
        return DMATHANGID;
    }

    public void setDMATHANGID(String DMATHANGID) {
        this.DMATHANGID = DMATHANGID;
    }

    public String getTENHANG() {
        return TENHANG;
    }

    public void setTENHANG(String TENHANG) {
        this.TENHANG = TENHANG;
    }

    public String getNOTE() {
        return NOTE;
    }

    public void setNOTE(String NOTE) {
        this.NOTE = NOTE;
    }

    public Double getTILEGIAMGIA() {
        return TILEGIAMGIA;
    }

    public void setTILEGIAMGIA(Double TILEGIAMGIA) {
        this.TILEGIAMGIA = TILEGIAMGIA;
    }

    public Double getSLXUAT() {
        return SLXUAT;
    }

    public void setSLXUAT(Double SLXUAT) {
        this.SLXUAT = SLXUAT;
    }

    public Double getDONGIA() {
        return DONGIA;
    }

    public void setDONGIA(Double DONGIA) {
        this.DONGIA = DONGIA;
    }

    /**
     * THANHTIEN is stored as given and is never derived here from SLXUAT, DONGIA or TILEGIAMGIA,
     * so callers must keep it consistent themselves.
     */
    public Double getTHANHTIEN() {
        return THANHTIEN;
    }

    public void setTHANHTIEN(Double THANHTIEN) {
        this.THANHTIEN = THANHTIEN;
    }

    public Double getGIAVON() {
        return GIAVON;
    }

    public void setGIAVON(Double GIAVON) {
        this.GIAVON = GIAVON;
    }
}
