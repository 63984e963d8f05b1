/*
 * Shows the wealth store screen: a looping banner carousel above a tab pager of child store pages,
 * both driven by a shared wallet view model from the hosting MainActivity. onCreate builds the
 * banner adapter and sets pendingInit, onActivityCreated subscribes to wallet, wallet-change and
 * banner LiveData, and the first wallet update builds the tabs through updateTabs. A banner tap
 * runs through BannerPagerAdapter.onBannerClick, which checks for a wallet, a matching account
 * type and a store switch before opening the DApp page, possibly after a warning dialog. Wallet
 * switching goes out through WalletManagerActivity with request code 1000 and returns in
 * onActivityResult, which asks the view model to refresh.
 */
package com.brilefen.wallet.model.wealth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.wealth.table.QWBanner2;
import com.brilefen.wallet.base.SupportBaseFragment;
import com.brilefen.wallet.model.main.MainActivity;
import com.brilefen.wallet.model.main.WalletManagerActivity;
import com.brilefen.wallet.model.main.view.UpdatableFragmentPagerAdapter;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.view.BannerIndicator;
import com.brilefen.wallet.view.ScrollGallery;
import com.brilefen.wallet.view.SlidingTabLayout;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.view.TopBarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GlideRequest;
import unnamed.AppPrefs;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import com.bumptech.glide.load.DecodeFormat;
import unnamed.AppConfig;
import unnamed.ConfirmDialog;
import unnamed.GlideApp;

