/*
 * Shows a list of recently opened DApps in a RecyclerView and lets the user open each one or mark
 * it as a favourite. The list is filled from a DAppListViewModel, whose recent-DApp LiveData feeds
 * updateRecentList; a few methods instead read RecentDAppRepository directly, with a limit chosen
 * by getRecentLimit. The recentApps field is the backing list shared with the inner RecentAdapter,
 * so every path that replaces or changes it then notifies the adapter. Opening a DApp goes through
 * an optional warning dialog, or a go-home dialog when the parent store reports no wallet, and
 * each open or favourite change is sent to analytics. Across recreation, the list, scroll position
 * and language flag are saved and compared to decide whether to restore the position or refetch.
 */
package com.brilefen.wallet.model.dapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModel;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModelFactory;
import com.brilefen.wallet.model.main.DappStoreFragment;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.RxBus;
import com.selmedex.qpocket.MainApplication;
import com.selmedex.qpocket.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DAppFavoriteRepository;
import unnamed.DAppFormatter;
import unnamed.FragmentInjector;
import com.bumptech.glide.load.DecodeFormat;
import unnamed.GlideApp;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import unnamed.RecentDAppRepository;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class DappStoreRecentFragment extends DAppChildFragment {

    /**
     * Defaults to 3 until onCreate reads "account_type" from the arguments; it selects both the
     * ViewModel fetch and the repository limit.
     */
    public int accountType = 3;

    public RecyclerView recyclerView;
    public String dappType;
    public LinearLayoutManager layoutManager;

    /**
     * Backing list read by RecentAdapter; it is null until onCreate or onActivityCreated assigns
     * it, and getItemCount treats null as an empty list.
     */
    public List<QWRecentDApp> recentApps;

    public RecentAdapter adapter;

    public DAppListViewModel viewModel;

    public DAppListViewModelFactory viewModelFactory;

    /**
     * Packs the arguments into a Bundle so they survive fragment recreation; onCreate reads back
     * "account_type" and "dapp_type", and totalSize is stored under "dapp_position".
     */
    public static DappStoreRecentFragment newInstance(int accountType, String dappType, int totalSize) {
        DappStoreRecentFragment fragment = new DappStoreRecentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_type", accountType);
        bundle.putString("dapp_type", dappType);
        bundle.putInt("dapp_position", totalSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isDataLoaded() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Pull-to-refresh, load-more and overscroll are all turned off, so the list changes only
        // through the reload methods and the ViewModel observer.
        SmartRefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads recentApps lazily through getItemCount, so it can be attached before
        // the list exists.
        adapter = new RecentAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // Only redraws the data already held; no fetch happens here, and nothing is done while
        // recentApps is still null.
        if (recentApps != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setKeyword(String keyword) {
        if (recentApps == null) {
            return;
        }

        // The keyword is parsed as a serialized favourite, and only the first recent entry with
        // the same URL is refreshed, which reruns onBindViewHolder and recomputes its favourite
        // icon; if no URL matches, nothing changes.
        DAppFavorite dAppFavorite = DAppFavorite.fromString(keyword);

        int size = recentApps.size();
        for (int i = 0; i < size; i++) {
            QWRecentDApp qwRecentDApp = recentApps.get(i);
            if (TextUtils.equals(dAppFavorite.getUrl(), qwRecentDApp.getUrl())) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void reload() {
        // The fetch is asynchronous; its result arrives through the LiveData observed in
        // onViewCreated and lands in updateRecentList.
        viewModel.fetchRecentDApps(accountType);
    }


    /**
     * Confirming starts HomeActivity and closes the dialog; cancelling only closes it.
     */
    public final void showGoHomeDialog() {
        final ConfirmDialog goHomeDialog = new ConfirmDialog(getActivity());
        goHomeDialog.setTitle(R.string.dapp_is_open);
        goHomeDialog.setContent(R.string.dapp_is_open_tips);
        goHomeDialog.setCancelButton(R.string.cancel, v -> goHomeDialog.dismiss());
        goHomeDialog.setConfirmButton(R.string.confirm, v -> {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            goHomeDialog.dismiss();
        });
        goHomeDialog.show();
    }

    public final void reloadRecentApps() {
        viewModel.fetchRecentDApps(accountType);
    }

    /**
     * True only when the parent DappStoreFragment exists and its hasNoWallet() returns true;
     * callers then show the go-home dialog instead of opening, and send an empty address to
     * analytics.
     */
    public final boolean isStoreFragmentActive() {
        return getParentDappStore() != null && getParentDappStore().hasNoWallet();
    }

    /**
     * Unlike reload, this reads the repository synchronously and replaces recentApps with the
     * returned list; the adapter and scroll are touched only if initView has already created the
     * adapter.
     */
    public void reloadAndScrollTop() {
        recentApps = new RecentDAppRepository(MainApplication.getAppContext()).listRecent(getRecentLimit(accountType));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }
    }

    public void reloadRecentList() {
        recentApps = new RecentDAppRepository(MainApplication.getAppContext()).listRecent(getRecentLimit(accountType));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mutates the existing list in place, so recentApps must already be assigned; LiveData
     * delivers only once the fragment is started, after onActivityCreated has set the list on
     * every path.
     */
    public final void updateRecentList(List<QWRecentDApp> qwRecentDApps) {
        recentApps.clear();
        recentApps.addAll(qwRecentDApps);
        adapter.notifyDataSetChanged();

        // The parent's refresh indicator is stopped only when this tab is the one visible to the
        // user.
        if (getUserVisibleHint()) {
            getParentDappStore().setRefreshing(false);
        }
    }

    public void onAppClicked(QWRecentDApp qwRecentDApp) {
        if (isStoreFragmentActive()) {
            showGoHomeDialog();
            return;
        }
        openDAppWithWarning(qwRecentDApp);

    }

    public final void openDApp(QWRecentDApp qwRecentDApp) {
        StoreWebViewActivity.launch(requireActivity(), qwRecentDApp);
        TCAgent.onEvent(requireActivity(), "dApp", qwRecentDApp.getUrl());
        // The address argument is empty when the parent reports no wallet and is the parent's
        // current address otherwise; dappType tags the event with this tab's category.
        AnalyticsTracker.trackOpenDApp(requireActivity(), qwRecentDApp.getUrl(), isStoreFragmentActive() ? "" : getParentDappStore().getCurrentAddress(), dappType);
    }

    public final void openDAppWithWarning(QWRecentDApp qwRecentDApp) {
        // While the tips preference says to show them, opening waits for confirmation; ticking the
        // checkbox before confirming calls AppPrefs.hideDAppTips, and cancelling opens nothing.
        if (AppPrefs.shouldShowDAppTips(requireContext())) {
            final ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(R.string.dapp_open_tips_title);
            dialog.setContent(R.string.dapp_open_tips);
            dialog.setCheckBoxVisible(true);
            dialog.setCancelButton(R.string.cancel, v -> dialog.dismiss());
            dialog.setConfirmButton(R.string.confirm, v -> {
                openDApp(qwRecentDApp);
                if (dialog.isChecked()) {
                    AppPrefs.hideDAppTips(requireContext());
                }
                dialog.dismiss();
            });
            dialog.show();

        } else {
            openDApp(qwRecentDApp);
        }
    }

    /**
     * Maps the account type to the maximum number of entries requested from RecentDAppRepository.
     * For example, the default accountType 3 gives 195, type 4 gives 0, and any unlisted type
     * falls through to 99999999.
     */
    public final int getRecentLimit(int accountType) {
        switch (accountType) {
            case 3:
                return 195;
            case 2:
                return 60;
            case 4:
                return 0;
            default:
                return 99999999;
        }
    }

    public class RecentAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        /**
         * Linear scan of the parent's favoriteList by URL; it returns false when there is no
         * parent or the list is null or empty, so such rows render unselected.
         */
        public final boolean isFavorite(QWRecentDApp qwRecentDApp) {
            DappStoreFragment parent = getParentDappStore();
            if (parent == null) {
                return false;
            }

            ArrayList<DAppFavorite> favorites = parent.favoriteList;
            if (favorites == null || favorites.isEmpty()) {
                return false;
            }

            for (DAppFavorite favorite : favorites) {
                if (TextUtils.equals(favorite.getUrl(), qwRecentDApp.getUrl())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return recentApps != null ? recentApps.size() : 0;
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.dapp_item, parent, false);
            return new BaseViewHolder(viewRoot);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // A bind for a position at or beyond the current list size returns early, leaving the
            // row with its previous content.
            if (position >= recentApps.size()) return;

            QWRecentDApp appInfo = recentApps.get(position);
            String iconUrl = appInfo.getIconUrl();
            ImageView ivIcon = holder.getView(R.id.iv_icon);
            // Icons are decoded as ARGB_8888 bitmaps with corners rounded by 10 pixels and are
            // cross-faded in once loaded.
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10)).format(DecodeFormat.PREFER_ARGB_8888);
            GlideApp.with(ivIcon).asBitmap().load(iconUrl).apply(requestOptions).transition(BitmapTransitionOptions.withCrossFade()).into(ivIcon);
            holder.setText(R.id.tv_name, appInfo.getName());
            holder.setText(R.id.tv_desc, DAppFormatter.formatSubtitle(getContext(), appInfo));

            ImageView ivFavorite = (ImageView) holder.getView(R.id.ic_favorite);
            // The favourite state is recomputed on every bind, which is why adapter notifications
            // refresh it; the row's DApp is kept as the view tag so onFavoriteClick can recover
            // it.
            ivFavorite.setSelected(isFavorite(appInfo));
            ivFavorite.setTag(appInfo);
            ivFavorite.setOnClickListener(this::onFavoriteClick);
            ivFavorite.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(v -> onAppClicked(appInfo));

        }

        public final void onFavoriteClick(View v) {
            // The icon's selected state stands for the current favourite state: selected means
            // delete by URL, otherwise insert. The icon, the RxBus event (1122 on removal, 1121 on
            // addition, both carrying the favourite as JSON) and analytics change only when the
            // repository call returns true.
            QWRecentDApp qwDApp = (QWRecentDApp) v.getTag();
            DAppFavoriteRepository repository = new DAppFavoriteRepository(getContext());
            DAppFavorite favorite = new DAppFavorite(qwDApp);
            String json = new Gson().toJson(favorite);
            if (v.isSelected()) {
                if (repository.deleteByUrl(favorite.getUrl())) {
                    v.setSelected(false);
                    RxBus.get().send(1122, json);
                    AnalyticsTracker.trackRemoveFavorite(requireActivity(), qwDApp.getUrl(), !isStoreFragmentActive() ? getParentDappStore().getCurrentAddress() : "");
                }
            } else {
                if (repository.insert(favorite)) {
                    v.setSelected(true);
                    RxBus.get().send(1121, json);
                    AnalyticsTracker.trackAddFavorite(requireActivity(), qwDApp.getUrl(), !isStoreFragmentActive() ? getParentDappStore().getCurrentAddress() : "");
                }
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restoration runs only when saved state exists and initView has already attached the
        // adapter; otherwise the list starts empty and a fetch is requested.
        if (savedInstanceState != null && recyclerView.getAdapter() != null) {
            List<QWRecentDApp> appInfos = savedInstanceState.getParcelableArrayList("dapp_save_data");
            // An empty saved list, or a saved language flag that differs from the current
            // ChannelUtils.isChinese result, discards the saved data and refetches through the
            // ViewModel.
            if (appInfos == null || appInfos.isEmpty()) {
                recentApps = new ArrayList<>();
                reloadRecentApps();
            } else if (savedInstanceState.getBoolean("dapp_language_cn") != ChannelUtils.isChinese(getContext())) {
                recentApps = new ArrayList<>();
                reloadRecentApps();
            } else {
                // The displayed list is always reread from the repository, and the saved list only
                // chooses the scroll. For example, a saved position 4 with offset -30 scrolls so
                // item 4's top sits 30 pixels above the list's top edge.
                List<QWRecentDApp> newRecentApps = new RecentDAppRepository(MainApplication.getAppContext()).listRecent(getRecentLimit(accountType));
                recentApps = new ArrayList<>(newRecentApps);
                //如果数据源相同则就恢复当前的位置，否则滚到最顶部
                if (!newRecentApps.isEmpty() && appInfos.get(0).equals(newRecentApps.get(0))) {
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    int firstPosition = savedInstanceState.getInt("dapp_save_position");
                    int offset = savedInstanceState.getInt("dapp_save_off");
                    layoutManager.scrollToPositionWithOffset(firstPosition, offset);
                } else {
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        } else {
            recentApps = new ArrayList<>();
            reloadRecentApps();
        }

        // super is called only after recentApps has been assigned on every branch above.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs first so that viewModelFactory is set before onViewCreated builds the
        // ViewModel with it.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only while dappType is still empty, so an instance whose fields are
        // already set keeps them; the empty list is created here only on a fresh start, leaving
        // restored instances to onActivityCreated.
        if (TextUtils.isEmpty(dappType)) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                accountType = bundle.getInt("account_type");
                dappType = bundle.getString("dapp_type");
            }
            if (savedInstanceState == null) {
                recentApps = new ArrayList<>();
            }

        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Besides the list, this saves the first visible position, its top offset (0 when that
        // view is not laid out), and the current language flag that onActivityCreated compares on
        // restore.
        if (recentApps != null) {
            outState.putParcelableArrayList("dapp_save_data", (ArrayList<? extends Parcelable>) recentApps);
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(firstPosition);
            int offset = view != null ? view.getTop() : 0;
            outState.putInt("dapp_save_position", firstPosition);
            outState.putInt("dapp_save_off", offset);
            outState.putBoolean("dapp_language_cn", ChannelUtils.isChinese(getContext()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to this fragment and built by the injected factory; observing
        // with the fragment as owner ties delivery to its lifecycle, so results reach
        // updateRecentList only while it is started.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DAppListViewModel.class);
        viewModel.getRecentDApps().observe(this, this::updateRecentList);
    }

}
