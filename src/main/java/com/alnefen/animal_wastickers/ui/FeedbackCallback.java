/*
 * Shows a success or error toast for the server's reply to a sent rating feedback, then, whatever
 * the outcome, dismisses the activity's current rating dialog and finishes the activity when the
 * listener's closeApp flag is set.
 */
package com.alnefen.animal_wastickers.ui;

import android.widget.Toast;

import com.alnefen.animal_wastickers.R;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import model.ServerReply;

import toast.ToastHelper;

class FeedbackCallback implements Callback<ServerReply> {
    /**
     * Supplies the owning HomeActivity and the closeApp flag; the dialog dismissed is whichever
     * ratingDialog the activity holds when the reply arrives, not one captured at send time.
     */
    private final RatingFeedbackListener listener;

    FeedbackCallback(RatingFeedbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<ServerReply> call, Response<ServerReply> response) {
        Toast toast;
        // Only a response passing isSuccessful() gets the success toast. Every other response shows the
        // server-error message.
        if (response.isSuccessful()) {
            toast = ToastHelper.makeSuccessToast(listener.activity.getApplicationContext(), listener.activity.getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT);
        } else {
            toast = ToastHelper.makeErrorToast(listener.activity.getApplicationContext(), listener.activity.getString(R.string.error_server), Toast.LENGTH_SHORT);
        }
        toast.show();
        listener.activity.ratingDialog.dismiss();
        if (listener.closeApp) {
            listener.activity.finish();
        }
    }

    /**
     * Runs when no HTTP response came back at all, such as on a network error, and ends the same
     * way as onResponse, so the dialog is closed after every send.
     */
    @Override
    public void onFailure(Call<ServerReply> call, Throwable t) {
        ToastHelper.makeErrorToast(listener.activity.getApplicationContext(), listener.activity.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        listener.activity.ratingDialog.dismiss();
        if (listener.closeApp) {
            listener.activity.finish();
        }
    }
}
