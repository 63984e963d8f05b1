/*
 * Shows a logged-in user's points account and a list of reward tasks, and lets the user act on
 * each task. onCreate attaches LiveData observers to a view model and starts an account fetch,
 * while initData binds every task row and draws once from the cached UserSession. Fetched JSON
 * passes through loadPointsData into UserSession, then updateViews and updateTaskViews redraw the
 * header and task buttons from that store, so the store is the state that every drawing method
 * reads. Task buttons either call the view model, showing a loading overlay that the matching
 * result handler hides, or close the screen with a result that tells the caller which tab to open.
 */
package com.selmedex.qpocket.model.points;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.airdorp.AirdropActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.selmedex.qpocket.R;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModel;
import com.selmedex.qpocket.model.points.viewmodel.LoginViewModelFactory;
import com.selmedex.qpocket.view.VerificationCodeInput;

import java.math.BigDecimal;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClaimResult;
import unnamed.AppPrefs;
import unnamed.GlideRequest;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DensityUtils;
import unnamed.GlideApp;
import unnamed.InfoDialog;
import unnamed.NetworkUtils;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ActivityInjector;

/**
 * Views are bound in initData and the view model in onCreate; every click and result handler below
 * assumes both have been set.
 */
public class UserPointsDetailsActivity extends BaseActivity {
    /**
     * Launches this screen for a result with request code 2013, so the fragment receives the
     * RESULT_OK set by finish or the tab-finishing methods, plus any main_tab_index extra.
     */
    public static void start(Fragment fragment) {
        Intent intent = new Intent(fragment.requireActivity(), UserPointsDetailsActivity.class);
        fragment.startActivityForResult(intent, 2013);
    }

    /**
     * Set by ActivityInjector.inject at the start of onCreate; the ViewModelProvider call needs it
     * to be non-null by then.
     */
    public LoginViewModelFactory viewModelFactory;

    /**
     * Source of every server call here; its LiveData outputs are routed to the handle and load
     * methods in onCreate.
     */
    public LoginViewModel viewModel;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView pointsText;
    public TextView qkcText;
    public TextView totalText;
    public TextView countdownText;

    public TextView checkinPtsText;
    public TextView checkinButton;
    public TextView sharePtsText;
    public TextView shareButton;
    public TextView airdropPtsText;
    public TextView airdropButton;
    public TextView dappPtsText;
    public TextView dappCountText;
    public TextView dappButton;
    public TextView wealthText;
    public TextView wealthButton;


    /**
     * telegramCollapsed and telegramExpanded are shown one at a time by toggleTelegramDetails, and
     * updateTaskViews forces the collapsed one once the countdown has run out.
     */
    public View telegramCollapsed;
    public TextView telegramToggle;
    public View telegramExpanded;
    /**
     * Bound in initData to the reward text of the verification row, which updateTaskViews fills
     * from the telegram task points.
     */
    public TextView telegramPtsText;
    public TextView telegramEarnedText;
    /**
     * Expands and folds expandedContent in the verification row, and is disabled once that task is
     * done or the countdown has run out.
     */
    public TextView detailsToggle;
    public VerificationCodeInput codeInput;
    public TextView verifyButton;
    public View expandedContent;

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Overlay shown while a view-model call is pending; each result handler hides it before
     * anything else.
     */
    public View loadingView;

    @Override
    public int getTitleRes() {
        return R.string.points_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_points_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so viewModelFactory is ready before the provider
        // call below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);

        // Observers are attached before fetchUserAccount is called at the end of onCreate, so the
        // first account result reaches loadPointsData.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(LoginViewModel.class);
        viewModel.getLogoutResult().observe(this, this::handleSuccess);
        viewModel.getUserInfo().observe(this, this::loadPointsData);
        viewModel.getCheckInResult().observe(this, this::handleCheckinResult);
        viewModel.getClaimResult().observe(this, this::handleClaimResult);
        viewModel.getTelegramResult().observe(this, this::handleTransferResult);

        // swipeRefresh is assigned in initData, so this line depends on that having run during
        // super.onCreate. The spinner is started from a posted runnable so it runs after the view
        // is attached, and only when a connection exists.
        swipeRefresh.post(() -> {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                swipeRefresh.setRefreshing(true);
            }
        });

        viewModel.fetchUserAccount();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The top bar's right text opens the points history screen.
        topBar.setTitle(R.string.points_title);
        topBar.setRightText(R.string.points_msg_history);
        topBar.setRightTextClickListener(view -> openHistory());

