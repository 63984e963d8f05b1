/*
 * Base class for the coin-list tabs of the market screen. It wires a swipe-to-refresh layout, a
 * vertical RecyclerView, a sort radio group and a search button, and leaves loading (refreshData)
 * and redrawing (refreshUi) to subclasses. Its MarketViewModel comes from the parent
 * MarketFragment's scope, so every tab extending it shares one instance with the parent.
 * sortMarkets orders a list in place by symbol, price or 24h change, with market-cap rank as the
 * fallback. Two static helpers keep strings in a private preferences file, and takeSavedData hands
 * a value out only once.
 */
package com.brilefen.wallet.model.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseFragment;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.market.MarketCoinSearchActivity;
import com.brilefen.wallet.model.market.view.SoftRadioGroup;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;

import unnamed.FragmentInitCallback;

/**
 * 基础市场 fragment，子类必须继承
 */
public abstract class MarketCoinFragment extends BaseFragment implements SoftRadioGroup.OnCheckedChangeListener, FragmentInitCallback, OnItemClickListener {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SoftRadioGroup radioGroup;
    public MarketViewModel marketViewModel;
    public SwipeRefreshLayout refreshLayout;
    public SoftFragmentHandler handler;

    /**
     * 必须继承实现的抽象方法
     */
    public abstract void refreshUi();

    /**
     * 必须继承实现的抽象方法
     */
    public abstract void refreshData();

    /**
     * Every message, whatever its content, triggers refreshUi on the fragment. The fragment is
     * held through a SoftReference so a queued message does not keep it strongly reachable, and
     * messages are dropped once that reference is cleared.
     */
    public static class SoftFragmentHandler extends android.os.Handler {
        public SoftReference<MarketCoinFragment> fragmentRef;

