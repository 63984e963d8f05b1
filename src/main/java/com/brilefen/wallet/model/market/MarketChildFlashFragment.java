/*
 * Shows flash items in a list grouped into days under sticky date headers. Pull-down asks the
 * shared MarketViewModel for a fresh list, and footer load-more asks for the next page. Both
 * results come back through LiveData to showFlashList and onMoreFlashLoaded. A fresh start shows
 * rows stored in FlashDao and then refreshes. A recreated fragment first tries the JSON list that
 * onSaveInstanceState left in SharedPreferences, with its scroll position kept in the Bundle. The
 * JSON is blanked on a fresh start and cleared once read. Each row's expand or collapse state
 * lives in the adapter, keyed by flash id.
 */
package com.brilefen.wallet.model.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.market.table.QWFlash;
import com.brilefen.wallet.base.BaseFragment;
import com.brilefen.wallet.model.main.view.SectionDecoration;
import com.brilefen.wallet.model.market.detail.FlashShareActivity;
import com.brilefen.wallet.model.market.viewmodel.MarketViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsTracker;
import unnamed.DateUtils;
import unnamed.FlashDao;
import unnamed.NetworkUtils;
import unnamed.StickyHeaderProvider;
import unnamed.ToastUtils;

public class MarketChildFlashFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Used only for its footer: its own pull-to-refresh is turned off, so pull-down goes to
     * refreshLayout while this view handles load-more.
     */
    public SmartRefreshLayout smartRefreshLayout;
    public MarketViewModel viewModel;
    public MarketFlashAdapter flashAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Rebuilt on every list replacement in showFlashList; the previous instance is removed first,
     * so only one set of sticky headers is drawn.
     */
    public SectionDecoration stickyDecoration;

    public static MarketChildFlashFragment newInstance() {
        MarketChildFlashFragment fragment = new MarketChildFlashFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market_child_flash;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState, View fragmentView) {
        refreshLayout = fragmentView.findViewById(R.id.market_flash_refresh);
        refreshLayout.setOnRefreshListener(this::onRefreshFlash);

        smartRefreshLayout = fragmentView.findViewById(R.id.market_flash_smart_layout);
        // With auto load-more off, requestMoreFlash runs only when the user drags the footer, not
        // when the list merely reaches its end.
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableOverScrollBounce(false);
        smartRefreshLayout.setFooterHeight(30);
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> requestMoreFlash());

        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView = fragmentView.findViewById(R.id.market_flash_list);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * finishLoadMore runs before the empty check, so the footer spinner stops even when a null or
     * empty page arrives; such a page leaves the list unchanged.
     */
    public final void onMoreFlashLoaded(List<QWFlash> flashList) {
        smartRefreshLayout.finishLoadMore();
        if (flashList == null || flashList.isEmpty()) {
            return;
        }
        flashAdapter.addData(flashList);
    }

    /**
     * While a pull-down refresh is in progress the footer is closed at once and no page is asked
     * for, so no page is appended to a list that is about to be replaced. Otherwise the offset is
     * the number of rows held: with 20 rows the call is loadMoreFlash(20).
     */
    public final void requestMoreFlash() {
        boolean isRefreshing = refreshLayout.isRefreshing();
        if (isRefreshing) {
            smartRefreshLayout.finishLoadMore(0);
            return;
        }
        int size = flashAdapter.getData().size();
        viewModel.loadMoreFlash(size);
    }

    /**
     * Offline, the spinner is stopped here and a toast shown; online, the spinner keeps running
     * until showFlashList receives the new list and stops it.
     */
    public final void onRefreshFlash() {
        boolean network = NetworkUtils.isNetworkAvailable(activityContext);
        if (!network) {
            refreshLayout.setRefreshing(false);
            ToastUtils.show(activityContext, R.string.network_error);
            return;
        }
        viewModel.refreshFlash();
    }

    /**
     * Truncates a millisecond time to local midnight by formatting it as yyyyMMdd in the default
     * time zone and parsing it back. A 09:10 and a 23:50 item on the same day give the same value,
     * which is how getHeaderId groups rows. A parse failure gives 0.
     */
    public final long toDayStart(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            return format.parse(format.format(new Date(ms))).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * flashList is read without a null check, so it must not be null. If the first item's id
     * matches the first shown id, the whole list counts as unchanged and nothing is rebound; only
     * the first ids are compared. The spinner is stopped in every case.
     */
    public final void showFlashList(List<QWFlash> flashList) {
        refreshLayout.setRefreshing(false);
        if (!flashAdapter.getData().isEmpty() && !flashList.isEmpty()) {
            QWFlash flashOld = flashAdapter.getData().get(0);
            QWFlash flashNew = flashList.get(0);
            if (TextUtils.equals(flashOld.getFlashId(), flashNew.getFlashId())) {
                return;
            }
        }
        flashAdapter.setNewData(flashList);

        if (stickyDecoration != null) {
            recyclerView.removeItemDecoration(stickyDecoration);
        }
        // The decoration is built from the adapter, so headers follow the data just set.
        stickyDecoration = new SectionDecoration(flashAdapter);
        recyclerView.addItemDecoration(stickyDecoration);
        recyclerView.setAdapter(flashAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll so the decoration does not keep state computed for rows
                // from before the scroll.
                stickyDecoration.invalidateCache();
            }
        });
    }

    /**
     * This runs after onViewCreated, so viewModel is ready. There are three paths: restored with
     * cached JSON, restored without it, and a fresh start. The first two read the list from
     * different sources.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Context context = requireContext();
            // This read also blanks the stored value, so the JSON is used for at most one restore.
            String cacheValue = takeSavedFlashData(context);
            if (!TextUtils.isEmpty(cacheValue)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<QWFlash>>() {
                }.getType();
                List<QWFlash> flashList = gson.fromJson(cacheValue, type);
                showFlashList(flashList);

                // 恢复上次滚动位置
                int lastPosition = savedInstanceState.getInt("market_save_position");
                int top = savedInstanceState.getInt("market_save_off");
                // The scroll is restored only after showFlashList has put the rows in place, so
                // the position refers to real items.
                layoutManager.scrollToPositionWithOffset(lastPosition, top);
            } else {
                FlashDao source = new FlashDao(requireContext().getApplicationContext());
                List<QWFlash> flashList = source.getFlashes();
                // This branch covers a restore where nothing was cached, such as when the list was
                // empty at save time.
                showFlashList(flashList);
            }

            // 后台刷新
            boolean network = NetworkUtils.isNetworkAvailable(activityContext);
            // On the restore path an offline device gets neither a spinner nor a toast; the shown
            // list stays as it is.
            if (network) {
                refreshLayout.setRefreshing(true);
                viewModel.refreshFlash();
            }
        } else {
            FlashDao source = new FlashDao(requireContext().getApplicationContext());
            List<QWFlash> flashList = source.getFlashes();
            showFlashList(flashList);

            // The spinner is switched on before onRefreshFlash, which switches it off again and
            // shows a toast if there is no network.
            refreshLayout.setRefreshing(true);
            onRefreshFlash();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built only once per fragment instance, and it must exist before the view
        // callbacks and onSaveInstanceState use it.
        if (flashAdapter == null) {
            flashAdapter = new MarketFlashAdapter(R.layout.fragment_market_flash_item, new ArrayList<>());
        }

        // A fresh start blanks any JSON left from an earlier run, so it is never treated as
        // restore data.
        if (savedInstanceState == null) {
            // 清理缓存
            saveFlashData(requireContext(), "");
        }
    }

    /**
     * The full list is stored as JSON in SharedPreferences rather than in the Bundle. The first
     * visible position and its top pixel offset go into the Bundle. With an empty list nothing is
     * written, so a restore falls back to FlashDao.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!flashAdapter.getData().isEmpty()) {
            Gson gson = new Gson();
            String flashCacheValue = gson.toJson(flashAdapter.getData());
            saveFlashData(requireContext(), flashCacheValue);

            // 保存滚动位置
            int lastPosition = layoutManager.findFirstVisibleItemPosition();
            // If no row is laid out, the position is RecyclerView.NO_POSITION (-1), no view is
            // found and the offset stays 0.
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
        // viewModel is null only the first time a view is created for this instance. Observers are
        // tied to the fragment's lifecycle rather than the view's, so they are registered once and
        // not again on later views.
        boolean firstView = viewModel == null;
        MarketFragment fragment = (MarketFragment) getParentFragment();
        // The ViewModel is scoped to the parent MarketFragment, so this instance is shared with
        // that fragment's other children. The parent must be a MarketFragment or the cast fails.
        ViewModelProvider provider = new ViewModelProvider(fragment, fragment.viewModelFactory);
        viewModel = provider.get(MarketViewModel.class);
        if (firstView) {
            viewModel.getFlashLiveData().observe(this, this::showFlashList);
            viewModel.getFlashResults().observe(this, this::onMoreFlashLoaded);
        }
    }

    /**
     * The news fragment uses the same preferences file under a different key. apply writes in the
     * background.
     */
    public static void saveFlashData(Context c, String data) {
        String spName = "market_save_data";
        SharedPreferences sp = c.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("market_save_data_flash", data);
        editor.apply();
    }

    /**
     * Read-and-clear: it returns the stored JSON, or "" when none exists, and blanks the key so a
     * second call returns "".
     */
    public static String takeSavedFlashData(Context c) {
        String spName = "market_save_data";
        SharedPreferences sp = c.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String value = sp.getString("market_save_data_flash", "");
        saveFlashData(c, "");
        return value;
    }

    /**
     * An inner class, so it can use the fragment's resources, strings, toDayStart and
     * requireActivity.
     */
    public class MarketFlashAdapter extends BaseQuickAdapter<QWFlash, BaseViewHolder>
            implements StickyHeaderProvider<BaseViewHolder> {
        /**
         * Held only in memory. A missing id means collapsed, and keying by flash id keeps the
         * state correct when holders are reused for other rows.
         */
        public HashMap<String, Boolean> expandedStates = new HashMap<>();

        public MarketFlashAdapter(int layoutResId, @Nullable List<QWFlash> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWFlash item) {
            ImageView flashIcon = helper.getView(R.id.flash_item_icon);
            TextView flashTime = helper.getView(R.id.flash_item_time);
            TextView flashTitle = helper.getView(R.id.flash_item_title);

            if (item.isHighlight()) {
                flashIcon.setImageResource(R.drawable.icon_flash);
                flashTime.setTextColor(getResources().getColor(com.just.agentweb.R.color.white));
                flashTime.setBackgroundResource(R.drawable.bg_circle_red);
                flashTitle.setTextColor(getResources().getColor(R.color.black_87));
            } else {
                flashIcon.setImageResource(R.drawable.ic_bell);
                flashTime.setTextColor(getResources().getColor(R.color.grey_913));
                flashTime.setBackgroundResource(R.drawable.bg_circle_grey);
                flashTitle.setTextColor(getResources().getColor(R.color.black_87_ee));
            }

            flashTitle.setText(item.getTitle());
            long createTime = item.getCreatedTime();
            String s = DateUtils.format(createTime, "HH:mm");

            // The label becomes the time, a separator, then the tag name, for example "09:45  |  "
            // followed by the news tag string. Tag 1 selects the news tag, and any other value
            // selects the info tag.
            s = s + "  |  ";
            if (item.getTag() == 1) {
                s = (s + getString(R.string.market_tag_news));
            } else {
                s = (s + getString(R.string.market_tag_info));
            }
            flashTime.setText(s);

            TextView flashContent = helper.getView(R.id.flash_item_content);
            flashContent.setText(item.getText());

            Boolean expanded = expandedStates.get(item.getFlashId());
            // A null entry counts as collapsed: at most 3 lines, ending in an ellipsis.
            if (expanded != null && expanded) {
                flashContent.setMaxLines(Integer.MAX_VALUE);
            } else {
                flashContent.setMaxLines(3);
                flashContent.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The holder is stored as the tag so onExpandClick can find the row's current adapter
            // position and its views.
            flashContent.setTag(helper);
            flashContent.setOnClickListener(this::onExpandClick);

            TextView expandTip = helper.getView(R.id.flash_item_expand);
            if (expanded != null && expanded) {
                expandTip.setText(R.string.market_shrink);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                expandTip.setCompoundDrawables(null, null, drawable, null);
            } else {
                expandTip.setText(R.string.market_expand);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_down);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                expandTip.setCompoundDrawables(null, null, drawable, null);
            }
            expandTip.setTag(helper);
            expandTip.setOnClickListener(this::onExpandClick);

            View share = helper.getView(R.id.flash_item_share);
            share.setTag(item);
            share.setOnClickListener(this::onShareClick);

            View divider = helper.getView(R.id.flash_item_divider);
            // The divider is reset to visible first because reused holders may still carry
            // INVISIBLE from an earlier row.
            divider.setVisibility(View.VISIBLE);
            if (helper.getAdapterPosition() == (getItemCount() - 1) &&
                    (getHeaderId(helper.getAdapterPosition()) != getHeaderId(helper.getAdapterPosition() + 1))) {
                divider.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public long getHeaderId(int position) {
            int tp = position;
            if (position >= getItemCount()) {
                tp = position - 1;
            }
            QWFlash item = getItem(tp);
            return toDayStart(item.getCreatedTime());
        }

        @Override
        public BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_market_flash_list, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder viewholder, int position) {
            int tp = position;
            if (position >= getItemCount()) {
                tp = position - 1;
            }
            QWFlash item = getItem(tp);
            long ms = item.getCreatedTime();
            String day = DateUtils.format(ms, "MM/dd/yyyy");
            TextView tv = viewholder.itemView.findViewById(R.id.flash_header_tip);
            tv.setText(day);
        }

        /**
         * The item was attached to the button in convert. The transition override follows the
         * activity start, and the share is then logged for analytics.
         */
        public final void onShareClick(View view) {
            QWFlash flash = (QWFlash) view.getTag();
            FlashShareActivity.start(requireActivity(), flash);
            requireActivity().overridePendingTransition(R.anim.market_flash_fade_in, R.anim.market_flash_no_anim);

            AnalyticsTracker.logFlashShare(requireContext());
        }

        /**
         * Flips the stored state for the row's flash id and updates the views in place without
         * notifying the adapter. convert reads the same map, so later binds agree. The method
         * returns early when no item comes back for the holder's position.
         */
        public final void onExpandClick(View view) {
            BaseViewHolder holder = (BaseViewHolder) view.getTag();
            TextView expandContentView = holder.getView(R.id.flash_item_content);
            TextView expandTip = holder.getView(R.id.flash_item_expand);
            QWFlash flash = getItem(holder.getAdapterPosition());
            if (flash == null) {
                return;
            }

            String flashId = flash.getFlashId();
            Boolean expand = expandedStates.get(flashId);
            if (expand != null && expand) {
                expandedStates.put(flashId, false);
                expandContentView.setMaxLines(3);
                expandContentView.setEllipsize(TextUtils.TruncateAt.END);
                expandTip.setText(R.string.market_expand);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_down);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                expandTip.setCompoundDrawables(null, null, drawable, null);
            } else {
                expandedStates.put(flashId, true);
                expandContentView.setMaxLines(Integer.MAX_VALUE);
                expandTip.setText(R.string.market_shrink);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_up);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                expandTip.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }
}
