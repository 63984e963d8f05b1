/*
 * Shows every account of every wallet as rows in a RecyclerView, filtered by a chain tab and
 * grouped under sticky section headers drawn by SectionDecoration. onCreate wires the view model,
 * whose wallet list arrives in setWallets; that fills walletList, rebuilds the adapter for
 * currentType and scrolls to the starting wallet's current address. Tab handlers save the outgoing
 * tab's scroll position, switch currentType, rebuild the list, restore the incoming tab's position
 * and persist the tab in shared preferences. Results from request code 1000 reload or remove a
 * wallet in place. finish reports walletsChanged and newWalletChosen back to the caller.
 */
package com.brilefen.wallet.model.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.lock.LockPatternActivity;
import com.brilefen.wallet.model.main.view.SectionDecoration;
import com.brilefen.wallet.model.main.viewmodel.WallerManagerViewModel;
import com.brilefen.wallet.model.main.viewmodel.WalletManagerViewModelFactory;
import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;
import com.brilefen.wallet.model.wallet.CreateChildAccountActivity;
import com.brilefen.wallet.model.wallet.HomeActivity;
import com.brilefen.wallet.rx.ChooseWalletEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.GlideRequest;
import unnamed.AddressFormatter;
import unnamed.WalletAccountItem;
import unnamed.AccountLoader;
import unnamed.AppPrefs;
import unnamed.PasswordDialogHelper;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.StickyHeaderProvider;
import unnamed.ToastUtils;
import unnamed.CurrentWalletHolder;
import unnamed.AppConfig;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.GlideApp;

public class WalletManagerActivity extends BaseActivity {

    /**
     * Returns the persisted tab type, or -100 when none was saved. initData ignores -100 because
     * it accepts only values of -1 or more, so the type taken from the intent stays in force.
     */
    public static int getSavedTab(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tab", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("tab_info", -100);
    }

    /**
     * Written at the end of every show*Tab call, so the next launch without an explicit type
     * reopens the last tab.
     */
    public static void saveTab(Context context, int tab) {
        context.getSharedPreferences("tab", Context.MODE_PRIVATE).edit().putInt("tab_info", tab).apply();
    }

    /**
     * Null until the first setWallets call, and each tab handler returns early while it is null.
     * removeWallet and updateWalletAccounts change it in place, so it must stay a mutable list.
     */
    public List<QWWallet> walletList;

    /**
     * Tab filter: -1 is the all tab, and 1, 2, 3 and 4 are set by showQkcTab, showEthTab,
     * showTrxTab and showBtcTab. It decides which rows refreshAdapter builds, which tab is
     * highlighted and how the adapter computes header totals.
     */
    public int currentType = -1;

    public WalletAdapter adapter;

    public SectionDecoration sectionDecoration;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    /**
     * Taken from the key_wallet extra and replaced when a new wallet is chosen. It is the scroll
     * target in scrollToCurrentWallet and the reference for the same-account check in onItemClick.
     */
    public QWWallet initialWallet;
    /**
     * Set by copyAddress just before the backup dialog opens, then read by the password prompt and
     * by openBackupPhrase. Those must run only after it is set.
     */
    public QWWallet backupWallet;
    /**
     * finish attaches a result only when walletsChanged is true, and it passes newWalletChosen as
     * the key_choose_new_wallet extra.
     */
    public boolean walletsChanged;
    public boolean newWalletChosen;
    public CurrentWalletHolder currentWalletHolder;

    public WalletManagerViewModelFactory viewModelFactory;
    public WallerManagerViewModel viewModel;

    /**
     * Each tab keeps an adapter position and a pixel offset for its first visible row.
     * saveScrollPosition fills them and the matching show*Tab method restores them. A tab that was
     * never visited restores to 0, 0.
     */
    public int allPosition;
    public int allOffset;

    public int ethPosition;
    public int ethOffset;

    public int trxPosition;
    public int trxOffset;

    public int qkcPosition;
    public int qkcOffset;

    public int btcPosition;
    public int btcOffset;


    // tabs
    public ViewGroup allTab;
    public ViewGroup ethTab;
    public ViewGroup trxTab;
    public ViewGroup qkcTab;
    public ViewGroup btcTab;

    /**
     * Builds the rows for one chain tab. Type 4 matches isAllBTC, 2 matches isEth, 1 matches isQKC
     * and 3 matches isTRX, and any other value keeps every account. HD rows (wallet type 0) come
     * before the other wallets' rows, each group in walletList order. Every row gets the tab type
     * as its section type, so the whole tab shares one header. Example: HD wallet A with eth1 and
     * qkc1, plus imported wallet B with eth2, at type 2 gives [A/eth1, B/eth2].
     */
    public final List<WalletAccountItem> getItemsByType(int type) {
        boolean hideAmounts = AppPrefs.isHideAmounts(getApplicationContext());
        List<WalletAccountItem> itemHdList = new ArrayList<>();
        List<WalletAccountItem> itemWifList = new ArrayList<>();
        List<WalletAccountItem> items = new ArrayList<>();
        for (QWWallet wallet : walletList) {
            List<QWAccount> accountList = wallet.getAccountList();
            for (int i = 0, count = accountList.size(); i < count; i++) {
                QWAccount account = accountList.get(i);
                boolean isTarget = false;
                if (type == 4) {
                    if (account.isAllBTC()) {
                        isTarget = true;
                    }
                } else if (type == 2) {
                    if (account.isEth()) {
                        isTarget = true;
                    }
                } else if (type == 1) {
                    if (account.isQKC()) {
                        isTarget = true;
                    }
                } else if (type == 3) {
                    if (account.isTRX()) {
                        isTarget = true;
                    }
                } else {
                    isTarget = true;
                }
                if (!isTarget) {
                    continue;
                }
                WalletAccountItem walletItem = new WalletAccountItem();
                walletItem.setWallet(wallet);
                walletItem.setAccount(account);
                walletItem.setSectionType(type);
                // type 0 is an HD wallet
                if (wallet.getType() == 0) {
                    itemHdList.add(walletItem);
                } else {
                    itemWifList.add(walletItem);
                }
            }
        }
        items.addAll(itemHdList);
        items.addAll(itemWifList);
        // Only the first row of the tab is flagged, and only when the list is non-empty and
        // amounts are visible. With amounts hidden, no row in a typed tab shows the header detail
        // block.
        if (items.size() > 0 && !hideAmounts) {
            items.get(0).setFirstInSection(true);
        }
        return items;
    }


