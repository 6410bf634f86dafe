package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alnefen.animal_wastickers.R;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import toast.ToastHelper;

/**
 * Builds the Retrofit client on the backend's base URL, a setting: the Java system property
 * "app.base_url" (DEFAULT_BASE_URL when unset). The client is rebuilt when the setting changes.
 */
public class ApiClient {
    public static final String DEFAULT_BASE_URL = "https://app-backend.example/api/";

    private static Retrofit retrofit;
    private static String retrofitUrl;

    public static String getBaseUrl() {
        return System.getProperty("app.base_url", DEFAULT_BASE_URL);
    }

    public static synchronized Retrofit getClient() {
        String url = getBaseUrl();
        if (retrofit == null || !url.equals(retrofitUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Replies reach the callers on the main thread, as on Android.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            retrofitUrl = url;
        }
        return retrofit;
    }

    /**
     * Tells the user when the server answered with an error status.
     */
    public static void handleResponse(Context context, Response<?> response) {
        if (!response.isSuccessful()) {
            ToastHelper.makeErrorToast(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        }
    }
}
