/*
 * Holds one record's values in mutable fields behind getters and setters, with no logic,
 * validation or derived values: each setter stores its argument as given and each getter returns
 * the stored field. Every float amount has a separate String field with the same name prefixed
 * STR, and nothing here keeps the pair in step, so a caller that changes one must also set the
 * other. Until set, float fields read as 0.0f and String fields as null. No method is
 * synchronized, so an instance shared across threads needs outside coordination.
 */
package com.selrefen.pos;

public class TDONHANG {
    private String ID;
    /**
     * The amounts are binary floats with about seven significant digits, so a value such as 0.1f
     * is stored approximately, and large sums lose their last digits: 16777217 stored here reads
     * back as 16777216.
     */
    private float TONGCONG;
    private float TIENTHUE;
    private float PHIDICHVU;
    private float TILETHUE;
    private float TILEPHIDICHVU;
    private float TIENHANG;
    private float TIENGIO;
    private float TIENGIAMGIA;
    private float TIENGIAMGIAGIO;
    /**
     * This pair and the two STR fields for it are declared apart from the rest, and their
     * accessors sit at the end of the class; they behave like every other field.
     */
    private float TIENGIAMGIATONG;
    private float TILEGIAMGIA;
    private float TILEGIAMGIAGIO;
    private float TILEGIAMGIATONG;
    /**
     * These String fields accept null or empty values, since no setter checks its argument.
     */
    private String NHANVIEN;
    private String HUONGDAN;
    private String KHACHHANG;
    private String BAN;

    /**
     * Stored independently of KHACHHANG; setting one never updates or checks the other.
     */
    private String DKHACHHANGID;

    private String NAME;
    /**
     * BATDAU and KETTHUC are plain Strings, so no format is parsed and no order between them is
     * enforced here.
     */
    private String BATDAU;
    private String KETTHUC;

    /**
     * The STR fields hold whatever text the caller passes, with no link to the float of the same
     * name: after setTIENGIO(5f) alone, getSTRTIENGIO() still returns its old value or null.
     */
    private String STRTIENGIO;
    private String STRTILEGIAMGIA;
    private String STRTIENGIAMGIA;
    private String STRTILEGIAMGIAGIO;
    private String STRTIENGIAMGIAGIO;
    private String STRPHIDICHVU;
    private String STRTILEPHIDICHVU;
    private String STRTILETHUE;
    private String STRTIENTHUE;
    private String STRTONGCONG;

    private String STRTIENHANG;


    private String STRTILEGIAMGIATONG;
    private String STRTIENGIAMGIATONG;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Getters return primitive float, so an unset amount reads as 0.0f rather than null, and
     * callers cannot tell "never set" from a real zero.
     */
    public float getTIENHANG() {return TIENHANG;}

    public void setTIENHANG(float TIENHANG) {this.TIENHANG = TIENHANG;}

    public float getTIENGIO() {return TIENGIO;}

    public void setTIENGIO(float TIENGIO) {this.TIENGIO = TIENGIO;}

    public float getTILEGIAMGIA() {return TILEGIAMGIA;}

    public void setTILEGIAMGIA(float TILEGIAMGIA) {this.TILEGIAMGIA = TILEGIAMGIA;}

    public float getTIENGIAMGIA() {return TIENGIAMGIA;}

    public void setTIENGIAMGIA(float TIENGIAMGIA) {this.TIENGIAMGIA = TIENGIAMGIA;}

    public float getTILEGIAMGIAGIO() {return TILEGIAMGIAGIO;}

    public void setTILEGIAMGIAGIO(float TILEGIAMGIAGIO) {this.TILEGIAMGIAGIO = TILEGIAMGIAGIO;}

    public float getTIENGIAMGIAGIO() {return TIENGIAMGIAGIO;}

    /**
     * The space after "this." is legal Java and assigns the field exactly as in the other setters.
     */
    public void setTIENGIAMGIAGIO(float TIENGIAMGIAGIO) {this. TIENGIAMGIAGIO = TIENGIAMGIAGIO;}

    public float getPHIDICHVU() {return PHIDICHVU;}

    public void setPHIDICHVU(float PHIDICHVU) {this.PHIDICHVU = PHIDICHVU;}

    public float getTILEPHIDICHVU() {return TILEPHIDICHVU;}

    public void setTILEPHIDICHVU(float TILEPHIDICHVU) {this.TILEPHIDICHVU = TILEPHIDICHVU;}

    public float getTILETHUE() {return TILETHUE;}

    public void setTILETHUE(float TILETHUE) {this.TILETHUE = TILETHUE;}

    public float getTIENTHUE() {return TIENTHUE;}

    public void setTIENTHUE(float TIENTHUE) {this.TIENTHUE = TIENTHUE;}

    public float getTONGCONG() {return TONGCONG;}

