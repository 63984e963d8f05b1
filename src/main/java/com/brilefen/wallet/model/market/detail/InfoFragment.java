/*
 * Shows a coin's detail page: a price line chart with seven time-range tabs, market figures, a
 * localized HTML description and a row of outbound links. Data arrives through two LiveData
 * streams on an activity-scoped MarketViewModel: the coin-detail stream fills every section and
 * draws the default one-day chart, and the range stream delivers each later chart the tabs ask
 * for. Tab handlers share selectedRange and selectedTab with onChartDataLoaded, which files each
 * arriving range under the tab selected at that moment. Ranges other than one day are cached after
 * their first load, so revisiting a tab redraws without fetching.
 */
package com.brilefen.wallet.model.market.detail;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.brilefen.wallet.R;
import com.brilefen.wallet.base.BaseFragment;
import com.brilefen.wallet.model.market.MyYMarkerView;
import com.brilefen.wallet.model.market.bean.Coin;
import com.brilefen.wallet.model.market.bean.Description;
import com.brilefen.wallet.model.market.bean.Links;
import com.brilefen.wallet.model.market.bean.Market;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.brilefen.wallet.model.transaction.TxWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChannelUtils;
import unnamed.ChartDataSet;
import unnamed.ChartGestureListener;
import unnamed.ChartHighlight;
import unnamed.ChartLegend;
import unnamed.ChartLineData;
import unnamed.ChartLineDataSet;
import unnamed.ChartTouchListener;
import unnamed.ChartValueFormatter;
import unnamed.ChartValueSelectedListener;
import unnamed.ChartXAxis;
import unnamed.ChartYAxis;
import unnamed.CoinDetail;
import unnamed.CoinRange;
import unnamed.DateUtils;
import unnamed.DecimalChartValueFormatter;
import unnamed.DensityUtils;
import unnamed.DescriptionMovementMethod;
import unnamed.FragmentInitCallback;
import unnamed.GlideApp;