        avatarImage = findViewById(R.id.image_avatar);
        nameText = findViewById(R.id.text_name);
        pointsText = findViewById(R.id.text_points);
        qkcText = findViewById(R.id.text_qkc);
        totalText = findViewById(R.id.text_total);
        countdownText = findViewById(R.id.text_countdown);

        View checkinRow = findViewById(R.id.view_user_checkin);
        // Every task row reuses one row layout with the same child ids, so each child is looked up
        // inside its own row container.
        ImageView checkinIcon = checkinRow.findViewById(R.id.image_view);
        TextView checkinTitle = checkinRow.findViewById(R.id.text_title);
        TextView checkinDesc = checkinRow.findViewById(R.id.text_desc);
        checkinPtsText = checkinRow.findViewById(R.id.text_reward);
        checkinButton = checkinRow.findViewById(R.id.button_action);
        checkinIcon.setImageResource(R.drawable.points_ic_check_in);
        checkinTitle.setText(R.string.points_checkin_title);
        checkinDesc.setText(R.string.points_checkin_desc);
        checkinButton.setOnClickListener(view -> checkAndClaim());

        View shareRow = findViewById(R.id.view_user_share);
        ImageView shareIcon = shareRow.findViewById(R.id.image_view);
        TextView shareTitle = shareRow.findViewById(R.id.text_title);
        TextView shareDesc = shareRow.findViewById(R.id.text_desc);
        sharePtsText = shareRow.findViewById(R.id.text_reward);
        shareButton = shareRow.findViewById(R.id.button_action);
        // The share row's texts and click action are set only when ChannelUtils allows sharing,
        // but updateTaskViews still writes to its button and reward text either way.
        if (ChannelUtils.isShareEnabled(getApplicationContext())) {
            shareRow.setVisibility(View.VISIBLE);
            shareIcon.setImageResource(R.drawable.ic_share_medal);
            shareTitle.setText(R.string.main_share_card_title);
            shareDesc.setText(R.string.points_share_msg);
            shareButton.setText(R.string.points_msg_do);
            // The share action closes this screen with tab extras instead of sharing from here.
            shareButton.setOnClickListener(view -> finishWithTab201());
        }

        View airdropRow = findViewById(R.id.view_user_airdrop);
        ImageView airdropIcon = airdropRow.findViewById(R.id.image_view);
        TextView airdropTitle = airdropRow.findViewById(R.id.text_title);
        TextView airdropDesc = airdropRow.findViewById(R.id.text_desc);
        airdropPtsText = airdropRow.findViewById(R.id.text_reward);
        airdropButton = airdropRow.findViewById(R.id.button_action);
        airdropIcon.setImageResource(R.drawable.points_ic_airdop);
        airdropTitle.setText(R.string.points_airdrop_title);
        airdropDesc.setText(R.string.points_airdrop_desc);
        airdropButton.setOnClickListener(view -> openAirdrop());

        View dappRow = findViewById(R.id.view_user_dapp);
        ImageView dappIcon = dappRow.findViewById(R.id.image_view);
        TextView dappTitle = dappRow.findViewById(R.id.text_title);
        // In the dapp row the desc view holds the progress text and the reward view holds the
        // points, the reverse of how the other rows use them.
        dappPtsText = dappRow.findViewById(R.id.text_desc);
        dappCountText = dappRow.findViewById(R.id.text_reward);
        dappButton = dappRow.findViewById(R.id.button_action);
        dappRow.findViewById(R.id.view_line).setVisibility(View.GONE);
        dappIcon.setImageResource(R.drawable.ic_market);
        dappTitle.setText(R.string.points_market_title);
        // Shows 0 finished until account data arrives; see buildProgressText for the markup.
        String progress = buildProgressText(0);
        dappPtsText.setText(Html.fromHtml(progress));
        dappButton.setOnClickListener(view -> finishWithTab202());

        View inviteRow = findViewById(R.id.view_user_invite);
        ImageView inviteIcon = inviteRow.findViewById(R.id.image_view);
        TextView inviteTitle = inviteRow.findViewById(R.id.text_title);
        TextView inviteDesc = inviteRow.findViewById(R.id.text_desc);
        TextView inviteButton = inviteRow.findViewById(R.id.button_action);
        // The invite row's points text is a fixed string and is not changed by updateTaskViews.
        TextView invitePts = inviteRow.findViewById(R.id.text_reward);
        inviteIcon.setImageResource(R.drawable.ic_invite);
        inviteTitle.setText(R.string.points_invite_title);
        inviteDesc.setText(R.string.points_invite_desc);
        invitePts.setText(R.string.points_invite_pts);
        inviteButton.setOnClickListener(view -> openInvite());