        public SoftFragmentHandler(MarketCoinFragment activity) {
            fragmentRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                fragmentRef.get().refreshUi();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_all_coins;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    /**
     * Reads a value from the market_save_data preferences and at once overwrites it with an empty
     * string, so a stored value is returned once. A missing key and any later call both return "".
     * The clearing write goes through apply, so it is committed asynchronously.
     */
    public static String takeSavedData(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences("market_save_data", Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        saveData(ctx, key, "");
        return value;
    }

    public static void saveData(Context ctx, String key, String value) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("market_save_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        refreshLayout = view.findViewById(R.id.swiperefreshlayout);
        // Pulling the list down calls the subclass's refreshData.
        refreshLayout.setOnRefreshListener(this::refreshData);
        recyclerView = view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        radioGroup = view.findViewById(R.id.rg_coins_sort);
        radioGroup.setOnCheckedChangeListener(this);

        view.findViewById(R.id.iv_common_search).setOnClickListener(v -> openSearch());
    }

    /**
     * refreshLayout is assigned only in initView, so calls made before the view exists are
     * ignored.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void openSearch() {
        Intent intent = new Intent(getActivity(), MarketCoinSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Sorts the given list in place. checkedId picks the key (symbol, current price or 24h change
     * percentage); descAsc 2 sorts that key ascending and 1 descending. For any other checkedId or
     * descAsc the key is skipped and market-cap rank decides. An empty key on one side places that
     * item first in either direction, because the empty checks run before descAsc is read.
     */
    public void sortMarkets(List<Market> markets, int checkedId, int descAsc) {
        Collections.sort(markets, (m1, m2) -> {
            String name1str, name2str;
            double dou1, dou2;
            Integer rank1, rank2;
            switch (checkedId) {
                case R.id.rb_coins_name:

                    if (TextUtils.isEmpty(m1.getSymbol()) && TextUtils.isEmpty(m2.getSymbol())) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(m1.getSymbol())) {
                        return -1;
                    } else if (TextUtils.isEmpty(m2.getSymbol())) {
                        return 1;
                    }

                    // Lower-casing makes the symbol order case-insensitive. For example, "ETH" and
                    // "eth" compare as 0, and "btc" comes before "eth" when descAsc is 2.
                    name1str = m1.getSymbol().toLowerCase();
                    name2str = m2.getSymbol().toLowerCase();
                    if (descAsc == 2) {
                        return name1str.compareTo(name2str);
                    } else if (descAsc == 1) {
                        return name2str.compareTo(name1str);
                    } else {
                        break;
                    }
                case R.id.rb_coins_price:

                    if (TextUtils.isEmpty(m1.getCurrentPrice()) && TextUtils.isEmpty(m2.getCurrentPrice())) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(m1.getCurrentPrice())) {
                        return -1;
                    } else if (TextUtils.isEmpty(m2.getCurrentPrice())) {
                        return 1;
                    }

                    // A non-numeric string makes parseDouble throw NumberFormatException, which
                    // ends the whole sort. Example: prices "1.5" and "2" with descAsc 2 give 1.5 -
                    // 2 = -0.5, so the result is -1 and 1.5 is placed first. With descAsc 1 the
                    // result is 1 instead.
                    dou1 = Double.parseDouble(m1.getCurrentPrice());
                    dou2 = Double.parseDouble(m2.getCurrentPrice());
                    // Equal values return 0 here, so the sign tests below never see a zero
                    // difference.
                    if (dou1 == dou2) {
                        return 0;
                    }
                    if (descAsc == 2) {
                        return (dou1 - dou2) > 0 ? 1 : -1;
                    } else if (descAsc == 1) {
                        return (dou2 - dou1) > 0 ? 1 : -1;
                    } else {
                        break;
                    }
                case R.id.rb_coins_change:

                    if (TextUtils.isEmpty(m1.getPriceChangePercentage24h()) && TextUtils.isEmpty(m2.getPriceChangePercentage24h())) {
                        return 0;
                    }
                    if (TextUtils.isEmpty(m1.getPriceChangePercentage24h())) {
                        return -1;
                    } else if (TextUtils.isEmpty(m2.getPriceChangePercentage24h())) {
                        return 1;
                    }

                    // Uses the same numeric comparison as price, applied to the 24h change. For
                    // example, -3.2 against 4.1 with descAsc 1 gives 4.1 - (-3.2) > 0, so the
                    // result is 1 and the gainer comes first.
                    dou1 = Double.parseDouble(m1.getPriceChangePercentage24h());
                    dou2 = Double.parseDouble(m2.getPriceChangePercentage24h());
                    if (dou1 == dou2) {
                        return 0;
                    }
                    if (descAsc == 2) {
                        return (dou1 - dou2) > 0 ? 1 : -1;
                    } else if (descAsc == 1) {
                        return (dou2 - dou1) > 0 ? 1 : -1;
                    } else {
                        break;
                    }
            }

            // Fallback ordering by market-cap rank, ascending. A missing rank becomes
            // Integer.MAX_VALUE, so unranked coins go last: "3" against "" compares 3 with
            // MAX_VALUE and returns -1.
            rank1 = TextUtils.isEmpty(m1.getMarketCapRank()) ? Integer.MAX_VALUE : Integer.parseInt(m1.getMarketCapRank());
            rank2 = TextUtils.isEmpty(m2.getMarketCapRank()) ? Integer.MAX_VALUE : Integer.parseInt(m2.getMarketCapRank());
            return rank1.equals(rank2) ? 0 : (rank1.compareTo(rank2) > 0 ? 1 : -1);
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent must be a MarketFragment whose viewModelFactory has been injected. Using the
        // parent as ViewModelStoreOwner yields the same MarketViewModel that the parent and
        // sibling tabs receive.
        MarketFragment fragment = (MarketFragment) getParentFragment();
        marketViewModel = new ViewModelProvider(
                fragment,
                fragment.viewModelFactory
        ).get(MarketViewModel.class);
    }
}