    public void setTONGCONG(float TONGCONG) {this.TONGCONG = TONGCONG;}

    public String getNHANVIEN() {
        return NHANVIEN;
    }

    public void setNHANVIEN(String NHANVIEN) {
        this.NHANVIEN = NHANVIEN;
    }

    public String getHUONGDAN() {
        return HUONGDAN;
    }

    public void setHUONGDAN(String HUONGDAN) {
        this.HUONGDAN = HUONGDAN;
    }

    public String getKHACHHANG() {
        return KHACHHANG;
    }

    public void setKHACHHANG(String KHACHHANG) {
        this.KHACHHANG = KHACHHANG;
    }

    public String getBAN() {
        return BAN;
    }

    public void setBAN(String BAN) {
        this.BAN = BAN;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getBATDAU() {
        return BATDAU;
    }

    public void setBATDAU(String BATDAU) {
        this.BATDAU = BATDAU;
    }

    public String getKETTHUC() {
        return KETTHUC;
    }

    public void setKETTHUC(String KETTHUC) {
        this.KETTHUC = KETTHUC;
    }

    public String getSTRTIENHANG() {return STRTIENHANG;}

    public void setSTRTIENHANG(String STRTIENHANG) {this.STRTIENHANG = STRTIENHANG;}

    public String getSTRTIENGIO() {return STRTIENGIO;}

    public void setSTRTIENGIO(String STRTIENGIO) {this.STRTIENGIO = STRTIENGIO;}

    public String getSTRTILEGIAMGIA() {return STRTILEGIAMGIA;}

    public void setSTRTILEGIAMGIA(String STRTILEGIAMGIA) {this.STRTILEGIAMGIA = STRTILEGIAMGIA;}

    public String getSTRTIENGIAMGIA() {return STRTIENGIAMGIA;}

    public void setSTRTIENGIAMGIA(String STRTIENGIAMGIA) {this.STRTIENGIAMGIA = STRTIENGIAMGIA;}

    public String getSTRTILEGIAMGIAGIO() {return STRTILEGIAMGIAGIO;}

    public void setSTRTILEGIAMGIAGIO(String STRTILEGIAMGIAGIO) {this.STRTILEGIAMGIAGIO = STRTILEGIAMGIAGIO;}

    public String getSTRTIENGIAMGIAGIO() {return STRTIENGIAMGIAGIO;}

    public void setSTRTIENGIAMGIAGIO(String STRTIENGIAMGIAGIO) {this.STRTIENGIAMGIAGIO = STRTIENGIAMGIAGIO;}

    public String getSTRPHIDICHVU() {return STRPHIDICHVU;}

    public void setSTRPHIDICHVU(String STRPHIDICHVU) {this.STRPHIDICHVU = STRPHIDICHVU;}

    public String getSTRTILEPHIDICHVU() {return STRTILEPHIDICHVU;}

    public void setSTRTILEPHIDICHVU(String STRTILEPHIDICHVU) {this.STRTILEPHIDICHVU = STRTILEPHIDICHVU;}

    public String getSTRTILETHUE() {return STRTILETHUE;}

    public void setSTRTILETHUE(String STRTILETHUE) {this.STRTILETHUE = STRTILETHUE;}

    public String getSTRTIENTHUE() {return STRTIENTHUE;}

    public void setSTRTIENTHUE(String STRTIENTHUE) {this.STRTIENTHUE = STRTIENTHUE;}

    public String getSTRTONGCONG() {return STRTONGCONG;}

    public void setSTRTONGCONG(String STRTONGCONG) {this.STRTONGCONG = STRTONGCONG;}

    public float getTILEGIAMGIATONG() {return TILEGIAMGIATONG;}

    public void setTILEGIAMGIATONG(float TILEGIAMGIATONG) {this.TILEGIAMGIATONG = TILEGIAMGIATONG;}

    public float getTIENGIAMGIATONG() {return TIENGIAMGIATONG;}

    public void setTIENGIAMGIATONG(float TIENGIAMGIATONG) {this.TIENGIAMGIATONG = TIENGIAMGIATONG;}

    public String getSTRTILEGIAMGIATONG() {return STRTILEGIAMGIATONG;}

    public void setSTRTILEGIAMGIATONG(String STRTILEGIAMGIATONG) {this.STRTILEGIAMGIATONG = STRTILEGIAMGIATONG;}

    public String getSTRTIENGIAMGIATONG() {return STRTIENGIAMGIATONG;}

    public void setSTRTIENGIAMGIATONG(String STRTIENGIAMGIATONG) {this.STRTIENGIAMGIATONG = STRTIENGIAMGIATONG;}

    /**
     * Stores and returns the reference as given, including null.
     */
    public String getDKHACHHANGID() {return DKHACHHANGID;}

    public void setDKHACHHANGID(String DKHACHHANGID) {this.DKHACHHANGID = DKHACHHANGID;}
}
