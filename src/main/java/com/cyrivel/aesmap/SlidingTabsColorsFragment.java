/*
 * Builds a three-page ViewPager whose pages come from ContentFragment.newInstance, and links it to
 * a TabLayout. The selected-tab indicator takes the colour of the page in view. onViewCreated
 * fills mTabs, and the adapter and the page listener then read it by position, so the list order
 * is the tab order.
 */
package com.cyrivel.aesmap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sliding tabs over the three ContentFragment pages: 1 meter, 2 live map, 3 my reports. The
 * selected tab shows its page's indicator colour.
 */
public class SlidingTabsColorsFragment extends Fragment {

    /**
     * One tab: its title, indicator and divider colours, and the sequence number passed on to
     * ContentFragment.
     */
    static class SamplePagerItem {
        private final CharSequence mTitle;
        private final int mIndicatorColor;
        private final int mDividerColor;
        private final int mSequence;

        SamplePagerItem(CharSequence title, int indicatorColor, int dividerColor, int sequence) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
            mSequence = sequence;
        }

        Fragment createFragment() {
            return ContentFragment.newInstance(mTitle, mIndicatorColor, mDividerColor, mSequence);
        }
    }

    /**
     * Shared by the adapter and the page listener. Positions index straight into it, so it must
     * hold one entry per page before the adapter is set.
     */
    private final List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cleared first because the fragment, and so this list, can outlive a recreated view.
        // Without the clear, each new view would append three more tabs.
        mTabs.clear();
        mTabs.add(new SamplePagerItem(getString(R.string.tab_meter), Color.BLUE, Color.GRAY, 1));
        mTabs.add(new SamplePagerItem(getString(R.string.tab_map), Color.GREEN, Color.GRAY, 2));
        mTabs.add(new SamplePagerItem(getString(R.string.tab_myreport), Color.RED, Color.GRAY, 3));

        ViewPager viewPager = view.findViewById(R.id.viewpager);
        // This adapter calls setUserVisibleHint, which ContentFragment uses to rebuild its page.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mTabs.get(position).createFragment();
            }
            @Override
            public int getCount() {
                return mTabs.size();
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return mTabs.get(position).mTitle;
            }
        });
        final TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The listener reacts only to page changes, so the colour of the starting page 0 is set
        // here.
        tabLayout.setSelectedTabIndicatorColor(mTabs.get(0).mIndicatorColor);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: moving to position 2, my reports, turns the indicator red.
                tabLayout.setSelectedTabIndicatorColor(mTabs.get(position).mIndicatorColor);
            }
        });
    }
}
