/*
 * Holds one message of a question-and-answer thread: the constructor sets all six fields and the
 * getters only read them back, with no setters.
 */
package com.example.docu_v2.model;

public class ChatModel {
    /**
     * These fields have package access, so other classes in the model package can read or change
     * them directly without going through the getters.
     */
    int id;
    int qaId;
    String sender;
    String message;
    String createdAt;
    String imageUrl;

    public ChatModel(int id, int qaId, String sender, String message, String createdAt, String imageUrl) {
        this.id = id;
        this.qaId = qaId;
        this.sender = sender;
        this.message = message;
        this.createdAt = createdAt;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public int getQaId() {
        return qaId;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