        View wealthRow = findViewById(R.id.view_user_wealth);
        ImageView wealthIcon = wealthRow.findViewById(R.id.image_view);
        TextView wealthTitle = wealthRow.findViewById(R.id.text_title);
        TextView wealthDesc = wealthRow.findViewById(R.id.text_desc);
        wealthButton = wealthRow.findViewById(R.id.button_action);
        wealthText = wealthRow.findViewById(R.id.text_reward);
        wealthIcon.setImageResource(R.drawable.points_ic_assets);
        wealthTitle.setText(R.string.points_assets_title);
        wealthDesc.setText(R.string.points_assets_desc);
        wealthButton.setOnClickListener(view -> finishWithTab203());

        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size here; this one arrow instance is used by both expand toggles.
        Drawable downDrawable = getResources().getDrawable(R.drawable.points_ic_down);
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());

        View telegramRow = findViewById(R.id.view_user_telegram);
        ImageView telegramIcon = telegramRow.findViewById(R.id.image_view);
        TextView telegramTitle = telegramRow.findViewById(R.id.text_title);
        TextView telegramDesc = telegramRow.findViewById(R.id.text_desc);
        TextView telegramPts = telegramRow.findViewById(R.id.text_reward);
        telegramCollapsed = telegramRow.findViewById(R.id.view_line);
        telegramToggle = telegramRow.findViewById(R.id.button_action);
        telegramExpanded = telegramRow.findViewById(R.id.text_d);
        telegramEarnedText = telegramRow.findViewById(R.id.text_a);
        // button_2 opens HomeActivity and button_c starts the claim through submitAddress.
        View telegramHomeButton = telegramRow.findViewById(R.id.button_2);
        View telegramSubmitButton = telegramRow.findViewById(R.id.button_c);
        telegramIcon.setImageResource(R.drawable.points_ic_telegram);
        telegramTitle.setText(R.string.points_telegram_title);
        telegramDesc.setText(R.string.points_telegram_desc);
        telegramToggle.setText(R.string.all_view);
        telegramToggle.setCompoundDrawables(null, null, downDrawable, null);
        telegramPts.setText(R.string.points_telegram_pts);
        telegramToggle.setOnClickListener(view -> toggleTelegramDetails());
        telegramHomeButton.setOnClickListener(view -> openHome());
        telegramSubmitButton.setOnClickListener(view -> submitAddress());

        View verifyRow = findViewById(R.id.view_user_verification);
        ImageView verifyIcon = verifyRow.findViewById(R.id.image_view);
        TextView verifyTitle = verifyRow.findViewById(R.id.text_title);
        TextView verifyDesc = verifyRow.findViewById(R.id.text_desc);
        detailsToggle = verifyRow.findViewById(R.id.button_action);
        telegramPtsText = verifyRow.findViewById(R.id.text_reward);
        verifyRow.findViewById(R.id.view_line).setVisibility(View.GONE);
        expandedContent = verifyRow.findViewById(R.id.view_base_read);
        codeInput = verifyRow.findViewById(R.id.input_verifcode);
        // The listener reads verifyButton, which is assigned a few lines below; this works because
        // it only runs once the user finishes typing. An empty code keeps the verify button
        // disabled.
        codeInput.setOnCompleteListener(input -> {
            if (TextUtils.isEmpty(input)) {
                verifyButton.setEnabled(false);
            } else {
                verifyButton.setEnabled(true);
            }
        });
        verifyButton = verifyRow.findViewById(R.id.button_verify);
        // Disabled until the code input reports a complete, non-empty value.
        verifyButton.setEnabled(false);
        verifyIcon.setImageResource(R.drawable.points_ic_verify);
        verifyTitle.setText(R.string.points_verify_title);
        verifyDesc.setText(R.string.points_verify_desc);
        detailsToggle.setText(R.string.all_view);
        detailsToggle.setCompoundDrawables(null, null, downDrawable, null);
        detailsToggle.setOnClickListener(view -> toggleDetails());
        verifyButton.setOnClickListener(view -> submitVerificationCode());

        swipeRefresh = findViewById(R.id.view_common_refresh);
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        loadingView = findViewById(R.id.view_loading);
        // Elevation lifts the overlay above the rows; dpToPx turns 3 dp into pixels for the screen
        // density.
        ViewCompat.setElevation(loadingView, DensityUtils.dpToPx(3.0F));

        // The exit button asks for confirmation first and then logs out through the view model.
        findViewById(R.id.button_exit).setOnClickListener(view -> showConfirmDialog());

        // Draws from the cached UserSession first, so the screen shows old values until the
        // network load returns.
        updateViews();
        updateTaskViews();
    }

    /**
     * Fills the header from UserSession. If the user is not logged in the screen closes at once,
     * and nothing else is drawn.
     */
    public final void updateViews() {
        UserSession pointsStore = UserSession.get(this);
        if (!pointsStore.isLoggedIn()) {
            finish();
            return;
        }

        // Glide loads the avatar URL as a bitmap straight into the image view.
        GlideRequest<Bitmap> request = GlideApp.with(avatarImage).asBitmap();
        request.load(pointsStore.getAvatarUrl());
        request.into(avatarImage);
        nameText.setText(pointsStore.getAccount().userName);
        String pointsTemplate = getString(R.string.points_template_points);
        String points = String.format(pointsTemplate, String.valueOf(pointsStore.getAccount().points));
        pointsText.setText(points);
        // The double is first printed with String.valueOf, then trailing zeros are stripped and
        // plain notation avoids exponents. Example: 3.0 shows "3", 12.5 stays "12.5", and 0.0001,
        // printed as 1.0E-4, shows "0.0001".
        String qkcVal = new BigDecimal(String.valueOf(pointsStore.getAccount().qkc)).stripTrailingZeros().toPlainString();
        // A stripped value that still reads "0.0" is shown as "0".
        qkcVal = "0.0".equals(qkcVal) ? "0" : qkcVal;
        String qkcTemplate = getString(R.string.points_template_qkc);
        String qkc = String.format(qkcTemplate, qkcVal);
        qkcText.setText(qkc);

        int total = pointsStore.getAccount().total;
        String totalTemplate = getString(R.string.points_template_qkc);
        String totalPts = String.format(totalTemplate, String.valueOf(total));
        totalText.setText(totalPts);

        long countdown = pointsStore.getAccount().countdown;
        // countdown is in milliseconds; it is divided by one day, 86,400,000 ms, and floored, with
        // negatives clamped to 0. Example: 129,600,000 ms is 1.5 days and shows 1.
        int days = (int) Math.max(0, Math.floor(countdown * 1.0F / (24 * 60 * 60 * 1000)));
        String daysVal = String.valueOf(days);
        String countdownTemplate = getString(R.string.points_msg_countdown);
        String countdownStr = String.format(countdownTemplate, String.valueOf(daysVal));
        countdownText.setText(countdownStr);
    }

    /**
     * Sets each task button and reward text from the stored account. A button is reset to the
     * claimed state when its finished count reaches its total or the countdown has run out;
     * otherwise it gets its action text and is enabled. Example: checkinFinished 1 with
     * checkinTotal 1 disables check-in even with time left.
     */
    public final void updateTaskViews() {
        UserSession.Account info = UserSession.get(getApplicationContext()).getAccount();
        // Once the countdown has run out, no task can be claimed any more
        boolean invalid = info.countdown <= 0;

        if (info.checkinFinished >= info.checkinTotal || invalid) {
            resetButton(checkinButton);
        } else {
            checkinButton.setText(R.string.points_msg_claim);
            checkinButton.setEnabled(true);
        }
        String checkinTemplate = getString(R.string.points_template_bonus);
        String checkinPts = String.format(checkinTemplate, String.valueOf(info.checkinPoints));
        checkinPtsText.setText(checkinPts);

        if (info.shareFinished >= info.shareTotal || invalid) {
            resetButton(shareButton);
        } else {
            shareButton.setText(R.string.points_msg_do);
            shareButton.setEnabled(true);
        }
        String shareTemplate = getString(R.string.points_template_bonus);
        String sharePts = String.format(shareTemplate, String.valueOf(info.sharePoints));
        sharePtsText.setText(sharePts);

        if (info.airdropFinished >= info.airdropTotal || invalid) {
            resetButton(airdropButton);
        } else {
            airdropButton.setText(R.string.points_msg_claim);
            airdropButton.setEnabled(true);
        }
        String airdropTemplate = getString(R.string.points_template_bonus);
        String airdropPts = String.format(airdropTemplate, String.valueOf(info.airdropPoints));
        airdropPtsText.setText(airdropPts);

        if (info.dappFinished >= info.dappTotal || invalid) {
            resetButton(dappButton);
        } else {
            dappButton.setText(R.string.points_msg_claim);
            dappButton.setEnabled(true);
        }
        // The progress text shows dappFinished over a fixed 3, whatever dappTotal holds.
        String marketTemplate = buildProgressText(info.dappFinished);
        dappPtsText.setText(Html.fromHtml(marketTemplate));
        String marketPtsTemplate = getString(R.string.points_template_bonus);
        String marketPts = String.format(marketPtsTemplate, String.valueOf(info.dappPoints));
        dappCountText.setText(marketPts);

        // The wealth row has no enabled branch: its button keeps its current state unless it is
        // reset here.
        if (info.wealthFinished >= info.wealthTotal || invalid) {
            resetButton(wealthButton);
        }
        String walthTemplate = getString(R.string.points_template_bonus);
        String walthPts = String.format(walthTemplate, String.valueOf(info.wealthPoints));
        wealthText.setText(walthPts);

        String earedTemplate = getString(R.string.points_template_earned);
        // earnedPoints is passed to format as an int rather than through String.valueOf like the
        // other values.
        String eared = String.format(earedTemplate, info.earnedPoints);
        telegramEarnedText.setText(eared);

        // Once the countdown has run out, the telegram toggle is disabled and the row is folded
        // back to its collapsed view.
        if (invalid) {
            resetButton(telegramToggle);

            telegramExpanded.setVisibility(View.GONE);
            telegramCollapsed.setVisibility(View.VISIBLE);
        }

        // The verification row follows the telegram counts from moreTaskStates; when they are done
        // or time has run out, its toggle is disabled and the code area hidden.
        if (info.telegramFinished >= info.telegramTotal || invalid) {
            resetButton(detailsToggle);

            expandedContent.setVisibility(View.GONE);
        }

        String telegramPtsTemplate = getString(R.string.points_template_bonus);
        String telegramPts = String.format(telegramPtsTemplate, String.valueOf(info.telegramPoints));
        telegramPtsText.setText(telegramPts);
    }

    /**
     * Parses the user-info JSON into UserSession, saves it, then redraws the screen. An empty
     * result, or a JSONException, skips the save but still redraws from whatever is in the store.
     */
    public final void loadPointsData(String result) {
        // Any emission stops the pull-to-refresh spinner, including an empty one.
        swipeRefresh.setRefreshing(false);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // pts, countdown and total are required: getInt and getLong throw JSONException
                // when one is missing, which skips all the parsing below and the save. qkc, claim
                // and address fall back to 0, false and an empty string when absent.
                int points = json.getInt("pts");
                long countdown = json.getLong("countdown");
                int total = json.getInt("total");
                double qkc = !json.has("qkc") ? 0 : json.getDouble("qkc");
                boolean claim = !json.has("claim") ? false : json.getBoolean("claim");
                String address = !json.has("address") ? "" : json.getString("address");

                UserSession pointsStore = UserSession.get(getApplicationContext());
                // The account object is changed in place, so a JSONException from a later task
                // entry leaves the fields already set on this object without a save.
                UserSession.Account info = pointsStore.getAccount();
                info.points = points;
                info.qkc = qkc;
                info.countdown = countdown;
                info.total = total;
                info.claimed = claim;
                info.address = address;

                if (json.has("dailyTaskStates")) {
                    JSONArray taskArray = json.getJSONArray("dailyTaskStates");
                    int count = taskArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject taskObj = taskArray.getJSONObject(i);
                        int finishCount = taskObj.getInt("finishCount");
                        int totalCount = taskObj.getInt("totalCount");
                        String pointsStr = taskObj.getString("pts");
                        String taskName = taskObj.getString("name");

                        // Each name is first mapped to an index and then to fields; a name not
                        // listed leaves taskIdx at -1, so the entry is read but stored nowhere.
                        // Every entry still needs finishCount, totalCount, pts and name, or the
                        // getters throw.
                        int taskIdx = -1;
                        switch (taskName) {
                            case "checkin":
                                taskIdx = 0;
                                break;

                            case "share":
                                taskIdx = 1;
                                break;

                            case "airdrop":
                                taskIdx = 2;
                                break;

                            case "dapp":
                                taskIdx = 3;
                        }

                        switch (taskIdx) {
                            case 0:
                                info.checkinFinished = finishCount;
                                info.checkinTotal = totalCount;
                                info.checkinPoints = pointsStr;
                                break;

                            case 1:
                                info.shareFinished = finishCount;
                                info.shareTotal = totalCount;
                                info.sharePoints = pointsStr;
                                break;

                            case 2:
                                info.airdropFinished = finishCount;
                                info.airdropTotal = totalCount;
                                info.airdropPoints = pointsStr;
                                break;

                            case 3:
                                info.dappFinished = finishCount;
                                info.dappTotal = totalCount;
                                info.dappPoints = pointsStr;
                        }
                    }
                }

                // moreTaskStates uses its own index table: wealth 0, claim 1, telegram 2. For the
                // claim entry only earnedPts is stored; its counts and pts are read but not kept.
                if (json.has("moreTaskStates")) {
                    JSONArray taskArray = json.getJSONArray("moreTaskStates");
                    int count = taskArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject taskObj = taskArray.getJSONObject(i);
                        int finishCount = taskObj.getInt("finishCount");
                        int totalCount = taskObj.getInt("totalCount");
                        String pointsStr = taskObj.getString("pts");
                        String taskName = taskObj.getString("name");

                        int taskIdx = -1;
                        switch (taskName) {
                            case "wealth":
                                taskIdx = 0;
                                break;

                            case "claim":
                                taskIdx = 1;
                                break;

                            case "telegram":
                                taskIdx = 2;
                                break;
                        }

                        switch (taskIdx) {
                            case 0:
                                info.wealthFinished = finishCount;
                                info.wealthTotal = totalCount;
                                info.wealthPoints = pointsStr;
                                break;

                            case 1:
                                // earnedPts is read only for the claim entry, so only that entry
                                // must carry it.
                                info.earnedPoints = taskObj.getInt("earnedPts");
                                break;

                            case 2:
                                info.telegramFinished = finishCount;
                                info.telegramTotal = totalCount;
                                info.telegramPoints = pointsStr;
                        }
                    }
                }

                // save is reached only when the whole response parsed without an exception.
                pointsStore.save();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The redraw runs in every case, from whatever the store now holds.
        updateViews();
        updateTaskViews();
    }

    /**
     * Check-in: offline, only a toast is shown; online, the overlay is shown and doCheckIn runs,
     * and handleCheckinResult hides the overlay when the result arrives.
     */
    public final void checkAndClaim() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.all_no_net);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        viewModel.doCheckIn();
    }

    public final void openAirdrop() {
        Intent intent = new Intent(this, AirdropActivity.class);
        // onActivityResult matches request code 2016 to reload the account when the airdrop screen
        // returns.
        startActivityForResult(intent, 2016);
    }

    public final void openInvite() {
        UserInviteActivity.startFromActivity(this);
    }

    public final void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Shows a dialog that the back key and outside taps cannot close; only its button dismisses
     * it. content is shown as the detail under a fixed caption.
     */
    public final void showInfoDialog(String title, String content) {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setCancelable(false);
        infoDialog.setCanceledOnTouchOutside(false);
        infoDialog.setTitleText(title);
        infoDialog.setDetail(getString(R.string.points_tip_increase), content);
        infoDialog.setButton(R.string.general_known, v -> infoDialog.dismiss());
        infoDialog.show();
    }

    public final void openHistory() {
        UserPointsHistoryActivity.start(this);
    }

    /**
     * Returns the launching intent as result data with main tab 201 and market tab 500.
     * super.finish is called directly because this class's finish calls setResult(RESULT_OK)
     * without data, which would drop these extras.
     */
    public final void finishWithTab201() {
        Intent intent = getIntent();
        intent.putExtra("main_tab_index", 201);
        intent.putExtra("market_tab_index", 500);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Same pattern as finishWithTab201, with main tab 202 and no market tab.
     */
    public final void finishWithTab202() {
        Intent intent = getIntent();
        intent.putExtra("main_tab_index", 202);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Same pattern again, with main tab 203.
     */
    public final void finishWithTab203() {
        Intent intent = getIntent();
        intent.putExtra("main_tab_index", 203);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Puts a button into its finished state: claimed text, disabled, and its arrow removed, which
     * is why it also works for the two expand toggles.
     */
    public final void resetButton(TextView b) {
        b.setText(R.string.points_msg_claimed);
        b.setEnabled(false);
        b.setCompoundDrawables(null, null, null, null);
    }

    /**
     * result is either a code or a points amount. 20606 resets the button with a no-valid-task
     * toast; any positive value counts as points gained and fills the success toast, so 5 gives
     * "5"; zero or any other negative value shows a generic error.
     */
    public final void handleCheckinResult(Integer result) {
        loadingView.setVisibility(View.GONE);
        if (result == 20606) {
            resetButton(checkinButton);
            ToastUtils.showToast(this, R.string.points_msg_no_valid_task_error);
        } else if (result > 0) {
            // The points text is read from UserSession, not computed from result, so it only
            // changes if the store was already updated.
            UserSession pointsStore = UserSession.get(this);
            String pointsTemplate = getString(R.string.points_template_points);
            String points = String.format(pointsTemplate, String.valueOf(pointsStore.getAccount().points));
            pointsText.setText(points);

            resetButton(checkinButton);
            String claimTemplate = getString(R.string.points_msg_claim_success);
            String claimResult = String.format(claimTemplate, result + "");
            ToastUtils.showTextToast(this, claimResult);
        } else {
            ToastUtils.showToast(this, R.string.all_error);
        }
    }

    /**
     * Handles the reward claim. 200 means success, and redeemedAddresses lists the lines to show. 20000
     * means expired or failed. -100, -1 and -2 map to the generic, server and claim-failure
     * messages. Other codes are ignored silently.
     */
    public final void handleClaimResult(ClaimResult result) {
        loadingView.setVisibility(View.GONE);
        switch (result.code) {
            case 200:
                if (result.redeemedAddresses == null) {
                    String infoTemplate = getString(R.string.points_msg_claim_verify_history_limit);
                    String info = String.format(infoTemplate, result.earnedPoints);
                    showMessageDialog(info);
                } else {
                    // Joins the lines with newlines and no trailing one: ["a", "b"] gives "a\nb".
                    StringBuilder builder = new StringBuilder();
                    int len = result.redeemedAddresses.length;
                    for (int i = 0; i < len; i++) {
                        String mac = result.redeemedAddresses[i];
                        builder.append(mac);
                        if (i != len - 1) {
                            builder.append("\n");
                        }
                    }

                    String titleTemplate = getString(R.string.points_msg_claim_reward);
                    String title = String.format(titleTemplate, result.earnedPoints);
                    showInfoDialog(title, builder.toString());
                }

                UserSession pointsStore = UserSession.get(this);
                // The earned total from the result replaces the stored one and is persisted with
                // update, then shown in the telegram row without a full redraw.
                pointsStore.getAccount().earnedPoints = result.earnedPoints;
                pointsStore.update();

                String telegramTemplate = getString(R.string.points_template_earned);
                String telegram = String.format(telegramTemplate, result.earnedPoints);
                telegramEarnedText.setText(telegram);
                break;

            case 20000:
                // With no lines, the failure message shows totalValue; otherwise the lines are
                // listed under the expired title.
                if (result.redeemedAddresses == null) {
                    String msgTemplate = getString(R.string.points_msg_claim_failure);
                    String msg = String.format(msgTemplate, result.totalValue);
                    showMessageDialog(msg);
                } else {
                    StringBuilder reasonBuilder = new StringBuilder();
                    int len = result.redeemedAddresses.length;
                    for (int i = 0; i < len; i++) {
                        String mac = result.redeemedAddresses[i];
                        reasonBuilder.append(mac);
                        if (i != len - 1) {
                            reasonBuilder.append("\n");
                        }
                    }

                    String msgTitle = getString(R.string.points_msg_bonus_expired);
                    showInfoDialog(msgTitle, reasonBuilder.toString());
                }
                break;

            case -100:
                ToastUtils.showToast(this, R.string.all_error);
                break;

            case -1:
                String error = getString(R.string.points_msg_server_error);
                showMessageDialog(error);
                break;

            case -2:
                String failureTemplate = getString(R.string.points_msg_claim_failure);
                String failure = String.format(failureTemplate, result.totalValue);
                showMessageDialog(failure);
                break;

            default:
                break;
        }
    }

    /**
     * Pull-to-refresh: the spinner is stopped here only when offline; online, loadPointsData stops
     * it when the account arrives.
     */
    public final void onRefresh() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.all_no_net);
            swipeRefresh.setRefreshing(false);
            return;
        }
        viewModel.fetchUserAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2016 is the airdrop screen. If the points account is still logged in on
        // return, the account is reloaded so the airdrop button follows the server's task state.
        if (requestCode == 2016) {
            if (UserSession.get(this).isLoggedIn()) {
                viewModel.fetchUserAccount();
                // Redraws at once from the cached store; the fresh account fetched above arrives
                // later through loadPointsData.
                updateViews();
            }
        }
    }

    /**
     * Asks before logging out and needs a connection. Confirming shows the overlay and calls
     * logout, whose result goes to handleSuccess.
     */
    public final void showConfirmDialog() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.all_no_net);
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.points_exit_confirm_title);
        dialog.setNegativeButton(R.string.all_cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.all_known, v -> {
            dialog.dismiss();
            loadingView.setVisibility(View.VISIBLE);
            viewModel.logout();
        });
        dialog.show();
    }

    /**
     * true clears the stored session and closes with RESULT_OK; false keeps the screen open and
     * shows a failure toast.
     */
    public final void handleSuccess(boolean success) {
        loadingView.setVisibility(View.GONE);
        if (success) {
            UserSession.get(getApplicationContext()).clear();

            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showToast(this, R.string.points_exit_failure);
        }
    }

    /**
     * 21316 and 21317 show the two address messages; 21314 or 20606 close the verification task
     * with an error toast; a positive value is points gained, closes the task and fills the
     * success toast; anything else shows a generic error.
     */
    public final void handleTransferResult(Integer result) {
        loadingView.setVisibility(View.GONE);
        if (result == 21316) {
            ToastUtils.showToast(this, R.string.points_msg_telegram_address_invalid);
        } else if (result == 21317) {
            ToastUtils.showToast(this, R.string.points_msg_telegram_address_min_limit);
        } else if (result == 21314 || result == 20606) {
            resetButton(detailsToggle);

            expandedContent.setVisibility(View.GONE);
            ToastUtils.showToast(this, R.string.points_msg_claim_error);
        } else if (result > 0) {
            // As in handleCheckinResult, the header points come from the store, not from result.
            UserSession pointsStore = UserSession.get(this);
            String pointsTemplate = getString(R.string.points_template_points);
            String points = String.format(pointsTemplate, String.valueOf(pointsStore.getAccount().points));
            pointsText.setText(points);

            resetButton(detailsToggle);

            expandedContent.setVisibility(View.GONE);

            String titleTemplate = getString(R.string.points_msg_claim_success);
            String title = String.format(titleTemplate, result + "");
            ToastUtils.showTextToast(this, title);
        } else {
            ToastUtils.showToast(this, R.string.all_error);
        }
    }

    /**
     * Shows whichever telegram view is hidden and hides the other, using whether the expanded view
     * is GONE, and flips the arrow between up and down. Bounds are set on each new drawable for
     * setCompoundDrawables.
     */
    public final void toggleTelegramDetails() {
        if (telegramExpanded.getVisibility() == View.GONE) {
            Drawable downDrawable = getResources().getDrawable(R.drawable.points_ic_up);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            telegramToggle.setCompoundDrawables(null, null, downDrawable, null);

            telegramExpanded.setVisibility(View.VISIBLE);
            telegramCollapsed.setVisibility(View.GONE);
        } else {
            Drawable downDrawable = getResources().getDrawable(R.drawable.points_ic_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            telegramToggle.setCompoundDrawables(null, null, downDrawable, null);

            telegramExpanded.setVisibility(View.GONE);
            telegramCollapsed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same up and down toggle for the verification code area, which has only one view to show or
     * hide.
     */
    public final void toggleDetails() {
        if (expandedContent.getVisibility() == View.GONE) {
            Drawable downDrawable = getResources().getDrawable(R.drawable.points_ic_up);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            detailsToggle.setCompoundDrawables(null, null, downDrawable, null);

            expandedContent.setVisibility(View.VISIBLE);
        } else {
            Drawable downDrawable = getResources().getDrawable(R.drawable.points_ic_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            detailsToggle.setCompoundDrawables(null, null, downDrawable, null);

            expandedContent.setVisibility(View.GONE);
        }
    }

    /**
     * Sends whatever the code input holds; the button is enabled only after the input finished
     * with a non-empty value.
     */
    public final void submitVerificationCode() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.all_no_net);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        String code = codeInput.getVerificationCode();
        viewModel.redeemTelegram(code);
    }

    public final void submitAddress() {
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.all_no_net);
            return;
        }

        // The account's userName is the value kept in the per-device claim set.
        String address = UserSession.get(getApplicationContext()).getAccount().userName;
        // add runs before the size check, and a name already in the set does not grow it. Example:
        // three saved names plus a new fourth gives size 4 and the limit dialog; re-adding one of
        // the three keeps size 3 and the claim goes ahead.
        Set<String> addressList = AppPrefs.getClaimAccounts(getApplicationContext());
        addressList.add(address);

        // No more than three accounts may claim on this device
        if (addressList.size() > 3) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(R.string.points_msg_verification_limit);
            dialog.setPositiveButton(R.string.all_known, v -> {
                dialog.dismiss();
            });
            dialog.show();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        viewModel.claimBalance();
        // setClaimAccounts is reached only after the limit check passes and claimBalance has been
        // called.
        AppPrefs.setClaimAccounts(getApplicationContext(), addressList);
    }

    /**
     * Wraps progress over a fixed total of 3 in a font color tag and puts it into the
     * share-progress template; callers render the result with Html.fromHtml. Example: 2 gives a
     * colored "2/3".
     */
    public final String buildProgressText(int progress) {
        String color = "<font color=\"#FF3233\">" + progress + "/" + 3 + "</font>";
        String progressTemplate = getString(R.string.points_template_share_progress);
        return String.format(progressTemplate, color);
    }

    @Override
    public void finish() {
        // Every close through this method reports RESULT_OK without data, including the close in
        // updateViews when not logged in; the tab methods call super.finish to keep their extras.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Single-button dialog for the plain messages shown by handleClaimResult.
     */
    public final void showMessageDialog(String content) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessageText(content);
        dialog.setPositiveButton(R.string.all_known, v -> dialog.dismiss());
        dialog.show();
    }
}
