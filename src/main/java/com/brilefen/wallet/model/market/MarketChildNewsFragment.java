/*
 * Shows a news list, first from rows stored in NewsDao and then refreshed through the
 * MarketViewModel shared with the parent MarketFragment. Footer paging is offered only when
 * ChannelUtils.supportsMoreNews allows it. Across recreation the list is passed as one-shot JSON
 * in SharedPreferences and the scroll position in the Bundle. A tap on a row records it as read
 * through NewsReadHelper, rebinds that row so its title turns grey, and opens the item's link.
 * Each row's source label and icon are chosen from its tag.
 */
package com.brilefen.wallet.model.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.market.table.QWNews;
import com.brilefen.wallet.api.db.market.table.QWNewsReadState;
import com.brilefen.wallet.base.BaseFragment;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.brilefen.wallet.model.transaction.TxWebViewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.GlideRequest;
import unnamed.ChannelUtils;
import unnamed.FragmentInitCallback;
import unnamed.GlideApp;
import unnamed.NetworkUtils;
import unnamed.NewsDao;
import unnamed.NewsReadHelper;
import unnamed.TimeUtils;
import unnamed.ToastUtils;

/**
 * The fragment registers itself as the adapter's item-click listener in onCreate.
 */
public class MarketChildNewsFragment extends BaseFragment implements FragmentInitCallback, OnItemClickListener {
    public MarketViewModel viewModel;
    public SwipeRefreshLayout refreshLayout;
    public SmartRefreshLayout smartRefreshLayout;
    public LinearLayoutManager layoutManager;
    public MarketNewsAdapter newsAdapter;

    public static MarketChildNewsFragment newInstance() {
        MarketChildNewsFragment fragment = new MarketChildNewsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market_child_news;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState, View fragmentView) {
        refreshLayout = fragmentView.findViewById(R.id.market_more_refresh);
        refreshLayout.setOnRefreshListener(this::onRefreshNews);

        smartRefreshLayout = fragmentView.findViewById(R.id.market_more_smart_layout);
        smartRefreshLayout.setEnableRefresh(false);
        // When the channel check fails, load-more is disabled, so requestMoreNews is never
        // triggered and only the first list is shown.
        if (ChannelUtils.supportsMoreNews(requireContext())) {
            smartRefreshLayout.setEnableLoadMore(true);
            smartRefreshLayout.setEnableAutoLoadMore(false);
            smartRefreshLayout.setEnableOverScrollBounce(false);
            smartRefreshLayout.setFooterHeight(30);
            smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> requestMoreNews());
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }

