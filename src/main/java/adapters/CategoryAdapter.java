/*
 * Feeds the categories tab's RecyclerView with one row per Section. The row count comes only from
 * sections, while the packs list fills the strip rows without adding rows of its own. The strip
 * rows reuse ItemAdapter's holder and its entry builder, so both adapters draw strips the same
 * way. Category rows load their image with Glide and open CategoryActivity for the tapped section.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnefen.animal_wastickers.R;
import com.alnefen.animal_wastickers.ui.CategoryActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import remote.RemotePack;
import remote.Section;

/**
 * Rows of the categories tab: a section with view type 2 shows the packs in a horizontal strip;
 * every other section is a category that opens CategoryActivity when tapped.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only inside this adapter: any section view type other than 2, for example 0 or 7, is
     * shown as a category row.
     */
    private static final int TYPE_CATEGORY = 1;
    public static final int TYPE_PACKS = 2;

    /**
     * sections decides how many rows there are; packs is read only when a strip row is bound.
     */
    private final List<Section> sections;
    private final List<RemotePack> packs;
    private final Context context;

    public CategoryAdapter(List<Section> sections, List<RemotePack> packs, Context context) {
        this.sections = sections;
        this.packs = packs;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).getViewType() == TYPE_PACKS ? TYPE_PACKS : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PACKS) {
            // The holder class belongs to ItemAdapter, so this adapter fills it with
            // ItemAdapter.addEntry as well.
            return new ItemAdapter.StripHolder(inflater.inflate(R.layout.item_strip, parent, false));
        }
        return new CategoryHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemAdapter.StripHolder) {
            LinearLayout strip = ((ItemAdapter.StripHolder) holder).strip;
            // A recycled strip holder still holds the entries of its last binding, and without
            // this they would pile up on every rebind.
            strip.removeAllViews();
            // Every strip row shows the whole packs list, so two sections of type 2 display the
            // same packs.
            for (RemotePack pack : packs) {
                ItemAdapter.addEntry(strip, pack.getName(), pack.getTrayImageUrl());
            }
            return;
        }
        Section section = sections.get(position);
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.title.setText(section.getTitle());
        Glide.with(context).load(section.getImage()).into(categoryHolder.image);
        // The listener captures this binding's section, and each rebind sets a new one, so a
        // recycled row opens the category it now shows.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, CategoryActivity.class);
            // The id goes in as an int extra under "id", together with the title under "title".
            intent.putExtra("id", (int) section.getId());
            intent.putExtra("title", section.getTitle());
            context.startActivity(intent);
        });
    }

    /**
     * Looks up the category row's image and title views once for each inflated row.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        CategoryHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view_category);
            title = itemView.findViewById(R.id.text_view_category_title);
        }
    }
}
