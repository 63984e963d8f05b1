/*
 * Runs the wallet's settings tab: a header with the signed-in user's points profile, two lists of
 * setting rows, and the action behind each row. Each row is a HashMap holding a name string, an
 * icon drawable and a SettingItem key. onCreate builds the rows, and watch-only mode drops most of
 * them. Click handlers dispatch on the key to activities or dialogs. The current wallet comes from
 * a shared view model; its account type decides whether the network row is shown and which network
 * list the choice dialog offers. Picking another network writes prefs and AppConfig, then
 * syncWalletData refreshes the account's balance data on an io thread and closes the dialog.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.just.agentweb.AgentWebConfig;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.SupportBaseFragment;
import com.brilefen.wallet.finger.FingerprintDialogFragment;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetAccountData;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCNetworkInfo;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.rx.NotifyChangeEvent;
import com.brilefen.wallet.rx.UserChangeEvent;
import com.selmedex.qpocket.model.book.AddressBookActivity;
import com.selmedex.qpocket.model.points.LoginActivity;
import com.selmedex.qpocket.model.points.UserInviteActivity;
import com.selmedex.qpocket.model.points.UserPointsDetailsActivity;
import com.selmedex.qpocket.model.unlock.UnlockManagerActivity;
import com.selmedex.qpocket.notify.NotifyManagerActivity;
import com.selmedex.qpocket.view.SwitchButton;
import com.selmedex.qpocket.view.TopBarView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AddressFormatValidator;
import unnamed.GlideRequest;
import unnamed.UpdateCallback;
import unnamed.AddressFormatter;
import unnamed.UserSession;
import org.greenrobot.eventbus.EventBus;
import unnamed.MarketRefreshEvent;
import unnamed.NotifyLoader;
import unnamed.AppPrefs;
import unnamed.BalanceRepository;
import unnamed.HexUtils;
import unnamed.QKCJsonRpc;
import unnamed.PasswordDialogHelper;
import unnamed.JsonRpcFactory;
import unnamed.ChainDao;
import unnamed.NonceProvider;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.ShardDao;
import unnamed.RenameDialog;
import unnamed.RpcRequestBuilder;
import unnamed.ConfirmDialog;
import unnamed.GlideApp;
import unnamed.PatternLockStore;
import unnamed.ChoiceDialog;

/**
 * Call order matters here: onCreate builds both adapters before initView attaches them to the
 * lists, and onActivityCreated wires the view model once the views exist. EventBus registration
 * lasts from onCreate to onDestroy.
 */
public class SettingFragment extends SupportBaseFragment {
    /**
     * Set in onActivityCreated; onRenameConfirmed and the rename-result observer depend on it, so
     * neither may run before the activity is created.
     */
    public MainWallerViewModel walletViewModel;
    /**
     * Holds the upper list; it is the only adapter that gains or loses the network row, through
     * insertNetworkItem and removeNetworkItem.
     */
    public SettingAdapter mainAdapter;
    /**
     * Holds the lower list (update check, help, terms, privacy, about); its rows never change
     * after onCreate.
     */
    public SettingAdapter settingsAdapter;
    /**
     * One overlay shared by cache clearing, renaming and the update check; each of those paths
     * must hide it again on every outcome.
     */
    public View loadingView;

    /**
     * Kept so onDestroy can cancel an unfinished cache wipe; hideLoading clears it once the wipe
     * ends.
     */
    public Disposable cacheDisposable;
    /**
     * Non-null only while the network dialog is open; syncWalletData calls showLoading on it, and
     * dismissLoadingDialog closes it and sets it back to null.
     */
    public ChoiceDialog networkChoiceDialog;

    /**
     * Copied from the current account in onWalletChanged; the code treats 2 and 1 as the two
     * account types with a selectable network, and every other value hides the network row.
     */
    public int accountType;

    //缓存系统主页网络选择状态
    public int lastCheckedNetwork_chain = 0;
    /**
     * Snapshots of the stored network at the time the wallet was loaded or last compared;
     * onHiddenChanged compares them with prefs to decide whether MainActivity must refresh its
     * network tab.
     */
    public int lastCheckedNetwork_devnet = 0;

    //缓存钱包名称
    public String cachedWalletName;

