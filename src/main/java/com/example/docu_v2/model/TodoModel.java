/*
 * Read-only value for one to-do entry: eight constructor arguments go into private fields, the
 * getters return them, and nothing can change them afterwards.
 */
package com.example.docu_v2.model;

public class TodoModel {
    private int id;
    /**
     * Kept as the String passed in; no date parsing or format check is done here.
     */
    private String tanggal;
    private String codeUnit;
    private String location;
    private String description;
    private String statusTodo;
    private String comment;
    /**
     * Passed in whole by the caller; this class does not work it out from statusTodo or from any
     * other field.
     */
    private boolean canEdit;

    public TodoModel(int id, String tanggal, String codeUnit, String location, String description,
                     String statusTodo, String comment, boolean canEdit) {
        this.id = id;
        this.tanggal = tanggal;
        this.codeUnit = codeUnit;
        this.location = location;
        this.description = description;
        this.statusTodo = statusTodo;
        this.comment = comment;
        this.canEdit = canEdit;
    }

    public int getId() { return id; }
    public String getTanggal() { return tanggal; }
    public String getCodeUnit() { return codeUnit; }
    public String getLocation() { return location; }
    public String getDescription() { return description; }
    public String getStatusTodo() { return statusTodo; }
    public String getComment() { return comment; }
    public boolean isCanEdit() { return canEdit; }
}
