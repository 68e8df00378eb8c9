/*
 * Holds one participant name, set by the constructor and read through the only getter.
 */
package com.example.docu_v2.model;

public class ParticipantModel {
    private String name;

    public ParticipantModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
