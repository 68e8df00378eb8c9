/*
 * Wraps either a shift heading or a unit row as one list element, and type tells which of the two
 * is filled.
 */
package com.example.docu_v2.model;

public class ItemUnit {
    public static final int TYPE_SHIFT = 0;
    public static final int TYPE_UNIT = 1;

    /**
     * Set by the constructor used: TYPE_SHIFT leaves unit null and TYPE_UNIT leaves title null, so
     * check getType before reading either one.
     */
    private int type;
    private UnitStatusModel unit;
    private String title;

    public ItemUnit(String shiftName) {
        this.type = TYPE_SHIFT;
        this.title = shiftName;
    }

    public ItemUnit(UnitStatusModel unit) {
        this.type = TYPE_UNIT;
        this.unit = unit;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public UnitStatusModel getUnit() {
        return unit;
    }
}
