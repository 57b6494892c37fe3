package com.velvibex.overseas.micasdk.ui.appreview;

/**
 * The user's choice on the app-review page, handed to the game.
 */
public interface IOnAppReviewChoice {

    void onClose();

    void onToGoogleReviewApi();

    void onChoiceCustomServer();
}