    /**
     * The Bundle is empty, but attaching it means getArguments is non-null for any later code that
     * reads arguments.
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called with the inflated layout; the adapters it attaches were created earlier in onCreate,
     * so the lists are already filled when they first lay out.
     */
    @Override
    public void initView(Bundle savedInstanceState, View v) {
        TopBarView topBarView = v.findViewById(R.id.top_bar_view);
        topBarView.setOnlyTitle(R.string.setting);

        RecyclerView mainRecyclerView = v.findViewById(R.id.recyclerView_main);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mainRecyclerView.setAdapter(mainAdapter);

        // Zero durations and no change animations mean that notifyItemChanged calls, such as badge
        // or fingerprint refreshes, rebind the row in place without a crossfade or a slide.
        RecyclerView.ItemAnimator mAnimator = mainRecyclerView.getItemAnimator();
        if (mAnimator != null) {
            mAnimator.setChangeDuration(0);
            mAnimator.setMoveDuration(0);
            mAnimator.setRemoveDuration(0);
            if (mAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) mAnimator).setSupportsChangeAnimations(false);
            }
        }

        RecyclerView settingsRecyclerView = v.findViewById(R.id.recyclerView_settings);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        settingsRecyclerView.setAdapter(settingsAdapter);

        RecyclerView.ItemAnimator mAnimator1 = settingsRecyclerView.getItemAnimator();
        if (mAnimator1 != null) {
            mAnimator1.setChangeDuration(0);
            mAnimator1.setMoveDuration(0);
            mAnimator1.setRemoveDuration(0);
            if (mAnimator1 instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) mAnimator1).setSupportsChangeAnimations(false);
            }
        }


        // The two header layouts are alternatives: refreshWalletInfo shows the login prompt when
        // no user is signed in and the profile card when one is.
        walletLoginView = v.findViewById(R.id.layout_wallet_empty);
        walletLoginView.setOnClickListener(view -> onLoginClick());

        walletInfoView = v.findViewById(R.id.layout_wallet_info);

        avatarImage = v.findViewById(R.id.iv_wallet_avatar);
        nicknameText = v.findViewById(R.id.tv_user_nickname);
        inviteCountTip = v.findViewById(R.id.tv_invite_friend_tip);
        rewardBalanceText = v.findViewById(R.id.tv_wallet_info_balance);
        rewardBalance2QkcText = v.findViewById(R.id.tv_points_rewards);
        joinDaysText = v.findViewById(R.id.tv_points_days);

        walletInfoView.setOnClickListener(view -> onPointsClick());
        View btn_friend_invite = v.findViewById(R.id.layout_up_invite_btn);
        btn_friend_invite.setOnClickListener(view -> onInviteClick());

        v.findViewById(R.id.layout_wallet_name).setOnClickListener(view -> showWalletNameDialog());

        // The raised elevation keeps the overlay drawn above the lists; it starts hidden until an
        // operation shows it.
        loadingView = v.findViewById(R.id.layout_loading);
        ViewCompat.setElevation(loadingView, DensityUtils.dp(4.0F));
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Asks for confirmation before clearing; only the positive button reaches clearAppCache, and
     * both buttons close the dialog first.
     */
    public final void showClearDAppDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle(R.string.web_cache_clear_dialog_title);
        confirmDialog.setMessage(R.string.web_cache_clear_dialog_message);
        confirmDialog.setNegativeButton(R.string.cancel, (view) -> confirmDialog.dismiss());
        confirmDialog.setPositiveButton(R.string.clear, (view) -> {
            confirmDialog.dismiss();
            clearAppCache();
        });
        confirmDialog.show();
    }


    public View walletLoginView;
    public View walletInfoView;
    public ImageView avatarImage;
    public TextView nicknameText;
    public TextView inviteCountTip;
    public TextView rewardBalanceText;
    public TextView rewardBalance2QkcText;
    public TextView joinDaysText;

    /**
     * Builds a single-choice list whose positions must line up with the cases in the selection
     * callback and in getNetworkIndex or getDevnetIndex.
     */
    public final void showNetworkDialog() {
        final String[] networkList;

        if (2 == accountType) {
            networkList = getResources().getStringArray(R.array.Eth_Networks);
        } else {
            networkList = getResources().getStringArray(R.array.Devnet_Networks);
        }

        // The preselected position comes from the stored network. For example, a stored chain id
        // of 42 gives index 2, which selects the third entry of the list.
        int m_position = 0;

        if (2 == accountType) {
            int id = getNetworkIndex();
            m_position = id;
        } else {
            int id = getDevnetIndex();
            m_position = id;
        }

        // Keeps the position from going negative; the index helpers only return 0 to 3, which stay
        // inside arrays at least that long.
        if (m_position < 0)
            m_position = 0;
        if (m_position > networkList.length)
            m_position = networkList.length;

        networkChoiceDialog = new ChoiceDialog(requireContext());
        networkChoiceDialog.setItems(networkList);
        networkChoiceDialog.setSelectedItem(networkList[m_position]);
        // Runs on each pick. It stores the new network first, and only when the value actually
        // changes does it fall through to a resync. For an account type other than 1 or 2, nothing
        // is stored and the resync runs directly.
        networkChoiceDialog.setOnItemSelected((dialog, which) -> {

            if (2 == accountType) {
                //切换网络
                long current = AppPrefs.getChainId(requireContext().getApplicationContext());

                // Each list position maps to a fixed chain id, stored in prefs and mirrored into
                // AppConfig; the node addresses stay as AppConfig configures them. The order must
                // match the Eth_Networks array and getNetworkIndex.
                if (0 == which) {
                    // The pref keeps the choice across restarts, and AppConfig.chainId applies it
                    // for the rest of this process; both must be set together so that later reads
                    // agree.
                    AppPrefs.setChainId(requireContext().getApplicationContext(), 1);
                    AppConfig.chainId = 1;
                } else if (1 == which) {
                    AppPrefs.setChainId(requireContext().getApplicationContext(), 3);
                    AppConfig.chainId = 3;
                } else if (2 == which) {
                    AppPrefs.setChainId(requireContext().getApplicationContext(), 42);
                    AppConfig.chainId = 42;
                } else if (3 == which) {
                    AppPrefs.setChainId(requireContext().getApplicationContext(), 4);
                    AppConfig.chainId = 4;
                }

                // Picking the entry that is already active only closes the dialog and skips the
                // network round trip, because the stored id was overwritten with the same value.
                if (AppConfig.chainId == current) {
                    networkChoiceDialog.dismiss();
                    networkChoiceDialog = null;
                    return;
                }
            } else if (1 == accountType) {

                //切换网络
                int networkId = AppPrefs.getNetworkId(requireContext().getApplicationContext());

                // Position 0 maps to network id 1 and position 1 to 255; getDevnetIndex inverts
                // this, mapping 255 back to 1 and anything else to 0.
                if (0 == which) {
                    AppPrefs.setNetworkId(requireContext().getApplicationContext(), 1);
                    AppConfig.networkId = new BigInteger(String.valueOf(1));
                } else if (1 == which) {
                    AppPrefs.setNetworkId(requireContext().getApplicationContext(), 255);
                    AppConfig.networkId = new BigInteger(String.valueOf(255));
                }
                // AppConfig.qrSize is kept equal to the network id, so it changes with every
                // devnet switch.
                AppConfig.qrSize = AppConfig.networkId.intValue();

                // Same short-circuit as the chain branch: an unchanged network id closes the
                // dialog and clears the field without syncing.
                if (AppConfig.networkId.intValue() == networkId) {
                    networkChoiceDialog.dismiss();
                    networkChoiceDialog = null;
                    return;
                }
            }

            //重新同步账号数据
            syncWalletData();
        });
        networkChoiceDialog.show();
    }

    /**
     * Fills the header from the locally stored session rather than the network, so it is cheap to
     * call after login results and UserChangeEvent posts.
     */
    public final void refreshWalletInfo() {
        UserSession userSession = UserSession.get(context);

        if (userSession.isLoggedIn()) {
            walletLoginView.setVisibility(View.GONE);
            walletInfoView.setVisibility(View.VISIBLE);

            // Glide ties the load to the ImageView, so a later call for a new avatar replaces any
            // pending load on the same view.
            GlideRequest<Bitmap> avatarRequest = GlideApp.with(this.avatarImage).asBitmap();
            avatarRequest.load(userSession.getAvatarUrl());
            avatarRequest.into(this.avatarImage);

            this.nicknameText.setText(userSession.getAccount().nickname);
            String frmInviteTip = getString(R.string.invite_count_title);
            String inviteCount = String.format(frmInviteTip, userSession.getAccount().inviteCount + "");
            this.inviteCountTip.setText(inviteCount);

            //balance
            BigDecimal b = new BigDecimal(String.valueOf(userSession.getAccount().balance)).stripTrailingZeros();
            // The balance is parsed through its string form and loses its trailing zeros, so 12.50
            // shows as 12.5. The literal "0.0" is also mapped to plain "0".
            String balance = b.toPlainString();
            if ("0.0".equals(balance))
                balance = "0";
            String frmBalance = getString(R.string.points);
            String depositBalance = String.format(frmBalance, balance);
            this.rewardBalanceText.setText(depositBalance);

            String frmRewardBalance = getString(R.string.points);
            String rewardBalance = String.format(frmRewardBalance, userSession.getAccount().rewards + "");
            this.rewardBalance2QkcText.setText(rewardBalance);

            // joinTime is divided by the milliseconds in a day and floored, then clamped at zero.
            // For example, 172800000 gives 2 days, and a negative value shows 0.
            int days = (int) Math.max(0.0, Math.floor(userSession.getAccount().joinTime * 1.0f / 86400000));
            String frmDays = getString(R.string.days);
            String joinDays = String.format(frmDays, days + "");
            this.joinDaysText.setText(joinDays);
        } else {
            walletLoginView.setVisibility(View.VISIBLE);
            walletInfoView.setVisibility(View.GONE);
        }
    }


    /**
     * The dialog is prefilled with the stored name when there is one, and typing is disabled when
     * the account's nameEditable flag is false.
     */
    public final void showWalletNameDialog() {
        UserSession userSession = UserSession.get(requireContext());

        String walletName = userSession.getAccount().walletName;
        boolean isNameEditable = userSession.getAccount().nameEditable;

        RenameDialog renameDialog = new RenameDialog(requireContext());

        renameDialog.setTitle(R.string.profile);
        renameDialog.setMessage(R.string.profile_input_hint);
        renameDialog.setInputEnabled(isNameEditable);

        if (!TextUtils.isEmpty(walletName))
            renameDialog.setText(walletName);

        renameDialog.setPositiveButton(R.string.button_ok, v -> {

            // The listener does not dismiss the dialog itself; onRenameConfirmed keeps it open on
            // invalid input so the user can correct the text.
            onRenameConfirmed(renameDialog);
        });
        renameDialog.show();
    }

    /**
     * Wipes browser state in two stages: cookies, WebView caches, saved form and auth data, and
     * web storage are cleared on the main thread, then cache folders are emptied on an io thread.
     * The overlay stays up until the background stage finishes.
     */
    public final void clearAppCache() {
        loadingView.setVisibility(View.VISIBLE);

        final Context context = requireContext();

        // This throwaway WebView exists only to reach clearCache, clearHistory and clearFormData
        // and to change its own cache mode; it is never attached to the screen.
        WebView webView = new WebView(requireContext());

        // From API 22 the cookie store is cleared asynchronously and flushed to disk. Older
        // releases need the CookieSyncManager start/clear/stop/sync sequence so the removal
        // reaches storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

        // AgentWeb keeps its own cookie handling, so its cookies are cleared separately from the
        // platform CookieManager calls above.
        AgentWebConfig.removeAllCookies(null);

        WebSettings webSetting = webView.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // These database names are deleted by name; deleting a database file that does not exist
        // just returns false and throws nothing.
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webview.db");

        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
        WebViewDatabase.getInstance(context).clearUsernamePassword();
        WebViewDatabase.getInstance(context).clearFormData();
        WebStorage.getInstance().deleteAllData();


        // Each folder is cleaned in turn with a day count of 0, so every entry modified before now
        // is removed. A failure in one folder skips the later folders, because they share one try
        // block.
        cacheDisposable = Single.fromCallable(
                () -> {
                    try {
                        File cacheFolder = new File(AgentWebConfig.getCachePath(context));
                        // cleaning internal storage cache folder
                        deleteFilesOlderThan(cacheFolder, 0);
                        // cleaning webview cache
                        cacheFolder = new File(context.getCacheDir().getAbsolutePath() + "/org.chromium.android_webview");
                        deleteFilesOlderThan(cacheFolder, 0);

                        cacheFolder = new File(context.getCacheDir().getAbsolutePath() + "/WebView");
                        deleteFilesOlderThan(cacheFolder, 0);
                        // cleaning external storage cache folder
                        cacheFolder = new File(AgentWebConfig.getExternalCachePath(context));
                        deleteFilesOlderThan(cacheFolder, 0);

                        File folder2 = context.getExternalCacheDir();
                        deleteFilesOlderThan(folder2, 0);

                    } catch (Exception e) {
                        if (AgentWebConfig.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    // The short pause keeps the overlay on screen briefly even when the folders
                    // are already empty, so it does not just flash.
                    Thread.sleep(300);
                    return true;
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            hideLoading();
                        },
                        throwable -> {
                            hideLoading();
                        });
    }

    /**
     * Works depth-first: subdirectories are emptied before their own timestamp is checked, because
     * File.delete fails on a non-empty directory. The result counts deleted files and directories
     * together.
     */
    public final int deleteFilesOlderThan(File fileOrDirectory, int days) {
        int count = 0;
        String formatString = "Failed to clean the cache, result %s";
        // A null argument or a plain file returns 0 without touching anything.
        if (null != fileOrDirectory && fileOrDirectory.isDirectory())
            try {
                // If listFiles returns null, as it does when the folder cannot be read, the loop
                // throws. The catch then ends this level and returns the count reached so far.
                for (File child : fileOrDirectory.listFiles()) {
                    if (child.isDirectory())
                        count += deleteFilesOlderThan(child, days);

                    // The cutoff is now minus days in milliseconds; with days 0, any entry with an
                    // earlier modification time qualifies. The && means delete runs only for
                    // entries past the cutoff, and count grows only when it succeeds.
                    if (child.lastModified() < new Date().getTime() - (days * DateUtils.DAY_IN_MILLIS)
                            && child.delete())
                        count++;
                }
            } catch (Exception ex) {
                String.format(formatString, ex.getMessage());
            }

        return count;
    }

    /**
     * Clearing the reference marks the wipe as finished, so onDestroy has nothing left to dispose.
     */
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        cacheDisposable = null;
    }

    /**
     * Its only use is as a monitor: the ETH and TRX balance updates in syncWalletData lock on this
     * array, so two overlapping syncs from this fragment write one after the other.
     */
    public Object[] objects = new Object[1];
    /**
     * Set by the view-model observer and in onActivityCreated; syncWalletData returns early while
     * it is null.
     */
    public QWWallet currentWallet;

    /**
     * Observer for wallet changes. It returns when the fragment is detached, because the pref
     * reads below need a context. It records the account type and the current network, then adds
     * or removes the network row to match.
     */
    public final void onWalletChanged(QWWallet wallet) {

        if (getContext() == null) {
            return;
        }

        this.currentWallet = wallet;

        // The type is stored before the network row is touched, so a later showNetworkDialog picks
        // the list that matches this account.
        this.accountType = this.currentWallet.getCurrentAccount().getType();

        if (2 == accountType) {
            //ETH
            long current = AppPrefs.getChainId(requireContext().getApplicationContext());
            // Snapshotting the stored network here means onHiddenChanged refreshes the network tab
            // only after a change made while this wallet is shown.
            this.lastCheckedNetwork_chain = (int) current;

            // insertNetworkItem does nothing when the row is already present, so repeated wallet
            // events never duplicate it.
            mainAdapter.insertNetworkItem();

        } else if (1 == accountType) {

            int networkId = AppPrefs.getNetworkId(requireContext().getApplicationContext());
            this.lastCheckedNetwork_devnet = networkId;

            mainAdapter.insertNetworkItem();
        } else {
            // For any type other than 1 or 2 the row is removed, which also stops
            // showNetworkDialog from being reached for such accounts.
            mainAdapter.removeNetworkItem();
        }
    }

    /**
     * Reverse of the chain mapping in showNetworkDialog: 1→0, 3→1, 42→2, 4→3. Any other stored id
     * falls back to position 0.
     */
    public final int getNetworkIndex() {
        int index = 0;

        int id = (int) AppPrefs.getChainId(requireContext().getApplicationContext());

        switch (id) {
            case 1:
                index = 0;
                break;
            case 3:
                index = 1;
                break;
            case 42:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
        }

        return index;
    }

    /**
     * Returns the largest shard count in a list of hex strings, and never less than 1. For
     * example, ["0x1","0x4","0x2"] gives 4, and a null or empty list gives 1.
     */
    public final int getMaxShardSize(List<String> shardSizes) {
        int ret = 1;
        if (shardSizes == null || shardSizes.isEmpty()) {
            return ret;
        }
        for (String s : shardSizes) {
            int v = HexUtils.toBigInteger(s).intValue();
            if (v > ret) {
                ret = v;
            }
        }

        return ret;
    }

    /**
     * Defers the request until subscription, so it runs on whichever scheduler the calling chain
     * set with subscribeOn, here io. An exception from send fails the Single.
     */
    public final Single<QKCGetAccountData.AccountData> getAccountData(QKCJsonRpc api, String address) {
        return Single.fromCallable(() -> {
            QKCGetAccountData result = api.getAccountData(address).send();
            return result.getQKCGetAccountData();
        });
    }

    /**
     * Any stored network id other than 255 maps to position 0, including ids never offered by the
     * dialog.
     */
    public final int getDevnetIndex() {
        int networkId = AppPrefs.getNetworkId(requireContext().getApplicationContext());

        if (networkId != 255)
            return 0;
        else
            return 1;
    }

    /**
     * Like getAccountData, the request runs only when subscribed; syncWalletData subscribes on io.
     */
    public final Single<QKCNetworkInfo.NetworkInfo> getNetworkInfo(QKCJsonRpc api) {
        return Single.fromCallable(() -> {
            QKCNetworkInfo networkInfo = api.getNetworkInfo().send();
            return networkInfo.getQKCNetworkInfo();
        });
    }

    ////////////////////////////////ops for network change////////////////////////////////

    // synchronize account data
    // network change
    public final void syncWalletData() {
        // Without a loaded wallet there is no account to sync, and the dialog stays open as it
        // was.
        if (this.currentWallet == null)
            return;

        // This assumes the network dialog is still open, which holds because only its selection
        // callback calls this method; dismissLoadingDialog closes it when the chain ends.
        networkChoiceDialog.showLoading();

        QWAccount currentAccount = this.currentWallet.getCurrentAccount();
        String currentAccountAddress = currentAccount.getShardAddress();

        final Context applicationContext = context.getApplicationContext();
        // Values are captured into finals so the lambdas below run on io without reading fragment
        // fields, which may change or be cleared meanwhile.
        final Object[] syncObject = objects;

        // One branch per chain family; each ends by closing the dialog on both success and
        // failure, so the loading state never sticks.
        if (currentAccount.isEth()) {
            new NonceProvider()
                    .fetchNonce(currentAccount)
                    .flatMap(
                            nonce -> Single.fromCallable(
                                    () -> {
                                        // The balance update runs after the nonce fetch and inside
                                        // the shared lock. The updateEthBalance call receives both
                                        // the account and the fetched nonce.
                                        synchronized (syncObject) {
                                            new BalanceRepository(applicationContext).updateEthBalance(
                                                    applicationContext,
                                                    currentAccount,
                                                    nonce
                                            );
                                        }
                                        return true;
                                    }
                            )
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                dismissLoadingDialog();
                            },
                            throwable -> {
                                dismissLoadingDialog();
                            }
                    );
        } else if (currentAccount.isTRX()) {
            Single.fromCallable(
                    () -> {
                        // The account address is turned into bytes and then into a number; the
                        // number's value, as a decimal string, becomes the BigInteger handed to
                        // updateTrxBalance.
                        byte[] addressBytesArr = AddressFormatValidator.toBytes(currentAccount.getAddress());
                        return new AddressFormatValidator().toNumber(addressBytesArr, false);
                    }
            ).flatMap(
                    result -> Single.fromCallable(
                            () -> {
                                synchronized (syncObject) {
                                    new BalanceRepository(applicationContext).updateTrxBalance(
                                            applicationContext,
                                            currentAccount,
                                            new BigInteger("" + result.getValue())
                                    );
                                }
                                return true;
                            }
                    )
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                dismissLoadingDialog();
                            },
                            throwable -> {
                                dismissLoadingDialog();
                            }
                    );
        } else if (currentAccount.isQKC()) {
            // A fresh client is built against the devnet URL that AppConfig holds at this moment,
            // so a network switch made just before is picked up.
            QKCJsonRpc qkcApi = JsonRpcFactory.build(new RpcRequestBuilder(AppConfig.devnetRpcUrl, false));

            getNetworkInfo(qkcApi)
                    .flatMap(
                            networkInfo -> {
                                String oldChainSize = AppPrefs.getChainSize(applicationContext);
                                List<String> oldShardSizes = AppPrefs.getShardSizes(applicationContext);

                                // The chain layout counts as changed when the chain-size string
                                // differs from the stored one or the shard-size list differs. With
                                // a null new shard list, only the chain size decides.
                                boolean isCfgChanged = !TextUtils.equals(oldChainSize, networkInfo.getChainSize()) ||
                                        isShardSizesChanged(oldShardSizes, networkInfo.getShardSizes());

                                // unchanged config: query with the stored shard address
                                if (!isCfgChanged) {
                                    // With an unchanged layout, the stored shard address is still
                                    // valid and is queried directly; prefs and tables are left as
                                    // they were.
                                    return getAccountData(qkcApi, currentAccountAddress);
                                }

                                // The new layout is saved first, so the next sync compares against
                                // it, and the chain and shard tables are rebuilt for the new
                                // sizes.
                                AppPrefs.setChainSize(applicationContext, networkInfo.getChainSize());
                                AppPrefs.setShardSizes(applicationContext, networkInfo.getShardSizes());
                                // save chainSize and maxShardSize
                                ChainDao chainDao = new ChainDao(applicationContext);
                                chainDao.initChains(HexUtils.toBigInteger(networkInfo.getChainSize()).intValue());

                                int maxShardSize = getMaxShardSize(networkInfo.getShardSizes());

                                ShardDao shardDao = new ShardDao(applicationContext);
                                shardDao.initShards(maxShardSize);

                                // The account's saved chain index is read back as hex. It must be
                                // checked against the new chain size, because the network may now
                                // have fewer chains.
                                int chainIndex = HexUtils.toBigInteger(
                                        AppPrefs.getChain(
                                                applicationContext,
                                                currentAccountAddress
                                        )
                                ).intValue();

                                int chainSize = HexUtils.toBigInteger(networkInfo.getChainSize()).intValue();

                                // An index beyond the new range is reset in prefs as well as
                                // locally. For example, a saved 0x5 with a chain size of 0x4 gives
                                // 5 ≥ 4, so both become 0.
                                if (chainIndex >= chainSize) {
                                    AppPrefs.setChainIndex(applicationContext, currentAccountAddress, "0x0");
                                    chainIndex = 0;
                                }

                                // The saved shard offset is checked against the shard count of the
                                // chain chosen above, not against the largest count.
                                int shardOffset = HexUtils.toBigInteger(
                                        AppPrefs.getShard(
                                                applicationContext,
                                                currentAccountAddress
                                        )
                                ).intValue();

                                List<String> shardSizeList = networkInfo.getShardSizes();
                                // The offset is checked only when the new list has an entry for
                                // this chain. For example, sizes ["0x2"] with chain 0 and a saved
                                // offset of 0x3 resets the offset to 0; a null list keeps the
                                // saved offset.
                                if (shardSizeList != null && chainIndex < shardSizeList.size()) {
                                    Integer shardSize = HexUtils.toBigInteger(shardSizeList.get(chainIndex)).intValue();
                                    if (shardOffset >= shardSize) {
                                        AppPrefs.setShardOffset(applicationContext, currentAccountAddress, "0x0");
                                        shardOffset = 0;
                                    }
                                }

                                // The query address is rebuilt from the account address and the
                                // checked chain and shard, so it always points inside the new
                                // layout.
                                String storageKey = HexUtils.storageKey(currentAccountAddress, chainIndex, shardOffset);

                                return getAccountData(qkcApi, storageKey);
                            })
                    .map(
                            accountData -> {
                                // This runs on the io thread because observeOn comes later in the
                                // chain; only the subscribe callbacks run on the main thread.
                                new BalanceRepository(applicationContext).updateAccountData(applicationContext, currentAccount, accountData);
                                return true;
                            }
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                dismissLoadingDialog();
                            },
                            throwable -> {
                                dismissLoadingDialog();
                            }
                    );
        }
    }

    /**
     * Reports whether the shard-size lists differ entry by entry. A null new list counts as
     * unchanged, and a null old list with a non-null new one counts as changed. For example,
     * ["0x1","0x2"] against ["0x1","0x4"] returns true at the second entry.
     */
    public final boolean isShardSizesChanged(List<String> oldShardSizes, List<String> newShardSizes) {
        if (newShardSizes == null) {
            return false;
        }
        if (oldShardSizes == null) {
            return true;
        }
        if (newShardSizes.size() != oldShardSizes.size()) {
            return true;
        }
        for (int i = 0, l = oldShardSizes.size(); i < l; i++) {
            if (!TextUtils.equals(oldShardSizes.get(i), newShardSizes.get(i))) {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////ops for network change////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request 2013 are handled here. Any OK result refreshes the header,
        // because the activity that returns it may have changed the login or points.
        if (requestCode == 2013) {
            if (resultCode == Activity.RESULT_OK) {
                refreshWalletInfo();

                if (data != null) {
                    // The extra chooses a tab of MainActivity to jump to: 201 for market, 202 for
                    // assets, 203 for points; -1 or any other value stays on settings.
                    int flag = data.getIntExtra("main_tab_index", -1);
                    if (flag == 201) { //go market
                        // The market tab is shown only when market_tab_index is missing or equal
                        // to 500; any other index leaves the current tab.
                        int mTabIndex = data.getIntExtra("market_tab_index", 500);

                        if (mTabIndex == 500) {
                            // The activity may be null or finishing when the result arrives late,
                            // and switching tabs then is skipped.
                            final MainActivity mainActivity = (MainActivity) getActivity();
                            if (mainActivity != null) {
                                if (!mainActivity.isFinishing()) {
                                    mainActivity.showMarketTab();
                                }
                            }
                        }
                    } else if (flag == 202) {//go assets
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            if (!mainActivity.isFinishing()) {
                                mainActivity.showAssetsTab();
                            }
                        }
                    } else if (flag == 203) {//go points
                        final MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            if (!mainActivity.isFinishing()) {
                                mainActivity.showPointsTab();
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_main_setting;
    }

    @Override
    public int getTitleRes() {
        return R.string.setting;
    }

    /**
     * Each row's "key" holds one of these indexes, and the click handlers compare against them.
     * The values must stay distinct, because rows are told apart by key. Touch has no branch in
     * either click handler.
     */
    public enum SettingItem {

        Touch(1),
        Network(2),
        Languages(3),
        Coin(4),
        AddressBook(5),
        ClearDApp(6),
        RedeemCode(7),
        Help(8),
        TermsOfUse(9),
        PrivacyPolice(10),
        About(11),
        CheckUpdate(12),
        Unlock(13),
        Notify(14);

        public int mIndex;

        SettingItem(int index) {
            this.mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Watch-only mode is read once here, so rows built for one mode stay until the fragment is
        // recreated.
        boolean isWatchOnly = AppPrefs.isWatchOnlyMode(requireContext());

        // Both adapters start with empty lists and receive their rows through setNewData below;
        // the click listeners resolve the row by position at click time.
        mainAdapter = new SettingAdapter(R.layout.item_setting, new ArrayList<>());
        mainAdapter.setOnItemClickListener((adapter, view, position) -> {
            onMainItemClick(position);
        });

        settingsAdapter = new SettingAdapter(R.layout.item_setting, new ArrayList<>());
        settingsAdapter.setOnItemClickListener((adapter, view, position) -> {
            onSettingItemClick(position);
        });

        // Order in this list is the on-screen order. The Touch row is always added first, which
        // insertNetworkItem and onFingerprintToggled's notifyItemChanged(0) rely on.
        List<HashMap<String, Integer>> mainSettingsData = new ArrayList<>();

        HashMap<String, Integer> touchS = new HashMap<>();
        touchS.put("name", R.string.touchID_unlock);
        touchS.put("icon", R.drawable.ic_setting_fingerprint);
        touchS.put("key", SettingItem.Touch.getIndex());
        mainSettingsData.add(touchS);

        if (!isWatchOnly) {
            //手势解锁: without a pattern the row leads to setting one
            HashMap<String, Integer> unlockManagerS = new HashMap<>();
            unlockManagerS.put("name", R.string.unlock_manager);
            unlockManagerS.put("icon", R.drawable.ic_setting_unlock_manager);
            unlockManagerS.put("key", SettingItem.Unlock.getIndex());
            mainSettingsData.add(unlockManagerS);

            // The adapter's own networkItem map is added, not a copy, so removeNetworkItem and
            // insertNetworkItem can find it later with indexOf. Outside watch-only mode it starts
            // at position 2, after Touch and Unlock.
            mainSettingsData.add(mainAdapter.networkItem);
        }

        HashMap<String, Integer> languagesS = new HashMap<>();
        languagesS.put("name", R.string.languages);
        languagesS.put("icon", R.drawable.ic_setting_language);
        languagesS.put("key", SettingItem.Languages.getIndex());
        mainSettingsData.add(languagesS);


        if (!isWatchOnly) {
            HashMap<String, Integer> coinItems = new HashMap<>();
            coinItems.put("name", R.string.coin_title);
            coinItems.put("icon", R.drawable.ic_setting_coin);
            coinItems.put("key", SettingItem.Coin.getIndex());
            mainSettingsData.add(coinItems);

            HashMap<String, Integer> addressBookS = new HashMap<>();
            addressBookS.put("name", R.string.address_book);
            addressBookS.put("icon", R.drawable.ic_setting_adress_book);
            addressBookS.put("key", SettingItem.AddressBook.getIndex());
            mainSettingsData.add(addressBookS);

            HashMap<String, Integer> setNotifyS = new HashMap<>();
            setNotifyS.put("name", R.string.message_manager);
            setNotifyS.put("icon", R.drawable.ic_setting_notify);
            setNotifyS.put("key", SettingItem.Notify.getIndex());
            mainSettingsData.add(setNotifyS);

            HashMap<String, Integer> clearDAppS = new HashMap<>();
            clearDAppS.put("name", R.string.clear_dapp);
            clearDAppS.put("icon", R.drawable.ic_setting_clear_dapp);
            clearDAppS.put("key", SettingItem.ClearDApp.getIndex());
            mainSettingsData.add(clearDAppS);
        }

        // Only Touch and Languages remain in watch-only mode; the Unlock, Network, Coin,
        // AddressBook, Notify and ClearDApp rows are added only outside it.
        mainAdapter.setNewData(mainSettingsData);

        List<HashMap<String, Integer>> settingsData = new ArrayList<>();

        if (!isWatchOnly) {
            HashMap<String, Integer> checkUpdateS = new HashMap<>();
            checkUpdateS.put("name", R.string.check_update);
            checkUpdateS.put("icon", R.drawable.ic_setting_check_update);
            checkUpdateS.put("key", SettingItem.CheckUpdate.getIndex());
            settingsData.add(checkUpdateS);
        }

        HashMap<String, Integer> helpS = new HashMap<>();
        helpS.put("name", R.string.help);
        helpS.put("icon", R.drawable.ic_setting_help);
        helpS.put("key", SettingItem.Help.getIndex());
        settingsData.add(helpS);

        HashMap<String, Integer> touSetting = new HashMap<>();
        touSetting.put("name", R.string.setting_tou_title);
        touSetting.put("icon", R.drawable.ic_setting_tou);
        touSetting.put("key", SettingItem.TermsOfUse.getIndex());
        settingsData.add(touSetting);

        HashMap<String, Integer> ppSetting = new HashMap<>();
        ppSetting.put("name", R.string.setting_pp_title);
        ppSetting.put("icon", R.drawable.ic_setting_pp);
        ppSetting.put("key", SettingItem.PrivacyPolice.getIndex());
        settingsData.add(ppSetting);

        HashMap<String, Integer> aboutS = new HashMap<>();
        aboutS.put("name", R.string.about);
        aboutS.put("icon", R.drawable.ic_setting_about);
        aboutS.put("key", SettingItem.About.getIndex());
        settingsData.add(aboutS);
        settingsAdapter.setNewData(settingsData);

        // Registration must be paired with the unregister in onDestroy; a second register of the
        // same subscriber would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A wipe still running is cancelled, so its callback does not touch views after the
        // fragment is gone.
        if (null != cacheDisposable && !cacheDisposable.isDisposed()) {
            cacheDisposable.dispose();
            cacheDisposable = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Compares current prefs with the snapshots taken earlier, so other tabs refresh only when
     * something changed while settings was on screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The check runs when the tab is hidden, that is, when the user leaves settings, which is
        // when other tabs need to be current.
        if (hidden) {
            String walletName = AppPrefs.getWalletName(requireContext());
            // A new wallet name triggers a market refresh event and a wallet-tab refresh, and the
            // cached name is updated so the same change is not reported twice.
            if (!TextUtils.equals(cachedWalletName, walletName)) {
                EventBus.getDefault().post(new MarketRefreshEvent());
                MainActivity activity = (MainActivity) requireActivity();
                activity.refreshWalletTab();
                cachedWalletName = walletName;
            }

            // Only the network family that matches the current account is compared; for other
            // account types the network tab is not refreshed here.
            if (2 == accountType) {
                int id = (int) AppPrefs.getChainId(requireContext().getApplicationContext());
                if (lastCheckedNetwork_chain != id) {
                    MainActivity activity = (MainActivity) requireActivity();
                    activity.refreshNetworkTab();
                    lastCheckedNetwork_chain = id;
                }
            } else if (1 == accountType) {
                int id = AppPrefs.getNetworkId(requireContext().getApplicationContext());
                if (lastCheckedNetwork_devnet != id) {
                    MainActivity activity = (MainActivity) requireActivity();
                    activity.refreshNetworkTab();
                    lastCheckedNetwork_devnet = id;
                }
            }
        }
    }

    /**
     * Runs after initView, so rootView and the header views exist by this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean isWatchOnly = AppPrefs.isWatchOnlyMode(requireContext());

        // In watch-only mode the points entry and invite button are hidden and the header is not
        // filled; otherwise the header is filled from the session right away.
        if (isWatchOnly) {
            View pointsEntryView = rootView.findViewById(R.id.layout_points_entry);
            pointsEntryView.setVisibility(View.GONE);

            View friendInviteView = rootView.findViewById(R.id.layout_up_invite_btn);
            friendInviteView.setVisibility(View.GONE);

        } else {
            refreshWalletInfo();
        }


        MainActivity activity = (MainActivity) requireActivity();
        // The view model is scoped to the activity, so the wallet state is shared with the other
        // tabs of MainActivity.
        walletViewModel = new ViewModelProvider(requireActivity(), activity.viewModelFactory).get(MainWallerViewModel.class);

        // Observing with the view lifecycle owner stops delivery when the view is destroyed.
        // LiveData also delivers the current value on start, so onWalletChanged runs as soon as a
        // wallet is loaded.
        walletViewModel.getCurrentWallet().observe(getViewLifecycleOwner(), this::onWalletChanged);
        walletViewModel.getRenameResult().observe(getViewLifecycleOwner(), this::updateWalletName);
        // If the view model has no wallet yet, a reload is requested; the observer above receives
        // the result.
        this.currentWallet = walletViewModel.getCurrentWallet().getValue();
        if (null == currentWallet) {
            walletViewModel.reloadWallet();
        }

        // This first snapshot is the baseline that onHiddenChanged compares with.
        cachedWalletName = AppPrefs.getWalletName(requireContext());
    }

    /**
     * Called on the main thread for each UserChangeEvent; the activity check skips the refresh
     * while the fragment is detached.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRecent(UserChangeEvent event) {

        if (null != getActivity()) {

            refreshWalletInfo();
        }
    }


    /**
     * Observer for rename results. The overlay is hidden in every case; a null or empty result
     * counts as a failure, and any other text is saved into the session as the new name.
     */
    public final void updateWalletName(String text) {
        loadingView.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(text)) {
            UserSession userSession = UserSession.get(requireContext());
            userSession.getAccount().walletName = text;
            userSession.save();

            ToastUtils.showToast(requireContext(), R.string.secure_tip_change_nickname);
        } else {
            ToastUtils.showToast(requireContext(), R.string.secure_tip_rename_failed);
        }
    }

    public final void onRenameConfirmed(RenameDialog renameDialog) {
        String renameDfName = renameDialog.getText();
        // An invalid name only shows a toast; the dialog stays open, so the text can be corrected.
        if (!AddressFormatter.isValid(renameDfName)) {
            String tipFormat = getString(R.string.message_too_long);
            String tip = String.format(tipFormat, getString(R.string.invalid_wallet_name));
            ToastUtils.showToastMessage(requireContext(), tip);
            return;
        }

        renameDialog.dismiss();

        UserSession userSession = UserSession.get(requireContext());
        String defaultName = userSession.getAccount().walletName;
        // An unchanged name closes the dialog without a request, so the overlay never shows and no
        // result is awaited.
        if (TextUtils.equals(renameDfName, defaultName)) {
            return;
        }

        // The overlay stays up until updateWalletName receives the rename result.
        this.loadingView.setVisibility(View.VISIBLE);
        walletViewModel.renameWallet(renameDfName);
    }

    /**
     * Safe to call more than once: the null check skips dismissing a dialog that is already gone.
     */
    public final void dismissLoadingDialog() {
        if (networkChoiceDialog != null) {
            networkChoiceDialog.dismiss();
        }
        networkChoiceDialog = null;
    }

    /**
     * Repeated taps are ignored by the fast-click guard. A signed-out user goes to login first,
     * and a signed-in user goes to the invite screen.
     */
    public final void onInviteClick() {

        if (ChannelUtils.isFastClick())
            return;

        UserSession userSession = UserSession.get(this.context);
        if (!userSession.isLoggedIn()) {

            LoginActivity.start2(requireActivity());
        } else {
            UserInviteActivity.startFromFragment(this);
        }
    }


    /**
     * An inner class, so convert and the helpers can reach the fragment's context, resources and
     * mainAdapter; an instance must not outlive the fragment.
     */
    public class SettingAdapter extends BaseQuickAdapter<HashMap<String, Integer>, BaseViewHolder> {

        // hold on network item
        public HashMap<String, Integer> networkItem = new HashMap<>();

        public SettingAdapter(int layoutResId, @Nullable List<HashMap<String, Integer>> data) {
            super(layoutResId, data);


            networkItem.put("name", R.string.network);
            networkItem.put("icon", R.drawable.ic_settings_config);
            networkItem.put("key", SettingItem.Network.getIndex());
        }

        /**
         * Runs only outside watch-only mode, and only when the row is missing. HashMap equality
         * compares contents, so indexOf finds the row by its name, icon and key.
         */
        public final void insertNetworkItem() {

            if (AppPrefs.isWatchOnlyMode(requireContext()))
                return;

            int position = this.getData().indexOf(networkItem);

            if (position == -1) {

                // place the network item after the fingerprint entries if they lead the list
                List<HashMap<String, Integer>> items = this.getData();
                // This reads the first row without checking for an empty list; it relies on
                // onCreate always filling mainAdapter first. With Touch first, index 2 is where
                // onCreate put the row, after Touch and Unlock.
                Integer icon = items.get(0).get("icon");
                if (icon != null && icon == R.drawable.ic_setting_fingerprint) {
                    items.add(2, networkItem);
                    notifyItemInserted(2);
                } else {
                    items.add(0, networkItem);
                    notifyItemInserted(0);
                }
            }

        }

        /**
         * Rebinds each reused row from scratch. Every branch sets the visibility of the switch,
         * detail text and badge, so a recycled view never keeps a previous row's state.
         */
        @Override
        public void convert(BaseViewHolder helper, HashMap item) {
            helper.setText(R.id.tv_name, (int) item.get("name"));
            helper.setTextColor(R.id.tv_name, getResources().getColor(R.color.text_white));
            ImageView icon = (ImageView) helper.getView(R.id.iv_icon);
            icon.setImageResource((int) item.get("icon"));
            icon.setColorFilter(Color.TRANSPARENT);
            // The fingerprint row is recognised by its icon. Its item view is disabled, so only
            // the switch takes input. Without a saved unlock pattern, the row is greyed out and
            // the switch disabled.
            if (R.drawable.ic_setting_fingerprint == (int) item.get("icon")) {
                helper.getView(R.id.tv_name_details).setVisibility(View.GONE);
                helper.getView(R.id.tv_number).setVisibility(View.GONE);
                if ((new PatternLockStore(requireContext().getApplicationContext())).hasPattern()) {
                    SwitchButton sb = (SwitchButton) helper.getView(R.id.sb_fingerprint);
                    sb.setVisibility(View.VISIBLE);
                    // The checked state is set before the listener is attached, so this binding's
                    // own toggle handler is not fired by the restore.
                    if (AppPrefs.isFingerprintEnabled(requireContext()))
                        sb.setChecked(true);
                    else
                        sb.setChecked(false);
                    sb.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintToggled(isChecked));
                } else {
                    helper.setTextColor(R.id.tv_name, getResources().getColor(R.color.text_hint));
                    icon.setColorFilter(getResources().getColor(R.color.text_hint));
                    SwitchButton sb = (SwitchButton) helper.getView(R.id.sb_fingerprint);
                    sb.setVisibility(View.VISIBLE);
                    sb.setEnabled(false);
                }

                helper.itemView.setEnabled(false);
            } else {
                helper.getView(R.id.sb_fingerprint).setVisibility(View.GONE);
                helper.getView(R.id.tv_name_details).setVisibility(View.VISIBLE);
                helper.itemView.setEnabled(true);

                // The badge is shown only on the Notify row and only for a positive unread count;
                // the count is read from storage on every bind.
                if ((int) item.get("key") == SettingItem.Notify.getIndex()) {
                    long count = getNotifyCount();
                    if (count > 0) {
                        TextView tv_number = (TextView) helper.getView(R.id.tv_number);
                        tv_number.setVisibility(View.VISIBLE);
                        String numberStr;
                        // Counts above 99 are capped as "99+" in a different text size. For
                        // example, 150 shows "99+" and 7 shows "7".
                        if (count > 99) {
                            numberStr = "99+";
                            tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp9));
                        } else {
                            numberStr = "" + count;
                            tv_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp4));
                        }

                        tv_number.setText(numberStr);
                    } else {
                        helper.getView(R.id.tv_number).setVisibility(View.GONE);
                    }
                } else {
                    helper.getView(R.id.tv_number).setVisibility(View.GONE);
                }
            }

            // The divider is hidden on the last row only, so each list ends without a trailing
            // line.
            if (helper.getAdapterPosition() == getItemCount() - 1) {
                helper.getView(R.id.view_line).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.view_line).setVisibility(View.VISIBLE);
            }
        }

        public final long getNotifyCount() {
            Context context = requireContext();
            NotifyLoader notifyLoader = new NotifyLoader(context);
            return notifyLoader.countUnread();
        }

        /**
         * Removes the row by content and tells the list which position left; nothing happens if it
         * is already absent.
         */
        public final void removeNetworkItem() {
            int position = getData().indexOf(networkItem);
            if (position != -1) {
                getData().remove(networkItem);
                notifyItemRemoved(position);
            }
        }


        /**
         * Turning the switch on opens the enrolment dialog and does not write the pref here.
         * Turning it off writes false directly. The analytics event is sent in both cases.
         */
        public final void onFingerprintToggled(boolean isChecked) {
            if (isChecked) {
                FingerprintDialogFragment fragment = new FingerprintDialogFragment();
                fragment.setMode(FingerprintDialogFragment.Mode.NEW_FINGERPRINT_ENROLLED);
                // Row 0 is always the fingerprint row, so a successful enrolment rebinds it and
                // the switch shows the newly stored state.
                fragment.setOnSuccessListener(() -> mainAdapter.notifyItemChanged(0));
                fragment.show(requireFragmentManager(), "DIALOG_FRAGMENT_TAG");
            } else {
                AppPrefs.setFingerprintEnabled(requireContext(), false);
            }
            AnalyticsTracker.trackFingerprint(requireContext(), AddressFormatter.getLanguageCode(requireContext()));
        }


    }


    /**
     * Resolves the tapped row to its key, ignoring fast repeat taps and rows that are missing or
     * have no key, then opens the matching screen or dialog and logs the visit.
     */
    public void onMainItemClick(int position) {

        if (ChannelUtils.isFastClick())
            return;

        HashMap<String, Integer> item = mainAdapter.getItem(position);
        if (item == null) return;

        Integer key = item.get("key");
        if (key == null) return;

        String languageCode = AddressFormatter.getLanguageCode(requireContext());

        // The key is an Integer compared with an int, so it is unboxed and compared by value.
        if (key == SettingItem.Languages.getIndex()) {
            SettingsLanguagesActivity.start(requireActivity());
            AnalyticsTracker.trackLanguages(requireContext(), languageCode);

        } else if (key == SettingItem.Coin.getIndex()) {
            CoinsActivity.start(requireActivity());
            AnalyticsTracker.trackCoin(requireContext(), languageCode);

        } else if (key == SettingItem.ClearDApp.getIndex()) {
            showClearDAppDialog();
            AnalyticsTracker.trackClearDApp(requireContext(), languageCode);

        } else if (key == SettingItem.Network.getIndex()) {
            showNetworkDialog();
            AnalyticsTracker.trackNetwork(requireContext(), languageCode);

        } else if (key == SettingItem.AddressBook.getIndex()) {
            // The address book receives the current account type, so it opens for the same chain
            // family as the wallet.
            AddressBookActivity.start(requireActivity(), this.accountType);
            AnalyticsTracker.trackAddressBook(requireContext(), languageCode);

        } else if (key == SettingItem.Unlock.getIndex()) {
            UnlockManagerActivity.launch(requireActivity());
            AnalyticsTracker.trackUnlock(requireContext(), languageCode);

        } else if (key == SettingItem.Notify.getIndex()) {
            NotifyManagerActivity.start(requireActivity());
            AnalyticsTracker.trackNotify(requireContext(), languageCode);
        }
    }

    /**
     * Same dispatch pattern as onMainItemClick, applied to the lower list.
     */
    public final void onSettingItemClick(int position) {

        if (ChannelUtils.isFastClick())
            return;

        HashMap<String, Integer> item = settingsAdapter.getItem(position);
        if (item == null) return;

        Integer key = item.get("key");
        if (key == null) return;

        String languageCode = AddressFormatter.getLanguageCode(requireContext());

        if (key == SettingItem.TermsOfUse.getIndex()) {
            // One activity serves both documents, chosen by the second argument: 0 for terms of
            // use, 1 for the privacy policy.
            SettingsTermsOfUseActivity.start(requireActivity(),0);
            AnalyticsTracker.trackTermsOfUse(requireContext(), languageCode);

        } else if (key == SettingItem.PrivacyPolice.getIndex()) {
            SettingsTermsOfUseActivity.start(requireActivity(),1);
            AnalyticsTracker.trackPrivacyPolicy(requireContext(), languageCode);

        } else if (key == SettingItem.About.getIndex()) {
            SettingsAboutActivity.start(requireActivity());
            AnalyticsTracker.trackAbout(requireContext(), languageCode);

        } else if (key == SettingItem.Help.getIndex()) {
            startActivity(new Intent(requireActivity(), HelpActivity.class));
            AnalyticsTracker.trackHelp(requireContext(), languageCode);

        } else if (key == SettingItem.CheckUpdate.getIndex()) {

            this.loadingView.setVisibility(View.VISIBLE);
            // The loading view is hidden in onNoUpdate, which PasswordDialogHelper calls for every
            // outcome: no update, a failed check, and an update dialog answered or backed out of.
            PasswordDialogHelper.checkForUpdate(requireActivity(), true, new UpdateCallback() {
                @Override
                public void onNoUpdate() {
                    // The superclass handling runs first, then the overlay is hidden.
                    super.onNoUpdate();
                    loadingView.setVisibility(View.GONE);
                }
            });

            AnalyticsTracker.trackCheckUpdate(requireContext(), languageCode);
        }
    }

    /**
     * Opens login whatever the session state; the login prompt is visible only when nobody is
     * signed in.
     */
    public final void onLoginClick() {

        if (ChannelUtils.isFastClick())
            return;

        LoginActivity.start2(requireActivity());
    }

    /**
     * Passes the fragment rather than the activity, so any result can come back to this fragment's
     * onActivityResult.
     */
    public final void onPointsClick() {

        if (ChannelUtils.isFastClick())
            return;

        UserPointsDetailsActivity.start(this);
    }

    /**
     * Has the same name as the UserChangeEvent handler; EventBus tells the two apart by parameter
     * type. This one rebinds only the Notify row, so its badge reloads the unread count.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void rxBusEventRecent(NotifyChangeEvent event) {

        List<HashMap<String, Integer>> items = mainAdapter.getData();
        int size = items.size();

        for (int i = 0; i < size; i++) {
            // The scan stops at the first Notify row; if the row is absent, as in watch-only mode,
            // nothing is refreshed.
            if (items.get(i).get("key") == SettingItem.Notify.getIndex()) {
                mainAdapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
