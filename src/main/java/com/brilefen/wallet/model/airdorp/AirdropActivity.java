/*
 * Shows the airdrop list in a pull-to-refresh RecyclerView and reports the points task. onCreate
 * builds the view model and observes its list and its loading state; loadAirdrops asks for the
 * latest ordering at start and on each pull. Each delivered list goes to showAirdrops, which fills
 * the adapter, toggles the empty view and, at most once per activity instance, sends the daily
 * task through LoginViewModel off the main thread. onDestroy disposes that task's subscription.
 */
package com.brilefen.wallet.model.airdorp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.airdorp.bean.Airdrop;
import com.brilefen.wallet.model.airdorp.viewmodel.AirdropViewModel;
import com.brilefen.wallet.model.airdorp.viewmodel.AirdropViewModelFactory;
import com.brilefen.wallet.model.transaction.TxWebViewActivity;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.ActivityInjector;
import unnamed.UserSession;

/**
 * The airdrop list, newest first; a tap opens the airdrop's page. Opening the list is the points
 * "airdrop" task, reported once the list is shown to a logged-in user.
 */
public class AirdropActivity extends BaseActivity {

    /** Any type other than 100 (by temperature) lists by publish time. */
    private static final int TYPE_LATEST = 0;

    public AirdropViewModelFactory viewModelFactory;
    public AirdropViewModel viewModel;

    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private AirdropAdapter adapter;
    private Disposable taskDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(AirdropViewModel.class);
        viewModel.getAirdrops().observe(this, this::showAirdrops);
        // Boolean.TRUE.equals turns a null loading value into false instead of failing on
        // unboxing.
        viewModel.getLoading().observe(this, loading -> refreshLayout.setRefreshing(Boolean.TRUE.equals(loading)));
        viewModel.loadAirdrops(TYPE_LATEST);
    }

    @Override
    public void onDestroy() {
        // Disposing stops the task callback from calling setResult after the activity is gone; it
        // is null when no task was ever started.
        if (taskDisposable != null) {
            taskDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getTitleRes() {
        return R.string.airdrop_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_airdrop;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.airdrop_title);
        refreshLayout = findViewById(R.id.airdrop_refresh);
        refreshLayout.setOnRefreshListener(() -> viewModel.loadAirdrops(TYPE_LATEST));
        emptyView = findViewById(R.id.airdrop_empty);
        RecyclerView list = findViewById(R.id.airdrop_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AirdropAdapter();
        // Positions come from the adapter; a row with a null item or an empty url does nothing
        // when tapped.
        adapter.setOnItemClickListener((a, view, position) -> {
            Airdrop airdrop = adapter.getItem(position);
            if (airdrop != null && !TextUtils.isEmpty(airdrop.getUrl())) {
                TxWebViewActivity.start(this, airdrop.getUrl());
            }
        });
        list.setAdapter(adapter);
    }

    public final void showAirdrops(List<Airdrop> airdrops) {
        // Any delivered list, even an empty one, ends the refresh spinner.
        refreshLayout.setRefreshing(false);
        adapter.setList(airdrops);
        // A null list and an empty list both show the empty view and hide nothing else.
        emptyView.setVisibility(airdrops == null || airdrops.isEmpty() ? View.VISIBLE : View.GONE);
        // taskDisposable doubles as a once-only flag: after the first report starts it stays set,
        // so later refreshes, and a report that failed, do not send the task again in this
        // activity.
        if (taskDisposable == null && UserSession.get(getApplicationContext()).isLoggedIn()) {
            // The task runs on the io scheduler and its result comes back on the main thread;
            // success sets RESULT_OK for the caller, and errors are only printed.
            taskDisposable = LoginViewModel.doDailyTask(getApplicationContext(), "airdrop")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(points -> setResult(RESULT_OK), Throwable::printStackTrace);
        }
    }

    static class AirdropAdapter extends BaseQuickAdapter<Airdrop, BaseViewHolder> {

        AirdropAdapter() {
            // Starts with an empty list; showAirdrops replaces it on each load.
            super(R.layout.item_airdrop, new ArrayList<>());
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Airdrop item) {
            holder.setText(R.id.airdrop_name, item.getName());
            holder.setText(R.id.airdrop_value, item.getEstimatedValue());
            holder.setText(R.id.airdrop_description, item.getDescription());
            ImageView logo = holder.getView(R.id.airdrop_logo);
            // Glide ties the load to the logo view and shows the default coin icon while the image
            // loads.
            Glide.with(logo).load(item.getLogo()).placeholder(R.drawable.icon_coin_default).into(logo);
        }
    }
}
