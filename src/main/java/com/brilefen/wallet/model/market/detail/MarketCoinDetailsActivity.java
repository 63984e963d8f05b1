/*
 * Shows the detail screen for one coin. The coin arrives under the intent extra "key_coin" and is
 * loaded through MarketViewModel. Each result on the coin-detail LiveData goes to onDataChanged,
 * which keeps it in marketData and redraws the header through updateViews. Pull-to-refresh repeats
 * the same load after a connectivity check. The top bar's favorite button adds or removes the
 * loaded coin through SymbolTracker and posts a FavoriteChangedEvent on the default EventBus.
 * marketData is the shared state, so favorite clicks and view updates do nothing until a first
 * non-null result has arrived.
 */
package com.brilefen.wallet.model.market.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.MySwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.brilefen.wallet.api.db.market.table.QWMarketFavorite;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModelFactory;
import com.selmedex.qpocket.R;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActivityInjector;
import unnamed.ChannelUtils;
import unnamed.CoinDetail;
import unnamed.FavoriteChangedEvent;
import unnamed.NetworkUtils;
import unnamed.SymbolTracker;
import unnamed.ToastUtils;

/**
 * 代币详情
 */
public class MarketCoinDetailsActivity extends BaseActivity {

    /**
     * Set by ActivityInjector.inject in onCreate, which runs before super.onCreate so the factory
     * exists before the ViewModel is requested.
     */
    @Inject
    public MarketViewModelFactory viewModelFactory;

    public MarketViewModel viewModel;

    public InfoFragment infoFragment;

    public View favoriteButton;
    public MySwipeRefreshLayout refreshLayout;

    public ImageView coinIcon;
    public TextView nameText;
    public TextView priceText;
    public TextView changeText;
    public TextView volumeText;

    /**
     * Coin from the launching intent; the first load and every refresh request detail for this
     * same object.
     */
    public Market market;
    /**
     * Latest non-null detail result; it stays null until a load succeeds, and onFavoriteClick and
     * updateViews return early while it is null.
     */
    public CoinDetail marketData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(MarketViewModel.class);
        viewModel.getCoinDetailLiveData().observe(this, this::onDataChanged);

