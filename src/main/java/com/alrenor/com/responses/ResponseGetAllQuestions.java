/*
 * Delivers a Question2 list on success, or signals failure with no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Question2;

import java.util.ArrayList;

public interface ResponseGetAllQuestions {
    void onSuccessfulGetQuestions(ArrayList<Question2> questions);

    void onFailGetQuestions();

}
