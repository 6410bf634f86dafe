/*
 * Decides where the app goes after launch by chaining background requests. onCreate writes default
 * ad settings into the shared Tracker store and starts the chain. The chain is a sections fetch
 * whose result is ignored, then an optional check of the saved login token, then a version check
 * whose reply carries ad settings. Those settings overwrite the defaults, are handed to
 * AdPreferences and AdManager, and an interstitial load starts. The reply status then either shows
 * a blocking update dialog or moves on: the first run, marked by the stored "first" flag, opens
 * SlideActivity, and later runs open HomeActivity.
 */
package com.alnefen.animal_wastickers.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alnefen.animal_wastickers.R;

import app.ads.AdManager;
import app.ads.AdPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import storage.Tracker;

import api.ApiClient;
import api.ApiService;

import remote.Section;
import model.ServerReply;

import toast.ToastHelper;

import java.util.List;

public  class SplashActivity  extends AppCompatActivity
{
    /**
     * Key-value store assigned in onCreate and read or written by every callback below; the ad
     * settings, the login keys and the "first" flag all live here.
     */
    private Tracker  prefs;

    /**
     * Starts the intro slides and finishes the splash so Back does not return to it; the
     * transition override follows startActivity so that it applies to this switch.
     */
    private void openSlideActivity() {
        Intent intent = new Intent(this, SlideActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter,R.anim.exit);
        finish();
    }

    /**
     * Reads the ad settings that onCreate defaulted and checkForUpdate may have replaced, hands
     * them to AdPreferences and AdManager, then starts an interstitial load. It is called only
     * from a successful version reply, never after a network failure.
     */
    private void initAds(){
        String ADMIN_BANNER_TYPE     = prefs.getString("ADMIN_BANNER_TYPE");
        String ADMIN_INTERSTITIAL_TYPE     = prefs.getString("ADMIN_INTERSTITIAL_TYPE");
        String ADMIN_NATIVE_TYPE     = prefs.getString("ADMIN_NATIVE_TYPE");
        String ADMIN_APP_ID         = prefs.getString("ADMIN_APP_ID");
        String ADMIN_NATIVE_LINES         = prefs.getString("ADMIN_NATIVE_LINES");
        int ADMIN_INTERSTITIAL_CLICKS         = prefs.getInt("ADMIN_INTERSTITIAL_CLICKS");
        String ADMIN_BANNER_ADMOB_ID     = prefs.getString("ADMIN_BANNER_ADMOB_ID");
        String ADMIN_INTERSTITIAL_ADMOB_ID      = prefs.getString("ADMIN_INTERSTITIAL_ADMOB_ID");
        String ADMIN_REWARDED_ADMOB_ID      = prefs.getString("ADMIN_REWARDED_ADMOB_ID");
        String ADMIN_NATIVE_ADMOB_ID      = prefs.getString("ADMIN_NATIVE_ADMOB_ID");
        String ADMIN_BANNER_FACEBOOK_ID      = prefs.getString("ADMIN_BANNER_FACEBOOK_ID");
        String ADMIN_INTERSTITIAL_FACEBOOK_ID   = prefs.getString("ADMIN_INTERSTITIAL_FACEBOOK_ID");
        String ADMIN_NATIVE_FACEBOOK_ID            = prefs.getString("ADMIN_NATIVE_FACEBOOK_ID");
        String ADMIN_NATIVE_BANNER_FACEBOOK_ID   = prefs.getString("ADMIN_NATIVE_BANNER_FACEBOOK_ID");

        // Logs each setting as stored, including the empty defaults, under one tag so the values
        // actually used can be checked.
        Log.d("checkadsssssss", "Ads Status: " + ADMIN_INTERSTITIAL_TYPE);
        Log.d("checkadsssssss", "Ads TYPE: " + ADMIN_BANNER_TYPE);
        Log.d("checkadsssssss", "ADMOB App ID: " + ADMIN_APP_ID);
        Log.d("checkadsssssss", "NATIVE AFTER: " + ADMIN_NATIVE_LINES);
        Log.d("checkadsssssss", "Admob BANNER: " + ADMIN_BANNER_ADMOB_ID);
        Log.d("checkadsssssss", "ADMOB Inter : " + ADMIN_INTERSTITIAL_ADMOB_ID);
        Log.d("checkadsssssss", "ADMOB Rewarded: " + ADMIN_REWARDED_ADMOB_ID);
        Log.d("checkadsssssss", "ADMOB Native: " + ADMIN_NATIVE_ADMOB_ID);
        Log.d("checkadsssssss", "==============================================================================");
        Log.d("checkadsssssss", "FACEBOOK BANNER: " + ADMIN_BANNER_FACEBOOK_ID);
        Log.d("checkadsssssss", "FACEBOOK INTER: " + ADMIN_INTERSTITIAL_FACEBOOK_ID);
        Log.d("checkadsssssss", "FACEBOOK Native: " + ADMIN_NATIVE_FACEBOOK_ID);
        Log.d("checkadsssssss", "FACEBOOK Native BANNER: " + ADMIN_NATIVE_BANNER_FACEBOOK_ID);

        // Native spacing falls back to 6 when the stored text is not an integer: "8" gives 8,
        // while "abc" or null makes parseInt throw NumberFormatException and leaves 6.
        int intNative = 6;
        try {
            intNative = Integer.parseInt(ADMIN_NATIVE_LINES);
        }catch (Exception e){

        }

        // The click count comes from the int stored by onCreate (3) or by the version reply, so
        // with no server value adDisplayCount ends as 3, not the 4 written first.
        AdManager.adDisplayCount = 4;
        try {
            AdManager.adDisplayCount = ADMIN_INTERSTITIAL_CLICKS;
        }catch (Exception e){
            AdManager.adDisplayCount = 4;
        }

        AdPreferences adPreferences = new AdPreferences(SplashActivity.this);
        // Arguments are positional: the empty strings and the zeros are passed as literals rather
        // than read from Tracker, and intNative goes last as the native spacing.
        adPreferences.saveAdSettings(
                ADMIN_INTERSTITIAL_TYPE,
                ADMIN_BANNER_TYPE,
                ADMIN_NATIVE_TYPE,
                "",
                ADMIN_APP_ID,
                ADMIN_BANNER_ADMOB_ID,ADMIN_INTERSTITIAL_ADMOB_ID,
                ADMIN_NATIVE_ADMOB_ID,
                "",
                ADMIN_BANNER_FACEBOOK_ID,
                ADMIN_INTERSTITIAL_FACEBOOK_ID,
                ADMIN_NATIVE_FACEBOOK_ID,0,0,intNative);

        AdManager.loadInterstitialAd(SplashActivity.this);
    }

