/*
 * Hosts a toolbar with a search box, a navigation drawer, and a ViewPager of four fragments kept
 * on the same index as a bubble navigation bar. onCreate sets the layout, builds the pager and
 * header views through initViews, subscribes to a messaging topic and registers the device with
 * the server, then requests ad-consent status, loading a consent form when needed. onResume fills
 * the drawer header from the login data kept in Tracker. Back presses and the drawer's exit item
 * lead to a rating dialog until the user opts out, a choice stored in Tracker under NOT_RATE_APP
 * by this class and by RatingFeedbackListener.
 */
package com.alnefen.animal_wastickers.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import devlight.io.library.ntb.NavigationTabBar;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.views.ScrollHandler;

import com.bumptech.glide.request.RequestOptions;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import storage.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.ApiService;

import model.ServerReply;
import remote.Section;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.fragments.CategoriesFragment;
import app.fragments.FavoritesFragment;
import app.fragments.HomeFragment;
import app.fragments.PopularFragment;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built only when the consent status is UNKNOWN and the request location is in the EEA or
     * unknown; it stays null otherwise, which showConsentForm checks before showing.
     */
    ConsentForm consentForm;
    /**
     * Package-visible so FeedbackCallback can dismiss it; each showRatingDialog call replaces it
     * with a new dialog, so later callbacks act on the most recent one.
     */
    Dialog ratingDialog;

    /**
     * Backing list for HomePagerAdapter; its order fixes the page positions, which must match the
     * order of the bubble navigation items because the two are kept in step by index.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private MaterialSearchView searchView;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;

    private NavigationView navigationView;
    private TextView headerName;
    private CircularImageView headerImage;
    private Boolean defaultFalse = false;
    private boolean flagUnused = false;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Reached from onConsentFormLoaded, so the form is shown only once it has finished loading;
     * the null check covers the case where no form was built.
     */
    private void showConsentForm() {

        if (consentForm != null) {
            Log.d("MainActivity ----- : ", "show ok");
            consentForm.show();
        }

    }

    /**
     * The device is registered with the server inside onComplete, which a Task calls after success
     * and after failure alike, so registration is tried either way; the device is sent as its
     * Settings.Secure.ANDROID_ID value.
     */
    private void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("StickersAppTopic")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        ApiClient.getClient().create(ApiService.class).addDevice(Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)).enqueue(new Callback<ServerReply>() {
                            @Override
                            public void onResponse(Call<ServerReply> call, Response<ServerReply> response) {
                                // Only a successful reply is logged with its message; other
                                // replies are not acted on.
                                if (response.isSuccessful()) {
                                    Log.v("HomeActivity", "Added : " + response.body().getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Call<ServerReply> call, Throwable t) {
                                Log.v("HomeActivity", "onFailure : " + t.getMessage());
                            }
                        });

                    }
                });
    }

    /**
     * Called from onCreateOptionsMenu once the search view has been tied to the toolbar's search
     * item, and that is the only place it is set up.
     */
    private void setupSearchView() {
        searchView.setVoiceSearch(true);
        searchView.setCursorDrawable(R.drawable.color_cursor_white);
        // A submitted query starts a SearchActivity carrying it under the "query" extra.
        // SearchActivity must read that same key.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                i.putExtra("query", query);
                startActivity(i);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

    }

    /**
     * The publisher ID is read from Tracker under ADMIN_PUBLISHER_ID, so it must already be stored
     * there; the consent status arrives later, asynchronously, through the listener.
     */
    private void requestConsent() {
        Tracker tracker = new Tracker(getApplicationContext());
        ConsentInformation consentInformation = ConsentInformation.getInstance(HomeActivity.this);
        String[] publisherIds = {tracker.getString("ADMIN_PUBLISHER_ID")};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("MainActivity ----- : ", "onConsentInfoUpdated");
                // PERSONALIZED and NON_PERSONALIZED are written back as they came; only UNKNOWN
                // can lead to building a consent form.
                switch (consentStatus) {
                    case PERSONALIZED:
                        Log.d("MainActivity ----- : ", "PERSONALIZED");
                        ConsentInformation.getInstance(HomeActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;
                    case NON_PERSONALIZED:
                        Log.d("MainActivity ----- : ", "NON_PERSONALIZED");
                        ConsentInformation.getInstance(HomeActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;
                    // For UNKNOWN, a consent form is built only when
                    // isRequestLocationInEeaOrUnknown() returns true. Otherwise the status is
                    // stored as PERSONALIZED.
                    case UNKNOWN:
                        Log.d("MainActivity ----- : ", "UNKNOWN");
                        if (ConsentInformation.getInstance(HomeActivity.this).isRequestLocationInEeaOrUnknown()) {
                            URL privacyUrl = null;
                            try {
                                // The privacy-policy address is derived from the API base address
                                // by swapping its /api/ segment for the policy page; if the URL
                                // cannot be formed, the exception is only printed and privacyUrl
                                // stays null.
                                privacyUrl = new URL("https://app-backend.example/api/".replace("/api/", "/privacy_policy.html"));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();

                            }
                            // The form is shown only through the listener's onConsentFormLoaded
                            // callback, which logs it and calls showConsentForm.
                            consentForm = new ConsentForm.Builder(HomeActivity.this, privacyUrl)
                                    .withListener(new ConsentFormListener() {
                                        @Override
                                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                            Log.d("MainActivity ----- : ", "onConsentFormClosed");
                                        }

                                        @Override
                                        public void onConsentFormError(String s) {
                                            Log.d("MainActivity ----- : ", "onConsentFormError");
                                            Log.d("MainActivity ----- : ", s);
                                        }

                                        @Override
                                        public void onConsentFormLoaded() {
                                            Log.d("MainActivity ----- : ", "onConsentFormLoaded");
                                            showConsentForm();
                                        }

                                        @Override
                                        public void onConsentFormOpened() {
                                            Log.d("MainActivity ----- : ", "onConsentFormOpened");
                                        }
                                    })
                                    .withPersonalizedAdsOption().withNonPersonalizedAdsOption()
                                    .build();
                            // Loading is asynchronous; the form appears later, from
                            // onConsentFormLoaded.
                            consentForm.load();
                        } else {
                            Log.d("MainActivity ----- : ", "PERSONALIZED else");
                            ConsentInformation.getInstance(HomeActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }

                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                Log.d("MainActivity ----- : ", "onFailedToUpdateConsentInfo");
                Log.d("MainActivity ----- : ", s);
            }
        });

    }

    /**
     * Must run after setContentView, since every view here is looked up in the inflated layout; it
     * also fills the searchView, navigationView and header fields that onCreateOptionsMenu and
     * onResume rely on.
     */
    private void initViews() {
        searchView = findViewById(R.id.search_view);
        navigationView = findViewById(R.id.nav_view);

        viewPager = findViewById(R.id.vp_horizontal_ntb);
        // A limit of 100 exceeds the four pages, so no page is detached when the user moves away
        // from it.
        viewPager.setOffscreenPageLimit(100);
        // Fragments are added before the adapter is set because getCount reads the list size; four
        // pages give a count of 4 and positions 0 to 3.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new HomeFragment());
        pagerAdapter.addFragment(new PopularFragment());
        pagerAdapter.addFragment(new CategoriesFragment());
        pagerAdapter.addFragment(new FavoritesFragment());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);


        // Declared final so the pager listeners below can reach it.
        final BubbleNavigationConstraintView topNavigationConstraint = findViewById(R.id.top_navigation_constraint);

        // The cast requires the bar's parent to be a CoordinatorLayout; ScrollHandler is attached
        // as the bar's behavior within that layout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) topNavigationConstraint.getLayoutParams();
        layoutParams.setBehavior(new ScrollHandler());

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                topNavigationConstraint.setCurrentActiveItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        topNavigationConstraint.setNavigationChangeListener(new BubbleNavigationChangeListener() {
            @Override
            public void onNavigationChanged(View view, int position) {
                // Passing true asks for a smooth scroll; onPageSelected then fires and marks the
                // same item active again, which leaves it unchanged.
                viewPager.setCurrentItem(position, true);
            }
        });
        String[] txtColor = getResources().getStringArray(R.array.default_preview);

        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_home),
                        getResources().getColor(R.color.transparent)
                ).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_whatshot),
                        getResources().getColor(R.color.transparent)
                ).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_categories),
                        getResources().getColor(R.color.transparent)
                ).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_favorite_black),
                        getResources().getColor(R.color.transparent)
                ).build()
        );


        // Header views are cached here for onResume, which fills them from Tracker on each resume.
        View headerLayout = navigationView.getHeaderView(0);
        headerName = headerLayout.findViewById(R.id.text_view_name_nave_header);
        headerImage = headerLayout.findViewById(R.id.circle_image_view_profile_nav_header);


    }

    /**
     * Works straight on the activity's fragments list; getCount and getItem read it on every call,
     * and positions map one to one onto list indices.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }


    @Override
    public void onBackPressed() {

        if (searchView.isSearchOpen()) {

            searchView.closeSearch();

        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                Tracker tracker = new Tracker(getApplicationContext());
                // NOT_RATE_APP becomes "TRUE" through the never button, a rating above three
                // stars, or sending feedback.
                if (tracker.getString("NOT_RATE_APP").equals("TRUE")) {
                    super.onBackPressed();
                } else {
                    try {
                        showRatingDialog(true);
                    } catch (Exception e) {
                    }
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first; initViews and every findViewById below look up views in
        // it.
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Local variable; the navigationView field that onResume uses is assigned in initViews.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        initViews();

        // Both calls start asynchronous work and return at once, so onCreate does not wait for the
        // network.
        subscribeToTopic();
        requestConsent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        // Links the search view to the toolbar's search item so tapping the item opens the search
        // box; searchView was set by initViews during onCreate, which runs before this.
        searchView.setMenuItem(item);

        setupSearchView();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadItems();
        Tracker tracker = new Tracker(getApplicationContext());

        Menu menu = navigationView.getMenu();

        // With LOGGED equal to "TRUE" the profile item is shown and the user's name and image come
        // from Tracker; otherwise the item is hidden and the app name and launcher icon are shown.
        if (tracker.getString("LOGGED").toString().equals("TRUE")) {
            menu.findItem(R.id.my_profile).setVisible(true);
            headerName.setText(tracker.getString("NAME_USER").toString());
            // Glide loads the picture resized to 200 by 200 pixels and center-cropped, showing the
            // profile drawable while loading and when loading fails.
            RequestBuilder requestBuilder = Glide.with(HomeActivity.this).load(tracker.getString("IMAGE_USER").toString())
                    .placeholder(R.drawable.profile).error(R.drawable.profile)
                    .apply(new RequestOptions().override(200, 200)).centerCrop();
            requestBuilder.into(headerImage);
            tracker.getString("TYPE_USER").toString().equals("google");
        } else {
            menu.findItem(R.id.my_profile).setVisible(false);
            headerName.setText(getResources().getString(R.string.app_name));
            RequestBuilder requestBuilder = Glide.with(HomeActivity.this).load(R.mipmap.ic_launcher_foreground)
                    .placeholder(R.drawable.profile).error(R.drawable.profile)
                    .apply(new RequestOptions().override(200, 200)).centerCrop();
            requestBuilder.into(headerImage);

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Intent i = null;
        if (id == R.id.nav_settings) {
            Log.d("rycfuehdiemdddd", "onNavigationItemSelected: setting");
            i = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (id == R.id.nav_help) {
            i = new Intent(getApplicationContext(), SupportActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (id == R.id.nav_policy) {
            i = new Intent(getApplicationContext(), PolicyActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        } else if (id == R.id.nav_share) {
            // Share Application Link
            String appPackageName = getApplication().getPackageName(); // getPackageName() from Context or Activity object
            // The shared text carries a store link built from this app's package name.
            String message = "Download " + getString(R.string.app_name) + " From : " + " http://play.google.com/store/apps/details?id=" + appPackageName;
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", message);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(sendIntent, this.getResources().getString(R.string.app_name)));
        } else if (id == R.id.nav_rate) {
            // Rating .... Dialog
            showRatingDialog(false);
        } else if (id == R.id.nav_exit) {
            Tracker tracker = new Tracker(getApplicationContext());
            if (tracker.getString("NOT_RATE_APP").equals("TRUE")) {
                // Calls the superclass back handling directly, so the search and drawer checks in
                // this class's onBackPressed are skipped.
                super.onBackPressed();
            } else {
                // With true, the dialog's later, never, cancel, back-key and send paths all finish
                // the activity afterwards.
                showRatingDialog(true);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void loadItems() {
        ApiClient.getClient().create(ApiService.class).getSections().enqueue(new Callback<List<Section>>() {
            @Override
            public void onResponse(Call<List<Section>> call, Response<List<Section>> response) {
                if (response.isSuccessful()) {
                    int nbSection = response.body().size();
                }
            }

            @Override
            public void onFailure(Call<List<Section>> call, Throwable t) {
            }
        });
    }

    /**
     * Builds a fresh dialog on each call and stores it in ratingDialog. finishActivity decides
     * whether leaving the dialog also finishes the activity: true from back and exit, false from
     * the drawer's rate item.
     */
    public void showRatingDialog(final boolean finishActivity) {
        ratingDialog = new Dialog(this, R.style.Theme_Dialog);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setCancelable(true);
        ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = ratingDialog.getWindow();
        // These are the dialog window's attributes; the gravity and flag changes below take effect
        // only when setAttributes is called.
        WindowManager.LayoutParams wlp = window.getAttributes();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;
        // Clears the dim flag so the screen behind the bottom-aligned dialog is not darkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        final Tracker tracker = new Tracker(getApplicationContext());
        // This later call overrides the earlier setCancelable(true), so the dialog does not close
        // on its own; the back key is handled by the key listener below.
        ratingDialog.setCancelable(false);
        // The content view must be set before the findViewById calls below, which search the
        // dialog's own layout.
        ratingDialog.setContentView(R.layout.dialog_rating_app);
        final AppCompatRatingBar rating = ratingDialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        final LinearLayout feedbackLayout = ratingDialog.findViewById(R.id.linear_layout_feedback);
        final LinearLayout rateLayout = ratingDialog.findViewById(R.id.linear_layout_rate);
        Button sendMessageButton = ratingDialog.findViewById(R.id.buttun_send_feedback);
        Button laterButton = ratingDialog.findViewById(R.id.button_later);
        Button neverButton = ratingDialog.findViewById(R.id.button_never);
        Button cancelButton = ratingDialog.findViewById(R.id.button_cancel);
        // Never stores the opt-out so back and exit skip the dialog from then on; later and cancel
        // close it without storing anything, so the prompt returns next time.
        neverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                tracker.putString("NOT_RATE_APP", "TRUE");
                ratingDialog.dismiss();
                if (finishActivity) {
                    finish();
                }
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ratingDialog.dismiss();
                if (finishActivity) {
                    finish();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ratingDialog.dismiss();
                if (finishActivity) {
                    finish();
                }
            }
        });
        final EditText FeedBack = ratingDialog.findViewById(R.id.edit_text_feed_back);
        // The send button posts the feedback through RatingFeedbackListener, which passes
        // finishActivity on as closeApp for FeedbackCallback.
        sendMessageButton.setOnClickListener(new RatingFeedbackListener(this, tracker, rating, FeedBack, finishActivity));

        rating.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean b) {
                // b is true only for changes made by the user, so a rating set from code does
                // nothing here.
                if (b) {
                    // More than three stars, such as 4.0, opens the store page; three or fewer,
                    // such as 3.0, swaps the star row for the feedback form in the same dialog.
                    if (ratingValue > 3.0f) {
                        String appPackageName = getApplication().getPackageName();
                        Intent intent = null;
                        // The market: scheme is tried first; if no app can open it, the
                        // ActivityNotFoundException leads to the web store page instead.
                        try {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                            startActivity(intent);
                        }

                        // The opt-out is stored so the prompt is not shown again; this path
                        // dismisses the dialog without checking finishActivity.
                        tracker.putString("NOT_RATE_APP", "TRUE");
                        ratingDialog.dismiss();
                    } else {
                        feedbackLayout.setVisibility(View.VISIBLE);
                        rateLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        ratingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            // Returns true for every key, so the dialog consumes all key events; only the back key
            // acts, dismissing the dialog and finishing the activity when finishActivity is true.
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ratingDialog.dismiss();
                    if (finishActivity) {
                        finish();
                    }
                }
                return true;
            }
        });
        try {
            ratingDialog.show();
        } catch (Exception e) {
        }
    }
}
