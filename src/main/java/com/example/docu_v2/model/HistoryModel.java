/*
 * Read-only record of one history entry: the eleven constructor arguments are copied into private
 * fields in the same order and returned by getters. There are no setters, so an entry cannot
 * change after it is built.
 */
package com.example.docu_v2.model;

public class HistoryModel {
    private int id;
    private String codeReport;
    private String unitCode;
    private String unitTypeName;
    private String formTitle;
    private String userName;
    private String locationName;
    private String shiftName;
    /**
     * Kept as a String rather than a number, so it must be parsed before any arithmetic or
     * comparison.
     */
    private String rusakCount;
    private String statusChecklist;
    /**
     * Stored as the text it was given; no date parsing or format check happens here.
     */
    private String waktu;

    /**
     * Ten of these arguments are Strings in a row, so swapping two of them still compiles; match
     * the parameter order exactly.
     */
    public HistoryModel(int id, String codeReport, String unitCode, String unitTypeName,
                        String formTitle, String userName, String locationName,
                        String shiftName, String rusakCount, String statusChecklist, String waktu) {
        this.id = id;
        this.codeReport = codeReport;
        this.unitCode = unitCode;
        this.unitTypeName = unitTypeName;
        this.formTitle = formTitle;
        this.userName = userName;
        this.locationName = locationName;
        this.shiftName = shiftName;
        this.rusakCount = rusakCount;
        this.statusChecklist = statusChecklist;
        this.waktu = waktu;
    }

    public int getId() { return id; }
    public String getCodeReport() { return codeReport; }
    public String getUnitCode() { return unitCode; }
    public String getWaktu() { return waktu; }

    public String getUnitTypeName() { return unitTypeName; }
    public String getFormTitle() { return formTitle; }
    public String getUserName() { return userName; }
    public String getLocationName() { return locationName; }
    public String getShiftName() { return shiftName; }
    public String getRusakCount() { return rusakCount; }
    public String getStatusChecklist() { return statusChecklist; }
}
