/*
 * Read-only status of one unit for display: its code, checklist status, an image reference and a
 * color, all stored as Strings exactly as passed to the constructor.
 */
package com.example.docu_v2.model;

public class UnitStatusModel {
    private String unitCode;
    private String statusChecklist;
    private String image;
    /**
     * No format is checked here, so whatever uses the color must parse it.
     */
    private String color;

    public UnitStatusModel(String unitCode, String statusChecklist, String image,String color) {
        this.unitCode = unitCode;
        this.statusChecklist = statusChecklist;
        this.image = image;
        this.color = color;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getStatusChecklist() {
        return statusChecklist;
    }

    public String getImage() {
        return image;
    }

    public String getColor() { return color; }
}
