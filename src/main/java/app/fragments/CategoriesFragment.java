/*
 * Shows a one-column list made of a featured-packs row followed by category sections, fetched by
 * two chained network requests. loadPacks asks for packs first, and however that call ends it
 * empties both shared lists, refills them and then calls loadSections. loadSections appends the
 * categories and decides whether the list or the error layout is shown. The refresh spinner is
 * switched on by loadPacks and off only when the sections request finishes. Loading starts the
 * first time the page becomes visible, and again on each swipe refresh or retry tap.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnefen.animal_wastickers.R;

import adapters.CategoryAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import api.ApiClient;
import api.ApiService;
import remote.RemotePack;
import remote.Section;

import java.util.ArrayList;
import java.util.List;

public class CategoriesFragment extends Fragment {
    private Integer page = 0;
    private String pageKey = "0";
    private View rootView;
    /**
     * Guards only the first automatic load; once true it stays true for the life of this fragment
     * instance, so coming back to the page does not fetch again.
     */
    private boolean loaded = false;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout loadMoreLayout;
    private Button tryAgainButton;
    private GridLayoutManager gridLayoutManager;
    private ImageView emptyImage;
    /**
     * packs and sections are the list objects passed to CategoryAdapter in bindViews; the
     * callbacks below change them in place and then call notifyDataSetChanged, so they are cleared
     * and refilled rather than reassigned.
     */
    private List<RemotePack> packs = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    private CategoryAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks; no menu items are inflated here, and selections
        // are reported as unhandled.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false marks the item as not consumed, so the menu event goes on to other
        // handlers.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Views must be bound before listeners are attached and before the visibility check below
        // can start a load, since both use the bound fields.
        bindViews();
        setupListeners();
        // A pager may mark this page visible before its view exists; the first load then runs here.
        if (getUserVisibleHint()) setUserVisibleHint(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time this is called with true once the view exists. `loaded` is set
        // before the request, so later calls do nothing. Swipe refresh and the retry button always
        // reload.
        if (isVisibleToUser && !loaded && rootView != null) {
            loaded = true;
            loadPacks();
        }
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPacks();
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPacks();
            }
        });
    }

    private void bindViews() {
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);
        refreshLayout = rootView.findViewById(R.id.swipe_refreshl_categroies_fragment);
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_categroies_fragment);
        // A span count of 1 gives one full-width column, so the packs row and each section stack
        // vertically.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        categoryAdapter = new CategoryAdapter(sections, packs, getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(categoryAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadPacks() {
        // The spinner stays on across both requests; only the loadSections callbacks turn it off.
        refreshLayout.setRefreshing(true);
        ApiClient.getClient()
                .create(ApiService.class)
                .getPacks()
                .enqueue(new Callback<List<RemotePack>>() {
                    @Override
                    public void onResponse(Call<List<RemotePack>> call, Response<List<RemotePack>> response) {
                        // Both lists are cleared on any reply and refilled, so the view-type 2 row
                        // goes in before loadSections appends the fetched sections behind it.
                        sections.clear();
                        packs.clear();
                        // A non-2xx reply or an empty body leaves packs empty and adds no packs
                        // row, so only the sections show.
                        if (response.isSuccessful()) {
                            if (response.body().size() != 0) {
                                for (int i = 0; i < response.body().size(); i++) {
                                    packs.add(response.body().get(i));
                                }
                                sections.add(new Section().setViewType(CategoryAdapter.TYPE_PACKS));
                            }
                        }
                        categoryAdapter.notifyDataSetChanged();
                        loadSections();
                    }

                    @Override
                    public void onFailure(Call<List<RemotePack>> call, Throwable throwable) {
                        // A failed packs call is not shown as an error; the list is still emptied
                        // and the sections request runs anyway.
                        sections.clear();
                        packs.clear();
                        categoryAdapter.notifyDataSetChanged();
                        loadSections();
                    }
                });
    }

    public void loadSections() {
        ApiClient.getClient()
                .create(ApiService.class)
                .getCategories()
                .enqueue(new Callback<List<Section>>() {
                    @Override
                    public void onResponse(Call<List<Section>> call, Response<List<Section>> response) {
                        // Only the outcome of this request decides between list and error layout;
                        // a successful but empty reply still shows the list, holding at most the
                        // packs row.
                        if (response.isSuccessful()) {
                            if (response.body().size() != 0) {
                                for (int i = 0; i < response.body().size(); i++) {
                                    sections.add(response.body().get(i));
                                }
                                categoryAdapter.notifyDataSetChanged();
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<List<Section>> call, Throwable throwable) {
                        // On a network failure any rows already added, such as a packs row, stay
                        // in the lists, but the list is hidden behind the error layout.
                        recyclerView.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}
