/*
 * Shows one category of dApps as a scrolling list inside the dApp store screen. The list is filled
 * by a DAppListViewModel fetch and grows page by page when the user drags up the footer. The apps
 * field is shared by the fragment and its inner adapter: LiveData observers replace its contents
 * on a full fetch and append to it on a next-page fetch. On recreation the saved list is reused
 * only when the language, and for account type 1 the network id, still match. Row taps open the
 * dApp in a web view, and the star adds or removes a favorite and broadcasts the change.
 */
package com.brilefen.wallet.model.dapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWDApp;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModel;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModelFactory;
import com.brilefen.wallet.model.main.DappStoreFragment;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.RxBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.tenddata.TCAgent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AnalyticsTracker;
import unnamed.ConfirmDialog;
import unnamed.DAppFavoriteRepository;
import unnamed.ChannelUtils;
import unnamed.NetworkUtils;
import unnamed.AppPrefs;
import unnamed.AppConfig;
import unnamed.ToastUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import unnamed.FragmentInjector;

public class DappStoreChildFragment extends DAppChildFragment {

    public RecyclerView recyclerView;

    public SmartRefreshLayout refreshLayout;

    public LinearLayoutManager layoutManager;

    /**
     * The inner adapter reads apps directly, so every change to the list must be followed by a
     * notify call on it.
     */
    public FavoriteDAppAdapter adapter;

    /**
     * Backing list for the adapter. It stays null until onCreate builds it for a fresh start or
     * onActivityCreated builds it, which is why getItemCount and loadData check for null.
     */
    public List<QWDApp> apps;

    /**
     * Defaults to 3 until onCreate reads the arguments. The value 1 hides the favorite star and
     * adds the network id to saved state.
     */
    public int accountType = 3;

    public String dappType;

    public DAppListViewModel viewModel;

    @Inject
    public DAppListViewModelFactory viewModelFactory;

    /**
     * Set true when an online fetch starts and cleared by onLoadFinished; isDataLoaded returns it
     * as is.
     */
    public boolean loading;

    /**
     * Set only when the first load finds no network and there is no saved state. Together with the
     * next two fields it gates the offline toast.
     */
    public boolean offline;

    public boolean userVisible = false;

    /**
     * Limits the offline toast to one showing per fragment instance.
     */
    public boolean offlineToastShown = false;

