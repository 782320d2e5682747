/*
 * Shows news and promotions as tabbed pages. onCreate hides the host's shadow view and builds a
 * NewsPromosFragmentStatePagerAdapter on the child fragment manager. onCreateView inflates the
 * same pager-and-tabs layout the menu uses and colors the tabs. onViewCreated joins adapter, pager
 * and tab strip, with fixed tabs that fill the width.
 */
package com.jalrafen.coffee_automatization.fragment;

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

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.NewsPromosFragmentStatePagerAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class NewsAndPromosSlidePagerFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentStatePagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the activity has no shadow view, the exception is printed and creation continues.
            getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The child fragment manager makes the nested pages belong to this fragment rather than to
        // the activity.
        adapter = new NewsPromosFragmentStatePagerAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_menu_test,
                container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.test_tablayout);

        BaseAppCompatActivity.coloringTabLayout(getActivity(), tabLayout);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's pages.
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        // This call is not wrapped in a try, so on Lollipop and later the host must be an
        // AppCompatActivity with a support action bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(((AppCompatActivity) getActivity()).getSupportActionBar().getElevation());
        }
    }
}