        market = getIntent().getParcelableExtra("key_coin");
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // When offline, only this toast is shown and onCreate returns, so no load starts and
            // the favorite button's selected state is not set.
            ToastUtils.showToast(this, R.string.no_internet);
            return;
        } else {
            refreshLayout.setRefreshing(true);
            viewModel.loadCoinDetail(market);
        }
        favoriteButton.setSelected(isFavorite(market));
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_market_coin_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 收藏
        topBar.setRightImage(R.drawable.ticker_model_favorite_btn_selector);
        // The top bar's right image acts as the favorite toggle, and its selected state decides
        // between add and remove on click.
        favoriteButton = topBar.getRightImageView();
        favoriteButton.setOnClickListener(this::onFavoriteClick);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        coinIcon = findViewById(R.id.iv_coin_icon);
        nameText = findViewById(R.id.text_coin_name);
        priceText = findViewById(R.id.text_coin_price);
        changeText = findViewById(R.id.text_coin_change);
        volumeText = findViewById(R.id.text_coin_volume);
    }

    /**
     * Acts on the coin inside the loaded detail, not on the intent coin. An unselected view adds a
     * QWMarketFavorite, and a selected one removes by coin id. The view flips and the event is
     * posted only when SymbolTracker reports success, with action 100 after an add and 101 after a
     * remove. A failed call leaves the button and listeners unchanged.
     */
    public final void onFavoriteClick(View v) {
        if (marketData == null) {
            return;
        }

        // 发通知
        Market market = marketData.getCoin().getMarket();
        FavoriteChangedEvent event = new FavoriteChangedEvent(market);

        // 更新数据库
        SymbolTracker mST = new SymbolTracker(getApplicationContext());
        QWMarketFavorite marketFavorite = new QWMarketFavorite(market);
        if (!v.isSelected()) {
            boolean success = mST.add(marketFavorite);
            if (success) {
                v.setSelected(true);
                event.setAction(100);
                EventBus.getDefault().post(event);
            }
        } else {
            boolean success = mST.remove(marketFavorite.getCoinId());
            if (success) {
                v.setSelected(false);
                event.setAction(101);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * A coin counts as a favorite when SymbolTracker returns a stored entry for its id.
     */
    public final boolean isFavorite(Market coin) {
        SymbolTracker st = new SymbolTracker(getApplicationContext());
        return st.get(coin.getId()) != null;
    }

    /**
     * Stops the refresh spinner for every result, including null; a null result keeps the data
     * already shown and only adds an error toast.
     */
    public final void onDataChanged(CoinDetail coinDetail) {
        refreshLayout.setRefreshing(false);
        if (coinDetail == null) {
            ToastUtils.showToast(this, R.string.more_info_error);
            return;
        }

        // 合并历史和新的数据
        if (marketData != null) {
            // The new result gets the coin from the previous one before it replaces marketData, so
            // this step is skipped on the first load.
            coinDetail.mergeFrom(marketData.getCoin());
        }
        marketData = coinDetail;

        updateViews();
    }

    /**
     * When offline, refresh stops the spinner itself because no result will reach onDataChanged.
     */
    public final void onRefresh() {
        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            refreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, R.string.no_internet);
            return;
        }

        viewModel.loadCoinDetail(market);
    }

    /**
     * Returns 0 for unparsable input; null also gives 0, because Double.parseDouble throws
     * NullPointerException and the Exception catch absorbs it. For example "abc" gives 0 and
     * "-2.5" gives -2.5.
     */
    public final double parseDoubleOrZero(String numStr) {
        try {
            return Double.parseDouble(numStr);
        } catch (Exception e) {
            return 0;
        }
    }


    public final void updateViews() {
        if (marketData == null) {
            return;
        }

        // 信息页
        if (infoFragment == null) {
            // The info fragment is created and committed into fl_container once, on the first
            // non-null result; later updates keep that instance.
            infoFragment = new InfoFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_container, infoFragment);
            fragmentTransaction.commit();
        }

        // 代币的信息
        Market market = marketData.getCoin().getMarket();
        RequestBuilder<Bitmap> iconRequest = Glide.with(this).asBitmap();
        iconRequest.load(market.getImage());
        iconRequest.into(coinIcon);
        nameText.setText(market.getName());
        String price = ChannelUtils.formatPrice(getApplicationContext(), market.getCurrentPrice());
        priceText.setText(price);

        // 24小时价格变化
        String volume = ChannelUtils.formatPrice(getApplicationContext(), market.getPriceChange24h());
        // volumeText receives the 24-hour price change amount, formatted like a price.
        volumeText.setText(volume);

        // 24小时的price的变化率 涨就显示绿色 跌就是红色，平盘是黑色
        String changeText2 = ChannelUtils.formatPercent(market.getPriceChangePercentage24h()) + "%";
        // The sign of the parsed percentage picks the colors for both changeText and volumeText,
        // and empty or unparsable text parses to 0 and takes the neutral branch. For example "1.3"
        // gets a "+" prefix and turns green with an up triangle, while "-2.5" keeps its own minus
        // sign and turns red with a down triangle.
        double change = parseDoubleOrZero(market.getPriceChangePercentage24h());
        if (change > 0) {
            // 绿色
            changeText2 = "+" + changeText2;
            changeText.setTextColor(getResources().getColor(R.color.ticker_green_change));
            volumeText.setTextColor(getResources().getColor(R.color.ticker_green_change));

            Drawable drawLeft = getResources().getDrawable(R.drawable.market_tri_up);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its intrinsic size first.
            drawLeft.setBounds(0, 0, drawLeft.getIntrinsicWidth(), drawLeft.getIntrinsicHeight());
            volumeText.setCompoundDrawables(drawLeft, null, null, null);


        } else if (change < 0) {
            // 红色
            changeText.setTextColor(getResources().getColor(R.color.ticker_red_change));
            volumeText.setTextColor(getResources().getColor(R.color.ticker_red_change));

            Drawable drawLeft = getResources().getDrawable(R.drawable.market_tri_down);
            drawLeft.setBounds(0, 0, drawLeft.getIntrinsicWidth(), drawLeft.getIntrinsicHeight());
            volumeText.setCompoundDrawables(drawLeft, null, null, null);

        } else {
            // 黑色
            changeText.setTextColor(getResources().getColor(R.color.wallet_text_color));
            volumeText.setTextColor(getResources().getColor(R.color.wallet_text_color));

            // Removes any triangle left from an earlier update, since the same views are reused on
            // every refresh.
            volumeText.setCompoundDrawables(null, null, null, null);
        }
        changeText.setText(changeText2);
    }
}