    private void initStorage(){
        new Tracker(getApplicationContext());
    }

    /**
     * Sends the installed versionCode to the server and routes on the reply. The result is the
     * slides, the home screen, the store page or a waiting update dialog, and a failed request
     * still picks slides or home.
     */
    private void checkForUpdate()
    {
        int version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A package that cannot be looked up sends -1 as the version.
            version = -1;
        }

        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<ServerReply> call = service.checkVersion(version);

        call.enqueue(new Callback<ServerReply>()
        {
            @Override
            public void onResponse(Call<ServerReply> call, Response<ServerReply> response)
            {
                initStorage();
                
                // An HTTP error response skips the settings copy and initAds and goes straight to
                // the first-run check further down.
                if (response.isSuccessful())
                {
                    // Copies each recognised key with a non-null value into Tracker under the same
                    // name. Unknown keys are ignored and null values keep the onCreate default; if
                    // a key appears twice, the later item wins.
                    for (int i = 0; i < response.body().getItems().size(); i++) {
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_APP_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_APP_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_PUBLISHER_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_PUBLISHER_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_REWARDED_ADMOB_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_REWARDED_ADMOB_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_NATIVE_BANNER_FACEBOOK_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_NATIVE_BANNER_FACEBOOK_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_INTERSTITIAL_ADMOB_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_INTERSTITIAL_ADMOB_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_INTERSTITIAL_FACEBOOK_ID") &&
                                (response.body().getItems().get(i).getValue() != null)
                        ) {
                            prefs.putString("ADMIN_INTERSTITIAL_FACEBOOK_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_INTERSTITIAL_TYPE") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_INTERSTITIAL_TYPE", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_INTERSTITIAL_CLICKS") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            // Stored as an int, unlike ADMIN_NATIVE_LINES, because initAds reads
                            // it with getInt. A non-numeric value keeps the stored default.
                            try {
                                prefs.putInt("ADMIN_INTERSTITIAL_CLICKS", Integer.parseInt(response.body().getItems().get(i).getValue()) );
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_BANNER_ADMOB_ID") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_BANNER_ADMOB_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_BANNER_FACEBOOK_ID") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_BANNER_FACEBOOK_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_BANNER_TYPE") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_BANNER_TYPE", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_NATIVE_FACEBOOK_ID") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_NATIVE_FACEBOOK_ID", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_NATIVE_ADMOB_ID") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_NATIVE_ADMOB_ID", response.body().getItems().get(i).getValue());
                        }
                        // Kept as text here; initAds parses it and falls back to 6.
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_NATIVE_LINES") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_NATIVE_LINES", response.body().getItems().get(i).getValue());
                        }
                        if (response.body().getItems().get(i).getKey().equals("ADMIN_NATIVE_TYPE") &&
                                (response.body().getItems().get(i).getValue() != null)) {
                            prefs.putString("ADMIN_NATIVE_TYPE", response.body().getItems().get(i).getValue());
                        }
                    }
                    // Runs before the status is read, so the ad settings are applied whether the
                    // reply is 200, 202 or any other status.
                    initAds();

                    // Status 200 opens the slides on the first run and records the flag; later
                    // runs fall through to openHomeActivity at the end of this method.
                    if (response.body().getStatus().equals(200))
                    {
                        if (!prefs.getString("first").equals("true"))
                        {
                            openSlideActivity();
                            // The flag is written only after the slides are started, so they
                            // appear once; any launch that finds "first" equal to "true" goes home
                            // instead.
                            prefs.putString("first", "true");
                            return;
                        }
                    }
                    else if (response.body().getStatus().equals(202))
                    {
                        // For a 202 reply, the first item's value is shown as the new version and
                        // the reply message as the change notes.
                        String VERSION = response.body().getItems().get(0).getValue();
                        String DESC    = response.body().getMessage();

                        View view = SplashActivity.this.getLayoutInflater().inflate(R.layout.update_message, null);

                        TextView text_view_version = view.findViewById(R.id.update_text_view_title);
                        TextView text_view_updates = view.findViewById(R.id.update_text_view_updates);

                        text_view_version.setText(VERSION);
                        text_view_updates.setText(DESC);

                        // setCancelable(false) blocks Back and outside taps, so the user must pick
                        // update or skip to leave the splash.
                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle("New Update")
                                .setView(view)
                                .setPositiveButton(getResources().getString(R.string.update_now), (DialogInterface dialog, int which) -> onUpdateClick(dialog, which))
                                .setNegativeButton(getResources().getString(R.string.skip), (DialogInterface dialog, int which) -> onSkipClick(dialog, which))
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_update).show();

                        // Returns without opening HomeActivity; the dialog buttons decide the next
                        // screen.
                        return;
                    }
                    else
                    {
                        // Any other status follows the same first-run rule as 200.
                        if (!prefs.getString("first").equals("true"))
                        {
                            openSlideActivity();
                            prefs.putString("first", "true");
                            return;
                        }
                    }
                }
                else
                {
                    // The error body is not read; only the first-run flag chooses the screen.
                    if (!prefs.getString("first").equals("true"))
                    {
                        openSlideActivity();
                        prefs.putString("first", "true");
                        return;
                    }
                }
                // Reached after the first run for status 200, for other non-202 statuses and for
                // HTTP errors.
                openHomeActivity();
            }
            @Override
            public void onFailure(Call<ServerReply> call, Throwable t)
            {
                // A network failure still leaves the splash by the same first-run rule, but no ad
                // settings are copied and initAds is not called.
                if (!prefs.getString("first").equals("true"))
                {
                    openSlideActivity();
                    prefs.putString("first", "true");
                }
                else
                {
                    openHomeActivity();
                }
            }

            // Opens this package's store listing through the market scheme, falls back to the web
            // URL when no app can handle that scheme, then finishes the splash without opening
            // HomeActivity.
            private void onUpdateClick(DialogInterface d, int i)
            {
                String link = getApplication().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + link)));
                }
                finish();
            }
            // Skipping continues exactly as a launch without an update would.
            private void onSkipClick(DialogInterface d, int i)
            {
                if (!prefs.getString("first").equals("true"))
                {
                    openSlideActivity();
                    prefs.putString("first", "true");
                }
                else
                {
                    openHomeActivity();
                }
            }
        });
    }

    /**
     * The saved user id and token are sent for checking only when LOGGED is "TRUE". Every path
     * still ends in checkForUpdate, so a failed check does not stop startup.
     */
    private void verifySession()
    {
        if (prefs.getString("LOGGED").toString().equals("TRUE"))
        {
            // ID_USER is stored as text and parsed into the Integer that verifyUser takes.
            Integer id  = Integer.parseInt(prefs.getString("ID_USER"));
            String token    = prefs.getString("TOKEN_USER");

            // verify user login via api call
            ApiService api = ApiClient.getClient().create(ApiService.class);
            Call<ServerReply> call = api.verifyUser(id, token);
            call.enqueue(new Callback<ServerReply>()
            {
                @Override
                public void onResponse(Call<ServerReply> call, Response<ServerReply> response)
                {
                    if(response.isSuccessful())
                    {
                        // A body status of 500 clears the stored user locally; any other status
                        // keeps the session.
                        if (response.body().getStatus() == 500) {
                            logout();
                        }
                    }
                    // Runs for both successful and error responses, so the chain always reaches
                    // the version check.
                    checkForUpdate();
                }

                @Override
                public void onFailure(Call<ServerReply> call, Throwable t)
                {
                    // check for app update via api call
                    checkForUpdate();
                }
            });
        }
        else
        {
            // check for app update via api call
            checkForUpdate();
        }
    }

    /**
     * Same pattern as openSlideActivity, but for the main screen.
     */
    private void openHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.enter,R.anim.exit);
        finish();
    }

    /**
     * Starts the chain: the sections list is requested but its content is not read here, and both
     * success and failure continue to verifySession.
     */
    public void loadAdminConfig()
    {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<Section>> call = service.getSections();

        call.enqueue(new Callback<List<Section>>()
        {
            @Override
            public void onResponse(Call<List<Section>> call, Response<List<Section>> rsp)
            {
                // runOnUiThread keeps the next step, and the network calls it queues, on the main
                // thread.
                runOnUiThread(this::proceedOnSuccess);
            }

            @Override
            public void onFailure(Call<List<Section>> call, Throwable tr)
            {
                runOnUiThread(this::proceedOnFailure);
            }
            // continue on success
            private void proceedOnSuccess()
            {
                verifySession();
            }
            // continue on failure
            private void proceedOnFailure()
            {
                verifySession();
            }
        });
    }

    /**
     * Removes the eight stored user keys, so LOGGED is no longer "TRUE" on later launches, and
     * shows a toast. It does not finish the activity or stop the update check that follows.
     */
    public void logout()
    {
        Tracker sharedPreference = new Tracker(getApplicationContext());
        sharedPreference.remove("ID_USER");
        sharedPreference.remove("SALT_USER");
        sharedPreference.remove("TOKEN_USER");
        sharedPreference.remove("NAME_USER");
        sharedPreference.remove("TYPE_USER");
        sharedPreference.remove("USERN_USER");
        sharedPreference.remove("IMAGE_USER");
        sharedPreference.remove("LOGGED");

        ToastHelper.makeToast(getApplicationContext(), getString(R.string.message_logout), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadAdminConfig();

        setContentView(R.layout.activity_splash);

        // prefs is assigned after loadAdminConfig has queued its request; the chain reads prefs
        // only inside its callbacks.
        prefs     = new Tracker(getApplicationContext());

        // Resets the ad settings on every launch: empty IDs, ad types "FALSE", 3 interstitial
        // clicks and native spacing "6". Any key the version reply omits keeps these values, and
        // they stay in place when the request fails.
        prefs.putString("ADMIN_REWARDED_ADMOB_ID", "");
        prefs.putString("ADMIN_NATIVE_BANNER_FACEBOOK_ID", "");
        prefs.putString("ADMIN_INTERSTITIAL_ADMOB_ID", "");
        prefs.putString("ADMIN_INTERSTITIAL_FACEBOOK_ID", "");
        prefs.putString("ADMIN_INTERSTITIAL_TYPE", "FALSE");
        prefs.putInt("ADMIN_INTERSTITIAL_CLICKS", 3);
        prefs.putString("ADMIN_BANNER_ADMOB_ID", "");
        prefs.putString("ADMIN_BANNER_FACEBOOK_ID","");
        prefs.putString("ADMIN_BANNER_TYPE", "FALSE");
        prefs.putString("ADMIN_NATIVE_FACEBOOK_ID", "");
        prefs.putString("ADMIN_NATIVE_ADMOB_ID", "");
        prefs.putString("ADMIN_NATIVE_LINES", "6");
        prefs.putString("ADMIN_NATIVE_TYPE", "FALSE");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    boolean bound = false;
    ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder)
        {
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
        }
    };
}
