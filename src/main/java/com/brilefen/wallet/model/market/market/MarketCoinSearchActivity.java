/*
 * Runs the coin search screen. Each edit of the search box either shows the saved history list or
 * starts a search through MarketViewModel, whose results fill ResultAdapter. Picking a coin from
 * either list opens MarketCoinDetailsActivity and moves that coin to the front of the history. The
 * history holds up to 10 Market objects in the history field and is stored in SharedPreferences as
 * Base64 text of a Java-serialized list; it is loaded in onCreate. Result-row stars read and write
 * SymbolTracker, and every FavoriteChangedEvent on the default EventBus redraws the rows so the
 * stars match changes made on other screens.
 */
package com.brilefen.wallet.model.market.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.detail.MarketCoinDetailsActivity;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.view.EmptyRecyclerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityInjector;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DensityUtils;
import unnamed.FavoriteChangedEvent;
import unnamed.FragmentInitCallback;
import unnamed.NetworkUtils;
import unnamed.SymbolTracker;

public class MarketCoinSearchActivity extends BaseActivity implements FragmentInitCallback, OnItemClickListener {
    @Inject
    public MarketViewModelFactory viewModelFactory;

    public MarketViewModel viewModel;

    public HistoryAdapter historyAdapter;
    public ResultAdapter resultAdapter;

    public EditText searchEdit;
    public View resultsContainer;
    public View historyLayout;
    public View progressView;
    public View loadingView;

    public View clearButton;
    public View clearHistoryButton;

