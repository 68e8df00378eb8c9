/*
 * Read-only description of one unit: the ten constructor arguments fill private fields in order
 * and the getters return them. There are no setters.
 */
package com.example.docu_v2.model;

public class UnitItem {
    private int id;
    private String unitCode;
    private String location;
    /**
     * typeUnit and unitType are two separate fields with near-identical names; the constructor
     * takes typeUnit fourth and unitType sixth, so keep that order when building one.
     */
    private String typeUnit;
    private String manufacture;
    private String unitType;
    /**
     * Apart from id, this is the only int field; the other details are Strings.
     */
    private int productionYear;
    private String serialNumberUnit;
    private String serialNumberChassis;
    /**
     * Kept as a String, so a reading must be parsed before any arithmetic or comparison.
     */
    private String hoursMeter;
    public UnitItem(int id, String unitCode, String location, String typeUnit, String manufacture,
                    String unitType, int productionYear, String serialNumberUnit,
                    String serialNumberChassis, String hoursMeter) {
        this.id = id;
        this.unitCode = unitCode;
        this.location = location;
        this.typeUnit = typeUnit;
        this.manufacture = manufacture;
        this.unitType = unitType;
        this.productionYear = productionYear;
        this.serialNumberUnit = serialNumberUnit;
        this.serialNumberChassis = serialNumberChassis;
        this.hoursMeter = hoursMeter;
    }

    public int getId() { return id; }
    public String getUnitCode() { return unitCode; }
    public String getLocation() { return location; }
    public String getTypeUnit() { return typeUnit; }
    public String getManufacture() { return manufacture; }
    public String getUnitType() { return unitType; }
    public int getProductionYear() { return productionYear; }
    public String getSerialNumberUnit() { return serialNumberUnit; }
    public String getSerialNumberChassis() { return serialNumberChassis; }
    public String getHoursMeter() { return hoursMeter; }
}
