/*
 * Shows the user's favorite coins as a reorderable list with quotes, inside the market screen.
 * Quotes loaded through marketViewModel arrive in onMarketsLoaded, are merged in favorite order
 * with the rows already shown, sorted by the chosen column if one is active, and pushed into
 * FavoriteAdapter. EventBus events add or remove favorites and trigger reloads, while the cancel
 * button in edit mode removes a favorite and posts its own toggle event. Dragging a row swaps it
 * in the list, hands the new order to the view model and drops any column sort. Shown rows, scroll
 * position and sort state are saved on recreation and restored in onActivityCreated before a fresh
 * load.
 */
package com.brilefen.wallet.model.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.model.dapp.view.SimpleItemTouchHelperCallback;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;
import com.brilefen.wallet.model.market.view.SoftRadioButton;
import com.brilefen.wallet.model.market.view.SoftRadioGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ChannelUtils;
import unnamed.DragListener;
import unnamed.FavoriteChangedEvent;
import unnamed.FavoriteToggleEvent;
import unnamed.MarketRefreshEvent;
import unnamed.NetworkUtils;
import unnamed.SymbolTracker;
import unnamed.ToastUtils;
import unnamed.TouchViewHolder;

public class MarketChildFavoriteFragment extends MarketCoinFragment {

    public FavoriteAdapter adapter;

    public ItemTouchHelper itemTouchHelper;
    public View editLayout;
    public ImageView editIcon;
    public TextView editText;

    public View emptyView;

    /**
     * Id of the SoftRadioButton of the sorted column, or -1 when none has been checked; together
     * with orderOrientation it decides whether loaded rows are sorted.
     */
    public int orderIndex = -1;
    /**
     * Sort direction passed to sortMarkets; 0 means no column sort, so rows keep favorite order.
     */
    public int orderOrientation = 0;

