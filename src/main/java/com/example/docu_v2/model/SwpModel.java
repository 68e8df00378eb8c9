package com.example.docu_v2.model;

/**
 * One SWP document; file is the stored PDF's name.
 */
public class SwpModel {
    private int id;
    private String title;
    private String file;

    public SwpModel(int id, String title, String file) {
        this.id = id;
        this.title = title;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }
}
