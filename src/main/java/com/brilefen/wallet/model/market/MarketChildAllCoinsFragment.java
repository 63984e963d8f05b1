/*
 * Fragment that lists every market coin in a RecyclerView. Lists arrive from marketViewModel's
 * refreshMarkets LiveData into showMarkets, which re-applies the chosen sort and re-arms delayed
 * handler message 123 one minute out. Favorite toggles go through SymbolTracker and are posted on
 * EventBus; the fragment listens for favorite events to redraw matching rows and for
 * MarketRefreshEvent to reload. Across recreation the list is kept as JSON through saveData under
 * "market_save_data_all", while scroll position and sort go into the Bundle.
 */
package com.brilefen.wallet.model.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;
import com.brilefen.wallet.model.market.view.SoftRadioButton;
import com.brilefen.wallet.model.market.view.SoftRadioGroup;
import com.selmedex.qpocket.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.GlideRequest;
import unnamed.SymbolTracker;
import unnamed.MarketRefreshEvent;
import unnamed.FavoriteChangedEvent;
import unnamed.FavoriteToggleEvent;
import unnamed.ChannelUtils;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.GlideApp;

//Market page listing all coins

public class MarketChildAllCoinsFragment extends MarketCoinFragment {

    /**
     * Created in onCreate, attached in onViewCreated and filled by showMarkets or the restore
     * path; the event handlers read its data.
     */
    public MarketAllCoinsAdapter adapter;

    /**
     * -1 means no sort is chosen; otherwise it holds the radio button id from onCheckedChanged,
     * which is later looked up with findViewById.
     */
    public int orderIndex = -1;
    public int orderOrientation;