    /**
     * Packs the arguments that onCreate reads back under the same keys.
     */
    public static DappStoreChildFragment newInstance(int accountType, String dappType, int position) {
        DappStoreChildFragment fragment = new DappStoreChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("account_type", accountType);
        bundle.putString("dapp_type", dappType);
        bundle.putInt("dapp_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and auto load-more are off, so the next page is requested only when the
        // user drags the 30-high footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        refreshLayout.setFooterHeight(30.0F);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadMore());
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FavoriteDAppAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean isDataLoaded() {
        return loading;
    }

    @Override
    public void loadData() {
        // Only redraws rows from the current list; no fetch starts here.
        if (apps != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setKeyword(String favoriteString) {
        // Refreshes the single row whose URL matches the favorite, so its star rebinds through
        // isFavorite. Only the first match is updated, and nothing happens before apps exists or
        // when no URL matches.
        if (apps != null) {
            DAppFavorite favorite = DAppFavorite.fromString(favoriteString);
            int itemCount = apps.size();
            for (int i = 0; i < itemCount; i++) {
                QWDApp app = apps.get(i);
                if (TextUtils.equals(favorite.getUrl(), app.getUrl())) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public void reload() {
        // Passes true to the view model, where the first load passes false.
        viewModel.fetchDAppList(accountType, dappType, true);
    }

    public final void showGoHomeDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.switch_network_title_2);
        dialog.setMessage(R.string.switch_network_description);
        dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.preference_rpc_apply, v -> {
            startActivity(new Intent(getActivity(), HomeActivity.class));
            dialog.dismiss();
        });
        dialog.show();
    }

    public final void loadInitialData(Bundle savedInstanceState) {
        // When offline, the toast is flagged only on a fresh start with no saved state, yet the
        // fetch is still issued. When online, the loading flag and parent spinner are set before
        // the fetch, and onLoadFinished clears them once the view model reports loading.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            if (savedInstanceState == null) {
                offline = true;
                showOfflineToast();
            }
            viewModel.fetchDAppList(accountType, dappType, false);
        } else {
            loading = true;
            setParentLoading(true);
            viewModel.fetchDAppList(accountType, dappType, false);
        }
    }

    public final boolean isParentReady() {
        // True when the parent store exists and its hasNoWallet check holds. Row taps then show
        // the go-home dialog, and analytics send an empty user.
        return getParentDappStore() != null && getParentDappStore().hasNoWallet();
    }

    /**
     * Observer for a full fetch. It swaps the contents in place rather than reassigning apps, so
     * the adapter keeps reading the same list object.
     */
    public final void replaceItems(List<QWDApp> dapps) {
        apps.clear();
        apps.addAll(dapps);
        adapter.notifyDataSetChanged();
    }

    public final void appendItems(List<QWDApp> dapps) {
        apps.addAll(dapps);
        adapter.notifyDataSetChanged();

        // Ends the footer animation with no delay. When the page brought rows, it waits 350 ms and
        // then scrolls down 120 px so the new rows come into view.
        refreshLayout.finishLoadMore(0);
        if (!dapps.isEmpty())
            refreshLayout.postDelayed(() -> recyclerView.smoothScrollBy(0, 120), 350);
    }

    public final void onLoadMoreFinished() {
        // Called on any view model error; the false argument ends the load-more as failed.
        refreshLayout.finishLoadMore(false);
    }

    public void onItemClick(QWDApp app) {
        if (isParentReady()) {
            showGoHomeDialog();
        } else {
            this.openDappWithWarning(app);
        }
    }

    public final void loadMore() {
        // Passes the count of items already held, e.g. 20 after a first page of 20.
        viewModel.fetchDAppListByNext(accountType, dappType, apps.size());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state is used only when the adapter is attached. A fresh fetch runs instead when
        // the saved network id differs from AppConfig.networkId, when no items were saved, or when
        // the language flag changed. Otherwise the saved items, list height and scroll position
        // come back without any fetch.
        if (savedInstanceState != null && recyclerView.getAdapter() != null) {
            BigInteger networkId = (BigInteger) savedInstanceState.getSerializable("qkc_network_id");
            if (networkId != null && AppConfig.networkId.intValue() != networkId.intValue()) {
                apps = new ArrayList<>();
                loadInitialData(savedInstanceState);
            } else {
                List<QWDApp> dApps = savedInstanceState.getParcelableArrayList("dapp_save_data");
                if ((dApps == null) || dApps.isEmpty()) {
                    apps = new ArrayList<>();
                    loadInitialData(savedInstanceState);
                } else {
                    boolean cn = savedInstanceState.getBoolean("dapp_language_cn");
                    boolean languageFlag = ChannelUtils.isChinese(getContext());
                    if (cn != languageFlag) {
                        apps = new ArrayList<>();
                        loadInitialData(savedInstanceState);
                    } else {
                        apps = new ArrayList<>(dApps);
                        // Restores the RecyclerView height recorded in onSaveInstanceState.
                        int height = savedInstanceState.getInt("dapp_save_height");

                        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                        params.height = height;
                        recyclerView.setLayoutParams(params);

                        if (recyclerView.getAdapter() != null) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        int position = savedInstanceState.getInt("dapp_save_position");
                        int offset = savedInstanceState.getInt("dapp_save_off");
                        // Puts the saved first visible row back at its saved pixel offset; e.g.
                        // position 4 with offset -35 shows row 4 shifted 35 px up.
                        layoutManager.scrollToPositionWithOffset(position, offset);
                    }
                }
            }
        } else {
            apps = new ArrayList<>();
            loadInitialData(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so viewModelFactory is set by the time
        // onViewCreated builds the view model.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty dappType means this instance already read its arguments, so the rest is
        // skipped, including creating apps.
        if (!TextUtils.isEmpty(dappType)) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountType = bundle.getInt("account_type");
            dappType = bundle.getString("dapp_type");
        }

        // With saved state, apps is left for onActivityCreated to build or restore.
        if (savedInstanceState == null) apps = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (apps != null) {
            // The network id is stored only for account type 1, so restore compares networks only
            // for that type.
            if (accountType == 1) {
                outState.putSerializable("qkc_network_id", AppConfig.networkId);
            }

            // Every assignment of apps in this class creates an ArrayList, which this cast relies
            // on.
            outState.putParcelableArrayList("dapp_save_data", (ArrayList<? extends Parcelable>) apps);
            outState.putInt("dapp_save_height", recyclerView.getLayoutParams().height);

            // Records the first visible row and its top in pixels. The offset stays 0 when that
            // row has no view, e.g. position -1 on an empty list.
            int position = layoutManager.findFirstVisibleItemPosition();
            View topView = layoutManager.findViewByPosition(position);
            int offset = 0;
            if (topView != null) offset = topView.getTop();
            outState.putInt("dapp_save_position", position);
            outState.putInt("dapp_save_off", offset);

            // Restore compares this flag with the current language and refetches when it differs.
            boolean cn = ChannelUtils.isChinese(getContext());
            outState.putBoolean("dapp_language_cn", cn);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment and built by the injected factory. The
        // observers use the fragment, not the view lifecycle, as owner.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DAppListViewModel.class);
        viewModel.getDAppList().observe(DappStoreChildFragment.this, DappStoreChildFragment.this::replaceItems);
        viewModel.getDAppNextPage().observe(DappStoreChildFragment.this, DappStoreChildFragment.this::appendItems);
        // Every error is treated as a failed page load.
        viewModel.getError().observe(DappStoreChildFragment.this, error -> onLoadMoreFinished());
        viewModel.getLoading().observe(DappStoreChildFragment.this, DappStoreChildFragment.this::onLoadFinished);
    }

    public final void onLoadFinished(boolean loading) {
        // The parent spinner follows the reported value, while the local flag is cleared on any
        // report, true or false.
        setParentLoading(loading);
        this.loading = false;
    }

    public final void setParentLoading(boolean loading) {
        // Only the visible tab drives the parent spinner, so tabs loading while hidden don't
        // toggle it.
        if (getUserVisibleHint()) {
            DappStoreFragment dappStoreFragment = getParentDappStore();
            dappStoreFragment.setRefreshing(loading);
        }
    }

    public final void openDapp(QWDApp app) {
        // Opens the web view with a QWRecentDApp wrapper of the app, then logs an analytics event
        // keyed by the app's URL.
        StoreWebViewActivity.launch(requireActivity(), new QWRecentDApp(app));
        TCAgent.onEvent(requireActivity(), "dApp", app.getUrl());

        // The user stays empty when isParentReady holds; otherwise it is the parent's current
        // address.
        String user = "";
        if (!isParentReady()) {
            user = getParentDappStore().getCurrentAddress();
        }
        AnalyticsTracker.trackOpenDApp(requireActivity(), app.getUrl(), user, dappType);
    }

    public final void openDappWithWarning(QWDApp app) {
        // With the warning preference on, the dApp opens only after the user confirms, and a
        // ticked checkbox turns the warning off for later taps. With it off, the dApp opens at
        // once.
        if (AppPrefs.isDAppWarningEnabled(requireContext())) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(R.string.dapp_network_warning_dialog_title);
            dialog.setMessage(R.string.dapp_network_warning_dialog_text);
            dialog.setCheckBoxVisible(true);

            dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.preference_rpc_apply, v -> {
                openDapp(app);

                if(dialog.isChecked()) AppPrefs.disableDAppWarning(requireContext());
                dialog.dismiss();
            });
            dialog.show();
        } else {
            openDapp(app);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is stored before showOfflineToast, so a toast held back while the tab was
        // hidden appears once it becomes visible.
        this.userVisible = isVisibleToUser;
        showOfflineToast();
    }

    public final void showOfflineToast() {
        // Shows only when all three hold: the first load found no network, the tab is visible, and
        // no toast has been shown yet.
        if (offline && userVisible && !offlineToastShown) {
            offlineToastShown = true;
            ToastUtils.show(requireActivity(), R.string.network_error);
        }
    }

    /**
     * Binds the shared apps list into item_dapp_item rows, reading accountType and the parent's
     * favorites at bind time.
     */
    public class FavoriteDAppAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public int getItemCount() {
            return apps != null ? apps.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Skips a bind for a row beyond the current list size.
            if (position >= apps.size()) return;

            QWDApp dApp = apps.get(position);
            String url = dApp.getIconUrl();

            ImageView icon = holder.getView(R.id.ivDApp);
            // The icon is decoded as an ARGB_8888 bitmap with 10 px rounded corners and
            // cross-faded in.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888);
            RequestBuilder<Bitmap> builder = Glide.with(icon).asBitmap();
            builder.load(url);
            builder.apply(options).transition(BitmapTransitionOptions.withCrossFade()).into(icon);

            holder.setText(R.id.tvDAppTitle, dApp.getName());
            holder.setText(R.id.tvDAppDescription, dApp.getDescription());
            ImageView ivFavorite = holder.getView(R.id.ivFavorite);
            // Account type 1 hides the star. For other types the recycled star gets its selection,
            // tag and listener reset on each bind.
            if (accountType == 1) {
                ivFavorite.setVisibility(View.GONE);
            } else {
                ivFavorite.setSelected(isFavorite(dApp));
                // The tag carries the app to onFavoriteClick, which reads it back.
                ivFavorite.setTag(dApp);
                ivFavorite.setOnClickListener(this::onFavoriteClick);
                ivFavorite.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(view -> onItemClick(dApp));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dapp_item, viewGroup, false);
            return new BaseViewHolder(view);
        }

        public final boolean isFavorite(QWDApp app) {
            // Linear scan of the parent's favorites by URL. Returns false when the parent is
            // missing or its list is null or empty.
            DappStoreFragment dAppStoreParent = getParentDappStore();
            if (dAppStoreParent != null) {
                ArrayList<DAppFavorite> favorites = dAppStoreParent.favoriteList;
                if (favorites == null || favorites.isEmpty()) return false;

                for (DAppFavorite favorite : favorites) {
                    if (TextUtils.equals(favorite.getUrl(), app.getUrl())) return true;
                }
            }
            return false;
        }

        public final void onFavoriteClick(View view) {
            // The star's selected state picks the action: unselected adds, selected removes. Only
            // when the repository reports success does the star flip, a bus event go out (1121 on
            // add, 1122 on remove, carrying the favorite as JSON) and analytics get recorded; on
            // failure nothing changes.
            QWDApp app = (QWDApp) view.getTag();
            DAppFavoriteRepository dataSource = new DAppFavoriteRepository(getContext());
            DAppFavorite favorite = new DAppFavorite(app);
            String favoriteString = new Gson().toJson(favorite);

            if (!view.isSelected()) {
                if (dataSource.insert(favorite)) {
                    view.setSelected(true);
                    RxBus.get().send(1121, favoriteString);

                    String user = "";
                    if (!isParentReady()) {
                        user = getParentDappStore().getCurrentAddress();
                    }
                    AnalyticsTracker.trackAddFavorite(requireActivity(), app.getUrl(), user);
                }
            } else {
                if (dataSource.deleteByUrl(favorite.getUrl())) {
                    view.setSelected(false);
                    RxBus.get().send(1122, favoriteString);

                    String user = "";
                    if (!isParentReady()) {
                        user = getParentDappStore().getCurrentAddress();
                    }
                    AnalyticsTracker.trackRemoveFavorite(requireActivity(), app.getUrl(), user);
                }
            }
        }
    }
}
