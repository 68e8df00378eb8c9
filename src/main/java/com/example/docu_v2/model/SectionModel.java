package com.example.docu_v2.model;

import java.util.List;

/**
 * One section of a checklist form with its questions.
 */
public class SectionModel {
    private int id;
    private String name;
    private List<QuestionModel> questions;

    public SectionModel(int id, String name, List<QuestionModel> questions) {
        this.id = id;
        this.name = name;
        this.questions = questions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<QuestionModel> getQuestions() {
        return questions;
    }
}
