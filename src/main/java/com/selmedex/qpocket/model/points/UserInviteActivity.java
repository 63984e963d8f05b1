/*
 * Shows the user's invite-points screen: per-level invitee counts and point totals for sign-ups,
 * airdrops and claims, a history list of invite events, and an invite button that either shares a
 * link or opens a QR-code screen. initData binds every view and at once renders whatever invite
 * JSON AppPrefs holds. onCreate builds the view model, caps the list height and requests fresh
 * history. When the view model's user-info LiveData emits, finishRefresh stops the spinner and
 * re-reads the stored JSON through updateStats and updateHistory, so both panels show the same
 * AppPrefs string. Pull-to-refresh goes through refreshData, which checks the network first.
 */
package com.selmedex.qpocket.model.points;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.view.MaxHeightLayoutManager;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UserSession;
import unnamed.ActivityInjector;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.ChannelUtils;
import unnamed.DateUtils;
import unnamed.DensityUtils;
import unnamed.NetworkUtils;
import unnamed.ShareDialog;
import unnamed.ToastUtils;

/**
 * Views are bound in initData rather than in field initialisers, so every view field below stays
 * null until initData has run.
 */
public class UserInviteActivity extends BaseActivity {

    public RecyclerView historyList;
    /**
     * Kept as a field so the post-layout callback in onCreate can set its maximum height after the
     * refresh area has been measured.
     */
    public MaxHeightLayoutManager layoutManager;

    public SwipeRefreshLayout refreshLayout;

    /**
     * Created in onCreate from viewModelFactory; refreshData and onCreate both call
     * fetchInviteHistory on it.
     */
    public LoginViewModel loginViewModel;

    /**
     * Filled by ActivityInjector.inject, which onCreate calls before the ViewModelProvider line
     * that reads this field.
     */
    @Inject
    public LoginViewModelFactory viewModelFactory;

    /**
     * Shows the sum of the three section totals computed in updateStats.
     */
    public TextView totalPoints;
    public TextView registerPoints;
    /**
     * The three per-level count views of each section are found inside that section's container,
     * because all three containers reuse the same child IDs.
     */
    public TextView registerCountFirst;
    public TextView registerCountSecond;
    public TextView registerCountThird;
    /**
     * Per-level point amounts; initData gives them fixed starting values, and updateStats
     * overwrites them only when the matching points array is stored.
     */
    public TextView registerPointsFirst;
    public TextView registerPointsSecond;
    public TextView registerPointsThird;
    public TextView airdropPoints;
    public TextView airdropCountFirst;
    public TextView airdropCountSecond;
    public TextView airdropCountThird;
    public TextView airdropPointsFirst;
    public TextView airdropPointsSecond;
    public TextView airdropPointsThird;
    public TextView claimPoints;
    public TextView claimCountFirst;
    public TextView claimCountSecond;
    public TextView claimCountThird;
    public TextView claimPointsFirst;
    public TextView claimPointsSecond;
    public TextView claimPointsThird;
    /**
     * Created empty in initData; updateHistory replaces its whole list through setList.
     */
    public InviteHistoryAdapter historyAdapter;

