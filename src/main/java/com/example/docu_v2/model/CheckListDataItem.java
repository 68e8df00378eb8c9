/*
 * Plain value for one checklist entry: the constructor stores an id and three strings in private
 * fields, and the getters return them unchanged; there are no setters.
 */
package com.example.docu_v2.model;

public class CheckListDataItem {
    private int id;
    private String title;
    private String note;
    private String typeunit;

    public CheckListDataItem(int id, String title, String note, String typeunit) {
        this.id = id;
        this.title = title;
        this.note = note;
        this.typeunit = typeunit;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getTypeunit() {
        return typeunit;
    }
}
