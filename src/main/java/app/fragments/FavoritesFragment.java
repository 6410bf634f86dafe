/*
 * Shows the packs saved under the "favorite" key of StickerCache as a vertical list, rebuilt from
 * that cache with no network request. Each time the page becomes visible, is swiped or the retry
 * button is tapped, loadFavorites clears the item, image, url and thumbnail lists. It then turns
 * every cached pack into a StickerPack row and stores each pack's stickers in the cache under the
 * pack id. When ads are enabled, a null row is inserted every so many packs. A missing or empty
 * favorites list swaps the recycler for the empty image.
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
import models.ImageItem;
import models.StickerPack;
import remote.RemotePack;
import remote.RemoteSticker;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    ItemAdapter adapter;
    private LinearLayout errorLayout;
    private ImageView emptyImage;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    private static final String TAG = HomeActivity.class.getSimpleName();
    private boolean refresh = true;
    List<String> urls, thumbs;
    List<ImageItem> images;
    private Button tryAgainButton;
    private Integer page = 0;
    private boolean wasVisible = false;
    AdPreferences adHelper;
    /**
     * Before each pack is added it equals items.size(), so items.get(itemIndex) right after the
     * add is that pack's row; it is bumped once per pack and once per ad slot.
     */
    private Integer itemIndex = 0;

    ArrayList<StickerPack> items = new ArrayList<>();

    /**
     * Keeps the text after the last slash, up to any '?', e.g. ".../packs/tray 1.png?v=2" gives
     * "tray 1.png"; a string with no slash does not match and comes back unchanged.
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
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
        adHelper = new AdPreferences(rootView.getContext());
        // items must exist before bindViews hands it to ItemAdapter; thumbs starts with one empty
        // string, and that same list is given to every ImageItem.
        items = new ArrayList<>();
        images = new ArrayList<>();
        thumbs = new ArrayList<>();
        urls = new ArrayList<>();
        thumbs.add("");
        bindViews();
        setupListeners();
        // A pager may mark this page visible before its view exists; the load then runs here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This reloads each time it is called with true once the view exists, so changes to the
        // cached favorites show up on return.
        if (isVisibleToUser && rootView != null) {
            wasVisible = true;
            page = 0;
            refresh = true;
            loadFavorites();
        }
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                refresh = true;
                loadFavorites();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 0;
                refresh = true;
                loadFavorites();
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
        adapter = new ItemAdapter(getActivity(), items);
        adapter.favorite = true;
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }


    public void loadFavorites() {
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);

        List<RemotePack> favorites = new ArrayList<>();

        // If the cache has no entry and returns null, calling size() throws here, and the catch
        // turns the missing entry into an empty list.
        try {
            favorites = (List<RemotePack>) StickerCache.get("favorite");
            favorites.size();
        } catch (NullPointerException optionalEmpty) {
            favorites = new ArrayList<>();
        }
        // When there are no favorites, items is left as it was and only visibility changes, so the
        // earlier rows stay in items behind the empty image.
        if (favorites.size() != 0) {
            itemIndex = 0;
            items.clear();
            images.clear();
            thumbs.clear();
            urls.clear();
            thumbs.add("");
            adapter.notifyDataSetChanged();
            RemotePack remotePack;
            for (int i = 0; i < favorites.size(); i++) {
                remotePack = favorites.get(i);
                // The tray file name is the URL's last segment with spaces turned into
                // underscores, e.g. "tray 1.png" becomes "tray_1.png".
                items.add(new StickerPack("" + remotePack.getId(), remotePack.getName(), remotePack.getPublisher(),
                        extractFileName(remotePack.getTrayImageUrl()).replace(" ", "_"),
                        remotePack.getTrayImageUrl(), remotePack.getPublisherEmail(), remotePack.getPublisherWebsite(),
                        remotePack.getPrivacyPolicyWebsite(), remotePack.getLicenseAgreementWebsite(),
                        remotePack.getCreated(), remotePack.getDownloads(), remotePack.getSize(),
                        remotePack.getUser(), remotePack.getUserId(), remotePack.getUserImage(), remotePack.getTrusted(),
                        remotePack.getPremium(), remotePack.getAnimated(), remotePack.getReview(), remotePack.getTags(),
                        remotePack.getUpdated(), remotePack.getCategory(), remotePack.getShareUrl()));
                List<RemoteSticker> stickers = remotePack.getStickers();
                for (int j = 0; j < stickers.size(); j++) {
                    RemoteSticker sticker = stickers.get(j);
                    // Each local sticker name swaps .png for .webp, e.g. "s1.png" becomes
                    // "s1.webp".
                    images.add(new ImageItem(sticker.getId(), sticker.getImageUrl(),
                            extractFileName(sticker.getImageUrl()).replace(".png", ".webp"), thumbs));
                    urls.add(sticker.getImageUrl());
                }
                // images holds only this pack's stickers: it is filled above, stored under the
                // pack id and cleared below before the next pack, and the row's stickers are read
                // back from the cache with an empty-list default.
                StickerCache.put("" + remotePack.getId(), images);
                items.get(itemIndex).setStickers(StickerCache.get("" + remotePack.getId(), new ArrayList<>()));
                items.get(itemIndex).remotePack = remotePack;
                images.clear();
                // With a native ad index of 4 and ten packs, nulls follow the packs at i = 4 and
                // 8, giving p0..p4, null, p5..p8, null, p9; the i > 0 test keeps a slot from
                // following the first pack.
                itemIndex++;
                // null entries leave a slot for an ad
                if (adHelper.isAdEnabled() && i > 0 && i % adHelper.getNativeAdIndex() == 0) {
                    items.add(null);
                    itemIndex++;
                }
            }

            adapter.notifyDataSetChanged();

            // page only counts loads since the last reset; it does not change what is read from
            // the cache.
            page++;

            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);

        }
        // Both branches end with the error layout hidden and the spinner off; this method sets no
        // error state.
        errorLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }
}
