package com.selrefen.pos;

/**
 * Holds an id and note string pair set in the constructor and changeable through setters.
 */
public class BepOrderRow {
    private String ID;
    private String NOTE;

    public BepOrderRow(String ID, String NOTE) {
        this.ID = ID;
        this.NOTE = NOTE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNOTE() {
        return NOTE;
    }

    public void setNOTE(String NOTE) {
        this.NOTE = NOTE;
    }
}
