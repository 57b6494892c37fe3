package com.velvibex.overseas.micasdk.repository.bean;

/**
 * The image check of a 21010 reply: the dialog shows the question text and the hint, and the
 * user answers with a number.
 */
public class ImgVerifyData {
    private String question;
    private String hint;

    public String getQuestion() {
        return question;
    }

    public String getHint() {
        return hint;
    }
}
