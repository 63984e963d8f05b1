/*
 * Shows a list of wealth products in a RecyclerView with category headers, filled from a
 * fragment-scoped view model through four LiveData streams: a full list, next pages, rate updates
 * and a loading flag. Pull-to-refresh reloads the list, and a footer load-more asks for a page
 * that starts at the current list size. Tapping an item runs wallet checks against the store
 * fragment before it opens the product's DApp page. The list and scroll position are saved with
 * the instance state and reused only while the language flag is unchanged. A delayed handler
 * message 123 is re-armed for ten minutes after each loading change or rate update.
 */
package com.brilefen.wallet.model.wealth;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.MySwipeRefreshLayout;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.wealth.table.QWWealth;
import com.brilefen.wallet.model.main.view.SectionDecoration;
import com.brilefen.wallet.model.store.StoreWebViewActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.model.wealth.viewmodel.WealthListViewModel;
import com.brilefen.wallet.model.wealth.viewmodel.WealthListViewModelFactory;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.GlideRequest;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.StickyHeaderProvider;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.GlideApp;
import unnamed.FragmentInjector;

public class WealthStoreChildFragment extends WealthChildFragment {

    /**
     * Replaced by a new instance on every full list, and null until the first one arrives.
     */
    public StoreAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Shared with the adapter, which reads this field on every call, so assigning a new list takes
     * effect at the next notify.
     */
    public List<QWWealth> wealthList;

    @Inject
    public WealthListViewModelFactory viewModelFactory;
    public WealthListViewModel viewModel;

    /**
     * The next three flags let the no-network toast wait until the page is visible, and show it
     * once: errorShown is never reset here.
     */
    public boolean userVisible = false;
    public boolean errorShown = false;
    public boolean networkErrorPending;
    public MySwipeRefreshLayout swipeRefresh;
    public LinearLayoutManager layoutManager;
    public SmartRefreshLayout smartRefresh;
    public SectionDecoration sectionDecoration;

    /**
     * Packs the type and index into the arguments bundle under "dapp_type" and "dapp_position".
     */
    public static WealthStoreChildFragment newInstance(String type,int index) {
        WealthStoreChildFragment pageFragment = new WealthStoreChildFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dapp_type", type);
        bundle.putInt("dapp_position",index);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Pull-to-refresh comes from swipeRefresh only, and smartRefresh is used only for its
        // footer, so its own refresh and auto load-more are turned off.
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        smartRefresh = view.findViewById(R.id.smartRefresh);
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setEnableAutoLoadMore(false);
        smartRefresh.setEnableOverScrollBounce(false);
        smartRefresh.setFooterHeight(30f);
        smartRefresh.setOnLoadMoreListener(smartRefreshLayout -> onLoadMore());

        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Only hands the current list to the view model, and shows no spinner.
     */
    @Override
    public void refresh() {
        viewModel.updateWealthList(wealthList);
    }

    /**
     * Does nothing when there is no store fragment.
     */
    public final void forwardPosition(int position) {
        if (getStoreFragment() != null) {
            getStoreFragment().openWalletManager(position);
        }
    }

    public final void showGoToHomeDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.tips);
        dialog.setMessage(R.string.wallet_alert);
        dialog.setNegativeButton(R.string.btn_cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.confirm, v -> {
            startActivity(new Intent(getActivity(),HomeActivity.class));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Offline on a fresh start, the pending error is flagged and the toast waits for visibility,
     * but the list is still requested. Online, the spinner is shown before the request.
     */
    public final void loadInitialData(Bundle savedInstanceState) {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            if (savedInstanceState == null) {
                networkErrorPending = true;
                showErrorIfNeeded();
            }

            viewModel.loadWealthList(true);
        } else {
            swipeRefresh.setRefreshing(true);
            viewModel.loadWealthList(true);
        }
    }

    /**
     * Each of these three checks returns false when getStoreFragment() is null.
     */
    public final boolean isWalletAvailable(QWWealth wealth) {
        return getStoreFragment() != null && getStoreFragment().hasWalletType(wealth.getChainType());
    }

    public final boolean isWalletUnlocked(QWWealth wealth) {
        return getStoreFragment() != null && getStoreFragment().isFeatureEnabled(wealth.getChainType());
    }

    /**
     * True when the store fragment reports hasNoWallet().
     */
    public final boolean hasWallet() {
        return getStoreFragment() != null && getStoreFragment().hasNoWallet();
    }

    /**
     * The checks run in this order and the first match wins. With no store fragment, the first
     * check is false and the second passes, so a confirm dialog opens whose confirm button does
     * nothing.
     */
    public void onWealthClicked(QWWealth wealth) {
        if (hasWallet()) {
            showGoToHomeDialog();
        } else if (!isWalletAvailable(wealth)) {
            showConfirmDialog(wealth.getChainType());
        } else if (!isWalletUnlocked(wealth)) {
            showNoPermissionDialog();
        } else {
            openWealthDetail(wealth);
        }
    }

    /**
     * During a pull-to-refresh, paging is refused by feeding an empty page, which ends the footer
     * as failed. Otherwise the next page is asked for from offset wealthList.size(), for example
     * 20 when 20 items are loaded.
     */
    public final void onLoadMore() {
        if (swipeRefresh.isRefreshing()) {
            appendWealthList(new ArrayList<>());
        } else {
            viewModel.loadNextPage(wealthList.size());
        }
    }

    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            swipeRefresh.setRefreshing(false);
            ToastUtils.showToast(requireActivity(), R.string.no_network_connection);
            return;
        }

