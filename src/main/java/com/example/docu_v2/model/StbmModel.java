package com.example.docu_v2.model;

/**
 * One STBM record. name is its creator; description holds the meeting date.
 */
public class StbmModel {
    private int id;
    private String name;
    private String topic;
    private String description;
    private String location;

    public StbmModel(int id, String name, String topic, String description, String location) {
        this.id = id;
        this.name = name;
        this.topic = topic;
        this.description = description;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }
}
