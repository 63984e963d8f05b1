/*
 * Runs the dApp store screen: a looping banner gallery, a horizontal row of favorite dApps, and a
 * tab pager of dApp categories whose tabs depend on the selected wallet's account type. An
 * activity-scoped MainWallerViewModel supplies the wallet, favorites and banners as live data.
 * onWalletChanged and refreshTabs turn that data into a freshly built TabPagerAdapter through
 * setupTabs, gated by the isPendingReload flag that onCreate and a wallet switch set. After the
 * first load, RxBus and EventBus events add, remove, swap or reload favorites and the Recent tab,
 * and pass the changes on to the added child fragments. Pull-to-refresh is enabled only while the
 * app bar is fully expanded and no horizontal list is being dragged.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Intent;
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
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.MySwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWBannerApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SupportBaseFragment;
import com.brilefen.wallet.model.dapp.DAppChildFragment;
import com.brilefen.wallet.model.dapp.DAppFavoriteManagerActivity;
import com.brilefen.wallet.model.dapp.DappStoreChildFragment;
import com.brilefen.wallet.model.dapp.DappStorePublicSaleFragment;
import com.brilefen.wallet.model.dapp.DappStoreRecentFragment;
import com.brilefen.wallet.model.main.view.UpdatableFragmentPagerAdapter;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.store.DAppSearchActivity;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.FavoriteChangeEvent;
import com.brilefen.wallet.rx.MessageEvent;
import com.brilefen.wallet.rx.RecentChangeEvent;
import com.brilefen.wallet.rx.RxBus;
import com.brilefen.wallet.rx.Subscribe;
import com.brilefen.wallet.view.BannerIndicator;
import com.brilefen.wallet.view.ScrollGallery;
import com.brilefen.wallet.view.SlidingTabLayout;
import com.tendcloud.tenddata.TCAgent;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import unnamed.AppPrefs;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.FragmentInitCallback;
import unnamed.ChannelUtils;
import unnamed.ViewAnimUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import com.bumptech.glide.load.DecodeFormat;
import unnamed.ToastUtils;
import unnamed.RecentDAppRepository;
import unnamed.AppConfig;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.GlideApp;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

/**
 * Acts as its own favorite-row item click listener, which initView registers on favoriteAdapter.
 */
public class DappStoreFragment extends SupportBaseFragment implements FragmentInitCallback, OnItemClickListener {

    /**
     * Scoped to the host activity through ViewModelProvider, so other users of the same provider
     * and class get this instance; created in onActivityCreated only when still null.
     */
    public MainWallerViewModel walletViewModel;
    /**
     * Last wallet delivered by the selected-wallet stream; null means there is none, which blocks
     * opening dApps and the wallet manager and drops the address from search and analytics.
     */
    public QWWallet wallet;
    /**
     * Account type whose tabs, favorites and banners are shown; starts at 3, is restored from
     * saved state in initView, and is replaced in onWalletChanged, where type 5 is stored as 4.
     */
    public int accountType = 3;
    /**
     * When true, the next wallet delivery reloads favorites and banners and rebuilds the tabs even
     * if the account type is unchanged; set with the adapters in onCreate and after a wallet
     * switch, cleared by refreshTabs and onWalletChanged.
     */
    public boolean isPendingReload;
    /**
     * Rebuilds tabs on getWalletLive updates until a non-null wallet reaches onWalletChanged,
     * which detaches it and sets this field to null.
     */
    public Observer<QWWallet> walletLiveObserver = wallet -> refreshTabs();

    public MySwipeRefreshLayout refreshLayout;
    /**
     * Latest AppBarLayout offset: 0 when fully expanded, negative while collapsed; every scroll
     * listener below checks it before turning pull-to-refresh on.
     */
    public int verticalOffset;

    public BannerPagerAdapter bannerAdapter;
    public ViewGroup bannerContainer;
    public ScrollGallery bannerGallery;
    public BannerIndicator bannerIndicator;
    public View layoutFavorite;
    public RecyclerView rvFavorite;
    public DappFavoriteAdapter favoriteAdapter;
    /**
     * Separate copy of the loaded favorites used for add and remove lookups; the adapter keeps its
     * own list.
     */
    public ArrayList<DAppFavorite> favoriteList;

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;

    public ImageView ivAccountType;

    /**
     * Creates the fragment with an empty arguments bundle; nothing is passed in.
     */
    public static DappStoreFragment newInstance() {
        Bundle args = new Bundle();

        DappStoreFragment fragment = new DappStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dapp_store;
    }

    @Override
    public int getTitleRes() {
        return R.string.dapp;
    }

