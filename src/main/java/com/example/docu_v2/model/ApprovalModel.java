package com.example.docu_v2.model;

/**
 * A user waiting for or given an approval. approve is null or "null" while pending, "1" when
 * approved and "0" when rejected.
 */
public class ApprovalModel {
    private int id;
    private String name;
    private String username;
    private String email;
    private String role;
    private String approve;

    public ApprovalModel(int id, String name, String username, String email, String role, String approve) {
        this.id = id;
        this.name = name;
        this.username = username;
        this.email = email;
        this.role = role;
        this.approve = approve;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getRole() {
        return role;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }
}
