/*
 * Delivers one Question on success; failure carries no data.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.Question;

public interface ResponseGetQuestionById {
    void onSuccessfulGetQuestionById(Question question);

    void onFailGetQuestionById();
}