    /**
     * After PasswordDialogHelper calls back with a password, opens the backup phrase screen for
     * backupWallet.
     */
    public final void showWalletChooser() {
        PasswordDialogHelper.show(this, getSupportFragmentManager(), backupWallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                openBackupPhrase();
            }
        });
    }


    /**
     * Rebuilds the list from scratch for currentType, and any unmatched type yields an empty list.
     * A fresh adapter is made each time, so hideAmounts is re-read here. The old decoration is
     * removed before the new one is added because it is bound to the previous adapter. The scroll
     * listener clears the decoration's cache so the sticky header follows the content.
     */
    public final void refreshAdapter() {
        List<WalletAccountItem> items = new ArrayList<>();

        switch (currentType) {
            case 1:
                items = getItemsByType(1);
                break;
            case 2:
                items = getItemsByType(2);
                break;
            case 3:
                items = getItemsByType(3);
                break;
            case 4:
                items = getItemsByType(4);
                break;
            case -1:
                items = getAllItems();
                break;
            default:
                break;
        }

        boolean hideAmounts = AppPrefs.isHideAmounts(getApplicationContext());
        adapter = new WalletAdapter(R.layout.wallet_mgr_item, items, hideAmounts);
        if (sectionDecoration != null) {
            recyclerView.removeItemDecoration(sectionDecoration);
        }
        sectionDecoration = new SectionDecoration(adapter);
        recyclerView.addItemDecoration(sectionDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                sectionDecoration.invalidateCache();
            }
        });
    }

    /**
     * Confirmation dialog opened by copyAddress for a wallet without a backup. OK dismisses it and
     * moves on to the password prompt and then the backup phrase screen; cancel only dismisses.
     */
    public final void showBackupDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.delete_wallet);
        dialog.setMessage(R.string.delete_wallet_alert);
        dialog.setNegativeButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.ok, v -> {
            dialog.dismiss();
            showWalletChooser();
        });
        dialog.show();
    }

    /**
     * If the database still holds accounts for the wallet's key, the wallet is kept and its
     * accounts are reloaded through updateWalletAccounts with no auto-detected account. Otherwise
     * the first walletList entry with that key is dropped, and every adapter row with that key is
     * removed through the iterator, which avoids a ConcurrentModificationException. A full refresh
     * follows.
     */
    public final void removeWallet(QWWallet wallet) {
        AccountLoader accountLoader = new AccountLoader(getApplicationContext());
        List<QWAccount> accountsByWalletKey = accountLoader.getAccountsForWallet(wallet.getKey());
        if (accountsByWalletKey != null && !accountsByWalletKey.isEmpty()) {
            updateWalletAccounts(wallet, null);
        } else {
            if (walletList != null) {
                for (int i = 0, size = walletList.size(); i < size; i++) {
                    if (TextUtils.equals(walletList.get(i).getKey(), wallet.getKey())) {
                        walletList.remove(i);
                        break;
                    }
                }
            }
            if (adapter != null) {
                List<WalletAccountItem> adapterList = adapter.getData();
                Iterator<WalletAccountItem> iterator = adapterList.iterator();
                while (iterator.hasNext()) {
                    WalletAccountItem item = iterator.next();
                    if (TextUtils.equals(item.getWallet().getKey(), wallet.getKey())) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Observer for the wallets LiveData. The array is copied into an ArrayList because
     * Arrays.asList alone is fixed-size and would reject the later remove and add calls.
     * refreshAdapter must run first, since scrollToCurrentWallet reads the new adapter's data.
     */
    public final void setWallets(QWWallet[] wallets) {
        walletList = new ArrayList<>(Arrays.asList(wallets));
        refreshAdapter();
        scrollToCurrentWallet();
    }

    /**
     * The wallet_key extra identifies which wallet's phrase to show, so backupWallet must be
     * non-null here.
     */
    public final void openBackupPhrase() {
        Intent intent = new Intent(this, BackupPhraseHintActivity.class);
        intent.putExtra("wallet_key", backupWallet.getKey());
        intent.putExtra("is_result_backup_phrase", true);
        startActivity(intent);
    }

    /**
     * Stores the first visible row's position and its view's top edge in the pair for currentType.
     * It must run before currentType changes, which is why each show*Tab method calls it first. At
     * position 0 the height of the decoration's header view is subtracted. Example: top 120 and a
     * 48-pixel header store an offset of 72. Any unmatched type leaves every pair unchanged.
     */
    public final void saveScrollPosition() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
        int firstVisibleOffset = 0;
        if (firstVisibleView != null) {
            firstVisibleOffset = firstVisibleView.getTop();
        }
        switch (currentType) {
            case -1:
                allPosition = firstVisiblePosition;
                allOffset = firstVisibleOffset;
                if (firstVisiblePosition == 0) {
                    View headerView = sectionDecoration.getHeaderView(recyclerView, 0);
                    allOffset -= headerView.getHeight();
                }
                break;
            case 2:
                ethPosition = firstVisiblePosition;
                ethOffset = firstVisibleOffset;
                if (firstVisiblePosition == 0) {
                    View headerView = sectionDecoration.getHeaderView(recyclerView, 0);
                    ethOffset -= headerView.getHeight();
                }
                break;
            case 3:
                trxPosition = firstVisiblePosition;
                trxOffset = firstVisibleOffset;
                if (firstVisiblePosition == 0) {
                    View headerView = sectionDecoration.getHeaderView(recyclerView, 0);
                    trxOffset -= headerView.getHeight();
                }
                break;
            case 1:
                qkcPosition = firstVisiblePosition;
                qkcOffset = firstVisibleOffset;
                if (firstVisiblePosition == 0) {
                    View headerView = sectionDecoration.getHeaderView(recyclerView, 0);
                    qkcOffset -= headerView.getHeight();
                }
                break;
            case 4:
                btcPosition = firstVisiblePosition;
                btcOffset = firstVisibleOffset;
                if (firstVisiblePosition == 0) {
                    View headerView = sectionDecoration.getHeaderView(recyclerView, 0);
                    btcOffset -= headerView.getHeight();
                }
                break;
        }
    }

    /**
     * Opened by the add button in the top bar, with a flag telling HomeActivity where it was
     * launched from.
     */
    public final void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("from_wallet_manager", true);
        startActivity(intent);
    }

    /**
     * Observer for the view model's wallet event; it passes the wallet to viewModel.deleteWallet.
     */
    public final void switchWallet(QWWallet wallet) {
        viewModel.deleteWallet(wallet);
    }

    /**
     * Same sequence as the other tab handlers: save the old tab's position, switch the type,
     * rebuild, highlight, restore this tab's saved position, persist and track. It does nothing
     * until wallets have loaded.
     */
    public final void showAllTab() {
        if (walletList == null) {
            return;
        }
        saveScrollPosition();
        currentType = -1;
        refreshAdapter();
        updateTabSelection();
        layoutManager.scrollToPositionWithOffset(allPosition, allOffset);
        saveTab(getApplicationContext(), currentType);

        AnalyticsTracker.trackAllTab(getApplicationContext());
    }

    /**
     * Type 4; rows match isAllBTC, and the restored position comes from btcPosition and btcOffset.
     */
    public final void showBtcTab() {
        if (walletList == null) {
            return;
        }
        saveScrollPosition();
        currentType = 4;
        refreshAdapter();
        updateTabSelection();
        layoutManager.scrollToPositionWithOffset(btcPosition, btcOffset);
        saveTab(getApplicationContext(), currentType);
        AnalyticsTracker.trackBtcTab(getApplicationContext());
    }

    /**
     * Type 2; rows match isEth, and the restored position comes from ethPosition and ethOffset.
     */
    public final void showEthTab() {
        if (walletList == null) {
            return;
        }
        saveScrollPosition();
        currentType = 2;
        refreshAdapter();
        updateTabSelection();
        layoutManager.scrollToPositionWithOffset(ethPosition, ethOffset);
        saveTab(getApplicationContext(), currentType);

        AnalyticsTracker.trackEthTab(getApplicationContext());
    }


    /**
     * Type 1; rows match isQKC, and the restored position comes from qkcPosition and qkcOffset.
     */
    public final void showQkcTab() {
        if (walletList == null) {
            return;
        }
        saveScrollPosition();
        currentType = 1;
        refreshAdapter();
        updateTabSelection();
        layoutManager.scrollToPositionWithOffset(qkcPosition, qkcOffset);
        saveTab(getApplicationContext(), currentType);

        AnalyticsTracker.trackQkcTab(getApplicationContext());
    }

    /**
     * Type 3; rows match isTRX, and the restored position comes from trxPosition and trxOffset.
     */
    public final void showTrxTab() {
        if (walletList == null) {
            return;
        }
        saveScrollPosition();
        currentType = 3;
        refreshAdapter();
        updateTabSelection();
        layoutManager.scrollToPositionWithOffset(trxPosition, trxOffset);
        saveTab(getApplicationContext(), currentType);

        AnalyticsTracker.trackTrxTab(getApplicationContext());
    }

    /**
     * Called with the holder's adapter position at click time. A click that
     * ChannelUtils.isFastClick(400L) reports as too quick is ignored, and so is a row without an
     * item or a wallet.
     */
    public void onItemClick(int position) {
        if (ChannelUtils.isFastClick(400L)) {
            // avoid double click
            return;
        }

        WalletAccountItem item = adapter.getItem(position);
        if (item == null || item.getWallet() == null) {
            return;
        }

        QWAccount account = item.getAccount();
        QWWallet wallet = item.getWallet();

        // Click the same account, just close this page.
        if (initialWallet != null
                && TextUtils.equals(initialWallet.getKey(), account.getKey())
                && TextUtils.equals(initialWallet.getCurrentAddress(), account.getAddress())) {
            finish();
            return;
        }

        // For an HD wallet, the clicked account becomes the wallet's current address and account
        // before the view model is asked to change it. For any other wallet type, the wallet is
        // passed to viewModel.deleteWallet.
        if (wallet.getType() == 0) {
            wallet.setCurrentAddress(account.getAddress());
            wallet.setCurrentAccount(account);
            viewModel.changeWalletSymbol(wallet);
        } else {
            viewModel.deleteWallet(wallet);
        }
    }


    /**
     * Scrolls to the first row whose account address equals initialWallet's current address and
     * leaves the scroll alone when nothing matches. It expects both adapter and initialWallet to
     * be set.
     */
    public final void scrollToCurrentWallet() {
        List<WalletAccountItem> items = adapter.getData();
        for (int i = 0, size = items.size(); i < size; i++) {
            WalletAccountItem item = items.get(i);
            QWAccount account = item.getAccount();
            if (TextUtils.equals(initialWallet.getCurrentAddress(), account.getAddress())) {
                layoutManager.scrollToPosition(i);
                return;
            }
        }
    }


    /**
     * Clears every tab and then selects the one for currentType; an unmatched type leaves no tab
     * selected.
     */
    public final void updateTabSelection() {
        allTab.setSelected(false);
        ethTab.setSelected(false);
        trxTab.setSelected(false);
        qkcTab.setSelected(false);
        btcTab.setSelected(false);
        switch (currentType) {
            case -1:
                allTab.setSelected(true);
                break;
            case 2:
                ethTab.setSelected(true);
                break;
            case 3:
                trxTab.setSelected(true);
                break;
            case 1:
                qkcTab.setSelected(true);
                break;
            case 4:
                btcTab.setSelected(true);
                break;
            default:
                break;
        }
    }


    /**
     * Observer for the chosen-wallet LiveData. On any tab other than all, it first posts a
     * ChooseWalletEvent with an empty string on the default EventBus. It then sets both result
     * flags and records the wallet, and finish builds the result from those flags.
     */
    public final void onWalletChosen(QWWallet theChosenWallet) {
        if (currentType != -1) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ChooseWalletEvent(""));
        }

        walletsChanged = true;
        newWalletChosen = true;
        initialWallet = theChosenWallet;
        finish();
    }

    /**
     * Reloads one wallet's accounts from the database and puts the wallet back at the same
     * walletList index. Cached totals are carried over by matching address. For BTC rows,
     * autoDetectUpdatedAccount's total wins when its address matches. When the key is not in
     * walletList, nothing changes. The adapter is kept and refilled with setList instead of being
     * rebuilt.
     */
    public final void updateWalletAccounts(QWWallet wallet, QWAccount autoDetectUpdatedAccount) {
        if (walletList == null) {
            return;
        }
        int walletIndex = 0;
        boolean found = false;
        for (int i = 0, size = walletList.size(); i < size; i++) {
            QWWallet oldWalletCache = walletList.get(i);
            if (TextUtils.equals(oldWalletCache.getKey(), wallet.getKey())) {
                walletIndex = i;
                found = true;
                List<QWAccount> oldAccountList = walletList.get(walletIndex).getAccountList();

                AccountLoader accountLoader = new AccountLoader(getApplicationContext());
                List<QWAccount> dbAccounts = accountLoader.getAccountsForWallet(wallet.getKey());

                List<QWAccount> updatedAccountList = new ArrayList<>();
                List<QWAccount> qkcAccountList = new ArrayList<>();
                List<QWAccount> trxAccountList = new ArrayList<>();
                List<QWAccount> ethAccountList = new ArrayList<>();
                List<QWAccount> btcAccountList = new ArrayList<>();

                for (QWAccount dbAccount : dbAccounts) {
                    for (QWAccount cacheAccount : oldAccountList) {
                        if (TextUtils.equals(dbAccount.getAddress(), cacheAccount.getAddress())) {
                            // carry over the cached total price
                            dbAccount.setTotalPrice(cacheAccount.getTotalPrice());
                            break;
                        }
                    }
                    // A SegWit account is kept only when the wallet shows SegWit for its path
                    // index. An account with isBTC is kept here only when SegWit is not shown for
                    // its index; otherwise it falls through to the eth, trx and qkc checks. An
                    // account that matches no branch is left out of the new list.
                    if (dbAccount.isBTCSegWit() && wallet.isShowBTCSegWit(dbAccount.getPathAccountIndex())) {
                        if (autoDetectUpdatedAccount != null
                                && TextUtils.equals(autoDetectUpdatedAccount.getAddress(), dbAccount.getAddress())) {
                            dbAccount.setTotalPrice(autoDetectUpdatedAccount.getTotalPrice());
                        }
                        btcAccountList.add(dbAccount);
                    } else if (dbAccount.isBTC() && !wallet.isShowBTCSegWit(dbAccount.getPathAccountIndex())) {
                        if (autoDetectUpdatedAccount != null
                                && TextUtils.equals(autoDetectUpdatedAccount.getAddress(), dbAccount.getAddress())) {
                            dbAccount.setTotalPrice(autoDetectUpdatedAccount.getTotalPrice());
                        }
                        btcAccountList.add(dbAccount);
                    } else if (dbAccount.isEth()) {
                        ethAccountList.add(dbAccount);
                    } else if (dbAccount.isTRX()) {
                        trxAccountList.add(dbAccount);
                    } else if (dbAccount.isQKC()) {
                        qkcAccountList.add(dbAccount);
                    }
                }

                // Rebuilt order is qkc, trx, eth, then btc accounts, each group in database order.
                // Example: database order [btc b, eth a, qkc q] becomes [q, a, b].
                updatedAccountList.addAll(qkcAccountList);
                updatedAccountList.addAll(trxAccountList);
                updatedAccountList.addAll(ethAccountList);
                updatedAccountList.addAll(btcAccountList);

                wallet.setAccountList(updatedAccountList);
                break;
            }
        }
        // A wallet not in walletList is nulled, so the replacement step below is skipped.
        if (!found) {
            wallet = null;
        }

        // Remove and add at the same index keeps the wallet's position in the list while swapping
        // in the object that now holds the updated accounts.
        if (wallet != null) {
            walletList.remove(walletIndex);
            walletList.add(walletIndex, wallet);
            if (adapter != null) {
                List<WalletAccountItem> items = new ArrayList<>();

                switch (currentType) {
                    case 1:
                        items = getItemsByType(1);
                        break;
                    case 2:
                        items = getItemsByType(2);
                        break;
                    case 3:
                        items = getItemsByType(3);
                        break;
                    case 4:
                        items = getItemsByType(4);
                        break;
                    case -1:
                        items = getAllItems();
                        break;
                    default:
                        break;
                }
                adapter.setList(items);
            }
        }
    }

    /**
     * Copies the chosen wallet's current address into the first walletList entry with the same
     * key. It then copies it into every adapter row of that wallet, refreshing each one and
     * scrolling to it, so the last matching row ends up in view.
     */
    public void updateCurrentAddress(QWWallet theChosenWallet) {
        if (walletList != null) {
            for (QWWallet wallet : walletList) {
                if (TextUtils.equals(wallet.getKey(), theChosenWallet.getKey())) {
                    wallet.setCurrentAddress(theChosenWallet.getCurrentAddress());
                    break;
                }
            }
        }

        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                WalletAccountItem item = adapter.getItem(i);
                if (TextUtils.equals(item.getWallet().getKey(), theChosenWallet.getKey())) {
                    item.getWallet().setCurrentAddress(theChosenWallet.getCurrentAddress());
                    adapter.notifyItemChanged(i);
                    recyclerView.scrollToPosition(i);
                }
            }
        }
    }

    /**
     * Without walletsChanged no result is set here, so the caller gets whatever result was set
     * before. Otherwise the launching intent is reused as the result data.
     */
    @Override
    public void finish() {
        if (walletsChanged) {
            Intent intent = getIntent();
            intent.putExtra("key_choose_new_wallet", newWalletChosen);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Handles only request code 1000 with RESULT_OK, and a result with no key_wallet extra is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            QWWallet wallet = data.getParcelableExtra("key_wallet");
            QWAccount autoDetectUpdatedAccount = data.getParcelableExtra("key_account");
            if (wallet == null) {
                return;
            }

            // The delete branch returns early, so updateWalletAccounts below never runs for a
            // deleted wallet. If a replacement wallet came back, it becomes initialWallet and both
            // result flags are set.
            boolean deleteWallet = data.getBooleanExtra("key_delete_wallet", false);
            if (deleteWallet) {
                removeWallet(wallet);

                boolean isNewWalletChosen = data.getBooleanExtra("key_choose_new_wallet", false);
                QWWallet theChosenWallet = data.getParcelableExtra("key_choose_wallet");
                if (isNewWalletChosen && theChosenWallet != null) {
                    walletsChanged = true;
                    newWalletChosen = true;
                    initialWallet = theChosenWallet;

                    // For an HD replacement, its current address is copied into the list; for any
                    // other wallet, only its rows are refreshed and scrolled into view.
                    if (theChosenWallet.getType() == 0) {
                        updateCurrentAddress(theChosenWallet);
                    } else {
                        if (adapter != null) {
                            List<WalletAccountItem> items = adapter.getData();
                            for (int i = 0, size = items.size(); i < size; i++) {
                                WalletAccountItem item = items.get(i);
                                if (TextUtils.equals(item.getWallet().getKey(), theChosenWallet.getKey())) {
                                    adapter.notifyItemChanged(i);
                                    recyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                }
                return;
            }

            // Non-delete results reload the wallet's accounts, passing any auto-detected BTC
            // account so its total is kept.
            updateWalletAccounts(wallet, autoDetectUpdatedAccount);

            // When the edited wallet is the starting one, the fresher copy replaces initialWallet
            // and the caller is told something changed. A changed BTC account count also sets
            // newWalletChosen.
            if (initialWallet != null && TextUtils.equals(wallet.getKey(), initialWallet.getKey())) {
                initialWallet = wallet;
                walletsChanged = true;
                boolean btcCountChanged = data.getBooleanExtra("key_change_btc_account", false);
                if (btcCountChanged) {
                    newWalletChosen = true;
                }
            }
        }
    }

    /**
     * viewModelFactory is filled by ActivityInjector.inject, so that call must come before the
     * ViewModelProvider line.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // The lock screen opens only on a fresh launch and not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            if (AppConfig.isLockEnabled(getApplicationContext())) {
                LockPatternActivity.start(this);
            }
        }

        // All three observers are tied to this activity's lifecycle. setWallets uses recyclerView
        // and layoutManager, which initData creates.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(WallerManagerViewModel.class);
        viewModel.getWalletsLiveData().observe(this, this::setWallets);
        viewModel.getWalletLiveData().observe(this, this::onWalletChosen);
        viewModel.getWalletEvent().observe(this, this::switchWallet);

        // Starts the load whose result reaches setWallets through the wallets LiveData.
        viewModel.refreshWallets();
    }

    /**
     * Reads the starting wallet, the tab type and the show-only flag from the intent, then builds
     * the top bar button, the tab listeners and the RecyclerView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        initialWallet = getIntent().getParcelableExtra("key_wallet");
        currentType = getIntent().getIntExtra("key_current_type", -1);
        boolean showOnlyTargetType = getIntent().getBooleanExtra("key_show_only_type", false);

        currentWalletHolder = new CurrentWalletHolder(this);

        topBar.setRightImage(R.drawable.ic_add_white);
        View rightIcon = topBar.getRightImageView();
        // In show-only mode the add button is hidden; otherwise it opens HomeActivity and records
        // two analytics events.
        if (showOnlyTargetType) {
            rightIcon.setVisibility(View.GONE);
        } else {
            rightIcon.setOnClickListener((v) -> {
                openHome();
                AnalyticsTracker.trackAddWallet(getApplicationContext());
                AnalyticsTracker.trackManagerAddWallet(getApplicationContext());
            });
        }

        allTab = findViewById(R.id.tab_all);
        allTab.setOnClickListener(v -> showAllTab());

        ethTab = findViewById(R.id.tab_evm);
        ethTab.setOnClickListener(v -> showEthTab());

        trxTab = findViewById(R.id.tab_trx);
        trxTab.setOnClickListener(v -> showTrxTab());

        qkcTab = findViewById(R.id.tab_qkc);
        qkcTab.setOnClickListener(v -> showQkcTab());

        btcTab = findViewById(R.id.tab_btc);
        btcTab.setOnClickListener(v -> showBtcTab());

        // The saved tab is used only when the intent gave no type. Example: no type extra and a
        // saved 2 opens the eth tab, while an intent type of 3 ignores the saved value.
        if (currentType == -1) {
            int savedTab = getSavedTab(getApplicationContext());
            if (savedTab >= -1) {
                currentType = savedTab;
            }
        }

        updateTabSelection();

        // Show-only mode disables every other tab and the first child of each, which locks the
        // user to currentType. With type -1 or any other unmatched value, nothing is disabled.
        if (showOnlyTargetType) {
            switch (currentType) {
                case 1:
                    allTab.setEnabled(false);
                    allTab.getChildAt(0).setEnabled(false);
                    ethTab.setEnabled(false);
                    ethTab.getChildAt(0).setEnabled(false);
                    trxTab.setEnabled(false);
                    trxTab.getChildAt(0).setEnabled(false);
                    btcTab.setEnabled(false);
                    btcTab.getChildAt(0).setEnabled(false);
                    break;
                case 2:
                    allTab.setEnabled(false);
                    allTab.getChildAt(0).setEnabled(false);
                    trxTab.setEnabled(false);
                    trxTab.getChildAt(0).setEnabled(false);
                    qkcTab.setEnabled(false);
                    qkcTab.getChildAt(0).setEnabled(false);
                    btcTab.setEnabled(false);
                    btcTab.getChildAt(0).setEnabled(false);
                    break;
                case 3:
                    allTab.setEnabled(false);
                    allTab.getChildAt(0).setEnabled(false);
                    ethTab.setEnabled(false);
                    ethTab.getChildAt(0).setEnabled(false);
                    qkcTab.setEnabled(false);
                    qkcTab.getChildAt(0).setEnabled(false);
                    btcTab.setEnabled(false);
                    btcTab.getChildAt(0).setEnabled(false);
                    break;
                case 4:
                    allTab.setEnabled(false);
                    allTab.getChildAt(0).setEnabled(false);
                    ethTab.setEnabled(false);
                    ethTab.getChildAt(0).setEnabled(false);
                    trxTab.setEnabled(false);
                    trxTab.getChildAt(0).setEnabled(false);
                    qkcTab.setEnabled(false);
                    qkcTab.getChildAt(0).setEnabled(false);
                    break;
                default:
                    break;
            }
        }

        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, whole-list replacements and notifyItemChanged calls redraw at
        // once without change animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Builds the all tab: every account of every wallet, HD rows first under section 10001, then
     * the other wallets under 10002. Each HD wallet's first account is flagged first in section,
     * so each HD wallet shows its own header detail; non-HD rows are not flagged. Example: HD
     * wallets with 3 and 2 accounts plus one imported account give 6 rows, flagged at 0 and 3.
     */
    public final List<WalletAccountItem> getAllItems() {
        List<WalletAccountItem> items = new ArrayList<>();
        List<WalletAccountItem> walletHDAccountItems = new ArrayList<>(); // HD Wallet
        List<WalletAccountItem> walletWIFAccountItems = new ArrayList<>(); // WIF Wallet

        for (QWWallet wallet : walletList) {
            List<QWAccount> accountList = wallet.getAccountList();
            for (int i = 0, count = accountList.size(); i < count; i++) {
                WalletAccountItem walletItem = new WalletAccountItem();
                walletItem.setWallet(wallet);
                QWAccount account = accountList.get(i);
                walletItem.setAccount(account);
                if (wallet.getType() == 0) {
                    if (i == 0) {
                        walletItem.setFirstInSection(true);
                    }
                    // 10001: HD wallet section, 10002: WIF wallet section
                    walletItem.setSectionType(10001);
                    walletHDAccountItems.add(walletItem);

                } else {
                    walletItem.setSectionType(10002);
                    walletWIFAccountItems.add(walletItem);
                }

            }
        }

        items.addAll(walletHDAccountItems);
        items.addAll(walletWIFAccountItems);
        return items;
    }

    @Override
    public int getTitleRes() {
        return R.string.wallet_list;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_manager;
    }


    /**
     * Binds each row and serves as the StickyHeaderProvider for SectionDecoration. getHeaderId
     * groups rows by section type, and the two header methods create and fill the header view.
     */
    public class WalletAdapter extends BaseQuickAdapter<WalletAccountItem, BaseViewHolder> implements StickyHeaderProvider<BaseViewHolder> {

        /**
         * Fixed when the adapter is built; refreshAdapter makes a new adapter to pick up a changed
         * setting.
         */
        public boolean hideAmounts;

        public WalletAdapter(int layoutResId, List<WalletAccountItem> data, boolean hideAmounts) {
            super(layoutResId, data);
            this.hideAmounts = hideAmounts;
        }

        /**
         * Fills one row from its wallet and account: background, icon, name, amount,
         * current-account check mark, shortened address, watch badge, account index, the
         * first-in-section header block and dividers. It reads currentType from the activity, so a
         * tab switch needs a rebind to change the layout.
         */
        @Override
        public void convert(BaseViewHolder helper, WalletAccountItem item) {
            QWWallet wallet = item.getWallet();
            QWAccount account = item.getAccount();

            helper.getView(R.id.background).setBackgroundResource(getAccountBackground(account));

            // update icon
            ImageView ivIcon = helper.getView(R.id.icon);
            // The icon is loaded as a bitmap through GlideApp, bound to the activity.
            GlideRequest<Bitmap> request = GlideApp.with(WalletManagerActivity.this).asBitmap();
            request.load(account.getIcon());
            request.into(ivIcon);

            // update name
            TextView tvName = helper.getView(R.id.name);
            tvName.setText(account.getName());
            // Only HD wallet rows get the edit drawable. setCompoundDrawables needs explicit
            // bounds, so the intrinsic size is set first.
            if (wallet.getType() == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_edit);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tvName.setCompoundDrawables(null, null, drawable, null);
            } else {
                tvName.setCompoundDrawables(null, null, null, null);
            }

            TextView tvQkcBalance = helper.getView(R.id.qkc_amount);
            if (hideAmounts) {
                tvQkcBalance.setVisibility(View.GONE);
            } else {
                // The account total is shown with the symbol of the currency from AppPrefs.
                tvQkcBalance.setText("≈ " + ChannelUtils.getCurrencySymbol(AppPrefs.getCurrency(getApplication())) + ChannelUtils.formatPrice((float) account.getTotalPrice()));
                tvQkcBalance.setTextColor(getResources().getColor(R.color.color_3));
            }

            View chooseView = helper.getView(R.id.choose_wallet);
            // The check mark needs both conditions: the wallet is the one CurrentWalletHolder
            // reports, and this row's address is the wallet's current address. Example: in the
            // current wallet with current address X, the row for X shows it and a row for Y does
            // not.
            boolean currentWallet = TextUtils.equals(currentWalletHolder.getCurrentWalletKey(), wallet.getKey());
            boolean currentAddress = TextUtils.equals(wallet.getCurrentAddress(), account.getAddress());
            if (currentWallet && currentAddress) {
                chooseView.setVisibility(View.VISIBLE);
            } else {
                chooseView.setVisibility(View.GONE);
            }

            // edit wallet
            View modifyBtn = helper.getView(R.id.wallet_modify_tab);
            // The tag carries the item so onEditClick can read it.
            modifyBtn.setTag(item);
            modifyBtn.setOnClickListener(this::onEditClick);

            // The full shard address is kept for copying. The screen shows it after
            // getCurrentShowAddress and AddressFormatter.shorten.
            String fullHexAddress = account.getShardAddress();
            String hexAddress = QWWallet.getCurrentShowAddress(fullHexAddress);
            hexAddress = AddressFormatter.shorten(hexAddress);
            helper.setText(R.id.hex_address, hexAddress);
            View copyView = helper.getView(R.id.copy_click);
            // The wallet goes in the tag so copyAddress can check its backup state.
            copyView.setTag(wallet);
            copyView.setOnClickListener(view -> copyAddress(view, fullHexAddress));
            copyView.setVisibility(View.VISIBLE);

            // use the adapter position at click time
            helper.getView(R.id.click_zone).setOnClickListener(v -> {
                WalletManagerActivity.this.onItemClick(helper.getAdapterPosition());
            });

            // The badge is shown only for watch wallets, with the ledger image when isLedger is
            // true and the grey wallet icon otherwise.
            ImageView watchImage = helper.getView(R.id.watch_image);
            if (!wallet.isWatch()) {
                watchImage.setVisibility(View.GONE);
            } else {
                watchImage.setVisibility(View.VISIBLE);
                if (wallet.isLedger()) {
                    watchImage.setImageResource(R.drawable.ledger_watch);
                } else {
                    watchImage.setImageResource(R.drawable.ic_wallet_grey);
                }
            }


            // wallet type account index
            TextView typeIndex = helper.getView(R.id.type_index);
            if (wallet.getType() == 0) {
                typeIndex.setVisibility(View.VISIBLE);
                int index = account.getPathAccountIndex();
                // Indexes below 10 get a leading zero: 3 becomes "03" and 12 stays "12". The
                // background is a rectangle with a corner radius of 5 and a solid colour.
                String text = index + "";
                if (index < 10) {
                    text = "0" + index;
                }
                typeIndex.setText(text);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                gradientDrawable.setCornerRadius(5);
                gradientDrawable.setColor(Color.parseColor("#FFAE33"));
                typeIndex.setBackground(gradientDrawable);
            } else {
                typeIndex.setVisibility(View.GONE);
            }

            // wallet category detail
            View headDetail = helper.getView(R.id.header_detail);
            // The detail block appears only on first-in-section rows. With amounts hidden, the
            // total is swapped for the hidden-amount view; otherwise it shows a section balance.
            if (item.isFirstInSection()) {
                if (hideAmounts) {
                    helper.setGone(R.id.header_total, true);
                    helper.setGone(R.id.header_hide_amount, false);
                } else {
                    helper.setGone(R.id.header_hide_amount, true);
                    float sectionBalance;
                    // On the all tab only HD rows are flagged, so the else branch serves typed
                    // tabs, where the header sums the visible rows.
                    if (currentType == -1 && wallet.getType() == 0) {
                        // HD wallet in the "all" tab
                        sectionBalance = getWalletTotal(wallet);
                    } else {
                        sectionBalance = getSelectedTotal();
                    }
                    String symbolUnit = ChannelUtils.getCurrencySymbol(AppPrefs.getCurrency(getApplication()));
                    String totalText = getString(R.string.balance) + " ≈ " + symbolUnit + ChannelUtils.formatPrice(sectionBalance);
                    TextView totalText1 = helper.getView(R.id.header_total);
                    totalText1.setText(totalText);
                }

                // Adding a child account is offered only for HD wallets on the all tab. The wallet
                // is read back from the view's tag on click.
                View addChild = helper.getView(R.id.add_child_wallet);
                if (wallet.getType() == 0 && currentType == -1) {
                    addChild.setTag(wallet);
                    addChild.setOnClickListener(v -> {
                        QWWallet wallet1 = (QWWallet) v.getTag();
                        CreateChildAccountActivity.start(WalletManagerActivity.this, wallet1);
                    });
                    addChild.setVisibility(View.VISIBLE);
                } else {
                    addChild.setVisibility(View.GONE);
                }

                if (currentType == -1) {
                    helper.setVisible(R.id.sign, true);
                    helper.setVisible(R.id.decoration_wallet, true);
                    helper.setVisible(R.id.decoration_parent, true);
                } else {
                    helper.setVisible(R.id.sign, false);
                    helper.setVisible(R.id.decoration_wallet, false);
                    helper.setVisible(R.id.decoration_parent, false);
                }
                headDetail.setVisibility(View.VISIBLE);
            } else {
                headDetail.setVisibility(View.GONE);
            }

            View divider = helper.getView(R.id.account_divider);
            // The account divider shows only for HD rows on the all tab. Its longer form shows
            // when the next row belongs to the same wallet key, and the bounds check keeps the
            // last row from reading past the list.
            if (currentType == -1 && wallet.getType() == 0) {
                divider.setVisibility(View.VISIBLE);
                if (helper.getAdapterPosition() + 1 < getItemCount()) {
                    // longer divider only when the next item belongs to the same wallet
                    boolean show = TextUtils.equals(getData().get(helper.getAdapterPosition() + 1).getWallet().getKey(), wallet.getKey());
                    if (show) {
                        helper.setVisible(R.id.account_longer_divider, true);
                    } else {
                        helper.setVisible(R.id.account_longer_divider, false);
                    }
                } else {
                    helper.setVisible(R.id.account_longer_divider, false);
                }
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        /**
         * Rows with equal ids share a sticky header: typed tabs have one id, and the all tab has
         * 10001 and 10002. The position is clamped to the last index, so with 5 rows a request for
         * position 7 reads row 4.
         */
        @Override
        public long getHeaderId(int position) {
            int count = getItemCount();
            WalletAccountItem item = getItem(Math.min(position, count - 1));
            return item.getSectionType();
        }

        /**
         * Checks eth, then trx, then btc, and falls back to the qkc drawable for any account
         * matching none.
         */
        public final int getAccountBackground(QWAccount account) {
            int background = R.drawable.qkc_account_item_background;
            if (account.isEth()) {
                background = R.drawable.evm_account_item_background;
            } else if (account.isTRX()) {
                background = R.drawable.trx_account_item_background;
            } else if (account.isAllBTC()) {
                background = R.drawable.btc_account_item_background;
            }
            return background;
        }

        /**
         * Adds up totalPrice over all of the wallet's accounts in a double, then narrows the sum
         * to float for display.
         */
        public final float getWalletTotal(QWWallet wallet) {
            List<QWAccount> accountList = wallet.getAccountList();

            double sectionBalance = 0;
            for (QWAccount account : accountList) {
                sectionBalance += account.getTotalPrice();
            }
            float balance = (float) sectionBalance;
            return balance;
        }

        /**
         * Sums the adapter's rows: the btc tab counts isAllBTC accounts, and the other tabs count
         * rows whose account type equals currentType. Example: on tab 2, rows of types 2, 2 and 3
         * with totals 5, 7 and 9 sum to 12.
         */
        public final float getSelectedTotal() {
            List<WalletAccountItem> items = getData();
            double sectionBalance = 0;
            for (WalletAccountItem item : items) {
                QWAccount account = item.getAccount();
                if (currentType == 4) {
                    if (account.isAllBTC()) {
                        sectionBalance += account.getTotalPrice();
                    }
                } else if (account.getType() == currentType) {
                    sectionBalance += account.getTotalPrice();
                }
            }
            float balance = (float) sectionBalance;
            return balance;
        }

        /**
         * Types 1 to 4 get their chain title and 10002 gets the WIF title. Every other value,
         * including 10001, gets the HD title.
         */
        public final String getSectionTitle(int type) {
            switch (type) {
                case 1:
                    return getString(R.string.qkc_account);
                case 2:
                    return getString(R.string.eth_account);
                case 3:
                    return getString(R.string.trx_account);
                case 4:
                    return getString(R.string.btc_account);
            }

            if (type == 10002) {
                return getString(R.string.wif_wallet);
            }

            return getString(R.string.hd_wallet);
        }

        /**
         * Uses the same clamped lookup as getHeaderId. WIF and HD sections show a title and a
         * subtitle, and chain sections show only the title with the subtitle hidden.
         */
        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int position) {
            int count = getItemCount();
            WalletAccountItem item = getItem(Math.min(position, count - 1));
            int type = item.getSectionType();

            TextView titleView = holder.itemView.findViewById(R.id.header_title);
            TextView subtitleView = holder.itemView.findViewById(R.id.header_subtitle);
            if (type == 10002) {
                titleView.setText(R.string.wif_wallet);
                subtitleView.setText(R.string.wif_wallet_sub_title);
                subtitleView.setVisibility(View.VISIBLE);
                return;
            }
            if (type == 10001) {
                titleView.setText(R.string.hd_wallet);
                subtitleView.setText(R.string.hd_wallet_sub_title);
                subtitleView.setVisibility(View.VISIBLE);
                return;
            }
            titleView.setText(getSectionTitle(type));
            subtitleView.setVisibility(View.GONE);
        }

        /**
         * For a wallet with getIsBackup() of 0 and no reminder stored for its key, the first copy
         * opens the backup dialog, records the reminder and copies nothing; the next copy goes to
         * the clipboard. The clipboard text is getCurrentShowAddress applied to the full address,
         * not the shortened one shown.
         */
        public final void copyAddress(View view, String address) {
            QWWallet wallet = (QWWallet) view.getTag();
            //check is backup
            if (wallet.getIsBackup() == 0 && !AppPrefs.isBackupReminded(getApplicationContext(), wallet.getKey())) {
                //go to backup
                WalletManagerActivity.this.backupWallet = wallet;
                showBackupDialog();
                AppPrefs.setBackupReminded(WalletManagerActivity.this, wallet.getKey());
                return;
            }
            // getSystemService can return null, so copy and toast happen only when a clipboard
            // manager is available.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.hex_address), QWWallet.getCurrentShowAddress(address)));
                ToastUtils.show(WalletManagerActivity.this, R.string.copy_success);
            }
        }

        /**
         * Inflates the header layout without attaching it to the parent; onBindHeaderViewHolder
         * fills in its text.
         */
        @Override
        public BaseViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_mgr_header, parent, false);
            return new BaseViewHolder(view);
        }

        /**
         * Opens the edit screen for the item that convert stored in the view's tag.
         */
        public final void onEditClick(View v) {
            WalletAccountItem item = (WalletAccountItem) v.getTag();
            WalletEditActivity.start(WalletManagerActivity.this, item);
        }
    }
}
