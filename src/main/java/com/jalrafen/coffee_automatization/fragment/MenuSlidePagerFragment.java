/*
 * Shows the menu as a swipeable pager of category pages with a tab strip. onCreate picks the
 * categories and builds the pager adapter on the child fragment manager. The categories are the
 * "categories" argument when a "title" argument is present, or else the whole cached menu.
 * onViewCreated binds the adapter to the ViewPager and TabLayout and opens the page given by the
 * "position" argument. Picking a category in the adapter moves the pager to that category's page,
 * and onClick forwards to the host activity, which must implement OnOrderBasketClickListener.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.CategoryAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.UnifiedMenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class MenuSlidePagerFragment extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context mContext;
    private int position;
    private String title;
    private FragmentStatePagerAdapter adapter;
    private List<Category> categories;
    private OnOrderBasketClickListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        try {
            // Hides the host activity's shadow view; if the activity has none, the exception is
            // printed and creation goes on.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no cached menu, categories and adapter stay null; the try in onViewCreated then
        // catches the failure and the pager is left empty.
        if (LoadedData.getMenu(mContext) != null) {
            if (getArguments() != null && getArguments().containsKey("title")) {
                categories = getArguments().getParcelableArrayList("categories");
            } else {
                categories = LoadedData.getMenu(mContext).getMenu();
            }
            // Both strings are fixed literals, so this is false and MenuFragmentStatePagerAdapter
            // is always used.
            if ("naruto".contains("heycoffee")) {
                adapter = new UnifiedMenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext);
            } else {
                adapter = new MenuFragmentStatePagerAdapter(getChildFragmentManager(), mContext, categories, new CategoryAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Pages sit one ahead of category indices, so tapping the category at
                        // index 2 opens page 3.
                        viewPager.setCurrentItem(position + 1);
                        AnalyticsTracker.sendEvent(mContext, R.string.categoriesScreen, "category_click", categories.get(position).getInfo().getTitle() + "," + position);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_menu_test,
                container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.test_tablayout);

        BaseAppCompatActivity.coloringTabLayout(mContext, tabLayout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            viewPager.setAdapter(adapter);
            if ("naruto".contains("heycoffee")) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else if (categories.size() < 4) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            tabLayout.setupWithViewPager(viewPager);

            boolean hasExtraFragment = adapter instanceof MenuFragmentStatePagerAdapter && ((MenuFragmentStatePagerAdapter) adapter).hasExtraCategoryFragment();

            // Argument positions are category indices, shifted by one when the adapter has its
            // extra first page. With the extra page, position 2 gives page 3. With no argument the
            // value is -1, so 1 + -1 = 0 with the extra page and max(0, -1) = 0 without it.
            position = Math.max(0, (hasExtraFragment ? 1 : 0) + (getArguments()!= null ? getArguments().getInt("position", -1) : -1));
            // Out-of-range values fall back to the first page: with 3 categories and the extra
            // page, pages 0 to 3 are valid and 4 becomes 0.
            if(position >= categories.size() + (hasExtraFragment ? 1 : 0)) {
                position = 0;
            }
            viewPager.setCurrentItem(position);
            // setElevation exists only from Lollipop onward; the tab strip takes the action bar's
            // elevation.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is dropped on detach so the fragment keeps no reference to a finished
        // activity.
        callback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnOrderBasketClickListener.
        callback = (OnOrderBasketClickListener) activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker.sendEvent(getActivity(), R.string.menuScreen, "order_pressed", "");
        callback.OnOrderBasketClick();
    }
}