    public static MarketChildFavoriteFragment newInstance() {
        MarketChildFavoriteFragment fragment = new MarketChildFavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FavoriteAdapter(R.layout.item_market_coin, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        handler = new SoftFragmentHandler(this);
        EventBus.getDefault().register(this);
        // On a fresh start the saved list is cleared, so onActivityCreated cannot restore rows
        // left over from an earlier session.
        if (savedInstanceState == null) {
            saveData(requireContext(), "market_save_data_favorite", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        super.initView(savedInstanceState, rootView);
        emptyView = rootView.findViewById(R.id.empty);

        rootView.findViewById(R.id.market_favorite_add).setOnClickListener(v -> openSearch());

        editLayout = rootView.findViewById(R.id.market_edit_button_layout);
        editIcon = rootView.findViewById(R.id.market_edit_button_icon);
        editText = rootView.findViewById(R.id.market_edit_button_text);
        editLayout.setOnClickListener(v -> toggleEditMode());

        SoftRadioButton radioButton = rootView.findViewById(R.id.rb_coins_name);
        radioButton.setText(getResources().getString(R.string.market_tab_item_name));
    }

    @Override
    public void openSearch() {
        exitEditMode();
        super.openSearch();
    }

    @Override
    public void refreshData() {
        // Offline refreshes stop the spinner and leave the current rows and edit mode untouched.
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(activityContext, R.string.no_network);
            return;
        }
        exitEditMode();
        marketViewModel.loadFavoriteMarkets();
    }

    @Override
    public void refreshUi() {
        marketViewModel.loadFavoriteMarkets();
    }

    /**
     * Leaves edit mode only if it is on, because toggleEditMode flips the flag; calling it when
     * off would turn edit mode on.
     */
    public void exitEditMode() {
        if (adapter.isEditMode()) {
            adapter.toggleEditMode();
            editIcon.setImageResource(R.drawable.ic_market_edit);
            editText.setText(R.string.market_edit_mode_text);
            SoftRadioButton radioButton = rootView.findViewById(R.id.rb_coins_name);
            radioButton.setText(getResources().getString(R.string.market_tab_item_name));
        }
    }

    public final void refreshEmptyState() {
        final List<QWMarketFavorite> favorites = marketViewModel.getFavoritesValue();
        if (favorites == null || favorites.isEmpty()) {
            exitEditMode();
            editLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // exitEditMode has already cleared the flag, so this branch is only reached if the
            // adapter is still in edit mode afterwards.
            if (adapter.isEditMode()) {
                adapter.toggleEditMode();
            }
        } else {
            editLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a drag starts: it stops the spinner and cancels the pending favorite load, so a
     * result landing in onMarketsLoaded cannot replace the rows mid-drag.
     */
    public final void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            marketViewModel.cancelFavoriteMarketList();
        }
    }

    public final void setEmptyVisibility(List<QWMarketFavorite> favorites) {
        if (favorites != null && !favorites.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拉取的行情信息
     */
    public final void onMarketsLoaded(List<Market> markets) {
        refreshLayout.setRefreshing(false);
        // Removing before sending keeps a single delayed message 124 pending, re-armed 60 seconds
        // after each load.
        handler.removeMessages(124);
        handler.sendEmptyMessageDelayed(124, 60000);
        // An empty or null result leaves the shown rows and the empty-state views as they were.
        if (markets != null && !markets.isEmpty()) {
            refreshEmptyState();
            // mergeFavorites removes matched rows from both lists it is given, so neither markets
            // nor adapter.getData() should be reused after this call.
            List<Market> update = mergeFavorites(markets, adapter.getData());
            if (orderOrientation != 0) {
                sortMarkets(update, orderIndex, orderOrientation);
            }
            adapter.setNewData(update);
        }
    }

    /**
     * 合并行情信息与收藏信息
     */
    public final List<Market> mergeFavorites(List<Market> markets, List<Market> localList) {
        // Builds the rows in the view model's favorite order: each favorite takes its fresh quote
        // if one came back, else the row already shown. Example: favorites [A, B, C], fresh quotes
        // for A and C, shown rows [B, A] gives [A fresh, B shown, C fresh].
        final List<QWMarketFavorite> favorites = marketViewModel.getFavoritesValue();
        final List<Market> result = new ArrayList<>();
        for (QWMarketFavorite favorite : favorites) {
            Market item = null;
            for (Market market : markets) {
                if (TextUtils.equals(market.getId(), favorite.getCoinId())) {
                    item = market;
                    // Removing then breaking at once avoids iterating further over the changed
                    // list, and stops a later duplicate favorite from taking the same row.
                    markets.remove(market);
                    break;
                }
            }
            if (item == null) {
                for (Market market : localList) {
                    if (TextUtils.equals(market.getId(), favorite.getCoinId())) {
                        item = market;
                        localList.remove(market);
                        break;
                    }
                }
            }
            // A favorite with neither a quote nor a shown row has nothing to show yet.
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * In edit mode the header column reads the delist label and the icon and text switch to their
     * enabled forms; leaving restores the name label.
     */
    public final void toggleEditMode() {
        adapter.toggleEditMode();
        if (adapter.isEditMode()) {
            editIcon.setImageResource(R.drawable.ic_market_edit_enable);
            editText.setText(R.string.market_edit_mode_text_on);
            SoftRadioButton radioButton = rootView.findViewById(R.id.rb_coins_name);
            radioButton.setText(getResources().getString(R.string.menu_delist));
        } else {
            editIcon.setImageResource(R.drawable.ic_market_edit);
            editText.setText(R.string.market_edit_mode_text);
            SoftRadioButton radioButton = rootView.findViewById(R.id.rb_coins_name);
            radioButton.setText(getResources().getString(R.string.market_tab_item_name));
        }
    }

    public final void removeFavorite(QWMarketFavorite favorite) {
        // Drops the favorite from the view model's list, then removes the matching row with a
        // single notifyItemRemoved so only that row animates.
        marketViewModel.getFavoritesValue().remove(favorite);
        final List<Market> data = adapter.getData();
        final int size = data.size();
        // size is read once, but the loop breaks right after the removal, so no index beyond the
        // shortened list is read.
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(data.get(i).getId(), favorite.getCoinId())) {
                data.remove(i);
                adapter.notifyItemRemoved(i);
                break;
            }
        }
        refreshEmptyState();
    }

    /**
     * 按照收藏顺序排序
     */
    public final List<Market> sortByFavorites(List<QWMarketFavorite> favorites, List<Market> localList) {
        // Matched rows come first in favorite order and any row with no favorite is appended in
        // its old order. Example: favorites [B, A], rows [A, C, B] gives [B, A, C]. Matched rows
        // are removed from localList.
        if (favorites == null || localList == null) {
            return localList;
        }
        List<Market> result = new ArrayList<>();
        for (QWMarketFavorite favorite : favorites) {
            for (Market market : localList) {
                if (TextUtils.equals(market.getId(), favorite.getCoinId())) {
                    result.add(market);
                    localList.remove(market);
                    break;
                }
            }
        }
        result.addAll(localList);
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(FavoriteChangedEvent event) {
        final Market market = event.getMarket();
        final QWMarketFavorite favorite = new QWMarketFavorite(market);
        // Action 100 adds the coin at the top of the favorites and the rows; any other action
        // removes it.
        if (event.getAction() == 100) {
            marketViewModel.getFavoritesValue().add(0, favorite);
            // Removing any existing row for this coin first keeps it from being listed twice after
            // addData.
            adapter.removeMarket(market);
            adapter.addData(0, market);
            // Without a column sort the new row stays at the top and is scrolled into view; with a
            // sort the whole list is re-sorted so the row lands in its sorted place.
            if (orderOrientation == 0) {
                layoutManager.scrollToPosition(0);
            } else {
                final List<Market> data = adapter.getData();
                sortMarkets(data, orderIndex, orderOrientation);
                adapter.setNewData(data);
            }
            refreshEmptyState();
        } else {
            removeFavorite(favorite);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(MarketRefreshEvent event) {
        // The spinner is shown only when the fragment is visible, but the favorites are reloaded
        // either way.
        if (marketViewModel != null) {
            if (getUserVisibleHint()) {//this 代表Fragment,getUserVisibleHint（）判断是否可见
                refreshLayout.setRefreshing(true);
            }
            marketViewModel.loadFavoriteMarkets();
        }
    }

    @Override
    public void onCheckedChanged(SoftRadioGroup group, int index, int orientation) {
        // The sort state is stored even when there are no rows, so the next onMarketsLoaded
        // applies it.
        orderIndex = index;
        orderOrientation = orientation;
        if (adapter.getData().isEmpty()) {
            return;
        }
        // Orientation 0 puts the rows back into favorite order; any other value sorts the
        // adapter's list in place and redraws it.
        if (orientation == 0) {
            List<Market> data = sortByFavorites(marketViewModel.getFavoritesValue(), adapter.getData());
            adapter.setNewData(data);
        } else {
            sortMarkets(adapter.getData(), orderIndex, orderOrientation);
            adapter.notifyDataSetChanged();
        }
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The rows come from saveData storage rather than the bundle, and are only restored
            // when that storage holds a non-empty string; a reload follows either way.
            final String data = takeSavedData(requireContext(), "market_save_data_favorite");
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                List<Market> list = gson.fromJson(data, new TypeToken<List<Market>>() {
                }.getType());
                int position = savedInstanceState.getInt("market_save_position");
                int top = savedInstanceState.getInt("market_save_off");
                adapter.setNewData(list);
                layoutManager.scrollToPositionWithOffset(position, top);
                editIcon.setImageResource(R.drawable.ic_market_edit);
                editText.setText(R.string.market_edit_mode_text);

                editLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                SoftRadioButton radioButton = rootView.findViewById(R.id.rb_coins_name);
                radioButton.setText(getResources().getString(R.string.market_tab_item_name));
                orderIndex = savedInstanceState.getInt("market_save_order_index");
                orderOrientation = savedInstanceState.getInt("market_save_order_orientation");
                // Re-applies the saved direction to the checked button so the header shows the
                // restored sort.
                if (orderIndex != -1) {
                    ((SoftRadioButton) radioGroup.findViewById(orderIndex)).setOrientation(orderOrientation);
                    radioGroup.check(orderIndex);
                }
            }
            marketViewModel.loadFavoriteMarkets();
        } else {
            refreshLayout.setRefreshing(true);
            refreshData();
        }
        // Schedules the first delayed message 124 whichever path ran above.
        handler.sendEmptyMessageDelayed(124, 60000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping message 124 here keeps it from firing after the views are gone.
        handler.removeMessages(124);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no rows nothing is saved, and onActivityCreated then finds no sort state or scroll
        // position in the bundle.
        if (!adapter.getData().isEmpty()) {
            Gson gson = new Gson();
            saveData(requireContext(), "market_save_data_favorite", gson.toJson(adapter.getData()));
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            View firstItemView = layoutManager.findViewByPosition(firstItemPosition);
            // The pixel top of the first visible row is stored so scrollToPositionWithOffset can
            // restore the exact scroll, not just the row.
            int top = (firstItemView == null) ? 0 : firstItemView.getTop();
            outState.putInt("market_save_position", firstItemPosition);
            outState.putInt("market_save_off", top);
            outState.putInt("market_save_order_index", orderIndex);
            outState.putInt("market_save_order_orientation", orderOrientation);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The touch helper drives drag reordering through the adapter's DragListener methods and
        // the holders' TouchViewHolder methods.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        // Item animations are switched off, so the frequent list replacements and
        // notifyDataSetChanged calls redraw rows without animation.
        recyclerView.setItemAnimator(null);

        marketViewModel.getFavoritesLiveData().observe(this, this::setEmptyVisibility);

        marketViewModel.getFavoriteMarketsResult().observe(this, this::onMarketsLoaded);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 收藏切换到其他页签时，取消编辑模式
        if (!isVisibleToUser && adapter != null) {
            exitEditMode();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        exitEditMode();
        // The parameter shadows the field, so this.adapter is used to read the clicked coin.
        Market coin = this.adapter.getItem(i);
        Intent intent = new Intent(getActivity(), MarketCoinDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_coin", coin);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /* ITEM 适配器 */
    public class FavoriteAdapter extends BaseQuickAdapter<Market, ItemViewHolder> implements DragListener {

        public boolean editMode;

        public FavoriteAdapter(int layoutResId, @Nullable List<Market> data) {
            super(layoutResId, data);

        }

        public final boolean isEditMode() {
            return editMode;
        }

        /**
         * Rebinding every row makes convert swap each row's drag handle for its cancel button, or
         * back.
         */
        public final void toggleEditMode() {
            editMode = !editMode;
            notifyDataSetChanged();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the neighbouring rows and passes the whole new order to the view model on each
            // move step.
            Collections.swap(getData(), fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            marketViewModel.addFavoriteMarkets(getData());
            // A manual order breaks any column sort, so the sorted button is reset to direction 0
            // and later loads keep favorite order.
            if (orderIndex != -1 && orderOrientation != 0) {
                SoftRadioButton button = radioGroup.findViewById(orderIndex);
                button.setOrientation(0);
                button.refreshState();
                orderOrientation = 0;
            }
            return true;
        }

        @Override
        public void onDragStart() {
            stopRefreshing();
            setRefreshEnabled(false);
        }

        @Override
        public void onDragEnd() {
            setRefreshEnabled(true);
        }

        @Override
        public void convert(ItemViewHolder holder, Market item) {
            //排名
            holder.setText(R.id.market_symbol_rank_text, "#" + item.getMarketCapRank());
            //币种
            holder.setText(R.id.market_symbol_name_text,
                    TextUtils.isEmpty(item.getSymbol()) ? "" : item.getSymbol().toUpperCase());
            //图标
            ImageView iconImage = holder.getView(R.id.market_symbol_icon);
            RequestBuilder<Bitmap> request = Glide.with(iconImage).asBitmap();
            request.load(item.getImage());
            request.into(iconImage);
            //币价
            holder.setText(R.id.market_symbol_price_text,
                    ChannelUtils.formatPrice(requireContext(), item.getCurrentPrice()));
            //涨跌幅
            double nowValue = parsePercent(item.getPriceChangePercentage24h());
            TextView changeText = holder.getView(R.id.market_symbol_change_text);
            String changePercentage = ChannelUtils.formatPercent(item.getPriceChangePercentage24h()) + "%";
            if (nowValue > 0) {
                changePercentage = "+" + changePercentage;
                changeText.setTextColor(getResources().getColor(R.color.green));
            } else if (nowValue < 0) {
                changeText.setTextColor(getResources().getColor(R.color.red));
            } else {
                changeText.setTextColor(getResources().getColor(R.color.color_8C8E96));
            }
            changeText.setText(changePercentage);

            holder.getView(R.id.market_symbol_cancel_image).setVisibility(View.GONE);

            View dragButton = holder.getView(R.id.market_drag_button);
            View cancelButton = holder.getView(R.id.market_cancel_button);

            if (editMode) {
                cancelButton.setVisibility(View.VISIBLE);
                dragButton.setVisibility(View.GONE);
                cancelButton.setTag(item);
                cancelButton.setOnClickListener(this::onItemButtonClick);
            } else {
                cancelButton.setVisibility(View.GONE);
                dragButton.setVisibility(View.VISIBLE);
                // Pressing the handle starts a drag at once; returning true consumes every touch
                // on the handle so it never reaches the row's click handling.
                dragButton.setOnTouchListener(((v, event) -> {
                    final int action = MotionEventCompat.getActionMasked(event);
                    if (action == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holder);
                    }
                    return true;
                }));
            }

        }

        /**
         * The tag set in convert carries the row's coin; the coin is removed from SymbolTracker
         * and the favorites, and a toggle event is posted.
         */
        public final void onItemButtonClick(View view) {
            Market market = (Market) view.getTag();
            SymbolTracker provider = new SymbolTracker(getContext());
            provider.remove(market.getId());
            QWMarketFavorite favorite = new QWMarketFavorite(market);
            removeFavorite(favorite);
            final FavoriteToggleEvent event = new FavoriteToggleEvent(market);
            EventBus.getDefault().post(event);
        }

        public final double parsePercent(String percent) {
            try {
                // Double.parseDouble throws on null as well as on malformed text, and both are
                // caught below.
                return Double.parseDouble(percent);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Removes only the first row whose id matches; breaking right after the removal keeps the
         * fixed size from overrunning the list.
         */
        public void removeMarket(Market market) {
            if (!getData().isEmpty()) {
                final int size = getData().size();
                for (int i = 0; i < size; i++) {
                    Market other = getItem(i);
                    if (TextUtils.equals(other.getId(), market.getId())) {
                        getData().remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        }


    }  //fav adapter


    public static class ItemViewHolder extends BaseViewHolder implements TouchViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        /**
         * While dragged, a row shows its item_change_layout and a light grey background;
         * onItemClear hides the layout and sets background color 0, fully transparent.
         */
        @Override
        public void onItemSelected() {
            getView(R.id.item_change_layout).setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        }

        @Override
        public void onItemClear() {
            getView(R.id.item_change_layout).setVisibility(View.GONE);
            itemView.setBackgroundColor(0);
        }
    }


}
