/*
 * Shows a vertically scrolling list of sticker packs fetched from the server under the "downloads"
 * listing. It supports pull-to-refresh, a retry button on error, and page-by-page loading as the
 * user scrolls down. onCreateView inflates the layout, creates the working lists, then binds views
 * and listeners, and the first fetch runs through refreshPacks once the page becomes visible.
 * refreshPacks rebuilds the list from the page held in page and loadMore appends the next page.
 * Both turn each RemotePack into a StickerPack, store its stickers in StickerCache under the pack
 * id and insert null entries as ad slots, sharing the page counter, canLoadMore flag and scratch
 * lists.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import models.ImageItem;
import models.StickerPack;

import adapters.ItemAdapter;

import api.ApiClient;
import api.ApiService;

import remote.RemotePack;
import remote.RemoteSticker;

import cache.StickerCache;

import app.ads.AdPreferences;

import java.util.ArrayList;
import java.util.List;

public class PopularFragment extends Fragment {

    private final static String TAG = HomeActivity.class.getSimpleName();

    private ImageView emptyImage;
    private LinearLayout errorLayout;
    private Button tryAgainButton;
    private RelativeLayout loadMoreLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    private View rootView;

    private ItemAdapter adapter;
    /**
     * page is the next page number to request: the swipe and retry handlers and the first visible
     * load set it to 0, and each successful response increments it. itemIndex counts the entries
     * put into the current pagePacks, ad slots included.
     */
    private Integer page = 0, itemIndex = 0;
    /**
     * Scroll metrics, rewritten by the scroll listener on every downward scroll.
     */
    private int visibleCount, totalCount, firstVisiblePosition;
    /**
     * Prevents a second loadMore while one is pending. It is cleared when a load starts and set
     * again only after a successful page, or by a refresh.
     */
    private boolean canLoadMore = true;
    /**
     * Kept so refreshPacks can cancel a next-page request that is still in flight.
     */
    private Call<List<RemotePack>> loadMoreCall;
    private boolean loaded = false;

    private Integer pageOffset = 0;

    /**
     * onCreateView replaces this list with a new one before bindViews builds the adapter from it,
     * so the adapter receives that later instance.
     */
    ArrayList<StickerPack> packs = new ArrayList<>();
    /**
     * Scratch list: it gathers one pack's stickers, is handed to StickerCache.put, and is cleared
     * before the next pack is processed.
     */
    List<ImageItem> currentStickers;
    /**
     * Accumulates the image URL of every sticker processed; refreshPacks clears it, while loadMore
     * only appends.
     */
    List<String> stickerUrls;
    /**
     * Holds one empty string after onCreateView and after each non-empty refresh; this same list
     * object is passed to every ImageItem.
     */
    List<String> packTags;

    AdPreferences adPreferences;

    private static String fileNameFromUrl(String urlString) {
        return urlString.replaceFirst(".*/([^/?]+).*", "$1");
    }

    /**
     * Swipe-to-refresh and the retry button behave the same way: reset paging so the request is
     * for page 0, re-enable loadMore, and rebuild the list through refreshPacks.
     */
    private void setupListeners() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageOffset = 0;
                page = 0;
                canLoadMore = true;
                refreshPacks();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageOffset = 0;
                page = 0;
                canLoadMore = true;
                refreshPacks();
            }
        });
    }

    /**
     * Must run after rootView is inflated and after packs is created, since the adapter is built
     * around that list. It also installs the scroll listener that triggers loadMore.
     */
    private void bindViews() {
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);
        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);
        adapter = new ItemAdapter(getActivity(), packs);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                //Scrolling down
                if(dy > 0) {

                    // getChildCount is the number of item views currently attached, roughly what
                    // is on screen.
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Fires when the last visible position reaches the end of the loaded items.
                    // Example: with 10 items loaded and 4 attached starting at position 6, 6 + 4 =
                    // 10 >= 10, so the next page is requested. canLoadMore is cleared first so
                    // that further scroll events don't start duplicate requests.
                    if (canLoadMore && (visibleCount + firstVisiblePosition) >= totalCount) {
                        canLoadMore = false;
                        loadMore();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // loaded makes this a one-time initial load, made once the view exists. Later reloads come
        // from swipe or the retry button.
        if (isVisibleToUser && !loaded && rootView != null) {
            // Refresh
            loaded = true;
            page = 0;
            canLoadMore = true;
            refreshPacks();
        }
    }

    /**
     * Requests the page held in page, shows the footer spinner while waiting, and on success
     * appends the converted packs through adapter.addItems without touching what is already shown.
     * page is incremented and canLoadMore restored only on a successful response. After an
     * unsuccessful response or a failure, loading stays disabled until a swipe or retry resets the
     * flag.
     */
    public void loadMore() {
        loadMoreLayout.setVisibility(View.VISIBLE);

        loadMoreCall = ApiClient.getClient()
                .create(ApiService.class)
                .getStickerPacks(page, "downloads");
        loadMoreCall
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<RemotePack>> call,
                                           @NonNull Response<List<RemotePack>> response) {
                        ApiClient.handleResponse(getActivity(), response);
                        if (response.isSuccessful()) {

                            // pagePacks collects this page's packs plus null ad entries, and all of
                            // them are appended to the adapter in one call.
                            List<StickerPack> pagePacks = new ArrayList<>();

                            for (int i = 0; i < response.body().size(); i++) {

                                RemotePack rp = response.body().get(i);
                                // The numeric id becomes a string through + "". The tray file name
                                // is the URL's last segment with spaces turned into underscores,
                                // so "tray icon.png" becomes "tray_icon.png".
                                StickerPack cp = new StickerPack(
                                        rp.getId() + "",
                                        rp.getName(),
                                        rp.getPublisher(),
                                        fileNameFromUrl(rp.getTrayImageUrl()).replace(" ", "_"),
                                        rp.getTrayImageUrl(),
                                        rp.getPublisherEmail(),
                                        rp.getPublisherWebsite(),
                                        rp.getPrivacyPolicyWebsite(),
                                        rp.getLicenseAgreementWebsite(),
                                        rp.getCreated(),
                                        rp.getDownloads(),
                                        rp.getSize(),
                                        rp.getUser(),
                                        rp.getUserId(),
                                        rp.getUserImage(),
                                        rp.getTrusted(),
                                        rp.getPremium(),
                                        rp.getAnimated(),
                                        rp.getReview(),
                                        rp.getTags(),
                                        rp.getUpdated(),
                                        rp.getCategory(),
                                        rp.getShareUrl()
                                );

                                pagePacks.add(cp);

                                List<RemoteSticker> rsc = rp.getStickers();

                                for (int a = 0; a < rsc.size(); a++) {
                                    RemoteSticker rs = rsc.get(a);
                                    // Each sticker's local file name is its URL's last segment
                                    // with ".png" swapped for ".webp", so "cat.png" becomes
                                    // "cat.webp".
                                    currentStickers.add(new ImageItem(
                                            rs.getId(),
                                            rs.getImageUrl(),
                                            fileNameFromUrl(rs.getImageUrl()).replace(".png", ".webp"),
                                            packTags));

                                    stickerUrls.add(rs.getImageUrl());
                                }

                                // The pack's stickers are stored under its string id and then read
                                // back from StickerCache for the pack, with an empty list as the
                                // fallback. currentStickers is cleared only after both calls.
                                StickerCache.put(rp.getId() + "", currentStickers);
                                cp.setStickers(StickerCache.get(rp.getId() + "", new ArrayList<>()));
                                cp.remotePack = rp;
                                currentStickers.clear();

                                // On this path itemIndex just keeps counting; the pack is reached
                                // through cp directly.
                                itemIndex++;

                                // If we can add ads, lets check if its time.
                                if (adPreferences.isAdEnabled()) {
                                    // A null entry, an ad slot, follows pack i when i is a
                                    // positive multiple of the native ad index, counted within
                                    // this page. With an index of 3 and 7 packs, the page becomes
                                    // p0 p1 p2 p3 ad p4 p5 p6 ad, which is 9 entries.
                                    if (i > 0 && i % adPreferences.getNativeAdIndex() == 0) {
                                        pagePacks.add(null);
                                        itemIndex++;
                                    }
                                }
                            }

                            // All entries of the page go to the adapter in one call. The
                            // incremented page makes the next call ask for the following page.
                            adapter.addItems(pagePacks);
                            page++;
                            canLoadMore = true;
                        }
                        // The footer spinner is hidden whether or not the response was successful.
                        loadMoreLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<RemotePack>> call, @NonNull Throwable t) {
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Replaces the list with the page held in page, which the callers set to 0 first. Before the
     * request it shows the refresh spinner and hides the error and empty views. On a non-empty
     * response it resets the shared lists, rebuilds the entries the same way loadMore does, and
     * hands them to the adapter. An empty body shows the empty image, while an unsuccessful
     * response or a failure shows the error layout; the spinner is stopped in every case.
     */
    public void refreshPacks() {
        // A next page still loading belongs to the list being replaced.
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }

        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        ApiClient.getClient()
                .create(ApiService.class)
                .getStickerPacks(page, "downloads")
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<RemotePack>> call,
                                           @NonNull Response<List<RemotePack>> response) {

                        if (response.isSuccessful()) {

                            // An empty body hides the list and shows the empty image. On this path
                            // the earlier entries in packs are not cleared and page is not
                            // advanced.
                            if (response.body().size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyImage.setVisibility(View.VISIBLE);
                            } else {
                                // Shared state is reset before rebuilding. itemIndex must start at
                                // 0 because it indexes pagePacks below, and packTags goes back to a
                                // single empty tag.
                                itemIndex = 0;
                                packs.clear();
                                currentStickers.clear();
                                packTags.clear();
                                stickerUrls.clear();
                                packTags.add("");

                                // The adapter is told about the cleared list right away, before
                                // the new page is built.
                                adapter.notifyDataSetChanged();

                                List<StickerPack> pagePacks = new ArrayList<>();

                                for (int i = 0; i < response.body().size(); i++) {
                                    RemotePack rp = response.body().get(i);
                                    StickerPack cp = new StickerPack(
                                            rp.getId() + "",
                                            rp.getName(),
                                            rp.getPublisher(),
                                            fileNameFromUrl(rp.getTrayImageUrl()).replace(" ", "_"),
                                            rp.getTrayImageUrl(),
                                            rp.getPublisherEmail(),
                                            rp.getPublisherWebsite(),
                                            rp.getPrivacyPolicyWebsite(),
                                            rp.getLicenseAgreementWebsite(),
                                            rp.getCreated(),
                                            rp.getDownloads(),
                                            rp.getSize(),
                                            rp.getUser(),
                                            rp.getUserId(),
                                            rp.getUserImage(),
                                            rp.getTrusted(),
                                            rp.getPremium(),
                                            rp.getAnimated(),
                                            rp.getReview(),
                                            rp.getTags(),
                                            rp.getUpdated(),
                                            rp.getCategory(),
                                            rp.getShareUrl()
                                    );

                                    pagePacks.add(cp);

                                    List<RemoteSticker> rsc = rp.getStickers();

                                    for (int a = 0; a < rsc.size(); a++) {
                                        RemoteSticker rs = rsc.get(a);
                                        currentStickers.add(new ImageItem(
                                                rs.getId(),
                                                rs.getImageUrl(),
                                                fileNameFromUrl(rs.getImageUrl()).replace(".png", ".webp"),
                                                packTags));

                                        stickerUrls.add(rs.getImageUrl());
                                    }

                                    StickerCache.put(rp.getId() + "", currentStickers);
                                    // itemIndex counts every entry added to pagePacks, ads included,
                                    // so pagePacks.get(itemIndex) is the pack just added.
                                    pagePacks.get(itemIndex).setStickers(StickerCache.get(rp.getId() + "", new ArrayList<>()));
                                    pagePacks.get(itemIndex).remotePack = rp;
                                    currentStickers.clear();

                                    itemIndex++;

                                    if (adPreferences.isAdEnabled()) {
                                        // Ad placement matches loadMore. The null entry is why
                                        // itemIndex is incremented a second time, which keeps the
                                        // lookup above in step. With an index of 3, itemIndex goes
                                        // from 4 to 5 after pack 3, and 5 is where pack 4 lands.
                                        if (i > 0 && i % adPreferences.getNativeAdIndex() == 0) {
                                            pagePacks.add(null);
                                            itemIndex++;
                                        }
                                    }
                                }

                                adapter.addItems(pagePacks);
                                // After the first page, page is 1, so the next loadMore asks for
                                // page 1.
                                page++;
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyImage.setVisibility(View.GONE);
                            }
                            // The error layout is hidden for both the empty and the filled result.
                            errorLayout.setVisibility(View.GONE);
                        } else {
                            // An unsuccessful response replaces the list with the error layout and
                            // its retry button.
                            recyclerView.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<RemotePack>> call,
                                          @NonNull Throwable t) {
                        // A request that fails outright, such as on a network error, shows the
                        // same error layout as an unsuccessful response.
                        swipeRefresh.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework attaches the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);

        // The state objects are created here, before bindViews: the adapter takes packs, and the
        // lists must exist before any callback writes into them. packTags starts as one empty
        // string, the same content refreshPacks restores.
        adPreferences = new AdPreferences(rootView.getContext());
        packs = new ArrayList<>();
        currentStickers = new ArrayList<>();
        packTags = new ArrayList<>();
        stickerUrls = new ArrayList<>();
        packTags.add("");

        bindViews();
        setupListeners();
        // A pager may mark this page visible before its view exists; the first load then runs here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }
}