        layoutManager = new LinearLayoutManager(requireContext());
        RecyclerView recyclerView = fragmentView.findViewById(R.id.market_more_recycler);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter already exists because onCreate runs before the view is built.
        recyclerView.setAdapter(newsAdapter);
    }

    public final void onMoreNewsLoaded(List<QWNews> newsList) {
        smartRefreshLayout.finishLoadMore();
        if (newsList == null || newsList.isEmpty()) {
            return;
        }
        newsAdapter.addData(newsList);
    }

    /**
     * A page is skipped while a pull-down refresh is running. Otherwise the item count is the
     * offset: with 15 rows the call is refreshNewsPage(15).
     */
    public final void requestMoreNews() {
        boolean isRefreshing = refreshLayout.isRefreshing();
        if (isRefreshing) {
            smartRefreshLayout.finishLoadMore(0);
            return;
        }
        int size = newsAdapter.getItemCount();
        viewModel.refreshNewsPage(size);
    }

    public final void onRefreshNews() {
        boolean network = NetworkUtils.isNetworkAvailable(activityContext);
        if (!network) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(activityContext, R.string.network_error);
            return;
        }
        viewModel.refreshNews();
    }

    /**
     * Always replaces the shown data and stops the spinner; there is no check for an unchanged
     * list.
     */
    public final void showNewsList(List<QWNews> newsList) {
        refreshLayout.setRefreshing(false);
        newsAdapter.setNewData(newsList);
    }

    /**
     * Uses the same three paths as the flash list. The channel check is passed to getNews on both
     * database paths.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Context context = requireContext();
            String cacheValue = takeSavedNewsData(context);
            if (!TextUtils.isEmpty(cacheValue)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<QWNews>>() {
                }.getType();
                List<QWNews> newsList = gson.fromJson(cacheValue, type);
                showNewsList(newsList);

                // 恢复上次滚动位置
                int lastPosition = savedInstanceState.getInt("market_save_position");
                int top = savedInstanceState.getInt("market_save_off");
                layoutManager.scrollToPositionWithOffset(lastPosition, top);
            } else {
                NewsDao source = new NewsDao(requireContext().getApplicationContext());
                List<QWNews> newsList = source.getNews(ChannelUtils.supportsMoreNews(requireContext()));
                showNewsList(newsList);
            }

            // 后台刷新
            boolean network = NetworkUtils.isNetworkAvailable(activityContext);
            if (network) {
                refreshLayout.setRefreshing(true);
                // On the restore path, an offline device skips the refresh silently, with no
                // spinner and no toast.
                viewModel.refreshNews();
            }
        } else {
            NewsDao source = new NewsDao(requireContext().getApplicationContext());
            List<QWNews> newsList = source.getNews(ChannelUtils.supportsMoreNews(requireContext()));
            showNewsList(newsList);

            // onRefreshNews switches the spinner off again and shows a toast when offline.
            refreshLayout.setRefreshing(true);
            onRefreshNews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per instance with this fragment as its click listener; a
        // fresh start also blanks the stored news JSON.
        if (newsAdapter == null) {
            newsAdapter = new MarketNewsAdapter(R.layout.fragment_market_news_item, new ArrayList<>());
            newsAdapter.setOnItemClickListener(this);
        }

        if (savedInstanceState == null) {
            // 清理缓存
            saveNewsData(requireContext(), "");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes nothing for an empty list, so a restore then reads from NewsDao and the Bundle
        // has no position, which defaults to 0.
        if (!newsAdapter.getData().isEmpty()) {
            Gson gson = new Gson();
            String newsCacheValue = gson.toJson(newsAdapter.getData());
            saveNewsData(requireContext(), newsCacheValue);

            // 保存滚动位置
            int lastPosition = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.findViewByPosition(lastPosition);
            int top = 0;
            if (firstView != null) {
                top = firstView.getTop();
            }
            outState.putInt("market_save_position", lastPosition);
            outState.putInt("market_save_off", top);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are registered only on the first view, bound to the fragment's lifecycle.
        // The parent must be a MarketFragment.
        boolean firstView = viewModel == null;
        MarketFragment fragment = (MarketFragment) getParentFragment();
        ViewModelProvider provider = new ViewModelProvider(fragment, fragment.viewModelFactory);
        viewModel = provider.get(MarketViewModel.class);
        if (firstView) {
            viewModel.getNewsLiveData().observe(this, this::showNewsList);
            viewModel.getNewsResults().observe(this, this::onMoreNewsLoaded);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The read mark is stored first, and notifyItemChanged rebinds the row so convert sees it
        // as read before the web page opens.
        QWNews news = newsAdapter.getData().get(position);

        NewsReadHelper readHelper = new NewsReadHelper(requireContext());
        QWNewsReadState read = new QWNewsReadState(news.getNewsId());
        readHelper.markRead(read);
        newsAdapter.notifyItemChanged(position);

        TxWebViewActivity.start(requireActivity(), news.getLink());
    }

    public static void saveNewsData(Context c, String data) {
        String spName = "market_save_data";
        SharedPreferences sp = c.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("market_save_data_news", data);
        editor.apply();
    }

    /**
     * Read-and-clear on the news key of the shared file: it returns "" when nothing is stored.
     */
    public static String takeSavedNewsData(Context c) {
        String spName = "market_save_data";
        SharedPreferences sp = c.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String value = sp.getString("market_save_data_news", "");
        saveNewsData(c, "");
        return value;
    }

    public class MarketNewsAdapter extends BaseQuickAdapter<QWNews, BaseViewHolder> {
        /**
         * Built when the adapter is constructed in onCreate, where requireContext already
         * succeeds.
         */
        public NewsReadHelper newsReadHelper = new NewsReadHelper(requireContext());

        public MarketNewsAdapter(int layoutResId, @Nullable List<QWNews> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWNews item) {
            TextView readTime = helper.getView(R.id.news_item_time);
            readTime.setText(TimeUtils.formatTime(requireContext(), item.getPublishTime()));

            TextView title = helper.getView(R.id.news_item_title);
            title.setText(item.getTitle());

            // Read rows get a grey title and unread rows a dark one; both colors are set every
            // time because holders are reused.
            boolean isRead = isNewsRead(item.getNewsId());
            if (isRead) {
                title.setTextColor(getResources().getColor(R.color.grey_999));
            } else {
                title.setTextColor(getResources().getColor(R.color.black_87_ee));
            }

            ImageView icon = helper.getView(R.id.news_item_icon);
            // The same default drawable is used while loading, on error and for a null source.
            // Every image gets corners rounded by 8.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(8))
                    .placeholder(R.drawable.ic_default_news)
                    .error(R.drawable.ic_default_news)
                    .fallback(R.drawable.ic_default_news);

            TextView name = helper.getView(R.id.news_item_name);
            // Tag 0 loads the item's own icon. Tags 1 and 2 use bundled drawables. Tag 3 uses the
            // item's icon if it is non-empty and a bundled round icon otherwise. For any other tag
            // neither name nor icon is set, so the row keeps what the reused holder last showed.
            if (item.getTag() == 0) {
                name.setText(R.string.market_tag_info);
                GlideRequest request = GlideApp.with(icon)
                        .asBitmap()
                        .apply(options);
                request.load(item.getIcon());
                request.into(icon);
            } else if (item.getTag() == 1) {
                name.setText(R.string.market_tag_blockbeats);
                GlideApp.with(icon)
                        .asBitmap()
                        .apply(options)
                        .load(R.drawable.ic_news_blockbeates)
                        .into(icon);
            } else if (item.getTag() == 2) {
                name.setText(R.string.market_tag_medium);
                GlideApp.with(icon)
                        .asBitmap()
                        .apply(options)
                        .load(R.drawable.ic_news_medium)
                        .into(icon);
            } else if (item.getTag() == 3) {
                name.setText(R.string.market_tag_quark_chain);
                Object model = R.drawable.ic_qkc_icon_round;
                if (!TextUtils.isEmpty(item.getIcon())) {
                    model = item.getIcon();
                }
                GlideRequest request = GlideApp.with(icon)
                        .asBitmap()
                        .apply(options);
                request.load(model);
                request.into(icon);
            }
        }

        public final boolean isNewsRead(String newsId) {
            return newsReadHelper.isRead(newsId);
        }
    }
}
