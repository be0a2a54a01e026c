package com.norletec.application.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The enrolment answers, question text to answer, carried from one enrolment screen to the next.
 * put and putAnswer store the same way; a repeated question keeps the last answer.
 */
public class AnswerSet implements Serializable {

    private final HashMap<String, String> answers = new HashMap<>();

    public HashMap<String, String> getAnswers() {
        return answers;
    }

    public void put(String question, String answer) {
        answers.put(question, answer);
    }

    public void putAnswer(String question, String answer) {
        answers.put(question, answer);
    }
}
