/*
 * Hosts the wallet-import screen: a tab strip over a ViewPager whose pages are
 * `ImportWalletFragment` instances, with the window marked secure. The "key_cold_mode" extra
 * chooses which tab-title array is used. It also decides whether the channel-specific scrollable
 * tab styling may apply. Tab position n is passed to the fragment as TAB_INDICES[n].
 * `setShadowVisible` lets callers show or hide the top shadow view once `initData` has found it.
 */
package com.brilefen.wallet.model.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.brilefen.wallet.view.SlidingTabLayout;

import unnamed.ChannelUtils;
import unnamed.DensityUtils;

public class ImportWalletActivity extends BaseActivity {

    public final static int[] TAB_INDICES = new int[]{0, 1, 2, 3, 4};
    public View shadowView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止截屏 !!
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_import_wallet;
    }

    @Override
    public int getTitleRes() {
        return R.string.import_wallet;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.import_wallet);
        Intent intent = getIntent();
        boolean coldMode = intent.getBooleanExtra("key_cold_mode", false);

        ViewPager tabContent = findViewById(R.id.import_pager);
        // Keeps one page on each side of the current tab alive.
        tabContent.setOffscreenPageLimit(1);
        SlidingTabLayout slidingTab = findViewById(R.id.import_tab);

        String[] titles;
        if (coldMode) {
            titles = getResources().getStringArray(R.array.import_wallet_tabs_cold);
        } else {
            titles = getResources().getStringArray(R.array.import_wallet_tabs);
        }
        tabContent.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles, coldMode));
        slidingTab.setEndHasMargin(false);

        slidingTab.setCurrentTab(0);

        // Cold mode always keeps equal-width tabs. Custom margins, padding and unequal spacing
        // apply only outside it, when the channel asks for them.
        if (!coldMode && ChannelUtils.useScrollableTabs(getApplicationContext())) {
            RelativeLayout.LayoutParams tabParams = (RelativeLayout.LayoutParams) slidingTab.getLayoutParams();
            tabParams.leftMargin = (int) getResources().getDimension(R.dimen.import_tab_margin);
            tabParams.rightMargin = (int) getResources().getDimension(R.dimen.import_tab_margin);
            slidingTab.setLayoutParams(tabParams);
            slidingTab.setTabPadding(getResources().getDimension(R.dimen.import_tab_padding));
            slidingTab.setTabSpaceEqual(false);
        }
        // Called after the adapter is set, so the tab strip can bind to the pager's pages using
        // these titles.
        slidingTab.setViewPager(tabContent, titles);


        shadowView = findViewById(R.id.loading_mask);
        // Gives the mask a 3dp elevation so it draws a shadow above the content.
        ViewCompat.setElevation(shadowView, DensityUtils.dpToPx(3.0F));
    }

    /**
     * 设置顶部阴影是否可见
     *
     * @param visible 是否可见
     */
    public void setShadowVisible(boolean visible) {
        if (visible) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
    }

    public static int[] getTabIndices() {
        // Returns the shared array itself, so a caller that changes an element changes the tab
        // mapping for every adapter.
        return TAB_INDICES;
    }

    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public String[] titles;
        public boolean coldMode;

        public TabPagerAdapter(FragmentManager fm, String[] titles, boolean coldMode) {
            super(fm);
            this.titles = titles;
            this.coldMode = coldMode;
        }

        @Override
        public int getCount() {
            // The tab count follows the title array, and a null array yields no pages.
            return (titles != null) ? titles.length : 0;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position indexes TAB_INDICES, so more than five titles would throw
            // ArrayIndexOutOfBoundsException. A FragmentStatePagerAdapter destroys off-screen
            // fragments and keeps their saved state.
            return ImportWalletFragment.newInstance(getTabIndices()[position], coldMode);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
