/*
 * Lists stored push notifications through the notify view model. onCreate injects the factory,
 * subscribes showNotifies to the notification data, marks a notification passed in the intent as
 * read and asks for a load. Each published list replaces the rows wholesale, and a row tap hands
 * that item to markRead. The adapter builds each row's title, body, time and unread mark straight
 * from the stored notification.
 */
package com.selmedex.qpocket.notify;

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

import com.brilefen.wallet.api.db.notify.table.QWNotify;
import com.brilefen.wallet.base.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.notify.viewmodel.NotifyManagerViewModel;
import com.selmedex.qpocket.notify.viewmodel.NotifyManagerViewModelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityInjector;
import unnamed.DateUtils;

/**
 * The list of received push notifications; unread ones are marked, and a tap marks one read. A
 * notification handed in as the "notify" extra (a tapped push) counts as read.
 */
public class NotifyManagerActivity extends BaseActivity {

    public NotifyManagerViewModelFactory viewModelFactory;
    public NotifyManagerViewModel viewModel;

    public NotifyAdapter adapter;
    public TextView emptyView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NotifyManagerActivity.class));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so viewModelFactory is set by the time the provider is
        // built.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this, viewModelFactory).get(NotifyManagerViewModel.class);
        viewModel.getNotifies().observe(this, this::showNotifies);

        QWNotify opened = getIntent().getParcelableExtra("notify");
        // An extra with an empty key is skipped and not marked read.
        if (opened != null && !TextUtils.isEmpty(opened.getKey())) {
            viewModel.markRead(opened);
        }
        viewModel.load();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.message_manager);

        emptyView = findViewById(R.id.notify_empty);
        RecyclerView list = findViewById(R.id.notify_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotifyAdapter(new ArrayList<>());
        // Marks the tapped row's item read on every tap, whether or not it is already read.
        adapter.setOnItemClickListener((a, view, position) -> viewModel.markRead(adapter.getItem(position)));
        list.setAdapter(adapter);
    }

    public final void showNotifies(List<QWNotify> notifies) {
        adapter.setList(notifies);
        // A null list counts as empty for the empty view.
        emptyView.setVisibility(notifies == null || notifies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Push timestamps come in seconds or milliseconds; text that is not a number is shown as is. */
    public static String formatTime(String timestamp) {
        // A null or empty value gives an empty string rather than a parse error.
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        try {
            long time = Long.parseLong(timestamp.trim());
            // Values under 10^11 are taken as seconds: 1700000000 becomes 1700000000000 ms, while
            // 1700000000000 is already in milliseconds and stays.
            if (time < 100000000000L) {
                time *= 1000;
            }
            return DateUtils.format(time, "yyyy-MM-dd HH:mm:ss");
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.message_manager;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notify_manager;
    }

    public static class NotifyAdapter extends BaseQuickAdapter<QWNotify, BaseViewHolder> {
        public NotifyAdapter(List<QWNotify> data) {
            super(R.layout.item_notify, data);
        }

        @Override
        public void convert(BaseViewHolder helper, QWNotify item) {
            // Upper-casing with Locale.ROOT keeps coin codes the same in every device language. A
            // type with no coin is shown alone.
            String title = TextUtils.isEmpty(item.getCoinType()) ? item.getType()
                    : item.getType() + " · " + item.getCoinType().toUpperCase(Locale.ROOT);
            helper.setText(R.id.notify_item_title, title);
            helper.setText(R.id.notify_item_body, item.getBody());
            // An empty body is removed from the layout, while the unread mark below is only hidden
            // and keeps its space.
            helper.setGone(R.id.notify_item_body, TextUtils.isEmpty(item.getBody()));
            helper.setText(R.id.notify_item_time, formatTime(item.getTimestamp()));
            helper.setVisible(R.id.notify_item_unread, !item.isRead());
        }
    }
}