    /**
     * Newest first. addToHistory can replace this reference with a trimmed copy, so code should
     * read the field each time rather than keep the list.
     */
    public List<Market> history = new ArrayList<>();

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_market_coin_search;
    }

    @Override
    public void setStatusBarStyle() {
        // On API 23 and above, content is laid out under a transparent status bar with dark
        // status-bar icons; below API 23 this override changes nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes before super.onCreate so viewModelFactory is set before the ViewModel is
        // built.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(MarketViewModel.class);
        viewModel.getSearchResults().observe(this, this::onSearchResults);

        // 同步历史记录
        restoreHistory();

        // Paired with unregister in onDestroy, so eventBusFavoriteUpdate receives events only
        // while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard tied to searchEdit as the screen closes.
        DensityUtils.hideKeyboard(getApplicationContext(), searchEdit);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        clearButton = findViewById(R.id.clear_btn);
        // Clearing the text fires SearchTextWatcher with an empty sequence, which switches back to
        // the history list and cancels the search.
        clearButton.setOnClickListener(v -> searchEdit.setText(""));

        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());

        historyLayout = findViewById(R.id.history_layout);
        // The history and result areas share touchListener, so touching any of them hides the
        // keyboard without consuming the touch.
        historyLayout.setOnTouchListener(touchListener);

        clearHistoryButton = findViewById(R.id.clear_history);
        // refreshHistoryView makes this button visible only when the history is non-empty.
        clearHistoryButton.setVisibility(View.GONE);
        clearHistoryButton.setOnClickListener(v -> confirmClearHistory());

        RecyclerView historyRecyclerView = findViewById(R.id.history_list);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        historyAdapter = new HistoryAdapter(R.layout.market_search_history_item, new ArrayList<>());
        // History rows also go through openDetail, which moves the tapped coin back to the front
        // of the history.
        historyAdapter.setOnItemClickListener((adapter, view, position) -> {
            openDetail(historyAdapter.getItem(position));
        });
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setOnTouchListener(touchListener);

        resultsContainer = findViewById(R.id.result_layout);
        resultsContainer.setOnTouchListener(touchListener);

        resultAdapter = new ResultAdapter(R.layout.market_coin_item, new ArrayList<>());
        // Result-row taps are handled by this activity's onItemClick.
        resultAdapter.setOnItemClickListener(this);
        EmptyRecyclerView mRecyclerView = findViewById(R.id.result_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setOnTouchListener(touchListener);
        mRecyclerView.setAdapter(resultAdapter);
        View emptyView = findViewById(R.id.fail_layout);
        mRecyclerView.setEmptyView(emptyView);

        loadingView = findViewById(R.id.search_progress);
        progressView = findViewById(R.id.loading_view);
        ViewCompat.setElevation(loadingView, DensityUtils.dp2px(4));
        ViewCompat.setElevation(emptyView, DensityUtils.dp2px(4));
    }

    /**
     * When confirmation is enabled in AppPrefs, the keyboard is hidden and a dialog asks first,
     * and cancel dismisses it without changes. Ticking the dialog's check box before deleting
     * turns confirmation off, so later clears take the else branch directly. Both paths empty the
     * list, write that empty list to preferences and redraw, so the saved copy is overwritten too.
     */
    public final void confirmClearHistory() {
        if (AppPrefs.isClearConfirmEnabled(getApplicationContext())) {
            DensityUtils.hideKeyboard(getApplicationContext(), searchEdit);
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.dialog_clear_records_title);
            confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
            confirmDialog.setPositiveButton(R.string.delete_btn, v -> {
                if (confirmDialog.isChecked()) {
                    AppPrefs.disableClearConfirm(getApplicationContext());
                }
                confirmDialog.dismiss();
                history.clear();
                saveHistory(getApplicationContext(), getHistoryKey(), history);
                refreshHistoryView();
            });
            confirmDialog.show();
        } else {
            history.clear();
            saveHistory(getApplicationContext(), getHistoryKey(), history);
            refreshHistoryView();
        }
    }

    /**
     * loadHistory appends rather than replaces, so calling this on a non-empty list would
     * duplicate entries; it runs from onCreate while history is still empty.
     */
    public final void restoreHistory() {
        loadHistory(getApplicationContext(), getHistoryKey(), history);
        refreshHistoryView();
    }

    /**
     * Every result hides both loading views and replaces the adapter data, and the rows then
     * re-read their favorite state through isFavorite.
     */
    public final void onSearchResults(ArrayList<Market> marketList) {
        loadingView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        resultAdapter.setNewData(marketList);
    }


    /**
     * Inner, non-static adapter: its rows use the activity's context and resources for price
     * formatting, colors and SymbolTracker.
     */
    public class ResultAdapter extends BaseQuickAdapter<Market, BaseViewHolder> {

        public ResultAdapter(int layoutResId, @Nullable List<Market> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Market item) {
            helper.setText(R.id.rank_text, "#" + item.getMarketCapRank());
            // 名字
            String name = TextUtils.isEmpty(item.getSymbol()) ? "" : item.getSymbol().toUpperCase();
            // A null or empty symbol shows as an empty label; for example "btc" shows as "BTC".
            helper.setText(R.id.symbol_text, name);

            ImageView coinIcon = helper.getView(R.id.coin_icon);
            RequestBuilder<Bitmap> iconRequest = Glide.with(coinIcon).asBitmap();
            iconRequest.load(item.getImage());
            iconRequest.into(coinIcon);

            // 价格
            helper.setText(R.id.price_text, ChannelUtils.formatPrice(getApplicationContext(), item.getCurrentPrice()));

            // m涨跌幅
            TextView changeTex = helper.getView(R.id.change_text);
            // Empty percentage text is shown as "0%" and parses to 0, so it gets the neutral
            // color, and non-numeric text also lands in the neutral branch. For example "4.2" gets
            // a "+" prefix and green, while "-1" keeps its formatted minus sign and turns red.
            double change = parseDoubleOrZero(item.getPriceChangePercentage24h());
            String changeText;
            if (TextUtils.isEmpty(item.getPriceChangePercentage24h())) {
                changeText = "0%";
            }else {
                changeText = ChannelUtils.formatPercent(item.getPriceChangePercentage24h()) + "%";
            }
            if (change > 0) {
                // 绿色
                changeText = "+" + changeText;
                changeTex.setTextColor(getResources().getColor(R.color.ticker_green));
            } else if (change < 0) {
                // 红色
                changeTex.setTextColor(getResources().getColor(R.color.ticker_red_change));
            } else {
                // 黑色
                changeTex.setTextColor(getResources().getColor(R.color.wallet_text_color));
            }
            changeTex.setText(changeText);

            // 收藏
            View favoritesButton = helper.getView(R.id.star_btn);
            // Star state is read from SymbolTracker on every bind, and the row's Market goes into
            // the tag so the click handler knows which coin to change.
            favoritesButton.setSelected(isFavorite(item));
            favoritesButton.setTag(item);
            favoritesButton.setOnClickListener(this::onFavoriteClick);
        }

        /**
         * Selection decides add or remove, and only a successful SymbolTracker call flips the star
         * and posts the event, with action 100 after an add and 101 after a remove. The posted
         * event also reaches this activity's eventBusFavoriteUpdate, which redraws all rows.
         */
        public final void onFavoriteClick(View v) {

            // 1、判断是添加还是删除收藏
            // 2、如果添加的话首先添加到数据库，如果成功再选中
            Market item = (Market) v.getTag();
            FavoriteChangedEvent event = new FavoriteChangedEvent(item);

            QWMarketFavorite marketFavorite = new QWMarketFavorite(item);

            SymbolTracker st = new SymbolTracker(getApplicationContext());
            if (!v.isSelected()) {
                boolean result = st.add(marketFavorite);
                if (result) {
                    v.setSelected(true);
                    event.setAction(100);
                    EventBus.getDefault().post(event);
                }
            } else {
                boolean result = st.remove(marketFavorite.getCoinId());
                if (result) {
                    v.setSelected(false);
                    event.setAction(101);
                    EventBus.getDefault().post(event);
                }
            }
        }

        /**
         * Builds a new SymbolTracker for every check, which means once per bound row.
         */
        public final boolean isFavorite(Market coin) {
            SymbolTracker st = new SymbolTracker(getApplicationContext());
            return st.get(coin.getId()) != null;
        }

        /**
         * Any exception gives 0, including the NullPointerException from a null input.
         */
        public final double parseDoubleOrZero(String numStr) {
            try {
                return Double.parseDouble(numStr);
            } catch (Exception e) {
                return 0;
            }
        }

    }

    /**
     * Starts the detail screen with the coin under "key_coin", the key MarketCoinDetailsActivity
     * reads. It then records the coin in history and hides the keyboard.
     */
    public final void openDetail(Market coin) {
        Intent marketIntent = new Intent(this, MarketCoinDetailsActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("key_coin", coin);
        marketIntent.putExtras(args);
        startActivity(marketIntent);
        addToHistory(coin);
        DensityUtils.hideKeyboard(getApplicationContext(), searchEdit);
    }

    /**
     * Offline input is ignored with no message, so the previous results stay on screen. Otherwise
     * both loading views stay visible until onSearchResults hides them.
     */
    public final void search(String query) {
        // 检测网络
        if (!NetworkUtils.isNetworkAvailable(MarketCoinSearchActivity.this)) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);

        viewModel.searchDApp(query);
    }

    /**
     * An empty history gives the adapter a fresh empty list. Otherwise the adapter is given the
     * history field's current list object itself.
     */
    public final void refreshHistoryView() {
        if (history.isEmpty()) {
            clearHistoryButton.setVisibility(View.GONE);
            historyAdapter.setNewData(new ArrayList<>());
        } else {
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyAdapter.setNewData(history);
        }
    }

    /**
     * Delivered on the main thread. Redraws every result row so each star re-reads its state,
     * whichever screen posted the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusFavoriteUpdate(FavoriteChangedEvent event) {
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }


    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Runs on every edit, so each keystroke that leaves non-empty text starts a new search
         * with the trimmed text; for example "  eth " searches "eth". Whitespace-only text counts
         * as non-empty here and searches with an empty string. Emptying the box cancels the search
         * through the ViewModel instead.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (TextUtils.isEmpty(charSequence)) {
                // 查询串为空，显示历史记录
                clearButton.setVisibility(View.GONE);
                resultsContainer.setVisibility(View.GONE);
                historyLayout.setVisibility(View.VISIBLE);
                // Right padding is 12dp while the clear button is hidden and 45dp while it is
                // shown.
                searchEdit.setPadding((int) DensityUtils.dp2px(12), 0, (int) DensityUtils.dp2px(12), 0);
                viewModel.cancelSearchDApp();
            } else {
                // 显示搜索结果页面
                searchEdit.setPadding((int) DensityUtils.dp2px(12), 0, (int) DensityUtils.dp2px(45), 0);
                clearButton.setVisibility(View.VISIBLE);
                resultsContainer.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
                // 搜索
                search(charSequence.toString().trim());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openDetail(resultAdapter.getItem(position));
    }

    /**
     * Keeps ids unique and the newest first. For example, with [A, B, C] opening B gives [B, A,
     * C]. With 10 entries, opening a new coin K briefly gives 11, and the trim keeps K plus the
     * nine newest older ones.
     */
    public final void addToHistory(Market coin) {
        // 先清理到相同的历史记录，再保存
        for (Market histItem : history) {
            // Only the first match is removed, and breaking right after the removal stops the
            // for-each loop before it could throw ConcurrentModificationException.
            if (TextUtils.equals(histItem.getId(), coin.getId())) {
                history.remove(histItem);
                break;
            }
        }

        // 加到第一个
        history.add(0, coin);

        // 限制为10，复制一份以便可以序列化保存
        if (history.size() > 10) {
            history = new ArrayList<>(history.subList(0, 10));
        }

        // 保存到prefs
        saveHistory(getApplicationContext(), getHistoryKey(), history);

        // 同步到页面
        refreshHistoryView();
    }

    /**
     * The only preferences key: the whole history is stored under it in the marketSearch file.
     */
    public final String getHistoryKey() {
        return "search_history";
    }

    /**
     * Static, so it uses only the row's views. Icons are drawn with 10px rounded corners and show
     * the default coin icon as a placeholder while loading.
     */
    public static class HistoryAdapter extends BaseQuickAdapter<Market, BaseViewHolder> {

        public HistoryAdapter(int layoutResId, @Nullable List<Market> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Market item) {
            String iconPath = item.getImage();
            ImageView coinIcon = helper.getView(R.id.image);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.icon_coin_default);
            RequestBuilder<Bitmap> iconRequest = Glide.with(coinIcon).asBitmap();
            iconRequest.load(iconPath);
            iconRequest.apply(options).into(coinIcon);
            // 展示的名字
            String name = TextUtils.isEmpty(item.getSymbol()) ? "" : item.getSymbol().toUpperCase();
            helper.setText(R.id.search_result_unit, name).setText(R.id.search_result_name, item.getName());
        }
    }

    /**
     * Hides the keyboard when a touch starts and returns false for every event, so scrolling and
     * item clicks still reach the touched view.
     */
    public View.OnTouchListener touchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            DensityUtils.hideKeyboard(getApplicationContext(), searchEdit);
            return false;
        }
        return false;
    };


    /**
     * Exceptions, such as a non-serializable element, are printed and ignored; the write comes
     * last, so the previously saved value then stays.
     */
    public static void saveHistory(Context context, String key, List<Market> historyList) {
        try {
            saveObject(context, key, historyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the saved list to the given list without clearing it. Missing data, decode errors
     * and a stored object that is not a List are printed and ignored.
     */
    public static void loadHistory(Context context, String key, List<Market> historyList) {
        try {
            Object result = loadObject(context, key);
            if (result != null) {
                historyList.addAll((List<Market>) result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An absent key reads as the empty default and gives null. Otherwise the Base64 text is
     * decoded and one object is read back with Java serialization, the reverse of saveObject.
     */
    public static Object loadObject(Context context, String key) throws IOException, ClassNotFoundException {
        String base64 = readPrefString(context, key);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }

        byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream objectStream = new ObjectInputStream(byteStream);
        Object data = objectStream.readObject();
        byteStream.close();
        objectStream.close();
        return data;
    }

    /**
     * A null value writes nothing, so the earlier entry stays. Otherwise the object is serialized
     * with ObjectOutputStream, the bytes are Base64-encoded with default flags, and the text is
     * stored under the key.
     */
    public static void saveObject(Context context, String key, Object data) throws IOException {
        if (data == null) {
            return;
        }

        // 创建流
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        // 写入对象
        objectOutputStream.writeObject(data);
        String base64 = new String(Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        byteArrayOutputStream.close();
        objectOutputStream.close();

        writePrefString(context, key, base64);
    }

    /**
     * Every read and write of search preferences uses this one private file.
     */
    private static final String SEARCH_PREFS = "marketSearch";

    public static String readPrefString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SEARCH_PREFS, Context.MODE_PRIVATE);
        // Gives an empty string when the key is absent, which loadObject treats as no saved
        // history.
        return prefs.getString(key, "");
    }

    public static void writePrefString(Context context, String key, String val) {
        SharedPreferences prefs = context.getSharedPreferences(SEARCH_PREFS, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so callers return before the disk write finishes.
        prefs.edit().putString(key, val).apply();
    }
}