    /**
     * Launches the screen with no extras, since every value it shows comes from AppPrefs, the
     * session and the view model.
     */
    public static void startFromActivity(Activity activity) {
        Intent intent = new Intent(activity, UserInviteActivity.class);
        activity.startActivity(intent);
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached, so call this
     * only from an attached fragment.
     */
    public static void startFromFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.requireActivity(), UserInviteActivity.class);
        fragment.startActivity(intent);
    }

    /**
     * Runs both when the user-info LiveData emits and at the end of initData, so cached data
     * appears before any network reply arrives.
     */
    public final void finishRefresh() {
        refreshLayout.setRefreshing(false);

        updateStats();
        updateHistory();
    }

    public final void showShareDialog() {
        // The invite code comes from the current session account, and the current millisecond time
        // is appended as a time parameter, so each share yields a different URL.
        String inviteUrl = AppConfig.inviteLandingUrl + "#/?invitecode=" + UserSession.get(getApplicationContext()).getAccount().inviteCode + "&time=" + System.currentTimeMillis();

        // The shared text is the localized snippet, a newline, then the URL; the dialog preview
        // and the send intent both use this same string.
        String content = getString(R.string.user_share_invite_snippet) + "\n" + inviteUrl;

        final ShareDialog dialog = new ShareDialog(this);
        // Back presses and outside touches cannot dismiss the dialog; only the two buttons close
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.user_invite);
        dialog.setMessage(R.string.app_twitter);
        dialog.setContent("", content);
        dialog.setPositiveButton(R.string.wallet_share, view -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "QPocket");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
            // A new-task flag is added to the send intent before it is wrapped in a chooser titled
            // with the invite string.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.user_invite)));
            dialog.dismiss();
        });
        dialog.setNegativeButton(R.string.button_cancel, view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Pull-to-refresh handler. Offline, it shows a toast and clears the spinner at once, because
     * no reply will arrive to clear it; online, the spinner stays on until finishRefresh runs.
     */
    public final void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(UserInviteActivity.this, R.string.toast_name_request_network_error);
            refreshLayout.setRefreshing(false);
            return;
        }

        loginViewModel.fetchInviteHistory();
    }

    /**
     * Rebuilds the history list from the stored JSON. The list is replaced only when the data
     * holds a "history" array, so empty data or data without that key leaves the current rows in
     * place.
     */
    public final void updateHistory() {
        String inviteData = AppPrefs.getInviteData(getApplicationContext());
        if (!TextUtils.isEmpty(inviteData)) {
            try {
                JSONObject json = new JSONObject(inviteData);

                if (json.has("history")) {
                    List<HistoryEntry> result = new ArrayList<>();

                    final JSONArray history = json.getJSONArray("history");
                    int countOfHistory = history.length();
                    for (int i = 0; i < countOfHistory; i++) {
                        JSONObject entry = history.getJSONObject(i);

                        HistoryEntry historyEntry = new HistoryEntry();
                        // contact is optional and stays null when absent, while level, source and
                        // createdAt are required: a missing one throws before setList, so the
                        // whole list stays unchanged rather than partly updated.
                        if(entry.has("contact")) {
                            HistoryEntry.setContact(historyEntry, entry.getString("contact"));
                        }
                        HistoryEntry.setLevel(historyEntry, entry.getString("level"));
                        HistoryEntry.setSource(historyEntry, entry.getString("source"));
                        HistoryEntry.setCreatedAt(historyEntry, entry.getLong("createdAt"));

                        result.add(historyEntry);
                    }
                    historyAdapter.setList(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the three sections in order: registrations, airdrops, then claims. Each section's
     * total is the sum of count times points over the three levels.
     */
    public final void updateStats() {
        String info = AppPrefs.getInviteData(getApplicationContext());

        if (TextUtils.isEmpty(info)) {
            return;
        }

        try {
            JSONObject inviteInfo = new JSONObject(info);

            int totalPointsValue = 0;
            int registerPointsValue = 0;
            int registerCountFirstValue = 0;
            int registerCountSecondValue = 0;
            int registerCountThirdValue = 0;
            // Counts are read from an object keyed "0", "1" and "2", while the points below come
            // from an array indexed 0 to 2. A missing key or index throws a JSONException, which
            // ends the method: text already set stays, and later sections and the grand total are
            // not updated.
            if (inviteInfo.has("inviteeRegisterCount")) {
                JSONObject inviteeRegisterCount = inviteInfo.getJSONObject("inviteeRegisterCount");
                registerCountFirstValue = inviteeRegisterCount.getInt("0");
                registerCountSecondValue = inviteeRegisterCount.getInt("1");
                registerCountThirdValue = inviteeRegisterCount.getInt("2");

                registerCountFirst.setText(String.valueOf(registerCountFirstValue));
                registerCountSecond.setText(String.valueOf(registerCountSecondValue));
                registerCountThird.setText(String.valueOf(registerCountThirdValue));

                if (inviteInfo.has("inviteeRegisterPoints")) {
                    JSONArray inviteePoints = inviteInfo.getJSONArray("inviteeRegisterPoints");
                    int inviteePointForFirst = inviteePoints.getInt(0);
                    int inviteePointForSecond = inviteePoints.getInt(1);
                    int inviteePointForThird= inviteePoints.getInt(2);

                    registerPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForFirst));
                    registerPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForSecond));
                    registerPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForThird));

                    // Example: counts 3, 2 and 1 with points [100, 50, 20] give 3*100 + 2*50 +
                    // 1*20 = 420. If the points array is missing, this section's total stays 0
                    // even when its counts are non-zero.
                    registerPointsValue = registerCountFirstValue * inviteePointForFirst
                            + registerCountSecondValue * inviteePointForSecond
                            + registerCountThirdValue * inviteePointForThird;
                }

                // The total label is written whenever the counts object exists, whether or not the
                // points array does.
                registerPoints.setText(String.format(getString(R.string.user_points_total_received_value), String.valueOf(registerPointsValue)));
            }

            int airdropPointsValue = 0;
            int airdropCountFirstValue = 0;
            int airdropCountSecondValue = 0;
            int airdropCountThirdValue = 0;
            // Same pattern as the registration section, using the airdrop count object and the
            // attend-airdrop points array.
            if (inviteInfo.has("inviteeAirdropCount")) {
                JSONObject inviteeAirdropCount = inviteInfo.getJSONObject("inviteeAirdropCount");
                airdropCountFirstValue = inviteeAirdropCount.getInt("0");
                airdropCountSecondValue = inviteeAirdropCount.getInt("1");
                airdropCountThirdValue = inviteeAirdropCount.getInt("2");

                airdropCountFirst.setText(String.valueOf(airdropCountFirstValue));
                airdropCountSecond.setText(String.valueOf(airdropCountSecondValue));
                airdropCountThird.setText(String.valueOf(airdropCountThirdValue));

                if (inviteInfo.has("inviteeAttendAirdropPoints")) {
                    JSONArray inviteePoints = inviteInfo.getJSONArray("inviteeAttendAirdropPoints");
                    int inviteePointForFirst = inviteePoints.getInt(0);
                    int inviteePointForSecond = inviteePoints.getInt(1);
                    int inviteePointForThird= inviteePoints.getInt(2);

                    airdropPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForFirst));
                    airdropPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForSecond));
                    airdropPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForThird));

                    airdropPointsValue =
                            airdropCountFirstValue * inviteePointForFirst +
                            airdropCountSecondValue * inviteePointForSecond +
                            airdropCountThirdValue * inviteePointForThird;
                }

                airdropPoints.setText(String.format(getString(R.string.user_points_total_airdrop_value), String.valueOf(airdropPointsValue)));
            }

            int claimPointsValue = 0;
            int claimCountFirstValue = 0;
            int claimCountSecondValue = 0;
            int claimCountThirdValue = 0;
            // Same pattern again, using the claim count object and the claim points array.
            if (inviteInfo.has("inviteeClaimCount")) {
                JSONObject inviteeClaimCount = inviteInfo.getJSONObject("inviteeClaimCount");
                claimCountFirstValue = inviteeClaimCount.getInt("0");
                claimCountSecondValue = inviteeClaimCount.getInt("1");
                claimCountThirdValue = inviteeClaimCount.getInt("2");

                claimCountFirst.setText(String.valueOf(claimCountFirstValue));
                claimCountSecond.setText(String.valueOf(claimCountSecondValue));
                claimCountThird.setText(String.valueOf(claimCountThirdValue));

                if (inviteInfo.has("inviteeClaimPoints")) {
                    JSONArray inviteePoints = inviteInfo.getJSONArray("inviteeClaimPoints");
                    int inviteePointForFirst = inviteePoints.getInt(0);
                    int inviteePointForSecond = inviteePoints.getInt(1);
                    int inviteePointForThird= inviteePoints.getInt(2);

                    claimPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForFirst));
                    claimPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForSecond));
                    claimPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), inviteePointForThird));

                    claimPointsValue =
                            claimCountFirstValue * inviteePointForFirst +
                            claimCountSecondValue * inviteePointForSecond +
                            claimCountThirdValue * inviteePointForThird;
                }

                claimPoints.setText(String.format(getString(R.string.user_points_total_claimed_value), String.valueOf(claimPointsValue)));
            }

            // A section with no counts object adds 0, so the grand total covers only the sections
            // present in the stored data.
            totalPointsValue = registerPointsValue + airdropPointsValue + claimPointsValue;

            totalPoints.setText(String.format(getString(R.string.user_points_full_value), String.valueOf(totalPointsValue)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection must come before super.onCreate and before the ViewModelProvider call, because
        // viewModelFactory is null until it runs.
        ActivityInjector.inject(this);

        super.onCreate(savedInstanceState);

        loginViewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);

        // Each emission of user info is treated as the end of a refresh; the emitted value itself
        // is ignored, and both panels re-read AppPrefs instead.
        loginViewModel.getUserInfo().observe(this, user -> {
            finishRefresh();
        });

        // Limit the history list to the refresh area minus 65dp
        historyList.post(() -> {
            // Posting defers this until after a layout pass; read earlier, the measured height
            // would be 0. Example: a 1600 px refresh area where 65 dp converts to 195 px gives a
            // 1405 px cap.
            int refreshHeight = refreshLayout.getMeasuredHeight();
            int maxHeight = (int) (refreshHeight - DensityUtils.dpToPx(65.0F));

            layoutManager.setMaxHeight(maxHeight);
            historyList.requestLayout();
        });

        // The spinner is turned on only when a network is available, but the fetch below is
        // requested either way.
        refreshLayout.post(() -> {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                refreshLayout.setRefreshing(true);
            }
        });

        loginViewModel.fetchInviteHistory();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.user_invite);
        topBar.setRightText(R.string.user_invite_rule);
        topBar.setRightTextClickListener(view -> openRules());

        refreshLayout = findViewById(R.id.id_refresh_layout);
        refreshLayout.setOnRefreshListener(this::refreshData);

        totalPoints = findViewById(R.id.id_total_value);
        // Every total label starts at "0" so the screen is filled in even when no invite data is
        // stored yet.
        totalPoints.setText(String.format(getString(R.string.user_points_full_value), "0"));

        registerPoints = findViewById(R.id.id_register_points);
        registerPoints.setText(String.format(getString(R.string.user_points_total_received_value), "0"));

        ViewGroup registerLevels = findViewById(R.id.id_level_rewards);
        registerCountFirst = registerLevels.findViewById(R.id.id_level_count_one);
        registerCountSecond = registerLevels.findViewById(R.id.id_level_count_two);
        registerCountThird = registerLevels.findViewById(R.id.id_level_count_three);

        registerPointsFirst = findViewById(R.id.id_points_level_one);
        registerPointsSecond = findViewById(R.id.id_points_level_two);
        registerPointsThird = findViewById(R.id.id_points_level_three);
        // These per-level amounts stay on screen until updateStats finds the matching points array
        // in stored data.
        registerPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), 100));
        registerPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), 50));
        registerPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), 20));

        airdropPoints = findViewById(R.id.id_airdrop_points);
        airdropPoints.setText(String.format(getString(R.string.user_points_total_airdrop_value), "0"));

        ViewGroup airdropLevels = findViewById(R.id.id_level_airdrop);
        airdropCountFirst = airdropLevels.findViewById(R.id.id_level_count_one);
        airdropCountSecond = airdropLevels.findViewById(R.id.id_level_count_two);
        airdropCountThird = airdropLevels.findViewById(R.id.id_level_count_three);

        airdropPointsFirst = findViewById(R.id.id_points_level_one_airdrop);
        airdropPointsSecond = findViewById(R.id.id_points_level_two_airdrop);
        airdropPointsThird = findViewById(R.id.id_points_level_three_airdrop);
        airdropPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), 30));
        airdropPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), 10));
        airdropPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), 5));

        claimPoints = findViewById(R.id.id_claim_points);
        claimPoints.setText(String.format(getString(R.string.user_points_total_claimed_value), "0"));

        ViewGroup claimLevels = findViewById(R.id.id_level_claim);
        claimCountFirst = claimLevels.findViewById(R.id.id_level_count_one);
        claimCountSecond = claimLevels.findViewById(R.id.id_level_count_two);
        claimCountThird = claimLevels.findViewById(R.id.id_level_count_three);

        claimPointsFirst = findViewById(R.id.id_points_level_one_claim);
        claimPointsSecond = findViewById(R.id.id_points_level_two_claim);
        claimPointsThird = findViewById(R.id.id_points_level_three_claim);
        claimPointsFirst.setText(String.format(getString(R.string.user_points_amount_value_fixed), 200));
        claimPointsSecond.setText(String.format(getString(R.string.user_points_amount_value_fixed), 100));
        claimPointsThird.setText(String.format(getString(R.string.user_points_amount_value_fixed), 50));

        historyList = findViewById(R.id.id_history_list);
        layoutManager = new MaxHeightLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyAdapter = new InviteHistoryAdapter(R.layout.layout_user_invite_item, new ArrayList<>());
        historyList.setAdapter(historyAdapter);

        View invite = findViewById(R.id.id_invite);
        invite.setOnClickListener(view -> onInviteClick());

        // The invite button is disabled when the session account's claimed flag is false, so
        // onInviteClick is reachable only for claimed accounts.
        boolean notClaimed = !UserSession.get(getApplicationContext()).getAccount().claimed;
        if (notClaimed) {
            invite.setEnabled(false);
        }

        // Shows cached invite data straight away and clears any spinner state.
        finishRefresh();
    }

    /**
     * Returns early when ChannelUtils.isFastClick reports a repeated tap. Otherwise it branches on
     * ChannelUtils.isChinese: true opens the QR-code screen, false shows the share dialog.
     */
    public final void onInviteClick() {
        if (ChannelUtils.isFastClick()) {
            return;
        }

        if (ChannelUtils.isChinese(getApplicationContext())) {
            UserQRCodeActivity.start(this);
        } else {
            showShareDialog();
        }
    }

    public final void openRules() {
        UserRuleActivity.start(this);
    }

    @Override
    public int getTitleRes() {
        return R.string.user_invite;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_invite;
    }

    /**
     * Inner (non-static) class, so convert can reach the activity's application context for
     * locale-based date formatting.
     */
    public class InviteHistoryAdapter extends BaseQuickAdapter<HistoryEntry, BaseViewHolder> {
        public InviteHistoryAdapter(int layoutResId, @Nullable List<HistoryEntry> data) {
            super(layoutResId, data);
        }

        @Override
        public void convert(BaseViewHolder helper, HistoryEntry item) {
            // Only the row at adapter position 0 hides the follow view; every other row shows it,
            // and it is set both ways because view holders are reused.
            int pos = helper.getAdapterPosition();
            if (pos == 0) {
                helper.setVisible(R.id.id_history_follow, false);
            } else {
                helper.setVisible(R.id.id_history_follow, true);
            }
            helper.setText(R.id.id_entry_contact, HistoryEntry.getContact(item));

            // Stored levels are shown one higher: "0" displays as 1. A level that does not parse
            // becomes 0 and so also displays as 1.
            int level = parseIntSafely(HistoryEntry.getLevel(item)) + 1;
            helper.setText(R.id.id_entry_level, "" + level);

            // Maps the three known source strings to titles; any other source leaves the title
            // view's current text unchanged.
            switch (HistoryEntry.getSource(item)) {
                case "inviteeSignup":
                    helper.setText(R.id.id_entry_title, R.string.user_points_register);
                    break;
                case "inviteeAirdrop":
                    helper.setText(R.id.id_entry_title, R.string.user_points_airdrop);
                    break;
                case "inviteeClaim":
                    helper.setText(R.id.id_entry_title, R.string.user_points_claimed);
                    break;
                default:
                    break;
            }

            long date = HistoryEntry.getCreatedAt(item);
            // ChannelUtils.isChinese picks between a year-first and a month-first pattern.
            String formattedDate = DateUtils.format(date, ChannelUtils.isChinese(UserInviteActivity.this.getApplicationContext()) ? "yyyy/MM/dd HH:mm:ss" : "MM/dd/yyyy HH:mm:ss");
            helper.setText(R.id.id_entry_date, formattedDate);
        }

        /**
         * Catches any exception from Integer.parseInt, including a null or non-numeric level,
         * prints the stack trace and returns 0.
         */
        public final int parseIntSafely(String level) {
            int result;
            try {
                result = Integer.parseInt(level);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }
    }

    /**
     * Plain holder for one history row; updateHistory fills it from JSON and the adapter reads it
     * back through these static accessors.
     */
    public static class HistoryEntry {
        public String contact;
        public String level;
        public String source;
        public long createdAt;

        public static String getContact(HistoryEntry entry) {
            return entry.contact;
        }

        /**
         * Each static setter stores the value on the given entry and returns that same value.
         */
        public static String setContact(HistoryEntry entry, String contact) {
            entry.contact = contact;

            return entry.contact;
        }

        public static String getLevel(HistoryEntry entry) {
            return entry.level;
        }

        public static String setLevel(HistoryEntry entry, String level) {
            entry.level = level;

            return entry.level;
        }

        public static String getSource(HistoryEntry entry) {
            return entry.source;
        }

        public static String setSource(HistoryEntry entry, String source) {
            entry.source = source;

            return entry.source;
        }

        public static long getCreatedAt(HistoryEntry entry) {
            return entry.createdAt;
        }

        public static long setCreatedAt(HistoryEntry entry, long createdAt) {
            entry.createdAt = createdAt;

            return entry.createdAt;
        }
    }
}