    public static MarketChildAllCoinsFragment newInstance() {
        MarketChildAllCoinsFragment fragment = new MarketChildAllCoinsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * When online, the spinner is cleared later by showMarkets; offline it is cleared here, since
     * no result will arrive to clear it.
     */
    @Override
    public void refreshData() {
        if (NetworkUtils.isConnected(this.activityContext)) {
            marketViewModel.refreshMarketList();
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(this.activityContext,R.string.network_message_network_error);
        }
    }

    /**
     * Unlike refreshData, this skips the connectivity check and leaves the spinner alone.
     */
    @Override
    public void refreshUi() {
        marketViewModel.refreshMarketList();
    }

    /**
     * Spinner and timer are reset before the empty check, so a null or empty result still re-arms
     * message 123 and keeps the previous rows; removing pending 123 first leaves one queued.
     */
    public final void showMarkets(ArrayList<Market> markets) {
        refreshLayout.setRefreshing(false);
        handler.removeMessages(123);
        handler.sendEmptyMessageDelayed(123, 60 * 1000);
        if (markets == null || markets.isEmpty()) {
            return;
        }
        // Sorting before setNewData keeps the user's chosen order on every refresh.
        if (orderIndex != -1) {
            sortMarkets(markets, orderIndex, orderOrientation);
        }
        adapter.setNewData(markets);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteDelete(FavoriteToggleEvent event) {
        //Redraw the row of the coin whose favorite state changed
        Market market = event.getMarket();
        // Only the first row with the same id is redrawn; convert then re-reads isFavorite.
        List<Market> list = adapter.getData();
        for (int i = 0, len = list.size(); i < len; i++) {
            if (TextUtils.equals(list.get(i).getId(), market.getId())) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(FavoriteChangedEvent event) {
        //Redraw the row of the coin whose favorite state changed
        Market market = event.getMarket();
        // The adapter's own toggleFavorite posts these events, so a toggle loops back here and
        // redraws its row.
        List<Market> list = adapter.getData();
        for (int i = 0, len = list.size(); i < len; i++) {
            if (TextUtils.equals(list.get(i).getId(), market.getId())) {
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public class MarketAllCoinsAdapter extends BaseQuickAdapter<Market, BaseViewHolder> {

        /**
         * Read by isFavorite while binding; toggleFavorite writes through its own new
         * SymbolTracker.
         */
        public SymbolTracker favoriteStore;

        public MarketAllCoinsAdapter(int layoutResId, @Nullable List<Market> data) {
            super(layoutResId, data);
            // requireContext needs the fragment attached, which holds because the adapter is built
            // in onCreate.
            favoriteStore = new SymbolTracker(requireContext());
        }

        @Override
        public void convert(BaseViewHolder helper, Market item) {
            helper.setText(R.id.market_item_marketcaprank, "#" + item.getMarketCapRank());
            // A null or empty symbol shows as ""; for example "btc" shows as "BTC".
            helper.setText(R.id.market_item_coin_name, TextUtils.isEmpty(item.getSymbol()) ? "" : item.getSymbol().toUpperCase());
            ImageView imageView = helper.getView(R.id.market_item_image);

            GlideRequest<Bitmap> request = GlideApp.with(imageView).asBitmap();
            request.load(item.getImage());
            request.into(imageView);

            final String price = ChannelUtils.formatPrice(requireContext(), item.getCurrentPrice());
            helper.setText(R.id.market_item_current_price, price);

            // dvalue only picks colour and sign; the shown text formats the raw string.
            final double dvalue = parseChange(item.getPriceChangePercentage24h());

            TextView tvMkt = helper.getView(R.id.market_item_pricechangepercentage24h);
            String txt = ChannelUtils.formatPercent(item.getPriceChangePercentage24h()) + "%";

            // A positive change gets green and a leading "+", a negative one red, and zero or an
            // unparseable value, which parseChange turns into 0, orange.
            if (dvalue > 0) {
                tvMkt.setTextColor(getResources().getColor(R.color.textGreen));
                txt = "+" + txt;
            } else if (dvalue < 0) {
                tvMkt.setTextColor(getResources().getColor(R.color.markettipred));
            } else {
                tvMkt.setTextColor(getResources().getColor(R.color.text_orange_FFA416));
            }
            tvMkt.setText(txt);

            View button = helper.getView(R.id.market_item_button_favorite);
            button.setSelected(isFavorite(item));
            // The tag carries the bound coin to the shared click listener, and the selected state
            // mirrors the favorite store.
            button.setTag(item);
            button.setOnClickListener(this::toggleFavorite);
        }

        /**
         * The view's selected state picks add or remove. If the store refuses, neither the view
         * nor the event changes; otherwise action 100 marks an add and 101 a removal.
         */
        public final void toggleFavorite(View v) {
            Market market = (Market) v.getTag();
            final FavoriteChangedEvent event = new FavoriteChangedEvent(market);
            final QWMarketFavorite marketFavorite = new QWMarketFavorite(market);
            SymbolTracker favoriteStore = new SymbolTracker(getContext());
            if (!v.isSelected()) {
                if (!favoriteStore.add(marketFavorite)) {
                    return;
                }
                v.setSelected(true);
                event.setAction(100);
                EventBus.getDefault().post(event);

            } else {
                if (!favoriteStore.remove(marketFavorite.getCoinId())) {
                    return;
                }
                v.setSelected(false);
                event.setAction(101);
                EventBus.getDefault().post(event);
            }
        }

        public final boolean isFavorite(Market market) {
            return favoriteStore.get(market.getId()) != null;
        }

        /**
         * Null or non-numeric input throws inside parseDouble and is caught, giving 0; "abc"
         * returns 0.
         */
        public final double parseChange(String value) {
            double dvalue = 0;
            try {
                dvalue = Double.parseDouble(value);
            } catch (Exception e) {
                // not a number, treat as no change
            }
            return dvalue;
        }

        /**
         * Sorts the adapter's live list in place, redraws every row and scrolls to the top; an
         * empty list does nothing.
         */
        public final void applyOrder(int orderType, int orientaion) {
            List<Market> items = getData();
            if (items.isEmpty()) {
                return;
            }
            sortMarkets(getData(), orderType, orientaion);
            notifyDataSetChanged();
            layoutManager.scrollToPosition(0);
        }

        public static void setOrder(MarketAllCoinsAdapter adapter, int orderType, int orientaion) {
            adapter.applyOrder(orderType, orientaion);
        }
    }

    /**
     * Storing the choice lets later showMarkets calls re-sort and onSaveInstanceState save it.
     */
    @Override
    public void onCheckedChanged(SoftRadioGroup group, int orderType, int orientaion) {
        this.orderIndex = orderType;
        this.orderOrientation = orientaion;
        MarketAllCoinsAdapter.setOrder(adapter, orderType, orientaion);
    }

    /**
     * On recreation the cached list is shown at once at its old scroll and a fresh list is still
     * requested; on first creation the spinner is shown and refreshData runs. Both paths post
     * message 123 one minute out.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // This is "" when onCreate cleared it on a fresh start or onSaveInstanceState had an
            // empty list to skip, and then no restore happens.
            String data = takeSavedData(requireContext(), "market_save_data_all");
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                List<Market> markets = gson.fromJson(data, new TypeToken<List<Market>>() {
                }.getType());

                int position = savedInstanceState.getInt("market_save_position");
                int off = savedInstanceState.getInt("market_save_off");

                adapter.setNewData(markets);
                layoutManager.scrollToPositionWithOffset(position, off);

                orderIndex = savedInstanceState.getInt("market_save_order_index");
                orderOrientation = savedInstanceState.getInt("market_save_order_orientation");

                // Restores the sort control to the saved column and direction.
                if (orderIndex != -1) {
                    ((SoftRadioButton) radioGroup.findViewById(orderIndex)).setOrientation(orderOrientation);
                    radioGroup.check(orderIndex);
                }
            }
            marketViewModel.refreshMarketList();
        } else {
            refreshLayout.setRefreshing(true);
            refreshData();
        }
        this.handler.sendEmptyMessageDelayed(123, 60 * 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MarketAllCoinsAdapter(R.layout.market_all_coins_item, new ArrayList<>());
        adapter.setOnItemClickListener(this);
        handler = new SoftFragmentHandler(this);
        // Registration here pairs with unregister in onDestroy, so events keep arriving while the
        // view is torn down and rebuilt.
        EventBus.getDefault().register(this);
        // A fresh start clears the cached list so a later restore does not pick up a list saved by
        // an earlier instance.
        if (savedInstanceState == null) {
            saveData(requireContext(), "market_save_data_all", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending refresh message with the view; onActivityCreated posts a new one.
        handler.removeMessages(123);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // With an empty list nothing is saved, so restore finds no data. The offset is the first
        // visible row's top in pixels: row 12 scrolled 40 px up saves 12 and -40 for
        // scrollToPositionWithOffset.
        if (!adapter.getData().isEmpty()) {
            Gson gson = new Gson();
            saveData(requireContext(), "market_save_data_all", gson.toJson(adapter.getData()));
            int position = layoutManager.findFirstVisibleItemPosition();
            View topView = layoutManager.findViewByPosition(position);
            // No view at that position gives an offset of 0.
            int off = topView != null ? topView.getTop() : 0;
            outState.putInt("market_save_position", position);
            outState.putInt("market_save_off", off);
            outState.putInt("market_save_order_index", orderIndex);
            outState.putInt("market_save_order_orientation", orderOrientation);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        marketViewModel.getRefreshMarkets().observe(this, this::showMarkets);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Market item = this.adapter.getItem(position);
        Intent mktCoinDetailActivity = new Intent(this.getActivity(), MarketCoinDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The detail activity reads the coin as a Parcelable under "key_coin".
        bundle.putParcelable("key_coin", item);
        mktCoinDetailActivity.putExtras(bundle);
        startActivity(mktCoinDetailActivity);
    }

    /**
     * The view model may not exist yet when an event arrives, and the spinner only shows while the
     * page is visible; the reload itself always runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(MarketRefreshEvent event) {
        if (marketViewModel == null) {
            return;
        }
        if (getUserVisibleHint()) {
            refreshLayout.setRefreshing(true);
        }
        marketViewModel.refreshMarketList();
    }
}
