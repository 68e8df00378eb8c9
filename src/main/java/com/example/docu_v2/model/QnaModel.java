/*
 * Read-only value for one question-and-answer entry: the constructor copies eight values into
 * private fields, and each getter returns one of them unchanged. There are no setters.
 */
package com.example.docu_v2.model;

public class QnaModel {
    private int id;
    private String nama;
    private String jabatan;
    private String locationName;
    private String needName;
    private String deskripsi;
    /**
     * Stored as the int passed in; nothing here keeps it in step with later replies, so it
     * reflects the moment the object was built.
     */
    private int unreadReplies;
    /**
     * Any String is accepted here, null included; the class does not check the value.
     */
    private String status;

    public QnaModel(int id, String nama, String jabatan, String locationName, String needName, String deskripsi, int unreadReplies, String status) {
        this.id = id;
        this.nama = nama;
        this.jabatan = jabatan;
        this.locationName = locationName;
        this.needName = needName;
        this.deskripsi = deskripsi;
        this.unreadReplies = unreadReplies;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getJabatan() {
        return jabatan;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getNeedName() {
        return needName;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public int getUnreadReplies() {
        return unreadReplies;
    }

    public String getStatus() {
        return status;
    }
}
