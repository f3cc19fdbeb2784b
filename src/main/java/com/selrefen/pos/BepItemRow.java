/*
 * Plain holder for one item line, each value a string with a getter and setter.
 */
package com.selrefen.pos;

public class BepItemRow {
    private String ID;
    private String TENMON;
    private String SOLUONG;
    private String GHICHU;
    private String SLCHEBIEN;
    private String SLDANGCHO;
    /**
     * Starts false until set.
     */
    private boolean DANGCHEBIEN = false;

    /**
     * BepItemAdapter shows the name, note and three quantity strings; ID and the flag travel with
     * the row.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTENMON() {
        return TENMON;
    }

    public void setTENMON(String TENMON) {
        this.TENMON = TENMON;
    }

    public String getSOLUONG() {
        return SOLUONG;
    }

    public void setSOLUONG(String SOLUONG) {
        this.SOLUONG = SOLUONG;
    }

    public boolean isDANGCHEBIEN() {
        return DANGCHEBIEN;
    }

    public void setDANGCHEBIEN(boolean DANGCHEBIEN) {
        this.DANGCHEBIEN = DANGCHEBIEN;
    }

    public String getSLCHEBIEN() {
        return SLCHEBIEN;
    }

    public void setSLCHEBIEN(String SLCHEBIEN) {
        this.SLCHEBIEN = SLCHEBIEN;
    }

    public String getSLDANGCHO() {
        return SLDANGCHO;
    }

    public void setSLDANGCHO(String SLDANGCHO) {
        this.SLDANGCHO = SLDANGCHO;
    }

    public String getGHICHU() {
        return GHICHU;
    }

    public void setGHICHU(String GHICHU) {
        this.GHICHU = GHICHU;
    }
}
