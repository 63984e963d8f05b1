/*
 * Shows the reward history kept in the app preferences and refreshes it through the login view
 * model. onCreate injects the factory, builds the view model and starts a history fetch, while
 * initData binds the views and draws whatever is cached at once. Each emission of the user-info
 * data, on success or failure, stops the spinner and re-parses the cache, so the list only changes
 * through updateHistory. Swipe-to-refresh repeats the fetch when a network is there.
 */
package com.selmedex.qpocket.model.points;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityInjector;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.DateUtils;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

/**
 * The points the user earned, one row per reward. Like the invite screen it renders from the
 * reward history cached in AppPrefs, which each fetch refreshes.
 */
public class UserPointsHistoryActivity extends BaseActivity {

    public LoginViewModelFactory viewModelFactory;
    public LoginViewModel loginViewModel;

    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;
    public HistoryAdapter historyAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UserPointsHistoryActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The provider is built with viewModelFactory a few lines down, so the factory must be
        // injected before that point.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);

        loginViewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);
        // Success and failure both end the refresh and re-render from the cache.
        loginViewModel.getUserInfo().observe(this, info -> finishRefresh());

        // Posted so the spinner is turned on after the layout is attached. Offline, no spinner is
        // shown, but the fetch below still runs and its result still ends in finishRefresh.
        refreshLayout.post(() -> {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                refreshLayout.setRefreshing(true);
            }
        });
        loginViewModel.fetchTaskHistory();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.points_msg_history);

        refreshLayout = findViewById(R.id.points_history_refresh);
        refreshLayout.setOnRefreshListener(this::refreshData);
        emptyView = findViewById(R.id.points_history_empty);

        RecyclerView list = findViewById(R.id.points_history_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows; updateHistory fills it from the cache.
        historyAdapter = new HistoryAdapter(new ArrayList<>());
        list.setAdapter(historyAdapter);

        // Draws the cached history before any fetch answers, so rows appear at once when a cache
        // exists. With no cache the empty view shows.
        updateHistory();
    }

    public final void refreshData() {
        // Offline, the pull ends here with a toast and no fetch is made.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, R.string.toast_name_request_network_error);
            refreshLayout.setRefreshing(false);
            return;
        }
        loginViewModel.fetchTaskHistory();
    }

    public final void finishRefresh() {
        refreshLayout.setRefreshing(false);
        updateHistory();
    }

    /**
     * Reads {"history": [{"source", "pts", "createdAt"}, ...]}; a broken cache leaves the rows as
     * they are.
     */
    public final void updateHistory() {
        String data = AppPrefs.getRewardHistory(getApplicationContext());
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("history")) {
                    List<Reward> result = new ArrayList<>();
                    JSONArray history = json.getJSONArray("history");
                    for (int i = 0; i < history.length(); i++) {
                        JSONObject entry = history.getJSONObject(i);
                        Reward reward = new Reward();
                        reward.source = entry.getString("source");
                        // A missing pts becomes "0". A missing source or createdAt throws, which
                        // drops the whole parse and not just that entry.
                        reward.points = entry.optString("pts", "0");
                        reward.createdAt = entry.getLong("createdAt");
                        result.add(reward);
                    }
                    // Replaces the rows only after every entry has parsed. A cache without a
                    // history key also keeps the current rows.
                    historyAdapter.setList(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs in every case, so an empty or unreadable cache on the first draw shows the empty
        // view, because the adapter started with no rows.
        emptyView.setVisibility(historyAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The task or invite reward a source names; an unknown source shows its own name. */
    public static int titleOf(String source) {
        // 0 stands for no title, so callers must check for it before passing the result to
        // getString.
        switch (source) {
            case "checkin":
                return R.string.points_checkin_title;
            case "share":
                return R.string.main_share_card_title;
            case "airdrop":
                return R.string.points_airdrop_title;
            case "dapp":
                return R.string.points_market_title;
            case "wealth":
                return R.string.points_assets_title;
            case "claim":
                return R.string.points_msg_claim;
            case "telegram":
                return R.string.points_telegram_title;
            case "inviteeSignup":
                return R.string.user_points_register;
            case "inviteeAirdrop":
                return R.string.user_points_airdrop;
            case "inviteeClaim":
                return R.string.user_points_claimed;
            default:
                return 0;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.points_msg_history;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_points_history;
    }

    /**
     * One parsed row: points stay as the text from the cache, and createdAt is passed straight to
     * DateUtils.format.
     */
    public static class Reward {
        public String source;
        public String points;
        public long createdAt;
    }

    /**
     * Inner rather than static, so convert can call the activity's getString and
     * getApplicationContext.
     */
    public class HistoryAdapter extends BaseQuickAdapter<Reward, BaseViewHolder> {
        public HistoryAdapter(List<Reward> data) {
            super(R.layout.item_points_history, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Reward item) {
            int title = titleOf(item.source);
            helper.setText(R.id.points_history_title, title != 0 ? getString(title) : item.source);
            // The points text is inserted as given into a formatted string, with no number
            // parsing, so "12.5" stays "12.5".
            helper.setText(R.id.points_history_points, getString(R.string.user_points_amount_value_fixed, item.points));
            // Chinese channels get year-first dates and others month-first, both with seconds.
            helper.setText(R.id.points_history_date, DateUtils.format(item.createdAt,
                    ChannelUtils.isChinese(getApplicationContext()) ? "yyyy/MM/dd HH:mm:ss" : "MM/dd/yyyy HH:mm:ss"));
        }
    }
}