        viewModel.loadWealthList(false);
    }

    /**
     * Removing first leaves at most one message 123 pending, due 10*60*1000 = 600000 ms after the
     * latest loading change.
     */
    public final void updateRefreshState(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
        //reset 10 min timer
        handler.removeMessages(123);
        handler.sendEmptyMessageDelayed(123,10*60*1000);
    }

    /**
     * Clears and refills the existing list rather than replacing it, builds a fresh adapter, and
     * swaps the section decoration so only one is attached.
     */
    public final void showWealthList(List<QWWealth> wealths) {
        wealthList.clear();
        wealthList.addAll(wealths);
        adapter = new StoreAdapter();
        if (sectionDecoration != null) {
            recyclerView.removeItemDecoration(sectionDecoration);
        }
        sectionDecoration = new SectionDecoration(adapter);
        recyclerView.addItemDecoration(sectionDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Headers are redrawn from a cache in the decoration, so it is invalidated on
                // every scroll.
                sectionDecoration.invalidateCache();
            }
        });
    }

    /**
     * An empty page finishes the footer with failure. A non-empty one is appended, the footer
     * finishes at once, and 350 ms later the list scrolls 120 px to reveal the new rows.
     */
    public final void appendWealthList(List<QWWealth> wealths) {
        if (wealths.isEmpty()) {
            smartRefresh.finishLoadMore(false);
        } else {
            wealthList.addAll(wealths);
            adapter.notifyDataSetChanged();
            smartRefresh.finishLoadMore(0);
            if (!wealths.isEmpty()) {
                smartRefresh.postDelayed(() -> recyclerView.smoothScrollBy(0, 120), 350);
            }
        }
    }

    /**
     * Copies only the rate from each update whose id matches a loaded item. The first match wins,
     * and ids that are not loaded are ignored. A null or empty update leaves the list alone but
     * still re-arms the timer.
     */
    public final void updateWealthItems(List<QWWealth> wealths) {
       if (wealths != null && !wealths.isEmpty() && wealthList != null) {
           for (QWWealth wealth : wealthList) {
               for (QWWealth updatedWealth : wealths) {
                   if (TextUtils.equals(updatedWealth.getId(), wealth.getId())) {
                       wealth.setRate(updatedWealth.getRate());
                       break;
                   }
               }
           }

           if (adapter != null) {
               adapter.notifyDataSetChanged();
           }
       }

       //reset 10 min timer
        handler.removeMessages(123);
        handler.sendEmptyMessageDelayed(123,10*60*1000);
    }

    /**
     * Wraps the product in a QWRecentDApp for the web view and logs its name.
     */
    public final void openDApp(QWWealth wealth) {
        StoreWebViewActivity.launchWealthDApp(requireActivity(), new QWRecentDApp(wealth));
        AnalyticsTracker.trackDAppOpened(requireActivity(), wealth.getName());
    }

    public final void showNoPermissionDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.unlock_hint_wallet);
        dialog.setPositiveButton(R.string.confirm, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The chain type is passed on as the position for openWalletManager.
     */
    public final void showConfirmDialog(int update_my_wallet) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.store_confirm_desc);
        dialog.setNegativeButton(R.string.btn_cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.confirm, v -> {
            forwardPosition(update_my_wallet);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * While the hint preference is on, a reminder with a checkbox comes first. Only confirming
     * with the box ticked turns the hint off, and cancel neither opens the page nor changes the
     * preference.
     */
    public final void openWealthDetail(QWWealth wealth) {
        if (AppPrefs.shouldShowDAppHint(requireContext())) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle(R.string.reminder);
            dialog.setMessage(R.string.use_dapp_store_hint);
            dialog.setCheckBoxVisible(true);
            dialog.setNegativeButton(R.string.btn_cancel, v -> dialog.dismiss());
            dialog.setPositiveButton(R.string.confirm, v -> {
                openDApp(wealth);
                if (dialog.isChecked()) {
                    AppPrefs.disableDAppHint(requireContext());
                }
                dialog.dismiss();
            });
            dialog.show();
        } else {
            openDApp(wealth);
        }
    }

    /**
     * Called both after loading starts and on visibility changes, so whichever comes second shows
     * the toast.
     */
    public final void showErrorIfNeeded() {
        if (networkErrorPending && userVisible && !errorShown) {
            errorShown = true;
            ToastUtils.showToast(requireActivity(), R.string.no_network_connection);
        }
    }

    /**
     * The list and scroll position are reused only when there is saved state, the RecyclerView
     * already has an adapter, the saved list is non-empty and the language flag matches the
     * current one. Any other case starts a fresh list and loads again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null || recyclerView.getAdapter() == null) {
            wealthList = new ArrayList<>();
            loadInitialData(savedInstanceState);
        } else {
            List<QWWealth> savedData = savedInstanceState.getParcelableArrayList("dapp_save_data");
            if (savedData == null || savedData.isEmpty()) {
                wealthList = new ArrayList<>();
                loadInitialData(savedInstanceState);
            } else {
                boolean lastLanguageCn = savedInstanceState.getBoolean("dapp_language_cn");
                if (lastLanguageCn != ChannelUtils.isChinese(getContext())) {
                    wealthList = new ArrayList<>();
                    loadInitialData(savedInstanceState);
                } else {
                    // The adapter reads the field, so a notify is enough to show the restored
                    // copy.
                    wealthList = new ArrayList<>(savedData);
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                    int position = savedInstanceState.getInt("dapp_save_position");
                    int offset = savedInstanceState.getInt("dapp_save_off");
                    layoutManager.scrollToPositionWithOffset(position, offset);
                }
            }
        }

        //start 10 min timer
        handler.sendEmptyMessageDelayed(123,10*60*1000);
    }

    /**
     * Injection runs before super so viewModelFactory is set before onViewCreated uses it.
     */
    @Override
    public void onAttach(Context context) {
        FragmentInjector.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a restore, wealthList stays null until onActivityCreated assigns it, which is why the
        // adapter and updateWealthItems check for null.
        if (savedInstanceState == null) {
            wealthList = new ArrayList<>();
        }

        handler = new FragmentHandler(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the pending message so it does not arrive while no view exists. onActivityCreated
        // posts it again.
        super.onDestroyView();
        //cancel 10 min timer
        handler.removeMessages(123);
    }

    /**
     * Every assignment of wealthList in this class creates an ArrayList, which the cast relies on.
     * With an empty list the first visible position is -1, so no view is found and the offset
     * stays 0.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (wealthList != null) {
            outState.putParcelableArrayList("dapp_save_data", (ArrayList<? extends Parcelable>) wealthList);
            int position = layoutManager.findFirstVisibleItemPosition();
            View item = layoutManager.findViewByPosition(position);
            int off = 0;
            if (item != null) {
                off = item.getTop();
                // A row that starts a section has a header drawn above it, so the header height is
                // subtracted. With a top of 40 px and a 32 px header, the saved offset is 8.
                if (position == 0) {
                    off = off - sectionDecoration.getHeaderView(recyclerView,0).getHeight();
                } else {
                    int up = position - 1;
                    if (up >= 0) {
                        if (!TextUtils.equals(wealthList.get(position).getCategory(),wealthList.get(up).getCategory())) {
                            off = off - sectionDecoration.getHeaderView(recyclerView,0).getHeight();
                        }
                    }
                }
            }

            outState.putInt("dapp_save_position", position);
            outState.putInt("dapp_save_off", off);
            outState.putBoolean("dapp_language_cn", ChannelUtils.isChinese(getContext()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the fragment, so it outlives view recreation, while the
        // observers follow the view lifecycle.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(WealthListViewModel.class);

        viewModel.getLoading().observe(getViewLifecycleOwner(), this::updateRefreshState);
        viewModel.getWealthList().observe(getViewLifecycleOwner(), this::showWealthList);
        viewModel.getNextPageList().observe(getViewLifecycleOwner(), this::appendWealthList);
        viewModel.getUpdatedList().observe(getViewLifecycleOwner(),this::updateWealthItems);
    }

    /**
     * Records visibility so a pending offline toast shows once the page is seen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        showErrorIfNeeded();
    }


    /**
     * An inner class, so it reads the fragment's current wealthList and strings on each call.
     */
    public class StoreAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderProvider<BaseViewHolder> {


        @Override
        public long getHeaderId(int position) {
            return getGroupId(wealthList.get(position));
        }

        /**
         * Only the exact category "Staking" gets id 100. Every other category, and a null item,
         * shares id 0.
         */
        public final long getGroupId(QWWealth wealth) {
            if (wealth == null) {
                return 0;
            } else if ("Staking".equals(wealth.getCategory())) {
                return 100;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            return wealthList != null ? wealthList.size() : 0;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
            TextView header = holder.itemView.findViewById(R.id.header);
            String tag = wealthList.get(position).getCategory();
            // Only "lending" and "staking", in any case, are translated; any other category,
            // null included, is shown as it comes.
            if ("lending".equalsIgnoreCase(tag)) {
                tag = getString(R.string.wealth_lending);
            } else if ("staking".equalsIgnoreCase(tag)) {
                tag = getString(R.string.wealth_staking);
            }
            header.setText(tag);
        }

        @Override
        public BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wealth_store_header, parent, false);
            return new BaseViewHolder(view);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wealth_store, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // Guards against binds for positions beyond a list that has shrunk.
            if (position >= wealthList.size()) {
                return;
            }
            QWWealth item = wealthList.get(position);

            ImageView imageView = holder.getView(R.id.image);
            GlideRequest<Bitmap> request = GlideApp.with(imageView).asBitmap();
            request.load(item.getIcon());
            request.into(imageView);
            holder.setText(R.id.title,item.getTitle());

            // An empty or null label becomes "", which splits to one empty entry, so the first
            // text view stays visible with no text. Only a string of commas, such as ",,", splits
            // to zero entries and hides all three.
            String label = item.getLabels();
            if (TextUtils.isEmpty(label)) {
                label = "";
            }

            String[] labels = label.split(",");
            if (labels.length > 0) {
                for (int i = 0, len = labels.length; i < len; i++) {
                    // Entries are compared lowercased but untrimmed, so "No lock-up" matches and "
                    // no lock-up" does not.
                    if(TextUtils.equals(labels[i].toLowerCase(),"no lock-up")){
                        labels[i] = getResources().getString(R.string.wealth_no_lock);
                    }
                }
            }

            TextView label1 = holder.getView(R.id.text1);
            TextView label2 = holder.getView(R.id.text2);
            TextView label3 = holder.getView(R.id.text3);

            // At most three labels are shown, and any further entries are ignored.
            if (labels.length >= 3) {
                label1.setVisibility(View.VISIBLE);
                label1.setText(labels[0]);
                label2.setVisibility(View.VISIBLE);
                label2.setText(labels[1]);
                label3.setVisibility(View.VISIBLE);
                label3.setText(labels[2]);
            } else if (labels.length >= 2) {
                label1.setVisibility(View.VISIBLE);
                label1.setText(labels[0]);
                label2.setVisibility(View.VISIBLE);
                label2.setText(labels[1]);
                label3.setVisibility(View.GONE);
            } else if (labels.length >= 1) {
                label1.setVisibility(View.VISIBLE);
                label1.setText(labels[0]);
                label2.setVisibility(View.GONE);
                label3.setVisibility(View.GONE);
            } else {
                label1.setVisibility(View.GONE);
                label2.setVisibility(View.GONE);
                label3.setVisibility(View.GONE);
            }

            // The absolute rate is multiplied by 100, rounded half-up to two places and stripped
            // of trailing zeros. For example 0.12 gives about 12.00, which becomes "12%", and a
            // negative rate is shown with a leading "~". toPlainString keeps 10.00 as "10" and not
            // "1E+1".
            final float rawRate = item.getRate();
            String rateLabel = new BigDecimal(Math.abs(rawRate) * 100).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "%";

            if (rawRate < 0) {
                rateLabel = "~" + rateLabel;
            }
            holder.setText(R.id.rate,rateLabel);
            String param = item.getPeriod();
            if (TextUtils.equals("yearly",param.toLowerCase())) {
                param = getString(R.string.wealth_param_yearly);
            }
            holder.setText(R.id.param,param);
            View clickView = holder.getView(R.id.contain);
            // The item travels on the view's tag so one listener serves all rows.
            clickView.setTag(item);
            clickView.setOnClickListener(this::onItemClick);
        }

        public final void onItemClick(View view) {
            QWWealth wealth = (QWWealth) view.getTag();
            onWealthClicked(wealth);
        }
    }
}
