package com.example.docu_v2.model;

/**
 * One answer a checklist question offers, such as Baik or Rusak.
 */
public class StatusModel {
    private int id;
    private String name;

    public StatusModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
