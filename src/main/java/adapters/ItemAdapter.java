/*
 * Binds one list of StickerPack entries to a RecyclerView, where each entry picks its own row
 * type. Null entries become native ad slots loaded through AdManager. Collection and banner types
 * become horizontal strips filled from the separate collections and banners lists, and any other
 * type becomes a pack row. Pack rows read and write the favourite list kept in StickerCache under
 * "favorite", matching packs by remote id. In favourites mode, unchecking a pack also removes it
 * from the list. addItems appends a page and notifies only the inserted range.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnefen.animal_wastickers.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ads.AdManager;
import cache.StickerCache;
import models.StickerPack;
import remote.Collection;
import remote.RemotePack;
import remote.Section;

/**
 * Rows of a pack list: packs (view type 1) with a favourite toggle, the collections row (2), the
 * banners row (5) and, for null entries, native ad slots (0).
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only types 0, 2 and 5 get their own holders; any other pack view type, such as 1 or 3, gets
     * a pack row.
     */
    private static final int TYPE_AD = 0;
    public static final int TYPE_COLLECTIONS = 2;
    public static final int TYPE_BANNERS = 5;

    /**
     * Ad rows cast this to Activity when bound, so it must be an Activity whenever the list can
     * hold null entries.
     */
    private final Context context;
    private final List<StickerPack> items;
    private final List<Collection> collections;
    private final List<Section> banners;
    /** True for the favourites list: unmarking a pack there also removes its row. */
    public boolean favorite;

    /**
     * With empty collections and banners, any strip row shows no entries, and favourites mode is
     * off.
     */
    public ItemAdapter(Context context, List<StickerPack> items) {
        this(context, items, new ArrayList<>(), new ArrayList<>(), false);
    }

    public ItemAdapter(Context context, List<StickerPack> items, List<Collection> collections,
                       List<Section> banners, boolean favorite) {
        this.context = context;
        this.items = items;
        this.collections = collections;
        this.banners = banners;
        this.favorite = favorite;
    }

    /**
     * start is read before addAll, so the notified range covers exactly the new entries: 20
     * existing plus 10 new notifies positions 20 to 29. The list grown here is the one given to
     * the constructor, so it must be mutable.
     */
    public void addItems(List<StickerPack> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for an ad slot; it never reaches bindPack because type 0 gets the ad
        // holder.
        StickerPack pack = items.get(position);
        return pack == null ? TYPE_AD : pack.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdManager.NativeAdViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false));
        }
        if (viewType == TYPE_COLLECTIONS || viewType == TYPE_BANNERS) {
            return new StripHolder(inflater.inflate(R.layout.item_strip, parent, false));
        }
        return new PackHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdManager.NativeAdViewHolder) {
            AdManager.NativeAdViewHolder ad = (AdManager.NativeAdViewHolder) holder;
            AdManager.loadNativeAd(ad.nativeFrame, ad.noAdLayout, ad.nativeAdContainer, (Activity) context);
        } else if (holder instanceof StripHolder) {
            LinearLayout strip = ((StripHolder) holder).strip;
            // Recycled strips keep their old entries, so they are cleared before being refilled.
            strip.removeAllViews();
            // Both strip types share StripHolder, so the type is read again to choose the source
            // list.
            if (getItemViewType(position) == TYPE_COLLECTIONS) {
                for (Collection collection : collections) {
                    addEntry(strip, collection.getTitle(), collection.getImage());
                }
            } else {
                for (Section banner : banners) {
                    addEntry(strip, banner.getTitle(), banner.getImage());
                }
            }
        } else {
            bindPack((PackHolder) holder, items.get(position));
        }
    }

    private void bindPack(PackHolder holder, StickerPack pack) {
        holder.name.setText(pack.getName());
        holder.publisher.setText(pack.getPublisher());
        Glide.with(context).load(pack.getTrayImageUrl()).into(holder.tray);
        // The checkbox state comes from the stored favourites at bind time, not from the recycled
        // view's last state.
        holder.favoriteBox.setChecked(indexOfFavorite(pack) >= 0);
        holder.favoriteBox.setOnClickListener(v -> {
            // The edits go to a copy, and the stored list changes only when put replaces it.
            List<RemotePack> favorites = new ArrayList<>(StickerCache.get("favorite", new ArrayList<RemotePack>()));
            // The index found in the stored list also fits the copy, since the copy has the same
            // order. Removing first and adding only when checked means a re-checked pack is never
            // stored twice.
            int index = indexOfFavorite(pack);
            if (index >= 0) {
                favorites.remove(index);
            }
            if (holder.favoriteBox.isChecked()) {
                favorites.add(pack.remotePack);
            }
            StickerCache.put("favorite", favorites);
            // The position is read at click time rather than captured at bind, because earlier
            // removals shift the rows. NO_POSITION means the row is not in the adapter at that
            // moment, so nothing is removed.
            int position = holder.getAdapterPosition();
            if (favorite && !holder.favoriteBox.isChecked() && position != RecyclerView.NO_POSITION) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    /** The index of the pack in the stored favourites, matched by id, or -1. */
    private static int indexOfFavorite(StickerPack pack) {
        List<RemotePack> favorites = StickerCache.get("favorite", new ArrayList<RemotePack>());
        // A null remotePack ends the loop before its first pass and gives -1. Ids are compared
        // with Objects.equals, so a null id matches only another null id.
        for (int i = 0; pack.remotePack != null && i < favorites.size(); i++) {
            if (Objects.equals(favorites.get(i).getId(), pack.remotePack.getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Adds one image-and-title entry to a horizontal strip. */
    static void addEntry(LinearLayout strip, String title, String image) {
        // The strip is passed as parent only for layout parameters and the view is not attached
        // yet; addView attaches it once it is filled.
        View entry = LayoutInflater.from(strip.getContext()).inflate(R.layout.item_strip_entry, strip, false);
        ((TextView) entry.findViewById(R.id.text_view_strip_entry)).setText(title);
        Glide.with(strip.getContext()).load(image).into((ImageView) entry.findViewById(R.id.image_view_strip_entry));
        strip.addView(entry);
    }

    /**
     * Holds one horizontal LinearLayout and is shared with CategoryAdapter.
     */
    static class StripHolder extends RecyclerView.ViewHolder {
        LinearLayout strip;

        StripHolder(View itemView) {
            super(itemView);
            strip = itemView.findViewById(R.id.linear_layout_strip);
        }
    }

    /**
     * Holds the views of a pack row, looked up once for each inflated row.
     */
    static class PackHolder extends RecyclerView.ViewHolder {
        ImageView tray;
        TextView name, publisher;
        CheckBox favoriteBox;

        PackHolder(View itemView) {
            super(itemView);
            tray = itemView.findViewById(R.id.image_view_pack_tray);
            name = itemView.findViewById(R.id.text_view_pack_name);
            publisher = itemView.findViewById(R.id.text_view_pack_publisher);
            favoriteBox = itemView.findViewById(R.id.check_box_pack_favorite);
        }
    }
}
