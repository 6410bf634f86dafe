package com.alnefen.animal_wastickers.ui;

import android.widget.Toast;

import com.alnefen.animal_wastickers.R;

import ga.a0_2;
import ga.b_2;
import ga.d_2;

import model.ApiMessage;

import util.Toaster;

/**
 * Both callbacks toast, dismiss the activity's current ratingDialog and finish when closeApp is
 * set. The dialog closes whether the server accepts the message, rejects it or is unreachable.
 */
class FeedbackCallback implements d_2<ApiMessage> {
    private final RatingFeedbackListener listener;

    FeedbackCallback(RatingFeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void a(b_2<ApiMessage> call, a0_2<ApiMessage> response) {
        Toast toast;
        // Only a response passing d() gets the success toast. Every other response shows the
        // server-error message.
        if (response.d()) {
            toast = Toaster.success(listener.activity.getApplicationContext(), listener.activity.getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT);
        } else {
            toast = Toaster.error(listener.activity.getApplicationContext(), listener.activity.getString(R.string.error_server), Toast.LENGTH_SHORT);
        }
        toast.show();
        listener.activity.ratingDialog.dismiss();
        if (listener.closeApp) {
            listener.activity.finish();
        }
    }

    @Override
    public void b(b_2<ApiMessage> call, Throwable t) {
        Toaster.error(listener.activity.getApplicationContext(), listener.activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        listener.activity.ratingDialog.dismiss();
        if (listener.closeApp) {
            listener.activity.finish();
        }
    }
}
