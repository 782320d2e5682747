package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the menu pager when there are more than three categories: a grid of all
 * categories. A tap is handed to the listener given to newInstance, which switches the pager to
 * that category's page.
 */
public class CategoriesPageFragment extends Fragment {

    private static final String CATEGORIES_KEY = "CATEGORIES_KEY";

    private List<Category> categories;
    // Not Parcelable, so it is kept in a field. A page the pager restores from saved state has
    // none; taps then switch the enclosing pager directly (see openCategory).
    private CategoryAdapter.OnItemClickListener onItemClickListener;

    public static CategoriesPageFragment newInstance(List<Category> menu, CategoryAdapter.OnItemClickListener listener) {
        CategoriesPageFragment fragment = new CategoriesPageFragment();
        // The grid needs only each category's info (title, picture), so the products are left
        // out of the arguments to keep the saved state small.
        ArrayList<Category> tiles = new ArrayList<>();
        for (Category category : menu) {
            Category tile = new Category();
            tile.setInfo(category.getInfo());
            tiles.add(tile);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList(CATEGORIES_KEY, tiles);
        fragment.setArguments(args);
        fragment.onItemClickListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categories = getArguments() != null ? getArguments().<Category>getParcelableArrayList(CATEGORIES_KEY) : null;
        if (categories == null) {
            categories = new ArrayList<>();
        }
        AnalyticsTracker.sendScreen(getActivity(), R.string.categoriesScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories_page, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.categories_recycler_view);
        int columns = "naruto".contains("academia") ? 3 : 2;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        recyclerView.addItemDecoration(new CategoryAdapter.SpacesItemDecoration(8, getActivity()));
        CategoryAdapter adapter = new CategoryAdapter(categories, getActivity());
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                } else {
                    openCategory(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Fallback without a listener: the category pages follow this page, so category i is page
     * i + 1 of the ViewPager holding this fragment's view.
     */
    private void openCategory(int position) {
        View view = getView();
        ViewParent parent = view != null ? view.getParent() : null;
        while (parent != null && !(parent instanceof ViewPager)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((ViewPager) parent).setCurrentItem(position + 1);
        }
    }
}
