/*
 * Holds one checklist question with the statuses it can take, the id of the status currently
 * picked, and a note. Only the selection and the note can change after construction.
 */
package com.example.docu_v2.model;

import java.util.List;

public class QuestionModel {
    private int id;
    private String name;
    /**
     * The list reference is stored as given, not copied, so later changes to the caller's list
     * show through getStatuses.
     */
    private List<StatusModel> statuses;
    /**
     * Nothing checks that this id matches one of the entries in statuses.
     */
    private int selectedStatusId;
    private String note;

    public QuestionModel(int id, String name, List<StatusModel> statuses, int selectedStatusId, String note) {
        this.id = id;
        this.name = name;
        this.statuses = statuses;
        this.selectedStatusId = selectedStatusId;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<StatusModel> getStatuses() {
        return statuses;
    }

    public int getSelectedStatusId() {
        return selectedStatusId;
    }

    public String getNote() {
        return note;
    }

    public void setSelectedStatusId(int selectedStatusId) {
        this.selectedStatusId = selectedStatusId;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
