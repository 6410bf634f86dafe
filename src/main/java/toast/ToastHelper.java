/*
 * Each method only creates a Toast through Toast.makeText and returns it unshown, so callers must
 * call show(). The success and error variants build exactly the plain toast.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's plain, success and error toasts.
 */
public class ToastHelper {

    public static Toast makeToast(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast makeSuccessToast(Context context, String message, int duration) {
        return makeToast(context, message, duration);
    }

    public static Toast makeErrorToast(Context context, String message, int duration) {
        return makeToast(context, message, duration);
    }
}
