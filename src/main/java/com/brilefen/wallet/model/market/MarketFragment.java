/*
 * Hosts the market screen: a ViewPager of child tabs (favorites, all coins, an optional flash tab,
 * news) linked to a SlidingTabLayout. Whether the flash tab is enabled decides the titles and tab
 * keys, which are built once in onCreate. onPageSelected and initView translate between pager
 * positions and a persisted tab index, so the last tab is restored under either layout. The
 * fragment also creates the MarketViewModel its child tabs share and starts loading favorite
 * DApps. The adapter records the page in front, so onHiddenChanged can end the favorites tab's
 * edit mode.
 */
package com.brilefen.wallet.model.market;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.R;
import com.brilefen.wallet.base.SupportBaseFragment;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.brilefen.wallet.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.FragmentInjector;

public class MarketFragment extends SupportBaseFragment {
    public SlidingTabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;

    @Inject
    public MarketViewModelFactory viewModelFactory;

    public static MarketFragment newInstance() {
        Bundle args = new Bundle();
        MarketFragment fragment = new MarketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so viewModelFactory is set before onCreate and
        // before child tabs build their view models from it.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    public int getTitleRes() {
        return R.string.my_market;
    }

    @Override
    public void initView(Bundle savedInstanceState, View mRootView) {
        ViewPager viewPager = mRootView.findViewById(R.id.tab_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are saved as a layout-independent code: the flash and news pages
                // become 1003 and 1004, while favorites and market keep 0 and 1. With the flash
                // tab, position 2 is stored as 1003 and 3 as 1004. Without it, news sits at
                // position 2 and is stored as 1004.
                int index;
                if (ChannelUtils.isFlashTabEnabled(requireContext())) {
                    if (position == 2) {
                        index = 1003;
                    } else if (position == 3) {
                        index = 1004;
                    } else {
                        index = position;
                    }
                } else {
                    if (position == 2) {
                        index = 1004;
                    } else {
                        index = position;
                    }
                }
                AppPrefs.setMarketTabIndex(requireContext(), index);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout = mRootView.findViewById(R.id.tab_common);
        // Narrow layouts spread tabs evenly with the smaller padding; wide layouts only get the
        // larger padding.
        if (!ChannelUtils.isWideTabLayout(context.getApplicationContext())) {
            tabLayout.setTabSpaceEqual(true);
            tabLayout.setTabPadding(getResources().getDimension(R.dimen.dp_pad_7));
        } else {
            tabLayout.setTabPadding(getResources().getDimension(R.dimen.dp_pad_12));
        }

        tabLayout.setViewPager(viewPager);

        // Restores the saved tab by reversing the mapping in onPageSelected. With the flash tab,
        // 1003 and 1004 become 2 and 3; without it, 1004 becomes 2. A saved 1003 with no flash tab
        // falls back to favorites at 0, and that 0 is persisted. Values 0 and 1 are used as they
        // are.
        int index = AppPrefs.getMarketTabIndex(requireContext());
        if (index == 1003 || index == 1004) {
            if (ChannelUtils.isFlashTabEnabled(requireContext())) {
                if (index == 1003) {
                    index = 2;
                } else {
                    index = 3;
                }
            } else {
                if (index == 1004) {
                    index = 2;
                } else {
                    index = 0;
                    AppPrefs.setMarketTabIndex(requireContext(), index);
                }
            }
            tabLayout.setCurrentTab(index);
        } else {
            tabLayout.setCurrentTab(index);
        }

    }

    /**
     * tabLayout is assigned in initView, so this needs the view to exist first.
     */
    public void selectTab(int position) {
        tabLayout.setCurrentTab(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per instance. Keys are listed in the same order as the title
        // array, because getItem picks fragments by key while getCount uses the title count, so
        // both lists need the same length.
        if (pagerAdapter == null) {
            if (!ChannelUtils.isFlashTabEnabled(requireContext())) {
                String[] arrayTabs = getResources().getStringArray(R.array.market_tabs);
                List<String> titles = new ArrayList<>(Arrays.asList(arrayTabs));
                String[] arrayKeys = {"tab_favorite", "tab_market", "tab_news"};
                List<String> tabKeys = new ArrayList<>(Arrays.asList(arrayKeys));
                pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, tabKeys);
            } else {
                String[] arrayTabs = getResources().getStringArray(R.array.market_tabs_new);
                List<String> titles = new ArrayList<>(Arrays.asList(arrayTabs));
                String[] arrayKeys = {"tab_favorite", "tab_market", "tab_flash", "tab_news"};
                List<String> tabKeys = new ArrayList<>(Arrays.asList(arrayKeys));
                pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, tabKeys);
            }

        }
        // Scoped to this fragment, this is the same MarketViewModel instance the child tabs obtain
        // through getParentFragment().
        MarketViewModel marketViewModel = new ViewModelProvider(
                this,
                viewModelFactory
        ).get(MarketViewModel.class);
        marketViewModel.loadFavoriteDApps();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the screen while the favorites page is in front takes that page out of edit mode.
        // currentFragment is null until the pager first sets a primary item, and the instanceof
        // test then fails.
        if (hidden) {
            if (pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof MarketChildFavoriteFragment) {
                ((MarketChildFavoriteFragment) pagerAdapter.getCurrentFragment()).exitEditMode();
            }
        }
    }

    /**
     * Maps each pager position to a child fragment by its tab key and remembers the page currently
     * in front.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {
        public List<String> titles;
        public List<String> tabKeys;
        public Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fm, List<String> titles, List<String> tabKeys) {
            super(fm);
            this.titles = titles;
            this.tabKeys = tabKeys;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Any key other than favorite, market or flash produces the news fragment.
            if ("tab_favorite".equals(tabKeys.get(position))) {
                return MarketChildFavoriteFragment.newInstance();
            } else if ("tab_market".equals(tabKeys.get(position))) {
                return MarketChildAllCoinsFragment.newInstance();
            } else if ("tab_flash".equals(tabKeys.get(position))) {
                return MarketChildFlashFragment.newInstance();
            } else {
                return MarketChildNewsFragment.newInstance();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // ViewPager calls this for the page now in front; keeping it lets the host reach that
            // page, as onHiddenChanged does.
            this.currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
