/*
 * Serializable so that it can travel in an Intent extra. date and extra are stored, but only id
 * and text have getters.
 */
package com.alrenor.com.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Question handed to the answer screen in the "questionModel" extra.
 */
public class QuestionModel implements Serializable {
    private int id;
    /**
     * java.util.Date is itself Serializable, so the whole object serialises.
     */
    private Date date;
    private String text;
    private String extra;

    public QuestionModel(int id, Date date, String text, String extra) {
        this.id = id;
        this.date = date;
        this.text = text;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