public class WealthStoreFragment extends SupportBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wealth_store;
    }

    @Override
    public int getTitleRes() {
        return R.string.wallet_wealth_chinese;
    }

    /**
     * View and state fields shared between the lifecycle callbacks, the observers and the banner
     * adapter; pendingInit stays true from the first onCreate until the first updateTabs call has
     * built the tabs.
     */
    public SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    public ScrollGallery bannerGallery;
    public BannerPagerAdapter bannerAdapter;
    public WealthStoreTabAdapter tabAdapter;
    public ViewGroup bannerContainer;
    public BannerIndicator bannerIndicator;
    public QWWallet wallet;
    public MainWallerViewModel walletViewModel;
    public boolean pendingInit;

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        TopBarView topBarView = view.findViewById(R.id.top);
        topBarView.setOnlyTitle(R.string.wallet_wealth_chinese);
        bannerIndicator = view.findViewById(R.id.indicator);
        bannerIndicator.init();
        bannerContainer = view.findViewById(R.id.banner_container);
        bannerGallery = view.findViewById(R.id.gallery);
        // bannerAdapter already exists here because onCreate creates it before the view is built.
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // The gallery reports raw positions that can be far above the banner count, so the
                // modulo turns, for example, position 7 with 3 banners into indicator dot 1.
                bannerIndicator.setCurrentItem(i % bannerAdapter.banners.size());

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setIsAlignParent(true);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        // tabAdapter is only set once updateTabs has run, so a recreated view reattaches the
        // existing tabs while a first view waits for the wallet observer to build them.
        if (tabAdapter != null) {
            viewPager.setAdapter(tabAdapter);
            tabLayout.setViewPager(viewPager);
        }
    }

    /**
     * The arguments bundle is empty; it exists so the fragment carries a non-null argument set.
     */
    public static WealthStoreFragment newInstance() {

        Bundle args = new Bundle();

        WealthStoreFragment fragment = new WealthStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Observer target for walletLiveData; the stored wallet is what hasNoWallet, hasWalletType and
     * openWalletManager read later.
     */
    public final void onWalletChanged(QWWallet wallet) {
        this.wallet = wallet;
        updateTabs();
    }

    /**
     * Opens the wallet manager restricted to one wallet type; the request code 1000 is the one
     * onActivityResult checks when the manager returns.
     */
    public void openWalletManager(int requireWalletType) {
        Intent intent = new Intent(requireActivity(), WalletManagerActivity.class);
        // Maps the banner's coin type to the wallet type the manager should show
        int scopeType;
        switch (requireWalletType) {
            case 60:
                scopeType = 2;
                break;
            case 99999999:
                scopeType = 1;
                break;
            case 195:
                scopeType = 3;
                break;
            default:
                scopeType = -1;
        }
        intent.putExtra("key_wallet", this.wallet);
        intent.putExtra("key_current_type", scopeType);
        intent.putExtra("key_show_only_type", true);
        startActivityForResult(intent, 1000);
    }

    /**
     * Shown by onBannerClick when there is no wallet; confirming leaves for HomeActivity,
     * cancelling just closes the dialog.
     */
    public final void showNoWalletDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.dialog_title_wallet_required);
        dialog.setMessage(R.string.dialog_content_wallet_required);
        dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.confirm, v -> {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * Launches the store web page for the DApp and then records the open with its URL for
     * analytics.
     */
    public final void openDApp(QWRecentDApp recentDApp) {
        StoreWebViewActivity.launchWealthDApp(requireActivity(), recentDApp);
        AnalyticsTracker.trackDAppOpen(requireActivity(), recentDApp.getUrl());
    }

    /**
     * Compares the banner's coin type with the current account's type using the same pairs as
     * openWalletManager (60 to 2, 195 to 3, 99999999 to 1); any other coin type gives false. It
     * dereferences wallet, so callers check hasNoWallet first, as onBannerClick does.
     */
    public boolean hasWalletType(int walletType) {
        int currentWalletType = wallet.getCurrentAccount().getType();
        switch (walletType) {
            case 60:
                return currentWalletType == 2;
            case 195:
                return currentWalletType == 3;
            case 99999999:
                return currentWalletType == 1;
        }
        return false;
    }

    /**
     * Only coin types 60 and 99999999 have a switch in AppConfig, each enabled when its value is
     * 1; every other type, 195 included, counts as enabled.
     */
    public boolean isFeatureEnabled(int dApp) {
        switch (dApp) {
            case 60:
                return AppConfig.ethStoreSwitch == 1;
            case 99999999:
                return AppConfig.qkcStoreSwitch.intValue() == 1;
        }
        return true;
    }

    public boolean hasNoWallet() {
        return this.wallet == null;
    }

    public final void showInfoDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.store_feature_disabled);
        dialog.setPositiveButton(R.string.confirm, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The current tab is read before any rebuild; on the first call the store is initialised, the
     * single-tab adapter is built and attached, and the selection resets to 0. The index is then
     * clamped into the adapter's range, so with one tab a stored -1 or 3 both become 0.
     */
    public final void updateTabs() {
        int current = tabLayout.getCurrentTab();
        if (pendingInit) {
            walletViewModel.initStore();
            setupTabs();
            viewPager.setAdapter(tabAdapter);
            tabLayout.setViewPager(viewPager);
            current = 0;
        }
        int safeIdx = Math.max(0, current);
        safeIdx = Math.min(safeIdx, tabAdapter.getCount() - 1);

        tabLayout.setCurrentTab(safeIdx);
        // Clearing the flag after the first run means later wallet updates only reselect a tab and
        // never rebuild the adapter.
        pendingInit = false;
    }

    /**
     * Shown when the banner needs a different account type than the current one; confirming opens
     * the wallet manager filtered to that coin type.
     */
    public final void showWalletPicker(int requireWalletType) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.store_mismatch_wallet);
        dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.confirm, v -> {
            openWalletManager(requireWalletType);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * The banner is wrapped as a QWRecentDApp so it can go through the same open path as a recent
     * DApp entry.
     */
    public final void openBannerDapp(QWBanner2 banner) {
        QWRecentDApp recentDApp = new QWRecentDApp(banner);
        // While the warning preference is on, the DApp opens only after confirmation; ticking the
        // checkbox before confirming turns the warning off for later taps, and cancelling opens
        // nothing.
        if (AppPrefs.isDAppWarningEnabled(requireContext())) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(R.string.dapp_open_warning_title);
            dialog.setMessage(R.string.dapp_open_warning);
            dialog.setCheckBoxVisible(true);
            dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.confirm, v -> {
                openDApp(recentDApp);
                if (dialog.isCheckBoxChecked()) {
                    AppPrefs.disableDAppWarning(requireContext());
                }
                dialog.dismiss();
            });
            dialog.show();
        } else {
            openDApp(recentDApp);
        }
    }

    /**
     * Observer target for the banners LiveData. The gallery is detached from its container, given
     * the new data by resetting the adapter, and added back, so the pager rebuilds its pages
     * rather than keeping stale ones.
     */
    public final void setBanners(List<QWBanner2> banners) {

        bannerContainer.removeAllViews();
        int originBannersSize = banners.size();
        bannerAdapter.replaceBanners(banners);

        bannerGallery.setAdapter(bannerAdapter);
        // With zero or one banner there is nothing to rotate, so the indicator is hidden and
        // auto-scroll stops; getCount is then 0 or 1.
        if (originBannersSize <= 1) {
            bannerIndicator.setVisibility(View.GONE);
            bannerGallery.setAutoScroll(false);

        } else {
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerIndicator.setCount(originBannersSize);
            // Starting near the middle of the Integer.MAX_VALUE page range lets the user swipe
            // both ways; with 2 banners, page 1073741822 maps to banner 0.
            bannerGallery.setCurrentItem(Integer.MAX_VALUE / 2 - 1);
            bannerGallery.setAutoScroll(true);
        }
        bannerContainer.addView(bannerGallery);

    }

    /**
     * Builds one tab whose title, key and id lists line up by position; WealthStoreTabAdapter
     * indexes all three with the same position, so they must keep equal length.
     */
    public final void setupTabs() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.wallet_wealth_chinese));
        List<String> keys = new ArrayList<>(Arrays.asList("defi"));
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            ids.add(i);
        }
        tabLayout.setTabPadding(this.getResources().getDimension(R.dimen.sliding_tab_padding_big));
        tabAdapter = new WealthStoreTabAdapter(
                getChildFragmentManager(),
                titles,
                keys,
                ids
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data is handled; a cancelled wallet manager leaves the
        // wallet as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1000:
                    boolean switchWallet = data.getBooleanExtra("key_choose_new_wallet", false);
                    // When a new wallet was chosen the host activity is told first, then the view
                    // model reloads; otherwise only the reload happens.
                    if (switchWallet) {
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.onNewWalletChosen();
                        }
                        if (walletViewModel != null) {
                            walletViewModel.refreshWallet();
                        }
                    } else {
                        if (walletViewModel != null) {
                            walletViewModel.refreshWallet();
                        }

                    }
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter null check marks the first onCreate of this instance; only then is
        // pendingInit set, which triggers loadWallet below and the tab build in updateTabs.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerPagerAdapter(this);
            pendingInit = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model comes from the activity's scope with its factory, so this fragment shares
        // wallet and banner data with the host and its other screens.
        MainActivity activity = (MainActivity) requireActivity();
        this.walletViewModel = new ViewModelProvider(requireActivity(), activity.viewModelFactory).get(MainWallerViewModel.class);
        // Wallet and banner observers are bound to the view's lifecycle, so updates stop once the
        // view is destroyed.
        this.walletViewModel.walletLiveData().observe(getViewLifecycleOwner(), this::onWalletChanged);
        // A wallet-change event reselects or, on first run, builds the tabs without replacing the
        // stored wallet.
        this.walletViewModel.walletChanged().observe(getViewLifecycleOwner(), (wallet) -> updateTabs());
        this.walletViewModel.banners().observe(getViewLifecycleOwner(), this::setBanners);
        // The wallet is loaded only on first creation; later view recreations rely on the LiveData
        // replaying its last value to the new observers.
        if (pendingInit) {
            walletViewModel.loadWallet();
        }
    }


    /**
     * Feeds the banner gallery with an endless page range; it holds the fragment weakly and every
     * callback first checks that the fragment and its activity are still there.
     */
    public static class BannerPagerAdapter extends PagerAdapter {

        public WeakReference<WealthStoreFragment> fragmentRef;

        public ArrayList<QWBanner2> banners = new ArrayList<>();


        public BannerPagerAdapter(WealthStoreFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Maps a raw page index onto the banner list, for example index 7 with 3 banners gives 1;
         * an empty list returns 0 to avoid a division by zero.
         */
        public int toRealPosition(int index) {
            int realCount = banners.size();
            if (realCount == 0) {
                return 0;
            }
            return index % realCount;
        }

        /**
         * More than one banner reports Integer.MAX_VALUE pages so swiping seems endless, one
         * banner reports a single page, and none reports zero.
         */
        @Override
        public int getCount() {
            if (banners.isEmpty()) {
                return 0;
            }
            if (banners.size() > 1) {
                return Integer.MAX_VALUE;
            } else {
                return 1;
            }
        }

        /**
         * Runs for each tapped banner, reading it from the view tag set in instantiateItem. The
         * checks run in a fixed order: a blank link does nothing, a missing wallet asks for one,
         * coin type 0 opens at once with no account or switch checks, a mismatched account offers
         * the wallet picker, a disabled store shows the info dialog, and only then is the DApp
         * opened.
         */
        public final void onBannerClick(View view) {
            WealthStoreFragment fragment = this.fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            QWBanner2 banner = (QWBanner2) view.getTag();
            if (TextUtils.isEmpty(banner.getLink())) {
                return;
            }
            if (fragment.hasNoWallet()) {
                fragment.showNoWalletDialog();
                return;
            }
            int walletType = banner.getCoinType();
            if (walletType == 0) {
                fragment.openBannerDapp(banner);
                return;
            }
            if (!fragment.hasWalletType(walletType)) {
                fragment.showWalletPicker(walletType);
                return;
            }
            if (!fragment.isFeatureEnabled(walletType)) {
                fragment.showInfoDialog();
                return;
            }
            fragment.openBannerDapp(banner);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Raw positions are mapped to the real banner first, so every looping page reuses one
            // of the stored banners.
            position = toRealPosition(position);
            WealthStoreFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                // Without a live fragment no page is built and the container itself is returned as
                // the page key.
                return container;
            }
            QWBanner2 banner = banners.get(position);
            Object img = banner.getImage();
            int placeHolderImg = -1;
            // Banners whose source is "default" show a bundled image chosen by whether
            // ChannelUtils reports the main network; other banners load their own image.
            if ("default".equals(banner.getSource())) {
                placeHolderImg = ChannelUtils.isMainnet(fragment.context)
                        ? R.mipmap.placeholder_qkc
                        : R.mipmap.placeholder_qktest;
            }
            View item = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_banner, container, false);
            ImageView bannerImg = item.findViewById(R.id.img_banner);

            // Pages decode in full ARGB_8888 and show a solid color placeholder while the image
            // loads.
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(new ColorDrawable(Color.parseColor("#e2e2e2")));


            GlideRequest<Bitmap> bitmapGlideRequest = GlideApp.with(fragment)
                    .asBitmap()
                    .load(placeHolderImg != -1
                            ? placeHolderImg
                            : img);

            // The thumbnail request shows a copy at 10% size first, then the full image replaces
            // it in the same view.
            bitmapGlideRequest.apply(options)
                    .thumbnail(0.1f)
                    .into(bannerImg);

            // The tag carries the banner to onBannerClick, so one shared click handler serves
            // every page.
            item.setTag(banner);
            item.setOnClickListener(this::onBannerClick);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The view itself is the page key returned by instantiateItem, so identity comparison
            // suffices.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * The list is copied into the adapter's own list; callers reset the adapter on the gallery
         * afterwards, as setBanners does.
         */
        public final void replaceBanners(List<QWBanner2> banners) {
            this.banners.clear();
            this.banners.addAll(banners);
        }
    }

    /**
     * Builds one child store fragment per tab from parallel title, key and id lists indexed by
     * position.
     */
    public static class WealthStoreTabAdapter extends UpdatableFragmentPagerAdapter {
        public List<String> titles;
        public List<String> tabKeys;
        public final List<Integer> tabIds;

        public WealthStoreTabAdapter(FragmentManager fm,
                                     List<String> titles,
                                     List<String> tabKeys,
                                     List<Integer> tabIds) {
            super(fm);
            this.titles = titles;
            this.tabKeys = tabKeys;
            this.tabIds = tabIds;

        }

        @Override
        public int getCount() {
            return titles != null ? titles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return WealthStoreChildFragment.newInstance(tabKeys.get(position), tabIds.get(position));
        }

        /**
         * Ids come from the id list instead of the position, so fragments are keyed by tab id.
         */
        @Override
        public long getItemId(int position) {
            return tabIds.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);
        }

        /**
         * POSITION_NONE tells the pager that no page keeps its place, so a data set change
         * recreates every tab page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