public class InfoFragment extends BaseFragment implements ChartGestureListener, ChartValueSelectedListener, FragmentInitCallback, OnItemClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_info;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    /**
     * Per-tab caches, each null until onChartDataLoaded stores a result while that tab is
     * selected; once set, the matching tab handler renders from here instead of calling
     * loadCoinRange again.
     */
    public CoinRange oneWeekData;
    public CoinRange twoWeekData;
    public CoinRange oneMonthData;
    public CoinRange twoMonthData;
    public CoinRange threeMonthData;
    public CoinRange allData;

    public MarketViewModel viewModel;
    /**
     * Set by onCoinDetailLoaded; the tab handlers read the market from it to request ranges, and
     * renderChart draws nothing while it is null.
     */
    public CoinDetail coinInfo;

    // Chart
    public View chartContainer;
    public LineChart chart;
    public TextView markerDateText;
    public TextView markerValueText;
    /**
     * Index of the selected tab: 0 one day, 1 one week, 2 two weeks, 3 one month, 4 two months, 5
     * three months, 6 all; it picks the cache slot for arriving data and the axis label format and
     * text size.
     */
    public int selectedRange = 0;
    public View loadingView;

    // Tab
    public View oneDayTab;
    /**
     * The tab currently marked selected; each handler deselects it before pointing it at the
     * clicked view, so exactly one tab shows as selected.
     */
    public View selectedTab;

    // Info
    public TextView marketCapText;
    public TextView rankText;
    public TextView totalSupplyText;
    public TextView volumeText;
    public TextView circulatingSupplyText;
    public TextView maxSupplyText;
    public TextView descriptionText;

    // Links 平台访问
    public RecyclerView linksRecyclerView;
    public LinksAdapter linksAdapter;

    /**
     * Looks up all views, configures the chart, and wires the seven tabs, the description toggle
     * and the links list; the one-day tab starts selected to match the chart the coin-detail load
     * draws first.
     */
    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // Init chart
        chartContainer = rootView.findViewById(R.id.cl_chart);
        chart = rootView.findViewById(R.id.chart);
        markerDateText = rootView.findViewById(R.id.tv_date);
        markerValueText = rootView.findViewById(R.id.tv_value);
        initChart();

        oneDayTab = rootView.findViewById(R.id.one_day);
        oneDayTab.setOnClickListener(this::onTabOneDayClick);
        View oneWeekTab = rootView.findViewById(R.id.one_week);
        oneWeekTab.setOnClickListener(this::onTabOneWeekClick);
        View twoWeeksTab = rootView.findViewById(R.id.two_weeks);
        twoWeeksTab.setOnClickListener(this::onTabTwoWeeksClick);
        View oneMonthTab = rootView.findViewById(R.id.one_month);
        oneMonthTab.setOnClickListener(this::onTabOneMonthClick);
        View twoMonthsTab = rootView.findViewById(R.id.two_months);
        twoMonthsTab.setOnClickListener(this::onTabTwoMonthsClick);
        View threeMonthsTab = rootView.findViewById(R.id.three_months);
        threeMonthsTab.setOnClickListener(this::onTabThreeMonthsClick);
        View allTab = rootView.findViewById(R.id.all);
        allTab.setOnClickListener(this::onTabAllClick);

        // Same default that onCoinDetailLoaded restores, so the highlighted tab and selectedRange
        // agree before any data arrives.
        selectedRange = 0;
        selectedTab = oneDayTab;
        selectedTab.setSelected(true);

        loadingView = rootView.findViewById(R.id.loading);

        // Init info
        marketCapText = rootView.findViewById(R.id.tv_market_cap);
        rankText = rootView.findViewById(R.id.tv_rank);
        volumeText = rootView.findViewById(R.id.tv_volume);
        circulatingSupplyText = rootView.findViewById(R.id.tv_circulating_supply);
        totalSupplyText = rootView.findViewById(R.id.tv_total_supply);
        maxSupplyText = rootView.findViewById(R.id.tv_max_supply);
        descriptionText = rootView.findViewById(R.id.tv_description);
        descriptionText.setOnClickListener(this::toggleDescription);

        // Init links
        linksRecyclerView = rootView.findViewById(R.id.rv_links);
        // Starts with an empty list; onCoinDetailLoaded supplies the items, and this fragment
        // handles taps through onItemClick.
        linksAdapter = new LinksAdapter(R.layout.item_market_coin_details_info_links, new ArrayList<>());
        linksAdapter.setOnItemClickListener(this);
        linksRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        linksRecyclerView.setAdapter(linksAdapter);
    }

    /**
     * 初始化折线图
     */
    public final void initChart() {
        chart.setNoDataTextColor(getResources().getColor(R.color.black));
        chart.setNoDataText(getString(R.string.market_coin_details_chart_no_data));
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);
        // 禁止缩放，允许拖动
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.getDescription().setEnabled(false);
        chart.setDrawBorders(false);

        // 标记视图
        MarkerView mv = new MyYMarkerView(requireContext(), R.layout.view_third_chart_marker);
        mv.setChartView(chart);//绑定当前的图表
        chart.setMarker(mv);

        // X轴
        ChartXAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setPosition(ChartXAxis.Position.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.parseColor("#ffedf4f7"));
        xAxis.setLabelCount(5, true);
        xAxis.setTextSize(11f);
        xAxis.setTextColor(getResources().getColor(R.color.black));
        xAxis.setAvoidFirstLastClipping(false);
        // 左边Y轴
        ChartYAxis axisLeft = chart.getAxisLeft();
        axisLeft.setEnabled(true);
        axisLeft.setDrawAxisLine(false);
        axisLeft.setGridLineWidth(1f);
        axisLeft.setGridColor(Color.parseColor("#ffedf4f7"));
        axisLeft.setLabelCount(6, true);
        axisLeft.setTextSize(11f);
        axisLeft.setTextColor(getResources().getColor(R.color.black));
        // 右边Y轴
        ChartYAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(false);
        // 图例
        ChartLegend legend = chart.getLegend();
        legend.setForm(ChartLegend.Form.NONE);
        legend.setTextColor(Color.WHITE);
    }

    /**
     * Treats a description showing exactly three lines as collapsed and expands it without a line
     * limit, enabling the custom movement method; any other line count collapses it back to three
     * lines with an end ellipsis.
     */
    public final void toggleDescription(View v) {
        if (descriptionText.getLineCount() == 3) {
            descriptionText.setMaxLines(Integer.MAX_VALUE);
            descriptionText.setMovementMethod(DescriptionMovementMethod.getInstance());
        } else {
            // Clearing the movement method can leave the TextView unclickable, which is why
            // clickability is restored afterwards so the next tap still toggles.
            descriptionText.setMovementMethod(null);
            descriptionText.setMaxLines(3);
            descriptionText.setEllipsize(TextUtils.TruncateAt.END);
            // Setting the same text again makes the new line limit and ellipsis apply to the
            // content already shown.
            descriptionText.setText(descriptionText.getText());
            descriptionText.setClickable(true);
        }
    }

    /**
     * The one-day range has no cache slot, so this tab always shows the loader and fetches again.
     * Times are in seconds: 86400 is one day, so from is exactly 24 hours before now.
     */
    public final void onTabOneDayClick(View v) {
        // Tapping the tab that is already selected does nothing, which prevents a duplicate fetch.
        if (v.isSelected()) {
            return;
        }
        selectedRange = 0;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400;
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    /**
     * Pattern shared by the range tabs: move the selection, then draw from the cache if it is
     * filled, otherwise show the loader and fetch. For one week, from = now - 86400 * 7 = now -
     * 604800 seconds.
     */
    public final void onTabOneWeekClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 1;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (oneWeekData != null) {
            loadingView.setVisibility(View.GONE);
            // The pending load is cancelled because any result that still arrived would be cached
            // under whichever tab is selected then, and would redraw over this cached chart.
            viewModel.cancelCoinRange();
            renderChart(oneWeekData.getPrices(), oneWeekData.getFrom(), oneWeekData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400 * 7;
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    public final void onTabTwoWeeksClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 2;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (twoWeekData != null) {
            loadingView.setVisibility(View.GONE);
            viewModel.cancelCoinRange();
            renderChart(twoWeekData.getPrices(), twoWeekData.getFrom(), twoWeekData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400 * 14;
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    public final void onTabOneMonthClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 3;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (oneMonthData != null) {
            loadingView.setVisibility(View.GONE);
            viewModel.cancelCoinRange();
            renderChart(oneMonthData.getPrices(), oneMonthData.getFrom(), oneMonthData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400 * 30;
        // Months are counted as 30 days here, so 86400 * 30 = 2592000 seconds; the two- and
        // three-month tabs use 60 and 90 days.
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    public final void onTabTwoMonthsClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 4;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (twoMonthData != null) {
            loadingView.setVisibility(View.GONE);
            viewModel.cancelCoinRange();
            renderChart(twoMonthData.getPrices(), twoMonthData.getFrom(), twoMonthData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400 * 60;
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    public final void onTabThreeMonthsClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 5;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (threeMonthData != null) {
            loadingView.setVisibility(View.GONE);
            viewModel.cancelCoinRange();
            renderChart(threeMonthData.getPrices(), threeMonthData.getFrom(), threeMonthData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        long to = System.currentTimeMillis() / 1000;
        long from = to - 86400 * 90;
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), from, to);
    }

    /**
     * The all-time tab passes -1 for both bounds instead of a window computed from the current
     * time.
     */
    public final void onTabAllClick(View v) {
        if (v.isSelected()) {
            return;
        }
        selectedRange = 6;
        selectedTab.setSelected(false);
        selectedTab = v;
        v.setSelected(true);
        if (allData != null) {
            loadingView.setVisibility(View.GONE);
            viewModel.cancelCoinRange();
            renderChart(allData.getPrices(), allData.getFrom(), allData.getTo());
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadCoinRange(coinInfo.getCoin().getMarket(), -1, -1);
    }

    /**
     * Observer for the coin-detail stream; a null value is ignored and leaves the screen as it
     * was. coinInfo is assigned before renderChart because renderChart returns early while
     * coinInfo is null.
     */
    public final void onCoinDetailLoaded(CoinDetail coinDetail) {
        if (coinDetail == null) {
            return;
        }
        coinInfo = coinDetail;
        CoinRange chartData = coinDetail.getCoinRange();
        renderChart(chartData.getPrices(), chartData.getFrom(), chartData.getTo());
        Coin coin = coinDetail.getCoin();
        // Links are added in a fixed order (site, Facebook, Twitter, community), and only when
        // their field is non-empty. Each titleResId later tells onItemClick how to open the link.
        List<LinkItem> items = new ArrayList<>();
        Links links = coin.getLinks();
        if (!TextUtils.isEmpty(links.getHomepage())) {
            LinkItem item = new LinkItem();
            item.titleResId = R.string.coin_details_info_links_title_site;
            item.iconResId = R.drawable.ic_coin_details_info_links_site;
            item.url = links.getHomepage();
            items.add(item);
        }
        if (!TextUtils.isEmpty(links.getFacebook())) {
            LinkItem item = new LinkItem();
            item.titleResId = R.string.coin_details_info_links_title_facebook;
            item.iconResId = R.drawable.ic_coin_details_info_links_facebook;
            // Presence is checked on getFacebook, but the stored url comes from getFacebookUrl.
            item.url = links.getFacebookUrl();
            items.add(item);
        }
        if (!TextUtils.isEmpty(links.getTwitter())) {
            LinkItem item = new LinkItem();
            item.titleResId = R.string.coin_details_info_links_title_twitter;
            item.iconResId = R.drawable.ic_coin_details_info_links_twitter;
            // The Twitter item keeps the raw getTwitter value; onItemClick turns it into an app
            // deep link or a web address.
            item.url = links.getTwitter();
            items.add(item);
        }
        if (!TextUtils.isEmpty(links.getCommunity())) {
            LinkItem item = new LinkItem();
            item.titleResId = R.string.coin_details_info_links_title_community;
            item.iconResId = R.drawable.ic_coin_details_info_links_community;
            item.url = links.getCommunityUrl();
            items.add(item);
        }
        if (!items.isEmpty()) {
            linksAdapter.setNewData(items);
        } else {
            // With no links at all, the list is hidden instead of left as an empty row.
            linksRecyclerView.setVisibility(View.GONE);
        }
        Description description = coin.getDescription();
        String en = description.getEnglish();
        String descriptionHtml;
        // Chinese or Korean text is picked by ChannelUtils locale checks; English is used in every
        // other case and also replaces a chosen translation that is empty.
        if (ChannelUtils.isChinese(requireContext())) {
            descriptionHtml = description.getChinese();
        } else if (ChannelUtils.isKorean(requireContext())) {
            descriptionHtml = description.getKorean();
        } else {
            descriptionHtml = en;
        }
        if (TextUtils.isEmpty(descriptionHtml)) {
            descriptionHtml = en;
        }
        Spanned descriptionSpanner;
        // Android N and later need an explicit flag for fromHtml; legacy mode keeps the parsing of
        // the older one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            descriptionSpanner = Html.fromHtml(descriptionHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            descriptionSpanner = Html.fromHtml(descriptionHtml);
        }
        descriptionText.setText(descriptionSpanner);
        // The detail always comes with one-day chart data, so the tab selection is reset to one
        // day to match what was just drawn.
        selectedRange = 0;
        selectedTab.setSelected(false);
        selectedTab = oneDayTab;
        selectedTab.setSelected(true);
        Market market = coin.getMarket();
        String rank = market.getMarketCapRank();
        rankText.setText(rank);
        marketCapText.setText(ChannelUtils.formatAmount(requireContext(), market.getMarketCap()));
        volumeText.setText(ChannelUtils.formatAmount(requireContext(), market.getTotalVolume()));
        // An empty circulating supply is shown as 0 and is followed by the upper-cased symbol, for
        // example "0 ABC".
        String availableSupply = TextUtils.isEmpty(market.getCirculatingSupply()) ? "0" : market.getCirculatingSupply();
        String circulateSupply = ChannelUtils.formatSupply(requireContext(), availableSupply) + " " + coinDetail.getCoin().getSymbol().toUpperCase();
        circulatingSupplyText.setText(circulateSupply);
        String totalSupply = ChannelUtils.formatNumber(requireContext(), market.getTotalSupply());
        totalSupplyText.setText(totalSupply);
        String tempSupply = ChannelUtils.formatNumber(requireContext(), market.getMaxSupply());
        maxSupplyText.setText(tempSupply);

    }

    /**
     * Observer for the range stream. Whatever the result, the loader is hidden first; a null
     * result clears the chart and hides both marker labels. Otherwise the data is cached by the
     * current selectedRange and drawn.
     */
    public final void onChartDataLoaded(CoinRange data) {
        loadingView.setVisibility(View.GONE);
        if (data == null) {
            chart.clear();
            markerDateText.setVisibility(View.INVISIBLE);
            markerValueText.setVisibility(View.INVISIBLE);
            return;
        }
        switch (selectedRange) {
            case 1:
                oneWeekData = data;
                break;
            case 2:
                twoWeekData = data;
                break;
            case 3:
                oneMonthData = data;
                break;
            case 4:
                twoMonthData = data;
                break;
            case 5:
                threeMonthData = data;
                break;
            case 6:
                allData = data;
                break;
            // Range 0 (one day) is deliberately not cached, which is why onTabOneDayClick always
            // reloads.
            default:
                break;
        }
        renderChart(data.getPrices(), data.getFrom(), data.getTo());
    }

    /**
     * 渲染图表
     */
    public final void renderChart(ArrayList<String[]> values, long beginTs, long endTs) {
        chart.clear();
        markerDateText.setVisibility(View.INVISIBLE);
        markerValueText.setVisibility(View.INVISIBLE);
        if (values == null) {
            return;
        }
        if (values.isEmpty() || coinInfo == null) {
            chart.setData(null);
            return;
        }
        int numItems = values.size();
        if (values.size() < 5) {
            // 数据过于稀疏，不展示折线图
            chart.setData(null);
            return;
        }
        ArrayList<Entry> vals = new ArrayList<>();
        String[] firstEntry = values.get(0);
        // Min and max start from the first price and are then widened by every point, including
        // the first one again.
        float minVal = TextUtils.isEmpty(firstEntry[1]) ? 0f : Float.parseFloat(firstEntry[1]);
        float maxVal = minVal;
        for (int i = 0; i < numItems; i++) {
            String[] entry = values.get(i);
            if (TextUtils.isEmpty(entry[0]) || TextUtils.isEmpty(entry[1])) {
                chart.setData(null);
                return;
            }
            long ts = Long.parseLong(entry[0]);
            float price = Float.parseFloat(entry[1]);
            minVal = Math.min(minVal, price);
            maxVal = Math.max(maxVal, price);
            vals.add(new Entry(ts, price));
            // Since at least five points are present here, both branches always run, so the passed
            // beginTs and endTs are replaced by the first and last timestamps in the list.
            if (i == 0) {
                beginTs = ts;
            } else if (i == numItems - 1) {
                endTs = ts;
            }
        }
        // X轴
        ChartXAxis xAxis = chart.getXAxis();
        xAxis.setAxisMinimum(beginTs);
        xAxis.setAxisMaximum(endTs);
        // selectedRange is read each time a label is formatted, not captured at render time. One
        // day uses HH:mm, all-time uses yyyy/MM, and every other range uses MM/dd.
        xAxis.setValueFormatter(new ChartValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                long ts = (long) value;
                if (selectedRange == 0) {
                    return DateUtils.format(ts, "HH:mm");
                } else if (selectedRange == 6) {
                    return DateUtils.format(ts, "yyyy/MM");
                }
                return DateUtils.format(ts, "MM/dd");
            }
        });
        xAxis.setYOffset(10f);
        // Selected range has different text size
        if (selectedRange == 6) {
            xAxis.setTextSize(8f);
        } else {
            xAxis.setTextSize(11f);
        }
        // 左边Y轴
        ChartYAxis axisLeft = chart.getAxisLeft();
        // The Y axis is padded by one eighteenth of the spread on each side, for example min 100
        // and max 118 give ext 1 and an axis of 99 to 119. A flat series uses the value itself, so
        // 36 gives ext 2 and an axis of 34 to 38.
        float ext = maxVal == minVal ? maxVal / 18 : (maxVal - minVal) / 18;
        // The lower bound never goes below zero: min 0.5 and max 18.5 give 0.5 - 1 = -0.5, which
        // is clamped to 0.
        axisLeft.setAxisMinimum(Math.max(0f, minVal - ext));
        axisLeft.setAxisMaximum(maxVal + ext);
        axisLeft.setXOffset(10f);
        // Selected range has different text size
        if (selectedRange == 6) {
            axisLeft.setTextSize(8f);
        } else {
            axisLeft.setTextSize(11f);
        }
        // Uses the axis's own decimal count; for Chinese locales the thousands commas are then
        // stripped from each label.
        axisLeft.setValueFormatter(new DecimalChartValueFormatter(axisLeft.decimals) {
            @Override
            public String getFormattedValue(float value) {
                String s = super.getFormattedValue(value);
                if (ChannelUtils.isChinese(requireContext())) {
                    s = s.replaceAll(",", "");
                }
                return s;
            }
        });
        // 线
        ChartLineDataSet set1 = new ChartLineDataSet(vals, "");
        set1.setLineWidth(1f);
        set1.setColor(Color.parseColor("#ff3ea4ff"));
        set1.setHighLightColor(Color.parseColor("#ff3ea4ff"));
        set1.setHighlightLineWidth(0.5f);
        set1.setDrawCircles(false);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.parseColor("#c8f4fbfe"));
        set1.setDrawValues(false);
        List<ChartDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        ChartLineData lineData = new ChartLineData(dataSets);
        chart.setData(lineData);
    }

    /**
     * Stops the parent view from intercepting the rest of this touch sequence, so a horizontal
     * drag on the chart is not taken over by an enclosing scroll container.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        chart.getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Shows the two external labels for the highlighted point. The date label is centered on the
     * highlight X shifted by 15dp. For example, with drawX 950, a 15dp offset of 45px, a 200px
     * label and a 1000px container, left = 950 + 45 - 100 = 895, which overflows (1095 > 1000) and
     * is clamped to 1000 - 200 - 5 = 795.
     */
    @Override
    public void onValueSelected(Entry e, ChartHighlight h) {
        markerDateText.setVisibility(View.VISIBLE);
        long ts = (long) e.getX();
        String dateStr = DateUtils.format(ts, "yyyy-MM-dd HH:mm");
        markerDateText.setText(dateStr);
        int left = (int) (h.getDrawX() + DensityUtils.dpToPx(15f) - markerDateText.getMeasuredWidth() / 2f);
        if (left + markerDateText.getMeasuredWidth() > chartContainer.getMeasuredWidth()) {
            left = chartContainer.getMeasuredWidth() - markerDateText.getMeasuredWidth() - 5;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) markerDateText.getLayoutParams();
        layoutParams.leftMargin = left;
        markerDateText.setLayoutParams(layoutParams);

        markerValueText.setVisibility(View.VISIBLE);
        float val = e.getY();
        markerValueText.setText(ChannelUtils.formatPrice(val));
        RelativeLayout.LayoutParams vl = (RelativeLayout.LayoutParams) markerValueText.getLayoutParams();
        // The value label is placed vertically at the highlight Y plus 15dp, less half a label
        // height; only the right edge of the date label is clamped, not this position.
        int top = (int) (h.getDrawY() + DensityUtils.dpToPx(15f) - markerDateText.getMeasuredHeight() / 2f);
        vl.topMargin = top;
        markerValueText.setLayoutParams(vl);
    }

    /**
     * Hides the labels when the highlight is cleared, matching the hidden state renderChart starts
     * from.
     */
    @Override
    public void onNothingSelected() {
        markerDateText.setVisibility(View.INVISIBLE);
        markerValueText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartTranslate(MotionEvent me1, float dX, float dY) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartScale(MotionEvent me1, float distanceX, float distanceY) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float vX, float vY) {

    }

    /**
     * Shares the activity's MarketViewModel, created through the activity's factory, so both
     * streams carry the data the activity loads. The cast requires the host to be
     * MarketCoinDetailsActivity. Observers are tied to this fragment's lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketCoinDetailsActivity activity = (MarketCoinDetailsActivity) getActivity();
        viewModel = new ViewModelProvider(activity, activity.viewModelFactory).get(MarketViewModel.class);
        viewModel.getCoinDetailLiveData().observe(this, this::onCoinDetailLoaded);
        viewModel.getCoinRangeLiveData().observe(this, this::onChartDataLoaded);
    }

    /**
     * Branches on titleResId because items carry no separate type. Site links open in the in-app
     * web view. Facebook and Twitter try their installed app first and fall back to the web view
     * when no app intent is returned or startActivity throws. Community links go to a generic
     * ACTION_VIEW intent, without a try or a fallback.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        LinkItem item = linksAdapter.getData().get(position);
        if (item.titleResId == R.string.coin_details_info_links_title_site) {
            TxWebViewActivity.start(requireActivity(), item.url);
        } else if (item.titleResId == R.string.coin_details_info_links_title_facebook) {
            Intent facebookIntent = getFacebookIntent(requireActivity().getPackageManager(), item.url);
            if (facebookIntent != null) {
                try {
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    TxWebViewActivity.start(requireActivity(), item.url);
                }
            } else {
                TxWebViewActivity.start(requireActivity(), item.url);
            }
        } else if (item.titleResId == R.string.coin_details_info_links_title_twitter) {
            Intent facebookIntent = getTwitterIntent(requireActivity().getPackageManager(), item.url);
            if (facebookIntent != null) {
                try {
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback turns the stored handle into a web address by appending it to
                    // the fixed profile prefix.
                    TxWebViewActivity.start(requireActivity(), "https://twitter.com/#!/" + item.url);
                }
            } else {
                TxWebViewActivity.start(requireActivity(), "https://twitter.com/#!/" + item.url);
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse(item.url);
            intent.setData(url);
            startActivity(intent);
        }
    }

    /**
     * Returns a view intent that wraps the page URL in the Facebook app's scheme, but only when
     * that app is installed and enabled. A missing package throws NameNotFoundException, which is
     * caught, so both cases return null.
     */
    public static Intent getFacebookIntent(PackageManager pm, String url) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                return new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Same check for the Twitter app; the argument is a screen name, not a URL, and is put into
     * the app's user URI.
     */
    public static Intent getTwitterIntent(PackageManager pm, String name) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.twitter.android", 0);
            if (applicationInfo.enabled) {
                Uri uri = Uri.parse("twitter://user?screen_name=" + name);
                return new Intent(Intent.ACTION_VIEW, uri);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Every link cell gets the same computed width, and its icon and title come from resource IDs,
     * with the icon loaded through Glide.
     */
    public class LinksAdapter extends BaseQuickAdapter<LinkItem, BaseViewHolder> {
        public int itemWidth;

        public LinksAdapter(int layoutResId, @Nullable List<LinkItem> data) {
            super(layoutResId, data);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Reserves 70dp and splits the rest of the screen width into quarters, so four cells
            // fit across. For example, 1080px with 70dp = 210px at density 3 gives (1080 - 210) /
            // 4 = 217.5, truncated to 217.
            itemWidth = (int) ((displayMetrics.widthPixels - DensityUtils.dpToPx(70f)) / 4f);
        }

        @Override
        public void convert(BaseViewHolder holder, LinkItem item) {
            // The width is written into the recycled view's existing layout params each time, so a
            // reused cell cannot keep a different width.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.itemView.setLayoutParams(layoutParams);
            ImageView iv = holder.getView(R.id.iv_icon);
            GlideApp.with(iv).asDrawable().load(item.iconResId).into(iv);
            holder.setText(R.id.tv_title, item.titleResId);
        }
    }

    /**
     * A plain holder built only by onCoinDetailLoaded; titleResId also serves as the key
     * onItemClick branches on.
     */
    public static class LinkItem {
        @DrawableRes
        public int iconResId;
        @StringRes
        public int titleResId;
        public String url;
    }

}
