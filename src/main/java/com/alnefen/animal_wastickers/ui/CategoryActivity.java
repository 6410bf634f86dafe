/*
 * Shows a paged, pull-to-refresh list of sticker packs for one category, whose id and title arrive
 * as intent extras. onCreate calls refreshList for page 0. Each scroll to the bottom calls
 * loadNextPage, and both swipe-to-refresh and the retry button reset paging before calling
 * refreshList again. Both loaders turn each RemotePack into a StickerPack and store its stickers
 * in StickerCache under the pack id. They may insert null entries between packs when ads are
 * enabled, hand the page to ItemAdapter, and advance page. hasMore keeps the scroll listener from
 * starting a second next-page request while one is in flight.
 */
package com.alnefen.animal_wastickers.ui;

import cache.StickerCache;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnefen.animal_wastickers.R;

import models.ImageItem;
import models.StickerPack;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import adapters.ItemAdapter;

import app.ads.AdManager;
import app.ads.AdPreferences;

import api.ApiClient;
import api.ApiService;

import remote.RemotePack;
import remote.RemoteSticker;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends AppCompatActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private ImageView emptyImage;
    private LinearLayout errorLayout;
    private RelativeLayout loadMoreLayout;
    private SwipeRefreshLayout swipeRefresh;
    private Button tryAgainButton;
    /**
     * Scratch list that holds one pack's ImageItems at a time; it is cleared after each pack is
     * cached.
     */
    List<ImageItem> stickers;
    /**
     * Holds a single empty string, and every ImageItem built here gets this same list instance.
     */
    List<String> paths;
    /**
     * Collects every sticker URL loaded since the last non-empty refresh.
     */
    List<String> urls;
    ItemAdapter adapter;
    /**
     * Backing list given to ItemAdapter in initViews; onCreate replaces it before initViews runs,
     * so the adapter holds the replacement.
     */
    ArrayList<StickerPack> items = new ArrayList<>();
    /**
     * Page number sent with the next request; it goes up by one only after a successful response.
     */
    private Integer page = 0;
    private LinearLayoutManager layoutManager;
    /**
     * Layout metrics refreshed on each downward scroll to test whether the end of the list is
     * visible.
     */
    private int firstVisible;
    private int visibleCount;
    private int totalCount;
    /**
     * Gate for the scroll listener: false from the moment a next-page load starts until a
     * successful response sets it back.
     */
    private boolean hasMore = true;
    /**
     * Last next-page request, kept so refreshList can cancel it.
     */
    private Call<List<RemotePack>> nextPageCall;
    private Integer loadCount = 0;
    private boolean firstLoad = false;
    private String title;
    private Integer categoryId;
    /**
     * Position in the current page's list of the pack being filled, with null ad entries counted.
     */
    private Integer index = 0;
    AdPreferences adConfig;

    private static String getFileName(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    private void setListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 with hasMore true lets the reloaded list page forward from
                // the start.
                loadCount = 0;
                page = 0;
                hasMore = true;
                refreshList();
            }
        });
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCount = 0;
                page = 0;
                hasMore = true;
                refreshList();
            }
        });
    }

    /**
     * Uses title, so it must run after onCreate has read the extras. It builds the adapter over
     * items and a vertical LinearLayoutManager that the scroll listener queries.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);
        tryAgainButton = findViewById(R.id.button_try_again);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = findViewById(R.id.image_view_empty_list);
        errorLayout = findViewById(R.id.linear_layout_layout_error);
        recyclerView = findViewById(R.id.recycler_view_list);
        adapter = new ItemAdapter(this, items);
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Loads the next page once the list is scrolled down to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a load.
                if (dy > 0) {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    // With firstVisible 7, visibleCount 3 and totalCount 10, 7 + 3 >= 10 starts
                    // the next page.
                    if (hasMore && firstVisible + visibleCount >= totalCount) {
                        // Cleared before loading, so the further scroll events that arrive while
                        // the request runs don't start duplicates.
                        hasMore = false;
                        loadNextPage();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animations to the transition out of this screen.
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Reads the category extras, builds the lists and views, and starts the first load.
     * getExtras() must not be null. getInt gives 0 when "id" is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Bundle extras = getIntent().getExtras();
        categoryId = extras.getInt("id");
        title = extras.getString("title");
        adConfig = new AdPreferences(this);
        items = new ArrayList<>();
        stickers = new ArrayList<>();
        paths = new ArrayList<>();
        urls = new ArrayList<>();
        // Seeds paths with one empty string, the same state refreshList restores.
        paths.add("");
        initViews();
        setListeners();
        // Starts paging at page 0 so the first successful load leaves page at 1 for the first
        // scroll load.
        firstLoad = true;
        page = 0;
        hasMore = true;
        refreshList();
        // Shows a banner in the layout's banner view through AdManager.
        AdManager.showBanner(CategoryActivity.this, findViewById(R.id.banner));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves the screen with the same slide animations as the back
        // button. The superclass result is still returned for every item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one page to the list. The footer stays visible while the request runs, and the page
     * number used is the current value of page.
     */
    public void loadNextPage() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        nextPageCall = ApiClient.getClient()
                .create(ApiService.class)
                .getPacksByCategory(page, "created", categoryId);
        nextPageCall
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        // Runs for every response, whether or not it succeeded, before the success
                        // check.
                        ApiClient.handleResponse(CategoryActivity.this, response);
                        if (response.isSuccessful()) {
                            List<StickerPack> pagePacks = new ArrayList<>();
                            // index is the position in pagePacks of the pack just added, counting
                            // null ad entries. With nulls after packs 3 and 6, pack 7 sits at
                            // index 9.
                            index = 0;

                            for (int i = 0; i < response.body().size(); i++) {
                                RemotePack remotePack = response.body().get(i);
                                // The numeric id becomes a String through concatenation. The tray
                                // file name is the URL's last segment with spaces turned into
                                // underscores.
                                StickerPack pack = new StickerPack(
                                        remotePack.getId() + "",
                                        remotePack.getName(),
                                        remotePack.getPublisher(),
                                        getFileName(remotePack.getTrayImageUrl()).replace(" ", "_"),
                                        remotePack.getTrayImageUrl(),
                                        remotePack.getPublisherEmail(),
                                        remotePack.getPublisherWebsite(),
                                        remotePack.getPrivacyPolicyWebsite(),
                                        remotePack.getLicenseAgreementWebsite(),
                                        remotePack.getCreated(),
                                        remotePack.getDownloads(),
                                        remotePack.getSize(),
                                        remotePack.getUser(),
                                        remotePack.getUserId(),
                                        remotePack.getUserImage(),
                                        remotePack.getTrusted(),
                                        remotePack.getPremium(),
                                        remotePack.getAnimated(),
                                        remotePack.getReview(),
                                        remotePack.getTags(),
                                        remotePack.getUpdated(),
                                        remotePack.getCategory(),
                                        remotePack.getShareUrl()
                                );
                                pagePacks.add(pack);
                                List<RemoteSticker> stickerList = remotePack.getStickers();
                                for (int j = 0; j < stickerList.size(); j++) {
                                    RemoteSticker sticker = stickerList.get(j);
                                    // Each sticker's local file name is taken from its URL with
                                    // ".png" replaced by ".webp". For example, "x/7.png" becomes
                                    // "7.webp".
                                    stickers.add(new ImageItem(sticker.getId(), sticker.getImageUrl(), getFileName(sticker.getImageUrl()).replace(".png", ".webp"), paths));
                                    urls.add(sticker.getImageUrl());
                                }
                                // The pack's sticker list is stored in StickerCache under its id
                                // and then read back from the cache into the pack just added. An
                                // empty list is the default if nothing is found.
                                StickerCache.put(remotePack.getId() + "", stickers);
                                pagePacks.get(index).setStickers(StickerCache.get(remotePack.getId() + "", new ArrayList<>()));
                                pagePacks.get(index).remotePack = remotePack;
                                // Empties the scratch list so the next pack starts with no
                                // stickers.
                                stickers.clear();
                                index++;
                                // With ads enabled a null entry follows pack i whenever i > 0 and
                                // i is a multiple of getNativeAdIndex(). With 3, nulls come after
                                // packs 3, 6 and 9 of the page, never after pack 0. A value of 0
                                // makes the modulo throw ArithmeticException. index is bumped as
                                // well, so it keeps pointing at the last entry of pagePacks.
                                if (adConfig.isAdEnabled() && i > 0 && i % adConfig.getNativeAdIndex() == 0) {
                                    pagePacks.add(null);
                                    index++;
                                }
                            }
                            // Appends the page's packs and nulls to the adapter, moves paging
                            // forward, and lets the scroll listener load again.
                            adapter.addItems(pagePacks);
                            page++;
                            hasMore = true;
                        }
                        // Runs for successful and unsuccessful responses alike. Only the success
                        // branch restores hasMore, so after an error status no more pages load
                        // until a refresh.
                        loadMoreLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable t) {
                        // hasMore stays false here as well, so a failed next page is retried only
                        // through swipe-to-refresh or the retry button.
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reloads the list from the current page, which the callers set to 0 first. It shows the
     * spinner and swaps in the list, the empty image or the error layout depending on the result.
     */
    public void refreshList() {
        // A next page still loading belongs to the list being replaced.
        if (nextPageCall != null) {
            // Cancels the pending next-page call so it can no longer append to the list being
            // replaced.
            nextPageCall.cancel();
        }
        // Resets to the list view before the request, so an earlier empty or error state goes away
        // while loading.
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        // This request is not kept in nextPageCall, so a later refresh does not cancel it.
        ApiClient.getClient()
                .create(ApiService.class)
                .getPacksByCategory(page, "created", categoryId)
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        if (response.isSuccessful()) {
                            // Existing state is cleared only when the page has packs. An empty
                            // page keeps the old entries and just hides the list.
                            if (response.body().size() != 0) {
                                index = 0;
                                items.clear();
                                stickers.clear();
                                paths.clear();
                                urls.clear();
                                // Restores the single empty string that ImageItems expect in
                                // paths, as set in onCreate.
                                paths.add("");
                                adapter.notifyDataSetChanged();
                                List<StickerPack> pagePacks = new ArrayList<>();
                                for (int i = 0; i < response.body().size(); i++) {
                                    RemotePack remotePack = response.body().get(i);
                                    StickerPack pack = new StickerPack(
                                            remotePack.getId() + "",
                                            remotePack.getName(),
                                            remotePack.getPublisher(),
                                            getFileName(remotePack.getTrayImageUrl()).replace(" ", "_"),
                                            remotePack.getTrayImageUrl(),
                                            remotePack.getPublisherEmail(),
                                            remotePack.getPublisherWebsite(),
                                            remotePack.getPrivacyPolicyWebsite(),
                                            remotePack.getLicenseAgreementWebsite(),
                                            remotePack.getCreated(),
                                            remotePack.getDownloads(),
                                            remotePack.getSize(),
                                            remotePack.getUser(),
                                            remotePack.getUserId(),
                                            remotePack.getUserImage(),
                                            remotePack.getTrusted(),
                                            remotePack.getPremium(),
                                            remotePack.getAnimated(),
                                            remotePack.getReview(),
                                            remotePack.getTags(),
                                            remotePack.getUpdated(),
                                            remotePack.getCategory(),
                                            remotePack.getShareUrl()
                                    );
                                    pagePacks.add(pack);
                                    List<RemoteSticker> stickerList = remotePack.getStickers();
                                    for (int j = 0; j < stickerList.size(); j++) {
                                        RemoteSticker sticker = stickerList.get(j);
                                        stickers.add(new ImageItem(sticker.getId(), sticker.getImageUrl(), getFileName(sticker.getImageUrl()).replace(".png", ".webp"), paths));
                                        urls.add(sticker.getImageUrl());
                                    }
                                    StickerCache.put(remotePack.getId() + "", stickers);
                                    // index points at the pack just added here too, because it is
                                    // advanced past every pack and every null entry.
                                    pagePacks.get(index).setStickers(StickerCache.get(remotePack.getId() + "", new ArrayList<>()));
                                    pagePacks.get(index).remotePack = remotePack;
                                    stickers.clear();
                                    index++;
                                    // Uses the same ad spacing rule as loadNextPage, so a
                                    // refreshed first page has its null entries at the same
                                    // positions.
                                    if (adConfig.isAdEnabled() && i > 0 && i % adConfig.getNativeAdIndex() == 0) {
                                        pagePacks.add(null);
                                        index++;
                                    }
                                }
                                adapter.addItems(pagePacks);
                                // After a refresh from page 0, page becomes 1, so the next scroll
                                // load asks for page 1.
                                page++;
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                // A successful but empty response shows the empty image in place
                                // of the list.
                                recyclerView.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                            errorLayout.setVisibility(View.GONE);
                        } else {
                            // A response with an error status hides both the list and the empty
                            // image and shows the retry layout.
                            recyclerView.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable t) {
                        // A network failure stops the spinner and shows the same retry layout as
                        // an error status.
                        swipeRefresh.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
    }
}