    /**
     * Relies on bannerAdapter and favoriteAdapter having been created in onCreate. Tabs are not
     * bound here; that waits for the first wallet update.
     */
    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        ((AppBarLayout) rootView.findViewById(R.id.appBarLayout)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            this.verticalOffset = verticalOffset;
            // Refresh is allowed only at offset 0 or above, that is, with the app bar fully
            // expanded.
            if (verticalOffset >= 0) {
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setEnabled(false);
            }
        });

        bannerIndicator = rootView.findViewById(R.id.indicator);
        bannerIndicator.init();
        bannerContainer = rootView.findViewById(R.id.banner_container);
        bannerGallery = rootView.findViewById(R.id.banner_gallery);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page back to a banner index for the indicator; with 2 banners,
                // page 1073741823 gives 1.
                bannerIndicator.setCurrentItem(position % bannerAdapter.banners.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While expanded, dragging the gallery sideways turns refresh off so the gesture
                // is not taken as a pull, and settling turns it back on; the idle state leaves it
                // unchanged. When collapsed it stays off.
                if (verticalOffset >= 0) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        refreshLayout.setEnabled(false);
                    } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        rootView.findViewById(R.id.favorite_more).setOnClickListener(v -> openFavoriteManager());
        layoutFavorite = rootView.findViewById(R.id.favorite_layout);
        rvFavorite = rootView.findViewById(R.id.rv_favorite);
        rvFavorite.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFavorite.setAdapter(favoriteAdapter);
        favoriteAdapter.setOnItemClickListener(this);
        rvFavorite.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Same rule as the pagers, except that idle also re-enables refresh, so only
                // active dragging or settling of the favorite row blocks it.
                if (verticalOffset >= 0) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        refreshLayout.setEnabled(false);
                    } else {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Gap width that lets four 60dp icons plus 38dp of fixed margin fill the screen with three
        // equal gaps. On a 1080 px wide screen at 3 px per dp: (1080 - 114 - 720) / 3 = 82 px.
        int offset = (int) (((getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(38.0F) - DensityUtils.dp2px(60.0F) * 4.0F) / 3.0F));
        // Transparent vertical divider of that width, serving only as spacing between favorite
        // items.
        FlexibleDividerDecoration dividerItemDecoration = new VerticalDividerItemDecoration.Builder(requireContext())
                .color(Color.TRANSPARENT)
                .size(offset)
                .build();
        rvFavorite.addItemDecoration(dividerItemDecoration);

        viewPager = rootView.findViewById(R.id.dapp_viewpager);
        // Keeps one page on each side of the current tab alive, so neighbouring tab fragments are
        // retained while swiping.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setIsAlignParent(true);
        // Applies the same refresh-enable rule as the banner gallery, and also manages the spinner
        // when the selected tab changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears any spinner left by the previous page, then shows it again only if the
                // newly selected page is still loading.
                setRefreshing(false);
                if (isPageReady(position)) {
                    setRefreshing(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (verticalOffset >= 0) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        refreshLayout.setEnabled(false);
                    } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        rootView.findViewById(R.id.search).setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), DAppSearchActivity.class);
            // The search screen learns whether a wallet exists and gets the current address only
            // when one does.
            intent.putExtra("has_wallet", !hasNoWallet());
            if (wallet != null) {
                intent.putExtra("key_token_address", wallet.getCurrentAddress());
            }
            startActivity(intent);
            // Passing 0, 0 turns off the activity transition animation for the search screen.
            requireActivity().overridePendingTransition(0, 0);
        });

        ivAccountType = rootView.findViewById(R.id.icon_account_type);
        rootView.findViewById(R.id.layout_wallet).setOnClickListener(v -> openWalletManager());

        // Restores the type written by onSaveInstanceState; getInt yields 0 if the key is missing.
        if (savedInstanceState != null) {
            accountType = savedInstanceState.getInt("account_type");
        }

    }

    /**
     * Passes the current account type and an empty address when there is no wallet.
     */
    public final void openFavoriteManager() {
        DAppFavoriteManagerActivity.start(requireActivity(), accountType, wallet != null ? wallet.getCurrentAddress() : "");
    }

    public final void openWalletManager() {
        // Ignores repeated taps that ChannelUtils.isFastClick reports as too quick.
        if (ChannelUtils.isFastClick()) {
            return;
        }
        // no wallet，create or import now
        if (wallet == null) {
            if (hasNoWallet()) {
                buildNoWalletDialog();
            }
            return;
        }
        // The result returns through onActivityResult under request code 1000.
        Intent intent = new Intent(requireActivity(), WalletManagerActivity.class);
        intent.putExtra("key_wallet", wallet);
        startActivityForResult(intent, 1000);
        AnalyticsTracker.trackWalletManagerOpen(requireContext());
    }

    public boolean hasNoWallet() {
        return wallet == null;
    }

    /**
     * Requires a wallet, since it dereferences wallet directly; call it only after hasNoWallet
     * returns false.
     */
    public String getCurrentAddress() {
        return wallet.getCurrentAddress();
    }

    /**
     * Gets the fragment at that position from the pager adapter through instantiateItem and
     * returns its isDataLoaded flag; the cast requires every tab fragment to be a
     * DAppChildFragment.
     */
    public final boolean isPageReady(int position) {
        DAppChildFragment fragment = (DAppChildFragment) pagerAdapter.instantiateItem(viewPager, position);
        return fragment.isDataLoaded();
    }

    /**
     * Walks every fragment the pager adapter has recorded and calls loadData only on those still
     * added; null entries and detached fragments are skipped, and a null map means there is
     * nothing to do.
     */
    public final void refreshChildren() {
        LongSparseArray<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return;
        }
        for (int i = 0, size = fragments.size(); i < size; i++) {
            DAppChildFragment fragment = (DAppChildFragment) fragments.valueAt(i);
            if (fragment != null && fragment.isAdded()) {
                fragment.loadData();
            }
        }
    }

    /**
     * Same walk as refreshChildren, but hands the changed favorite string to each added child
     * through setKeyword.
     */
    public final void notifyChildrenFavoriteChanged(String url) {
        LongSparseArray<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return;
        }
        for (int i = 0, size = fragments.size(); i < size; i++) {
            DAppChildFragment fragment = (DAppChildFragment) fragments.valueAt(i);
            if (fragment != null && fragment.isAdded()) {
                fragment.setKeyword(url);
            }
        }
    }

    /**
     * Rebinds the gallery so it rebuilds its pages for the new list, then adds it back to the
     * emptied container. With zero or one banner, getCount gives zero or one page, and the
     * indicator and auto-scroll are off. With two or more, the gallery starts at page 1073741822,
     * just below half of Integer.MAX_VALUE, so it can be swiped a long way in either direction.
     * With 2 banners, that page maps to banner 0.
     */
    public final void onBannersLoaded(List<QWBannerApp> banners) {
        bannerContainer.removeAllViews();
        int realPagerSize = banners.size();
        bannerAdapter.setBanners(banners);
        bannerGallery.setAdapter(bannerAdapter);
        if (realPagerSize <= 1) {
            bannerIndicator.setVisibility(View.GONE);
            bannerGallery.setAutoScroll(false);
        } else {
            bannerIndicator.setVisibility(View.VISIBLE);
            bannerIndicator.setCount(realPagerSize);
            bannerGallery.setCurrentItem(1073741822);
            bannerGallery.setAutoScroll(true);
        }

        bannerContainer.addView(bannerGallery);
    }

    /**
     * Stores a copy in favoriteList while the adapter takes the list as given, hides the row when
     * it is empty, then calls loadData on every added child fragment and logs the count together
     * with the current address, or an empty one.
     */
    public final void onFavoritesLoaded(List<DAppFavorite> favoriteList) {
        this.favoriteList = new ArrayList<>(favoriteList);
        favoriteAdapter.setNewData(favoriteList);

        if (!favoriteList.isEmpty()) {
            layoutFavorite.setVisibility(View.VISIBLE);
        } else {
            layoutFavorite.setVisibility(View.GONE);
        }

        refreshChildren();
        AnalyticsTracker.trackFavoritesShown(requireContext(), wallet != null ? wallet.getCurrentAddress() : "", favoriteList.size());
    }

    /**
     * RxBus code 1121, delivered on the main thread: parses the string with
     * DAppFavorite.fromString and moves that favorite to the front of both lists, first removing
     * any equal entry so it is not listed twice.
     */
    @Subscribe(code = 1121, threadMode = com.brilefen.wallet.rx.ThreadMode.MAIN)
    public void rxBusEventFavorite(String keyword) {
        DAppFavorite favorite = DAppFavorite.fromString(keyword);
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();
        }
        favoriteList.remove(favorite);
        int adapterIndex = favoriteAdapter.getData().indexOf(favorite);
        if (adapterIndex != -1) {
            favoriteAdapter.remove(adapterIndex);
        }
        favoriteList.add(0, favorite);
        // A hidden row is first expanded to 140dp, and the item is inserted 300 ms later. A
        // visible row gets the item at once and scrolls to position 0 to show it.
        if (layoutFavorite.getVisibility() == View.GONE) {
            ViewAnimUtils.show(layoutFavorite, (int) DensityUtils.dp2px(140.0F));
            layoutFavorite.postDelayed(() -> favoriteAdapter.addData(0, favorite), 300L);
        } else {
            favoriteAdapter.addData(0, favorite);
            rvFavorite.scrollToPosition(0);
        }
        // Children receive the raw string, not the parsed favorite.
        notifyChildrenFavoriteChanged(keyword);
    }

    /**
     * RxBus code 1122. The value "more" means a full favorites reload for the current account
     * type. Any other value is parsed as a favorite and matched by URL only, and the index found
     * in favoriteList is also the one removed from the adapter. With nothing loaded yet, it
     * returns without notifying the children.
     */
    @Subscribe(code = 1122, threadMode = com.brilefen.wallet.rx.ThreadMode.MAIN)
    public void rxBusEventClear(String url) {
        if ("more".equals(url)) {
            walletViewModel.loadFavorites(accountType);
            return;
        }

        DAppFavorite favorite = DAppFavorite.fromString(url);
        if (favoriteList == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < this.favoriteList.size(); i++) {
            if (TextUtils.equals(favorite.getUrl(), this.favoriteList.get(i).getUrl())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            favoriteList.remove(position);
            favoriteAdapter.remove(position);
        }

        // Hides the row once the list is empty, whether or not this call removed anything.
        if (favoriteList.isEmpty()) {
            ViewAnimUtils.hide(layoutFavorite);
        }
        notifyChildrenFavoriteChanged(url);
    }

    /**
     * RxBus code 1123 with exactly two URLs; any other shape is ignored. It swaps the two matching
     * entries in the adapter's own data list and redraws the whole list. If either URL is absent,
     * nothing moves. If both URLs are equal, the else-if leaves position2 at -1, so nothing moves
     * either.
     */
    @Subscribe(code = 1123, threadMode = com.brilefen.wallet.rx.ThreadMode.MAIN)
    public void rxBusEventMove(String[] urls) {
        if (urls == null || urls.length != 2) {
            return;
        }
        List<DAppFavorite> list = favoriteAdapter.getData();
        int position1 = -1, position2 = -1;
        for (int i = 0, size = list.size(); i < size; i++) {
            if (TextUtils.equals(list.get(i).getUrl(), urls[0])) {
                position1 = i;
            } else if (TextUtils.equals(list.get(i).getUrl(), urls[1])) {
                position2 = i;
            }
        }
        if (position1 != -1 && position2 != -1) {
            Collections.swap(list, position1, position2);
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any FavoriteChangeEvent triggers a full reload for the current account type; the result
     * comes back through onFavoritesLoaded.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(FavoriteChangeEvent event) {
        walletViewModel.loadFavorites(accountType);
    }

    /**
     * Reloads the first added DappStoreRecentFragment found among the pager's fragments and stops
     * there; without a Recent tab, nothing happens.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusRecentUpdate(RecentChangeEvent event) {
        LongSparseArray<Fragment> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return;
        }
        for (int i = 0, size = fragments.size(); i < size; i++) {
            if (fragments.valueAt(i) instanceof DappStoreRecentFragment) {
                DappStoreRecentFragment fragment = (DappStoreRecentFragment) fragments.valueAt(i);
                if (fragment != null && fragment.isAdded()) {
                    fragment.reloadRecentList();
                    break;
                }
            }
        }
    }

    /**
     * Runs on each getWalletLive update while that observer is attached. It rebuilds only when
     * isPendingReload is set, and then selects the "Hot" tab if one exists. Otherwise it
     * reattaches the same adapter and keeps the tab layout's current tab. In every case it clears
     * the flag and updates the account icon.
     */
    public final void refreshTabs() {
        int currentItem = -1;

        if (isPendingReload) {
            walletViewModel.loadFavorites(accountType);
            walletViewModel.loadBanners(accountType);

            setupTabs(accountType);

            for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
                if (TextUtils.equals("Hot", pagerAdapter.getTabKey(i))) {
                    currentItem = i;
                }
            }
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        if (currentItem == -1) {
            currentItem = tabLayout.getCurrentTab();
        }
        // Clamps the index into the tab range: tab 7 of 5 becomes 4, and -1 becomes 0. With zero
        // tabs the result is -1.
        tabLayout.setCurrentTab(Math.min(Math.max(0, currentItem), pagerAdapter.getCount() - 1));

        isPendingReload = false;
        updateAccountIcon();
    }

    /**
     * Once a real wallet arrives, the walletLive observer is removed and nulled for good. After
     * that, only the selected-wallet stream drives reloads, and onActivityCreated will not
     * re-attach it.
     */
    public final void onWalletChanged(QWWallet wallet) {
        if (wallet != null && walletLiveObserver != null) {
            walletViewModel.getWalletLive().removeObserver(walletLiveObserver);
            walletLiveObserver = null;
        }
        this.wallet = wallet;

        // Works on a local copy so the old type can still be compared below; a null wallet keeps
        // the current type.
        int accountType = this.accountType;
        int currentItem = -1;
        if (wallet != null) {
            accountType = wallet.getCurrentAccount().getType();
            // Type 5 uses type 4's tabs, favorites and banners, and is stored as 4.
            if (accountType == 5) {
                accountType = 4;
            }
        }
        // Rebuilds when a reload is pending or the type changed. Unlike refreshTabs, the default
        // here is tab 0, so types whose setupTabs list has no "Hot" key (1 and 4) open on their
        // first tab instead of the previous one.
        if (isPendingReload || accountType != this.accountType) {
            walletViewModel.loadFavorites(accountType);
            walletViewModel.loadBanners(accountType);

            setupTabs(accountType);

            currentItem = 0;
            for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
                if (TextUtils.equals("Hot", pagerAdapter.getTabKey(i))) {
                    currentItem = i;
                }
            }
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        if (currentItem == -1) {
            currentItem = tabLayout.getCurrentTab();
        }
        tabLayout.setCurrentTab(Math.min(Math.max(0, currentItem), pagerAdapter.getCount() - 1));

        // Committed only after the rebuild above has used the local value.
        this.accountType = accountType;
        isPendingReload = false;
        updateAccountIcon();
    }

    /**
     * Refreshes only the visible tab. The Recent tab reloads without checking the network. Any
     * other tab needs a connection; without one, the spinner stops and a retry toast is shown. The
     * else branch casts to DAppChildFragment, so every non-Recent tab must be one.
     */
    public final void onRefresh() {
        Object o = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (o instanceof DappStoreRecentFragment) {
            ((DappStoreRecentFragment) o).reload();
        } else {
            if (!NetworkUtils.isNetworkConnected(requireContext())) {
                refreshLayout.setRefreshing(false);
                ToastUtils.showToast(requireActivity(), R.string.network_error_retry_later);
                return;
            }
            ((DAppChildFragment) o).reload();
        }
    }

    /**
     * @param source 0: from favorite 1: from banner
     */
    public final void openDApp(QWRecentDApp app, int source) {
        // When consent is required, the dApp opens only after the user taps yes, and ticking the
        // checkbox also records the choice through markDAppConsentShown.
        if (!AppPrefs.isDAppConsentRequired(requireContext())) {
            openDAppWebView(app, source);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(R.string.dialog_wallet_connection_title);
            dialog.setMessage(R.string.dialog_wallet_connection_tips);
            dialog.setShowCheckBox(true);
            dialog.setNegativeButton(R.string.common_cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.common_yes, v -> {
                openDAppWebView(app, source);
                if (dialog.isChecked()) {
                    AppPrefs.markDAppConsentShown(requireContext());
                }
                dialog.dismiss();
            });
            dialog.show();
        }
    }

    /**
     * Opens the page, then logs to two analytics sinks with a label chosen by source: 0 gives
     * "dApp" and "Favorite", and any other value gives "Banner". The address is empty when there
     * is no wallet.
     */
    public final void openDAppWebView(QWRecentDApp app, int source) {
        StoreWebViewActivity.launch(requireActivity(), app);
        TCAgent.onEvent(requireActivity(), source == 0 ? "dApp" : "Banner", app.getUrl());
        if (source == 0) {
            AnalyticsTracker.trackDAppOpen(requireActivity(), app.getUrl(), wallet != null ? wallet.getCurrentAddress() : "", "Favorite");
        } else {
            AnalyticsTracker.trackDAppOpen(requireActivity(), app.getUrl(), wallet != null ? wallet.getCurrentAddress() : "", "Banner");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (walletViewModel == null) {
            // The cast requires the host to be MainActivity, whose viewModelFactory builds the
            // model; being activity-scoped, the model outlives this fragment's view.
            walletViewModel = new ViewModelProvider(requireActivity(), ((MainActivity) requireActivity()).viewModelFactory).get(MainWallerViewModel.class);
        }

        // Observed with the fragment's view as owner, so the observer goes away with the view
        // and the latest wallet selection is delivered again when it starts.
        walletViewModel.getSelectedWallet().observe(getViewLifecycleOwner(), this::onWalletChanged);
        // Attached only while the observer still exists, that is, until a non-null wallet has been
        // delivered.
        if (walletLiveObserver != null) {
            walletViewModel.getWalletLive().observe(getViewLifecycleOwner(), walletLiveObserver);
        }

        walletViewModel.getFavoritesLive().observe(getViewLifecycleOwner(), this::onFavoritesLoaded);
        walletViewModel.getBannersLive().observe(getViewLifecycleOwner(), this::onBannersLoaded);

        // On first creation or after a wallet switch, asks the model to refreshAll.
        if (isPendingReload) {
            walletViewModel.refreshAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initView when the fragment is recreated.
        outState.putInt("account_type", accountType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are created only when absent, and isPendingReload is set together with them, so
        // the first wallet delivery builds the tabs, favorites and banners.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerPagerAdapter(this);
            favoriteAdapter = new DappFavoriteAdapter(R.layout.item_dapp_store_favorite, new ArrayList<>());
            isPendingReload = true;
        }

        // Registration spans onCreate to onDestroy, which covers more than the view's lifetime;
        // onDestroy undoes both.
        RxBus.get().register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Offers to open HomeActivity when there is no wallet; cancel just closes the dialog.
     */
    public final void buildNoWalletDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.wallet_no_wallet);
        dialog.setMessage(R.string.wallet_create_import_first);
        dialog.setNegativeButton(R.string.common_cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.common_yes, v -> {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful result from the wallet manager (request 1000) that carries
        // data. Choosing a new wallet tells MainActivity to switch and reload its pages, and sets
        // isPendingReload so the next wallet delivery rebuilds everything even if the type is
        // unchanged. Either way, the wallet list is refreshed.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1000) {
            if (data.getBooleanExtra("key_choose_new_wallet", false)) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.onWalletSwitched();
                    activity.reloadPages();
                }
                isPendingReload = true;
                if (walletViewModel != null) {
                    walletViewModel.refreshWallets();
                }
            } else {
                if (walletViewModel != null) {
                    walletViewModel.refreshWallets();
                }
            }
        }
    }

    /**
     * An EventBus subscriber for MessageEvent. If the first tab is already Recent, it reloads that
     * tab and scrolls it to the top. Otherwise it prepends a Recent tab and selects current + 1,
     * so the same page stays selected after every tab shifts right: "Game" at index 1 moves to 2.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRecent(MessageEvent event) {
        if ("Recent".equals(pagerAdapter.getRecentTabName())) {
            LongSparseArray<Fragment> fragments = pagerAdapter.getFragments();
            if (fragments == null) {
                return;
            }
            for (int i = 0, size = fragments.size(); i < size; i++) {
                if (fragments.valueAt(i) instanceof DappStoreRecentFragment) {
                    DappStoreRecentFragment fragment = (DappStoreRecentFragment) fragments.valueAt(i);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.reloadAndScrollTop();
                        break;
                    }
                }
            }
        } else {
            int currentItem = tabLayout.getCurrentTab();
            pagerAdapter.addRecentTab();
            pagerAdapter.notifyDataSetChanged();
            tabLayout.setViewPager(viewPager);
            tabLayout.setCurrentTab(currentItem + 1);
        }
    }

    /**
     * Maps the account type to the category value that setupTabs passes to listRecent; types 2, 3
     * and 4 have their own values, and every other type gets the default.
     */
    public final int getCategoryCode(int accountType) {
        int category;
        switch (accountType) {
            case 2:
                category = 60;
                break;
            case 3:
                category = 195;
                break;
            case 4:
                category = 0;
                break;
            default:
                category = 99999999;
        }
        return category;
    }

    /**
     * Without a wallet, only the no-wallet dialog shows; otherwise the favorite at that adapter
     * position opens with source 0.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (hasNoWallet()) {
            buildNoWalletDialog();
            return;
        }
        List<DAppFavorite> data = favoriteAdapter.getData();
        DAppFavorite favorite = data.get(position);
        openDApp(new QWRecentDApp(favorite), 0);
    }

    /**
     * Types 4 and 5 share one icon; any type other than 1, 3, 4 or 5 gets the last remaining
     * drawable.
     */
    public final void updateAccountIcon() {
        if (accountType == 1) {
            ivAccountType.setImageResource(R.drawable.icon_mine_qkc_normal);
        } else if (accountType == 3) {
            ivAccountType.setImageResource(R.drawable.icon_mine_eth_normal);
        } else if (accountType != 4 && accountType != 5) {
            ivAccountType.setImageResource(R.drawable.drawable_account_solana);
        } else {
            ivAccountType.setImageResource(R.drawable.icon_mine_bnb_normal);
        }
    }

    /**
     * Builds a new TabPagerAdapter from parallel titles, keys and ids, so each title array must
     * match its key list in count and order. Ids act as pager item ids: 9999 marks Recent and 8888
     * Public-Sale, which getItem maps to their own fragment classes.
     */
    public final void setupTabs(int accountType){

        List<String> titles;
        List<String> keys;
        List<Integer> ids = new ArrayList<>();

        if (accountType == 1){
            // Type 1 on network 255 gets a Utility tab and a Public-Sale tab; on any other network
            // it gets only Utility. Types 1 and 4 return early, so they never get a Recent tab or
            // a padding change.
            if (AppConfig.networkId.intValue() == 255) {
                String[] titleArray = getResources().getStringArray(R.array.dapp_titles_qkc_vega);
                titles = new ArrayList<>(Arrays.asList(titleArray));
                String[] keyArray = {"Utility", "Public-Sale"};
                keys = new ArrayList<>(Arrays.asList(keyArray));

                ids.add(0);
                ids.add(8888);
            }else {
                String[] titleArray = getResources().getStringArray(R.array.dapp_titles_qkc);
                titles = new ArrayList<>(Arrays.asList(titleArray));
                String[] keyArray = {"Utility"};
                keys = new ArrayList<>(Arrays.asList(keyArray));
                ids.add(0);
            }

            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, keys, ids);
            pagerAdapter.setTabType(accountType);
            return;
        }

        if (accountType == 4){
            String[] titleArray = getResources().getStringArray(R.array.dapp_titles_eth);
            titles = new ArrayList<>(Arrays.asList(titleArray));
            String[] keyArray = {"Finance"};
            keys = new ArrayList<>(Arrays.asList(keyArray));
            ids.add(0);

            pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, keys, ids);
            pagerAdapter.setTabType(accountType);
            return;
        }


        // A mainland channel or country code "SG" uses the five-key set without "High-risk";
        // everyone else gets six keys.
        String countryCode = AppPrefs.getCountryCode(requireContext());
        // default tabs
        if (ChannelUtils.isMainlandChannel(requireContext()) ||
                (!TextUtils.isEmpty(countryCode) && "SG".equals(countryCode))) {

            String[] titleArray = getResources().getStringArray(R.array.dapp_titles_bnb);
            titles = new ArrayList<>(Arrays.asList(titleArray));
            String[] keyArray = {"Hot", "Game", "Exchange", "Finance", "Utility"};
            keys = new ArrayList<>(Arrays.asList(keyArray));

        } else {
            String[] titleArray = getResources().getStringArray(R.array.dapp_titles_all);
            titles = new ArrayList<>(Arrays.asList(titleArray));
            String[] keyArray = {"Hot", "Game", "Exchange", "High-risk", "Finance", "Utility"};
            keys = new ArrayList<>(Arrays.asList(keyArray));

            if (ChannelUtils.isRestrictedChannel(requireContext())) {
                // Index 3 is "High-risk" in the six-key list; it is removed from titles and keys
                // together to keep them parallel.
                titles.remove(3);
                keys.remove(3);
            }
        }

        // Ordinary tabs take ids 0 to n-1 from their position, assigned before Recent is inserted,
        // so they keep those ids once it is.
        for (int i = 0; i < titles.size(); i++) {
            ids.add(i);
        }

        int category = getCategoryCode(accountType);
        RecentDAppRepository recentDAppRepository = new RecentDAppRepository(requireContext());
        List<QWRecentDApp> byCategory = recentDAppRepository.listRecent(category);
        // Adds a Recent tab in front only if history exists for this account type's category.
        if (!byCategory.isEmpty()) {
            titles.add(0, getResources().getString(R.string.recent_dapp));
            keys.add(0, "Recent");
            ids.add(0, 9999);
        }

        // ajust tab padding
        if (titles.size() <= 5) {
            // Counted after Recent is added: five keys plus Recent makes six tabs, which gets the
            // compact padding.
            tabLayout.setTabPadding(getResources().getDimension(R.dimen.tab_padding_spacious));
        } else {
            tabLayout.setTabPadding(getResources().getDimension(R.dimen.tab_padding_compact));
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, keys, ids);
        pagerAdapter.setTabType(accountType);

    }

    /**
     * Does nothing until initView has set refreshLayout.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Keeps references to the lists it is given, so addRecentTab changes them in place.
     */
    public class TabPagerAdapter extends UpdatableFragmentPagerAdapter {

        public List<String> titles;
        public List<String> keys;
        public int tabType;
        public final List<Integer> tabIds;

        public TabPagerAdapter(FragmentManager fm, List<String> titles, List<String> keys, List<Integer> tabIds) {
            super(fm);
            this.titles = titles;
            this.keys = keys;
            this.tabIds = tabIds;
        }

        /**
         * Key of the first tab, compared with "Recent" to check whether that tab exists.
         */
        public final String getRecentTabName() {
            return keys.get(0);
        }

        public final void addRecentTab() {
            titles.add(0, getResources().getString(R.string.recent_dapp));
            keys.add(0, "Recent");
            tabIds.add(0, 9999);
        }

        public String getTabKey(int position) {
            return keys.get(position);
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Id 9999 builds a DappStoreRecentFragment, 8888 a DappStorePublicSaleFragment, and
            // anything else a DappStoreChildFragment; each receives the account type, key and id.
            if (9999 == tabIds.get(position)){
                return DappStoreRecentFragment.newInstance(tabType, keys.get(position), tabIds.get(position));
            }
            if (8888 == tabIds.get(position)){
                return DappStorePublicSaleFragment.newInstance(tabType, keys.get(position), tabIds.get(position));
            }
            return DappStoreChildFragment.newInstance(tabType, keys.get(position), tabIds.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Uses the tab id, not the index, as the item id, so inserting Recent at 0 leaves the
            // other tabs' ids unchanged.
            return tabIds.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Finds the fragment's new index by matching its getDappPosition against tabIds. After
            // Recent is prepended to [0, 1, 2], the fragment reporting 1 is at index 2. A fragment
            // with no match gets POSITION_NONE.
            int position = ((DAppChildFragment) object).getDappPosition();
            for (int i = 0; i < tabIds.size(); i++) {
                Integer longId = tabIds.get(i);
                if (longId.equals(position)) {
                    return i;
                }
            }
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    /**
     * Holds the fragment through a WeakReference and checks on each use that it is still there and
     * attached to an activity.
     */
    public static class BannerPagerAdapter extends PagerAdapter {

        public WeakReference<DappStoreFragment> fragmentRef;
        public ArrayList<QWBannerApp> banners = new ArrayList<>();

        public BannerPagerAdapter(DappStoreFragment fragmentRef) {
            this.fragmentRef = new WeakReference<>(fragmentRef);
        }

        /**
         * Maps a virtual page to a banner index, returning 0 for an empty list instead of dividing
         * by zero.
         */
        public int toRealPosition(int position) {
            int size = banners.size();
            if (size == 0) {
                return 0;
            }
            return position % size;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            position = toRealPosition(position);
            DappStoreFragment fragment = fragmentRef.get();
            // With the fragment gone or detached, returns the container without adding a page
            // view.
            if (fragment == null || fragment.getActivity() == null) {
                return container;
            }

            QWBannerApp banner = banners.get(position);
            Object icon = banner.getBackgroundURL();
            int defIconRes = -1;
            // Banners in the "default" category load a bundled drawable, chosen by channel,
            // instead of their background URL.
            if ("default".equals(banner.getCategory())) {
                defIconRes = ChannelUtils.isMainlandChannel(fragment.context) ? R.drawable.icon_default_banner_sg : R.drawable.icon_default_banner;
            }
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_dapp_store_banner, container, false);
            ImageView ivBanner = view.findViewById(R.id.dapp_store_banner);
            // Decodes at full ARGB_8888 quality, shows a grey placeholder, and loads a 10%
            // thumbnail first.
            RequestOptions requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(new ColorDrawable(Color.parseColor("#e2e2e2")));
            GlideApp.with(fragment)
                    .asBitmap()
                    .load(defIconRes != -1 ? defIconRes : icon)
                    .apply(requestOptions)
                    .thumbnail(0.1f)
                    .into(ivBanner);

            // The tag carries the banner to onBannerClick.
            view.setTag(banner);
            view.setOnClickListener(this::onBannerClick);

            container.addView(view);
            return view;
        }

        /**
         * Ignores banners without a URL, shows the no-wallet dialog when there is no wallet, and
         * otherwise opens the dApp with source 1.
         */
        public final void onBannerClick(View view) {
            DappStoreFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }

            QWBannerApp banner = (QWBannerApp) view.getTag();
            if (TextUtils.isEmpty(banner.getUrl())) {
                return;
            }

            if (fragment.hasNoWallet()) {
                fragment.buildNoWalletDialog();
                return;
            }

            fragment.openDApp(new QWRecentDApp(banner), 1);
        }

        @Override
        public int getCount() {
            // Two or more banners report Integer.MAX_VALUE pages, so the gallery loops through
            // them by position modulo size; a single banner is one fixed page.
            if (banners.isEmpty()) {
                return 0;
            } else if (banners.size() > 1) {
                return Integer.MAX_VALUE;
            } else {
                return 1;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            // The page view itself is the key returned by instantiateItem.
            return view == obj;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Copies into the adapter's own list; the pager sees the change only after rebinding,
         * which onBannersLoaded does.
         */
        public final void setBanners(List<QWBannerApp> banners) {
            this.banners.clear();
            this.banners.addAll(banners);
        }
    }


    /**
     * Binds each favorite's icon and name into item_dapp_store_favorite rows.
     */
    public static class DappFavoriteAdapter extends BaseQuickAdapter<DAppFavorite, BaseViewHolder> {

        public DappFavoriteAdapter(int layoutResId, @Nullable List<DAppFavorite> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DAppFavorite favorite) {
            String url = favorite.getIconUrl();
            ImageView imageView = helper.getView(R.id.dapp_icon);
            // The RoundedCorners radius of 10 is in pixels; the icon fades in once loaded.
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888);
            GlideApp.with(imageView)
                    .asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(imageView);

            helper.setText(R.id.dapp_name, favorite.getName());
        }
    }

}
