/*
 * Lists public sales in the dApp store, using the same row layout as the dApp list. Rows are
 * filled from the view model's public-sale LiveData. The scales field, shared with the inner
 * adapter, is replaced in place on each fetch, and a completion event clears the loading flag and
 * the parent spinner. On recreation the saved list and scroll position are reused only when the
 * language still matches. Tapping a row opens the sale's detail screen, or shows the go-home
 * dialog when the parent's hasNoWallet check holds.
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
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWPublicScale;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModel;
import com.brilefen.wallet.model.dapp.viewmodel.DAppListViewModelFactory;
import com.brilefen.wallet.model.main.DappStoreFragment;
import com.brilefen.wallet.model.transaction.PublicSaleDetailActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.AnalyticsTracker;
import unnamed.ConfirmDialog;
import unnamed.ChannelUtils;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import unnamed.FragmentInjector;

public class DappStorePublicSaleFragment extends DAppChildFragment {

    public RecyclerView recyclerView;

    public SmartRefreshLayout refreshLayout;

    public LinearLayoutManager layoutManager;

    public PublicSaleAdapter adapter;

    /**
     * Backing list read directly by the adapter; null until onCreate or onActivityCreated sets it.
     */
    public List<QWPublicScale> scales;

    /**
     * Defaults to 3 until onCreate reads the arguments; passed to every public-sale fetch.
     */
    public int accountType = 3;

    public String dappType;

    public DAppListViewModel viewModel;

    @Inject
    public DAppListViewModelFactory viewModelFactory;

    /**
     * Set when an online fetch starts and cleared by onLoadFinished; isDataLoaded returns it.
     */
    public boolean loading;

    public boolean offline;

    public boolean userVisible = false;

    /**
     * Limits the offline toast to one showing per instance.
     */
    public boolean offlineToastShown = false;

    public static DappStorePublicSaleFragment newInstance(int accountType, String dappType, int position) {
        DappStorePublicSaleFragment fragment = new DappStorePublicSaleFragment();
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
        // Refresh and auto load-more are off, so dragging the footer is the only trigger for the
        // load-more listener.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        refreshLayout.setFooterHeight(30.0F);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onRefresh());
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PublicSaleAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean isDataLoaded() {
        return loading;
    }

    @Override
    public void loadData() {
        // Redraws from the current list without fetching.
        if (scales != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void setKeyword(String keyword) {

    }

    @Override
    public void reload() {
        // Refetches passing true, where the first load passes false.
        viewModel.fetchPublicScales(accountType, true);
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
        // Offline with no saved state only flags and shows the toast; offline with saved state
        // does nothing. No fetch is made while offline, so the list stays empty unless reload is
        // called.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            if (savedInstanceState == null) {
                offline = true;
                showOfflineToast();
            }
        } else {
            loading = true;
            setParentLoading(true);
            viewModel.fetchPublicScales(accountType, false);
        }
    }

    public final boolean isParentReady() {
        // True when the parent exists and its hasNoWallet check holds; row taps then show the
        // go-home dialog.
        return getParentDappStore() != null && getParentDappStore().hasNoWallet();
    }

    public final void replaceItems(List<QWPublicScale> scales) {
        // Drops results that arrive before initView has built the adapter. Otherwise it swaps the
        // contents in place, so the adapter keeps reading the same list.
        if (adapter == null) return;

        this.scales.clear();
        this.scales.addAll(scales);
        adapter.notifyDataSetChanged();
    }

    public void onRefresh() {
    }

    public void onItemClick(QWPublicScale scale) {
        if (isParentReady()) {
            showGoHomeDialog();
        } else {
            // Opens the detail screen for the sale, then records the token symbol together with
            // the parent's current address.
            PublicSaleDetailActivity.start(requireActivity(), scale);

            AnalyticsTracker.trackPublicSaleClick(requireContext(), scale.getToken().getSymbol(),
                    getParentDappStore().getCurrentAddress());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved items are reused only when the adapter is attached, the saved list is non-empty
        // and the language flag still matches. Any other case starts from an empty list and loads
        // again. No network id or list height is part of this saved state.
        if (savedInstanceState != null && recyclerView.getAdapter() != null) {
            List<QWPublicScale> dApps = savedInstanceState.getParcelableArrayList("dapp_save_data");
            if ((dApps == null) || dApps.isEmpty()) {
                scales = new ArrayList<>();
                loadInitialData(savedInstanceState);
            } else {
                boolean cn = savedInstanceState.getBoolean("dapp_language_cn");
                boolean languageFlag = ChannelUtils.isChinese(getContext());
                if (cn != languageFlag) {
                    scales = new ArrayList<>();
                    loadInitialData(savedInstanceState);
                } else {
                    scales = new ArrayList<>(dApps);

                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    int position = savedInstanceState.getInt("dapp_save_position");
                    int offset = savedInstanceState.getInt("dapp_save_off");
                    // Restores the saved first visible row at its saved top offset; e.g. position
                    // 2 with offset -40 shows row 2 shifted 40 px up.
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        } else {
            scales = new ArrayList<>();
            loadInitialData(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Injected before super.onAttach, so viewModelFactory is set by the time onViewCreated
        // uses it.
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty dappType means this instance already read its arguments, so setup stops
        // here.
        if (!TextUtils.isEmpty(dappType)) return;
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountType = bundle.getInt("account_type");
            dappType = bundle.getString("dapp_type");
        }

        // With saved state, onActivityCreated builds or restores scales.
        if (savedInstanceState == null) scales = new ArrayList<>();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (scales != null) {
            // Every assignment of scales here creates an ArrayList, which this cast relies on.
            outState.putParcelableArrayList("dapp_save_data", (ArrayList<? extends Parcelable>) scales);

            // The offset is the top of the first visible row in pixels, or 0 when that row has no
            // view, e.g. position -1 on an empty list.
            int position = layoutManager.findFirstVisibleItemPosition();
            View topView = layoutManager.findViewByPosition(position);
            int offset = 0;
            if (topView != null) offset = topView.getTop();
            outState.putInt("dapp_save_position", position);
            outState.putInt("dapp_save_off", offset);

            // Restore compares this flag with the current language and reloads when it differs.
            boolean cn = ChannelUtils.isChinese(getContext());
            outState.putBoolean("dapp_language_cn", cn);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment through the injected factory. The completed event ends loading
        // whatever value it carries.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(DAppListViewModel.class);
        viewModel.getCompleted().observe(DappStorePublicSaleFragment.this, it -> onLoadFinished());
        viewModel.getPublicScales().observe(DappStorePublicSaleFragment.this, DappStorePublicSaleFragment.this::replaceItems);
    }

    public final void setParentLoading(boolean loading) {
        // Only the visible tab toggles the parent spinner.
        if (getUserVisibleHint()) {
            DappStoreFragment dappStoreFragment = getParentDappStore();
            dappStoreFragment.setRefreshing(loading);
        }
    }

    public final void onLoadFinished() {
        setParentLoading(false);
        this.loading = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Storing visibility before showOfflineToast lets a toast held back while the tab was
        // hidden appear once it is shown.
        this.userVisible = isVisibleToUser;
        showOfflineToast();
    }

    public final void showOfflineToast() {
        // Requires offline from the first load, a visible tab, and no earlier toast.
        if (offline && userVisible && !offlineToastShown) {
            offlineToastShown = true;
            ToastUtils.show(requireActivity(), R.string.network_error);
        }
    }

    /**
     * Binds scales into the shared item_dapp_item layout; each row's token supplies the icon, name
     * and description.
     */
    public class PublicSaleAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public int getItemCount() {
            return scales != null ? scales.size() : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Skips a bind for a row beyond the current list size.
            if (position >= scales.size()) return;

            QWPublicScale scale = scales.get(position);
            QWToken token = scale.getToken();
            String url = token.getIconPath();

            ImageView icon = holder.getView(R.id.ivDApp);
            // The icon is decoded as an ARGB_8888 bitmap with 10 px rounded corners and
            // cross-faded in.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888);
            RequestBuilder<Bitmap> builder = Glide.with(icon).asBitmap();
            builder.load(url);
            builder.apply(options).transition(BitmapTransitionOptions.withCrossFade()).into(icon);

            holder.setText(R.id.tvDAppTitle, token.getName());
            // The language is checked on every bind, so a row shows the description matching the
            // language at that moment.
            if (ChannelUtils.isChinese(requireContext())) {
                holder.setText(R.id.tvDAppDescription, token.getDescriptionCn());
            } else {
                holder.setText(R.id.tvDAppDescription, token.getDescriptionEn());
            }

            ImageView ivFavorite = holder.getView(R.id.ivFavorite);
            // Public-sale rows never show the favorite star.
            ivFavorite.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(view -> onItemClick(scale));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_dapp_item, viewGroup, false);
            return new BaseViewHolder(view);
        }
    }

}
