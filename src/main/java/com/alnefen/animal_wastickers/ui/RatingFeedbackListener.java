/*
 * Sends the rating dialog's star value and typed text through ApiService when the send button is
 * clicked, having first stored the rating opt-out, and hands the reply to FeedbackCallback, which
 * reads this object's activity and closeApp fields.
 */
package com.alnefen.animal_wastickers.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatRatingBar;

import storage.Tracker;

import api.ApiClient;
import api.ApiService;

class RatingFeedbackListener implements android.view.View.OnClickListener {
    final HomeActivity activity;
    private final Tracker tracker;
    private final AppCompatRatingBar ratingBar;
    private final EditText feedbackText;
    final boolean closeApp;

    RatingFeedbackListener(HomeActivity activity, Tracker tracker, AppCompatRatingBar ratingBar, EditText feedbackText, boolean closeApp) {
        this.activity = activity;
        this.tracker = tracker;
        this.ratingBar = ratingBar;
        this.feedbackText = feedbackText;
        this.closeApp = closeApp;
    }

    @Override
    public void onClick(View v) {
        // Stored before the request is made, so the prompt stays off even if sending fails.
        tracker.putString("NOT_RATE_APP", "TRUE");
        // getRating returns a float, so a two-star rating is sent as "2.0 star(s) Rating".
        ApiClient.getClient()
                .create(ApiService.class)
                .sendMessage("Application rating feedback",
                        String.valueOf(ratingBar.getRating()) + " star(s) Rating",
                        feedbackText.getText().toString())
                .enqueue(new FeedbackCallback(this));
    }
}
