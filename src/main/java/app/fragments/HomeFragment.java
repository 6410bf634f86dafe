/*
 * Builds the home feed as a vertical list that starts with an optional collections row and an
 * optional banners row, followed by pages of sticker packs with null slots for ads. A full load is
 * a chain of three requests. loadCollections empties every list, loadSections fetches banners, and
 * loadStickers fetches the first page of packs, with each step starting the next from both its
 * success and failure callbacks. After that, scrolling to the end calls loadMoreStickers for the
 * next page. The page counter and the canLoadMore flag are shared by these methods, and swipe
 * refresh or retry reset both and restart the chain.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.ItemAdapter;
import app.ads.AdPreferences;
import cache.StickerCache;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import models.ImageItem;
import models.StickerPack;
import api.ApiClient;
import api.ApiService;
import remote.Collection;
import remote.RemotePack;
import remote.RemoteSticker;
import remote.Section;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private View rootView;
    ArrayList<StickerPack> items = new ArrayList<>();
    /**
     * banners and collections are passed to ItemAdapter and refilled in place by the callbacks,
     * never reassigned.
     */
    ArrayList<Section> banners = new ArrayList<>();
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private LinearLayout errorLayout;
    private ImageView emptyImage;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * After each reset thumbs holds a single empty string and is the list given to every
     * ImageItem; images is scratch space reused for one pack at a time.
     */
    List<String> urls, thumbs;
    List<ImageItem> images;
    private Button tryAgainButton;
    /**
     * page is the next page number asked of getStickerPacks; itemIndex counts rows added since the
     * last reset, header rows and ad slots included.
     */
    private Integer page = 0, itemIndex = 0;
    /**
     * Cleared while a next-page request is in flight, so the scroll listener starts at most one;
     * set back to true only when that request succeeds, or on refresh or retry.
     */
    private boolean canLoadMore = true;
    /**
     * Only the latest next-page call is kept, so loadCollections can cancel it before starting
     * over.
     */
    private Call<List<RemotePack>> loadMoreCall;
    AdPreferences adHelper;
    private Integer offset = 0;

    //list view scroll properties
    private int visibleCount, firstVisible, totalCount;
    private List<Collection> collections = new ArrayList<>();

    public HomeFragment() {
    }

    /**
     * Keeps the text after the last slash, up to any '?'; a string without a slash does not match
     * and comes back unchanged.
     */
    private static String extractFileName(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        adHelper = new AdPreferences(rootView.getContext());
        // The lists must be created before bindViews, which hands items to ItemAdapter; later code
        // clears them rather than replacing them.
        items = new ArrayList<>();
        images = new ArrayList<>();
        thumbs = new ArrayList<>();
        urls = new ArrayList<>();

        bindViews();
        setupListeners();
        // Unlike the other pages, the feed loads as soon as the view is created rather than on
        // visibility.
        loadCollections();

        return rootView;
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to 0 makes the chain's loadStickers fetch the first page again;
                // canLoadMore is reopened in case an earlier next-page request left it false.
                page = 0;
                offset = 0;
                canLoadMore = true;
                loadCollections();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                offset = 0;
                canLoadMore = true;
                loadCollections();
            }
        });
    }

    private void bindViews() {
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);
        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);
        adapter = new ItemAdapter(getActivity(), items, collections, banners, false);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    totalCount = layoutManager.getItemCount();
                    visibleCount = layoutManager.getChildCount();
                    // Fires once the last row is on screen, e.g. a first visible position of 7
                    // plus 3 visible children reaches a total of 10; canLoadMore is cleared first
                    // so further scroll events do nothing until the request ends.
                    if (canLoadMore && firstVisible + visibleCount >= totalCount) {
                        canLoadMore = false;
                        loadMoreStickers();
                    }
                }
            }
        });

    }


    private void loadCollections() {
        // A next page still loading belongs to the list being replaced.
        if (loadMoreCall != null) {
            loadMoreCall.cancel();
        }
        // The spinner is turned off only in the loadStickers callbacks, at the end of the chain.
        refreshLayout.setRefreshing(true);
        ApiClient.getClient()
                .create(ApiService.class)
                .getCollections()
                .enqueue(new Callback<List<Collection>>() {
                    @Override
                    public void onResponse(Call<List<Collection>> call, Response<List<Collection>> response) {
                        // Every list, and itemIndex, is reset on either outcome so the chain
                        // rebuilds the feed from nothing; the collections row goes in first, so
                        // when present it sits at position 0.
                        itemIndex = 0;
                        items.clear();
                        images.clear();
                        thumbs.clear();
                        thumbs.add("");
                        urls.clear();

                        collections.clear();
                        adapter.notifyDataSetChanged();
                        // A failed or empty reply leaves out the collections row; the chain
                        // continues either way.
                        if (response.isSuccessful() && response.body().size() != 0) {
                            for (int i = 0; i < response.body().size(); i++) {
                                collections.add(response.body().get(i));
                            }
                            items.add(new StickerPack().setViewType(ItemAdapter.TYPE_COLLECTIONS));
                            itemIndex++;
                        }
                        loadSections();
                    }

                    @Override
                    public void onFailure(Call<List<Collection>> call, Throwable throwable) {
                        itemIndex = 0;
                        items.clear();
                        images.clear();
                        thumbs.clear();
                        thumbs.add("");
                        urls.clear();
                        collections.clear();
                        adapter.notifyDataSetChanged();
                        loadSections();
                    }
                });
    }

    public void loadSections() {
        ApiClient.getClient()
                .create(ApiService.class)
                .getBanners()
                .enqueue(new Callback<List<Section>>() {
                    @Override
                    public void onResponse(Call<List<Section>> call, Response<List<Section>> response) {
                        // Banners are cleared only when a reply arrives; on failure they keep
                        // their old contents, but no banners row is added to the freshly cleared
                        // items.
                        banners.clear();
                        if (response.isSuccessful() && response.body().size() != 0) {
                            for (int i = 0; i < response.body().size(); i++) {
                                // Each banner is tagged with view type 3 before it is stored.
                                banners.add(response.body().get(i).setViewType(3));
                            }
                            // This row follows the collections row when both exist, so the order
                            // is collections, banners, then packs.
                            items.add(new StickerPack().setViewType(ItemAdapter.TYPE_BANNERS));
                            itemIndex++;
                        }
                        loadStickers();
                    }

                    @Override
                    public void onFailure(Call<List<Section>> call, Throwable throwable) {
                        // A banner failure is not reported; the packs still load.
                        loadStickers();
                    }
                });
    }

    public void loadMoreStickers() {
        // The footer loader is used here instead of the swipe spinner, and it is hidden again on
        // every outcome.
        loadMoreLayout.setVisibility(View.VISIBLE);

        // Stored so a refresh can cancel it; it uses the same page counter as loadStickers, so
        // after page 0 has loaded this asks for page 1, then 2.
        loadMoreCall = ApiClient.getClient()
                .create(ApiService.class)
                .getStickerPacks(page, "created");
        loadMoreCall
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        ApiClient.handleResponse(getActivity(), response);

                        // If the reply is not successful, or the call fails, canLoadMore stays
                        // false, so scrolling does not request again until a refresh or retry
                        // resets it.
                        if (response.isSuccessful()) {
                            List<StickerPack> list = new ArrayList<>();
                            RemotePack remotePack;
                            for (int i = 0; i < response.body().size(); i++) {
                                remotePack = response.body().get(i);
                                // The tray file name is the URL's last segment with spaces
                                // replaced, e.g. ".../tray 1.png?v=2" becomes "tray_1.png".
                                list.add(new StickerPack("" + remotePack.getId(), remotePack.getName(), remotePack.getPublisher(),
                                        extractFileName(remotePack.getTrayImageUrl()).replace(" ", "_"), remotePack.getTrayImageUrl(), remotePack.getPublisherEmail(),
                                        remotePack.getPublisherWebsite(), remotePack.getPrivacyPolicyWebsite(), remotePack.getLicenseAgreementWebsite(), remotePack.getCreated(), remotePack.getDownloads(),
                                        remotePack.getSize(), remotePack.getUser(), remotePack.getUserId(), remotePack.getUserImage(), remotePack.getTrusted(),
                                        remotePack.getPremium(), remotePack.getAnimated(), remotePack.getReview(), remotePack.getTags(), remotePack.getUpdated(),
                                        remotePack.getCategory(), remotePack.getShareUrl()));

                                List<RemoteSticker> stickers = remotePack.getStickers();
                                for (int j = 0; j < stickers.size(); j++) {
                                    RemoteSticker sticker = stickers.get(j);
                                    images.add(new ImageItem(sticker.getId(), sticker.getImageUrl(),
                                            extractFileName(sticker.getImageUrl()).replace(".png", ".webp"), thumbs));
                                    urls.add(sticker.getImageUrl());
                                }
                                // images holds only this pack's stickers; it is stored under the
                                // pack id and cleared before the next pack, and the row's stickers
                                // are read back from the cache with an empty-list default.
                                StickerCache.put("" + remotePack.getId(), images);
                                list.get(list.size() - 1).setStickers(StickerCache.get("" + remotePack.getId(), new ArrayList<>()));
                                list.get(list.size() - 1).remotePack = remotePack;
                                images.clear();
                                // Ad slots are counted within each page, since i restarts at 0 for
                                // every reply; with an index of 3, a page of seven packs gets
                                // nulls after i = 3 and 6.
                                itemIndex++;
                                // null entries leave a slot for an ad
                                if (adHelper.isAdEnabled() && i > 0 && i % adHelper.getNativeAdIndex() == 0) {
                                    list.add(null);
                                    itemIndex++;
                                }
                            }


                            // Pack rows go through adapter.addItems, while the header rows were
                            // added to items directly.
                            adapter.addItems(list);

                            page++;
                            // page is advanced before the flag reopens, so the next scroll asks
                            // for the following page.
                            canLoadMore = true;
                        }
                        loadMoreLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable throwable) {
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
    }

    public void loadStickers() {
        // Shows the list and turns the spinner on while the first page loads.
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        ApiClient.getClient()
                .create(ApiService.class)
                .getStickerPacks(page, "created")
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        // A successful reply with an empty body adds no pack rows but still shows
                        // the list with any header rows, not the empty image.
                        if (response.isSuccessful()) {
                            List<StickerPack> list = new ArrayList<>();
                            RemotePack remotePack;
                            for (int i = 0; i < response.body().size(); i++) {
                                remotePack = response.body().get(i);
                                list.add(new StickerPack("" + remotePack.getId(), remotePack.getName(), remotePack.getPublisher(),
                                        extractFileName(remotePack.getTrayImageUrl()).replace(" ", "_"), remotePack.getTrayImageUrl(), remotePack.getPublisherEmail(),
                                        remotePack.getPublisherWebsite(), remotePack.getPrivacyPolicyWebsite(), remotePack.getLicenseAgreementWebsite(), remotePack.getCreated(), remotePack.getDownloads(),
                                        remotePack.getSize(), remotePack.getUser(), remotePack.getUserId(), remotePack.getUserImage(), remotePack.getTrusted(),
                                        remotePack.getPremium(), remotePack.getAnimated(), remotePack.getReview(), remotePack.getTags(), remotePack.getUpdated(),
                                        remotePack.getCategory(), remotePack.getShareUrl()));

                                List<RemoteSticker> stickers = remotePack.getStickers();
                                for (int j = 0; j < stickers.size(); j++) {
                                    RemoteSticker sticker = stickers.get(j);
                                    images.add(new ImageItem(sticker.getId(), sticker.getImageUrl(),
                                            extractFileName(sticker.getImageUrl()).replace(".png", ".webp"), thumbs));
                                    urls.add(sticker.getImageUrl());
                                }
                                StickerCache.put("" + remotePack.getId(), images);
                                list.get(list.size() - 1).setStickers(StickerCache.get("" + remotePack.getId(), new ArrayList<>()));
                                list.get(list.size() - 1).remotePack = remotePack;
                                images.clear();
                                itemIndex++;
                                // null entries leave a slot for an ad
                                if (adHelper.isAdEnabled() && i > 0 && i % adHelper.getNativeAdIndex() == 0) {
                                    list.add(null);
                                    itemIndex++;
                                }
                            }

                            adapter.addItems(list);

                            // page now holds the number that loadMoreStickers will request next.
                            page++;

                            recyclerView.setVisibility(View.VISIBLE);
                            emptyImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.GONE);

                        } else {
                            // An unsuccessful reply hides the whole list, header rows included,
                            // behind the error layout; the retry button restarts the full chain.
                            recyclerView.setVisibility(View.GONE);
                            emptyImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable throwable) {
                        // Network failures are shown the same way as unsuccessful replies.
                        refreshLayout.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

}
