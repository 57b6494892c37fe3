package com.velvibex.overseas.micasdk.repository.bean;

/**
 * The image check of a 21010 reply: the dialog shows the picture page at imgUrl (or the question
 * text) and the hint, and the user answers with a number.
 */
public class ImgVerifyData {
    private String id;
    private String question;
    private String imgUrl;
    private String hint;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getHint() {
        return hint;
    }
}
