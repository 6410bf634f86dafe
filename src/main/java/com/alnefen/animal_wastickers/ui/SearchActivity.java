/*
 * Shows the sticker packs that a remote search returns for the query passed in the launching
 * intent, one page per request, in a vertical list that loads more as it scrolls. onCreate builds
 * the shared lists, then setupViews and setupListeners wire up the views, then loadFirstPage
 * fetches page 0. The scroll listener calls loadMore when the last row comes into view. Both
 * loaders turn each RemotePack into a StickerPack and build an ImageItem per sticker in the shared
 * stickerItems list, which they store in StickerCache under the pack id and read back onto the
 * pack. When ads are enabled they also append null placeholder entries. The page, canLoadMore and
 * loadMoreCall fields are shared between the loaders and the refresh and retry listeners, which
 * reset them before reloading.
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

import app.ads.AdPreferences;

import api.ApiClient;
import api.ApiService;

import remote.RemotePack;
import remote.RemoteSticker;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {



    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ItemAdapter adapter;
    private LinearLayout layout_error;
    private Button layout_error_button_try_again;
    private ImageView image_view_empty;

    private RelativeLayout relative_layout_load_more;



    /**
     * Zero-based page passed to searchPacks. Each loader requests the current value and advances
     * it by one only after a usable response, so refresh and retry must set it back to 0 before
     * calling loadFirstPage.
     */
    private Integer page = 0;
    /**
     * Counts entries in the stickerPacks list being built, packs and null placeholders alike, so
     * in loadFirstPage it equals the index of the pack just added.
     */
    private Integer itemPosition = 0;
    /**
     * Gate for the scroll listener. It is cleared before loadMore starts so further scroll events
     * do not start another request. Only a successful loadMore response, or refresh, retry and
     * onCreate, set it back to true.
     */
    private boolean canLoadMore = true;
    /**
     * Most recent next-page request, kept so loadFirstPage can cancel it before replacing the
     * list.
     */
    private Call<List<RemotePack>> loadMoreCall;
    private static final String TAG = HomeActivity.class.getSimpleName();
    private boolean initialized = false;

    /**
     * Layout snapshot taken by the scroll listener on each downward scroll to decide when the last
     * row is on screen.
     */
    private int visibleCount;
    private int firstVisiblePosition;
    private int totalItemCount;

    private Integer offset = 0;
    private String query;

    private static String extractFileName(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    private AdPreferences adConfig;
    /**
     * Scratch list that the loaders refill for each pack and clear once that pack's stickers have
     * been put into StickerCache.
     */
    List<ImageItem> stickerItems;
    /**
     * Holds a single empty string and is passed, as the same list instance, to every ImageItem the
     * loaders build.
     */
    List<String> emojis; //stickers emojis
    List<String> stickerUrls;
    /**
     * Replaced with a new list in onCreate before setupViews runs, so the adapter receives that
     * instance; loadFirstPage clears it before adding a new first page.
     */
    ArrayList<StickerPack> searchResults = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Plays the slide animation after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    /**
     * Pull-to-refresh and the error screen's retry button both reset paging state and reload page
     * 0. This must run after setupViews, which looks up the views these listeners attach to.
     */
    private void setupListeners() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                page = 0;
                canLoadMore = true;

                loadFirstPage();
            }
        });

        layout_error_button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offset = 0;
                page = 0;
                canLoadMore = true;

                loadFirstPage();
            }
        });

    }

    /**
     * Looks up the views, titles the toolbar with the query and attaches the adapter over
     * searchResults. It needs query and searchResults set first, so onCreate runs it after reading
     * the intent.
     */
    private void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(query);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called. The up
        // arrow it shows is handled as back in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        relative_layout_load_more = findViewById(R.id.relative_layout_load_more);
        layout_error_button_try_again = findViewById(R.id.button_try_again);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_list);
        image_view_empty = findViewById(R.id.image_view_empty_list);
        layout_error = findViewById(R.id.linear_layout_layout_error);
        recyclerView =  findViewById(R.id.recycler_view_list);
        adapter = new ItemAdapter(SearchActivity.this, searchResults);
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only downward scrolls can reach the end, so upward and zero scrolls are ignored.
                if (dy > 0) {

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    totalItemCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();

                    // True once the last adapter row is on screen. With the first visible row at
                    // 7, 4 rows showing and 11 items, 7 + 4 >= 11 starts the next page.
                    if (
                            canLoadMore &&
                                    firstVisiblePosition + visibleCount >= totalItemCount
                    ) {

                        // Cleared before loadMore so the scroll events that keep arriving while
                        // the request runs do not start duplicate requests for the same page.
                        canLoadMore = false;
                        loadMore();

                    }

                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // getExtras() returns null for an intent without extras, which would throw here, so
        // callers must start this activity with a "query" extra.
        query = getIntent().getExtras().getString("query");
        adConfig = new AdPreferences(SearchActivity.this);
        searchResults = new ArrayList<>();

        stickerItems = new ArrayList<>();
        emojis = new ArrayList<>();
        stickerUrls = new ArrayList<>();
        // Each sticker's emoji list is this single empty string; loadFirstPage restores the same
        // entry after clearing it.
        emojis.add("");

        // Order matters: views come before the listeners that attach to them, and both come before
        // loadFirstPage, which touches the list, error and empty views.
        setupViews();
        setupListeners();

        initialized = true;


        page = 0;
        offset = 0;
        canLoadMore = true;

        loadFirstPage();




    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow calls the base back handling directly, bypassing this class's
        // onBackPressed, so it applies the slide animation itself.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Fetches the page after those already shown and appends it to the adapter. The load-more bar
     * stays visible while the request runs and is hidden in both callbacks.
     */
    public void loadMore() {

        relative_layout_load_more.setVisibility(View.VISIBLE);

        loadMoreCall = ApiClient.getClient().create(ApiService.class)
                .searchPacks(page, query);
        loadMoreCall
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        ApiClient.handleResponse(SearchActivity.this, response);


                        // An unsuccessful response leaves canLoadMore false, so paging stays off
                        // until refresh or retry resets it.
                        if (response.isSuccessful()) {

                            List<StickerPack> stickerPacks = new ArrayList<>();
                            for (int position = 0; position < response.body().size(); position = position + 1) {
                                RemotePack remotePack = response.body().get(position);
                                // The tray file name is the URL's last segment with spaces turned
                                // into underscores, so "tray image.png" becomes "tray_image.png".
                                stickerPacks.add(new StickerPack(
                                        "" +  remotePack.getId(),
                                        remotePack.getName(),
                                        remotePack.getPublisher(),
                                        extractFileName(remotePack.getTrayImageUrl()).replace(" ", "_"),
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

                                ));
                                List<RemoteSticker> stickers = remotePack.getStickers();
                                for (int stickersIterator = 0; stickersIterator < stickers.size(); stickersIterator++) {
                                    RemoteSticker remoteSticker = stickers.get(stickersIterator);
                                    // Each sticker's local name replaces every ".png" in the last
                                    // URL segment with ".webp", so ".../cat.png" gives "cat.webp".
                                    stickerItems.add(
                                            new ImageItem(
                                                    remoteSticker.getId(),
                                                    remoteSticker.getImageUrl(),
                                                    extractFileName(remoteSticker.getImageUrl()).replace(".png", ".webp"),
                                                    emojis
                                            )
                                    );
                                    stickerUrls.add(remoteSticker.getImageUrl());
                                }
                                // Stickers are stored under the pack id as a string and read back
                                // with an empty-list default. The pack receives whatever
                                // StickerCache.get returns, and stickerItems is then cleared for
                                // the next pack.
                                StickerCache.put("" +  remotePack.getId(), stickerItems);
                                // The pack just added is the last element, since a placeholder is
                                // appended only after it.
                                stickerPacks.get(stickerPacks.size() - 1).setStickers(StickerCache.get("" +  remotePack.getId(), new ArrayList<>()));
                                stickerPacks.get(stickerPacks.size() - 1).remotePack = remotePack;
                                stickerItems.clear();
                                // Not reset per page here, so it keeps counting entries across
                                // pages; this method does not use it for indexing.
                                itemPosition = itemPosition + 1;
                                // insert a placeholder entry at the configured interval
                                if (adConfig.isAdEnabled() && position > 0 && position % adConfig.getNativeAdIndex() == 0) {
                                    // A placeholder follows each nonzero position that is a
                                    // multiple of the interval, counted per page. With interval 3
                                    // and 7 packs, nulls follow positions 3 and 6, giving 9
                                    // entries. getNativeAdIndex must not be 0 while ads are enabled,
                                    // since % by zero throws.
                                    stickerPacks.add(null);
                                    itemPosition = itemPosition + 1;
                                }

                            }

                            // An empty body still reaches this point, appending nothing but
                            // advancing page and re-enabling paging.
                            adapter.addItems(stickerPacks);
                            page = page + 1;
                            canLoadMore = true;

                        }

                        relative_layout_load_more.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable error) {
                        // Failure, including cancellation by loadFirstPage, hides the bar but
                        // leaves canLoadMore false.
                        relative_layout_load_more.setVisibility(View.GONE);
                    }
       }
            );

    }


    /**
     * Fetches the page held in page, which is 0 when called from onCreate, refresh or retry. If
     * that page has packs, they replace the list. An empty result shows the empty image instead,
     * and a failed request shows the error layout. The refresh spinner runs during the request and
     * is stopped in both callbacks.
     */
    public void loadFirstPage() {
        // A next page still loading belongs to the list being replaced.
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }



        // Starts from the list state; the callbacks choose which of the list, empty image and
        // error layout stays visible.
        recyclerView.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        image_view_empty.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getClient().create(ApiService.class)
                .searchPacks(page, query).enqueue(new Callback<List<RemotePack>>() {
             @Override
             public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {

                 if (response.isSuccessful()) {

                     // Old results are cleared only when new ones arrive, so an empty result hides
                     // the list without clearing it and does not advance page.
                     if  (response.body().size() != 0) {

                         // Restarts at 0 because it indexes the stickerPacks list built below.
                         itemPosition = 0;
                         searchResults.clear();
                         stickerItems.clear();
                         emojis.clear();
                         stickerUrls.clear();
                         emojis.add("");
                         // Tells the adapter the list has been emptied before the new page is
                         // added.
                         adapter.notifyDataSetChanged();

                         List<StickerPack> stickerPacks = new ArrayList<>();
                         for (int position = 0; position < response.body().size(); position = position + 1) {
                            RemotePack remotePack = response.body().get(position);
                            stickerPacks.add(new StickerPack(
                                    "" +  remotePack.getId(),
                                    remotePack.getName(),
                                    remotePack.getPublisher(),
                                    extractFileName(remotePack.getTrayImageUrl()).replace(" ", "_"),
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

                            ));
                            List<RemoteSticker> stickers = remotePack.getStickers();
                            for (int stickersIterator = 0; stickersIterator < stickers.size(); stickersIterator++) {
                                RemoteSticker remoteSticker = stickers.get(stickersIterator);
                                stickerItems.add(
                                        new ImageItem(
                                                remoteSticker.getId(),
                                                remoteSticker.getImageUrl(),
                                                extractFileName(remoteSticker.getImageUrl()).replace(".png", ".webp"),
                                                emojis
                                        )
                                );
                                stickerUrls.add(remoteSticker.getImageUrl());
                            }
                            StickerCache.put("" +  remotePack.getId(), stickerItems);
                            // itemPosition is the index of the pack just added. With interval 3
                            // and ads on, packs 0 to 3 sit at indices 0 to 3, the placeholder
                            // after pack 3 at index 4, and pack 4 at index 5.
                            stickerPacks.get(itemPosition).setStickers(StickerCache.get("" +  remotePack.getId(), new ArrayList<>()));
                            stickerPacks.get(itemPosition).remotePack = remotePack;
                            stickerItems.clear();
                            itemPosition = itemPosition + 1;
                            // insert a placeholder entry at the configured interval
                            if (adConfig.isAdEnabled() && position > 0 && position % adConfig.getNativeAdIndex() == 0) {
                                stickerPacks.add(null);
                                itemPosition = itemPosition + 1;
                            }

                        }

                         // Unlike loadMore, this does not touch canLoadMore; callers set it before
                         // calling.
                         adapter.addItems(stickerPacks);
                         page = page + 1;
                         recyclerView.setVisibility(View.VISIBLE);
                         image_view_empty.setVisibility(View.GONE);

                     }
                     else {

                         recyclerView.setVisibility(View.GONE);
                         image_view_empty.setVisibility(View.VISIBLE);

                     }

                     layout_error.setVisibility(View.GONE);

                 } else {

                     // When isSuccessful() is false the error layout with its retry button replaces the list.
                     recyclerView.setVisibility(View.GONE);
                     image_view_empty.setVisibility(View.GONE);
                     layout_error.setVisibility(View.VISIBLE);

                 }

                 // Stopped for every response, whatever its outcome.
                 swipeRefreshLayout.setRefreshing(false);
             }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable error) {
                        // Same screen state as a response where isSuccessful() is false.
                        swipeRefreshLayout.setRefreshing(false);

                        recyclerView.setVisibility(View.GONE);
                        image_view_empty.setVisibility(View.GONE);
                        layout_error.setVisibility(View.VISIBLE);
                    }
     }
);
    }

}
