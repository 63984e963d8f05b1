/*
 * Shows one wallet and its current account, which arrive as parcelable extras and survive
 * recreation through the saved state. initData wires the rows for icon, rename, exports, SegWit,
 * receive and delete, and hides some of them depending on wallet type and account kind. Actions
 * that need a password go through PasswordDialogHelper to an EditWalletViewModel. The ViewModel's
 * LiveData results then drive the show*, refreshWallet, onWalletDeleted and mask methods. Balance
 * checks started in onCreate set two flags that later decide whether deleting asks for
 * confirmation, and local edits set changed so that finish returns the wallet to the caller with
 * RESULT_OK.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.selmedex.qpocket.R;
import com.brilefen.wallet.model.main.viewmodel.EditWalletViewModel;
import com.brilefen.wallet.model.main.viewmodel.EditWalletViewModelFactory;
import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;
import com.brilefen.wallet.view.CircleImageView;
import com.selmedex.qpocket.model.btc.receive.BitCoinReceiveAddressActivity;

import java.util.List;

import javax.inject.Inject;

import unnamed.AccountLoader;
import unnamed.AppConfig;
import unnamed.ActivityInjector;
import unnamed.GlideRequest;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DensityUtils;
import unnamed.GlideApp;
import unnamed.InputDialog;
import unnamed.LedgerErrorEvent;
import unnamed.OptionsDialog;
import unnamed.OptionsSheet;
import unnamed.PasswordDialogHelper;
import unnamed.AnalyticsTracker;
import unnamed.ToastUtils;
import unnamed.WalletAccountItem;
import unnamed.WalletRepository2;

public class WalletEditActivity extends BaseActivity {
    @Override
    public int getTitleRes() {
        return R.string.setting_wallet_title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_detail;
    }

    /**
     * Filled by ActivityInjector.inject at the start of onCreate; it must be set before the
     * ViewModelProvider call there.
     */
    @Inject
    public EditWalletViewModelFactory viewModelFactory;

    public EditWalletViewModel viewModel;

    /**
     * The wallet and account being edited. They come from the launch extras or the saved state,
     * and refreshWallet replaces both with the wallet's new current account.
     */
    public QWWallet wallet;
    public QWAccount account;

    /**
     * Written only by the wallet-balance observer; stays false until that result arrives, and for
     * wallets whose type is not 0 it never arrives.
     */
    public boolean confirmRequired;
    /**
     * Written only by the account-balance observer; false until it reports.
     */
    public boolean needPasswordConfirm;

    /**
     * View fields are assigned in initData; segWitTv is assigned only on the branches that show
     * the SegWit row.
     */
    public CircleImageView icon;
    public TextView nameTv;
    public TextView addressTv;
    public TextView segWitTv;
    public View opaque;

    /**
     * Set by icon, rename, SegWit refresh and onNewIntent; when true, finish hands the wallet back
     * with RESULT_OK.
     */
    public boolean changed;

    /**
     * Starts for result with request code 1000 so the caller can read the extras that finish or
     * onWalletDeleted put on this activity's intent.
     */
    public static void start(Activity context, WalletAccountItem w) {
        Intent intent = new Intent(context, WalletEditActivity.class);
        intent.putExtra("key_wallet", w.getWallet());
        intent.putExtra("key_account", w.getAccount());
        context.startActivityForResult(intent, 1000);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        // The launch extras are read first; a non-null saved state then overrides both, so a
        // recreated screen keeps a pair switched by refreshWallet.
        wallet = getIntent().getParcelableExtra("key_wallet");
        account = getIntent().getParcelableExtra("key_account");

        if (savedInstanceState != null) {
            wallet = savedInstanceState.getParcelable("key_wallet");
            account = savedInstanceState.getParcelable("key_account");
        }

        super.onCreate(savedInstanceState);

        // The ViewModel is built with the injected factory, and every observer below is bound to
        // this activity's lifecycle, so results arriving after destruction are not delivered.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(EditWalletViewModel.class);
        // Each of these three LiveData streams carries a password String and opens the matching
        // export screen in the observer named here.
        viewModel.getKeyLiveData().observe(this, this::showKeystoreExport);
        viewModel.getAddressLiveData().observe(this, this::showBackupPhrase);
        viewModel.getNameLiveData().observe(this, this::showPrivateKeyExport);
        viewModel.getWalletLiveData().observe(this, this::onWalletDeleted);
        // The loading flag shows or hides the opaque mask over the screen.
        viewModel.getLoading().observe(this, this::setMaskVisible);

        viewModel.getError().observe(this, this::onHintUpdated);

        // A wallet result here updates the shown account, address and SegWit label, or shows an
        // error toast when it carries no current account.
        viewModel.getWalletResultLiveData().observe(this, this::refreshWallet);

        // The wallet balance result sets confirmRequired, and the account balance result sets
        // needPasswordConfirm. When deleting, removing a wallet checks both, and removing an
        // account checks needPasswordConfirm.
        viewModel.getWalletHasBalanceLiveData().observe(this, this::setConfirmRequired);
        viewModel.getAccountHasBalanceLiveData().observe(this, this::setNeedPasswordConfirm);

        // The account balance is checked for every wallet, the wallet balance only for type 0. For
        // other types, removing the wallet therefore confirms only when needPasswordConfirm is
        // true.
        viewModel.checkAccountBalance(getApplicationContext(), account);

        if (wallet.getType() == 0) {
            viewModel.checkWalletBalance(getApplicationContext(), wallet);
        }
    }

    public final void setNeedPasswordConfirm(boolean needPasswordConfirm) {
        this.needPasswordConfirm = needPasswordConfirm;
    }


    /**
     * A null wallet, or one without a current account, counts as failure: the decrypt-error toast
     * is shown and no field changes. On success, key_change_btc_account and key_account are
     * written onto the launch intent, and finish later returns that intent to the caller.
     */
    public final void refreshWallet(QWWallet wallet) {
        if (wallet != null && wallet.getCurrentAccount() != null) {
            this.wallet = wallet;
            this.account = wallet.getCurrentAccount();

            addressTv.setText(QWWallet.getCurrentShowAddress(account.getAddress()));

            if (account.isBTCSegWit()) {
                segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_compatible);
            } else {
                segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_not_compatible);
            }
            changed = true;

            Intent intent = getIntent();
            intent.putExtra("key_change_btc_account", true);
            intent.putExtra("key_account", account);
            ToastUtils.show(this, R.string.bitcoin_hd_wallet_switch_success);
        } else {
            ToastUtils.show(this, R.string.wallet_decrypt_error_hint);
        }
    }

    public final void setConfirmRequired(boolean confirmRequired) {
        this.confirmRequired = confirmRequired;
    }

    /**
     * Unlike the other two exports there is no watch-only check. After the password is entered it
     * calls renameWallet with the wallet, passing the password for both string parameters.
     */
    public final void exportMnemonic()
    {
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                // The static getters read the fields when the password arrives, not when the
                // dialog opened, so a refreshWallet in between is picked up.
                viewModel.renameWallet(getWallet(WalletEditActivity.this), password, password);
            }
        });
    }

    /**
     * Watch-only wallets stop at the warning dialog; otherwise the account and password go to
     * viewModel.addAccount.
     */
    public final void exportPrivateKey()
    {
        if (blockIfWatchOnly(wallet)) {
            return;
        }

        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                viewModel.addAccount(getAccount(WalletEditActivity.this), password);
            }
        });
    }

    /**
     * Same guard as the private-key export, then renameAccount with the account and the password
     * passed twice.
     */
    public final void exportKeystore()
    {
        if (blockIfWatchOnly(wallet)) {
            return;
        }

        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                viewModel.renameAccount(getAccount(WalletEditActivity.this), password, password);
            }
        });
    }

    /**
     * Any non-zero getIsWatch counts as watch-only, and a null wallet returns false. Ledger
     * wallets get their own title and message. A true result means the dialog is showing and the
     * caller must stop.
     */
    public boolean blockIfWatchOnly(QWWallet w) {
        if (w != null && w.getIsWatch() != 0) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(w.isLedger() ? R.string.backup_warn_title_ledger : R.string.backup_warn_title);
            confirmDialog.setMessage(w.isLedger() ? R.string.not_support_export_ledger : R.string.book_address_backup);
            confirmDialog.setPositiveButton(R.string.see_more, v -> confirmDialog.dismiss());
            confirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The cached hint for this wallet key is set to an empty string before the export screen
     * opens. The HD flag is true only for type 0, and the key_type value 102 here versus 101 in
     * showKeystoreExport is what tells the two export screens apart.
     */
    public final void showPrivateKeyExport(String password) {
        AppConfig.walletHintMap.put(wallet.getKey(), "");

        Intent intent = new Intent(this, WalletExportSuccessActivity.class);
        intent.putExtra("key_password", password);
        intent.putExtra("key_is_hd", wallet.getType() == 0);
        intent.putExtra("key_type", 102);
        startActivity(intent);


        AnalyticsTracker.trackExportPrivateKey(getApplicationContext(), account.getAddress());
    }

    /**
     * The password parameter is not used; the backup screen receives only the wallet key and the
     * export flag.
     */
    public final void showBackupPhrase(String password) {
        AppConfig.walletHintMap.put(wallet.getKey(), "");

        Intent intent = new Intent(this, BackupPhraseHintActivity.class);
        intent.putExtra("wallet_key", wallet.getKey());
        intent.putExtra("is_export_phrase", true);
        startActivity(intent);


        AnalyticsTracker.trackExportPhrase(getApplicationContext(), account.getAddress());
    }

    public final void showKeystoreExport(String password) {
        AppConfig.walletHintMap.put(wallet.getKey(), "");

        Intent intent = new Intent(this, WalletExportSuccessActivity.class);
        intent.putExtra("key_password", password);
        intent.putExtra("key_is_hd", wallet.getType() == 0);
        intent.putExtra("key_type", 101);
        startActivity(intent);


        AnalyticsTracker.trackExportKeystore(getApplicationContext(), account.getAddress());
    }

    /**
     * The event argument is ignored. The mask is hidden, and the wallet's current hint is stored
     * in walletHintMap under its key, replacing the empty value left there by an export.
     */
    public final void onHintUpdated(LedgerErrorEvent errorType) {
        ToastUtils.show(this, R.string.wallet_edit_hint_update_success);
        setMaskVisible(false);
        AppConfig.walletHintMap.put(wallet.getKey(), wallet.getHint());
    }

    public final void setMaskVisible(boolean visible) {
        if (visible) {
            opaque.setVisibility(View.VISIBLE);
        } else {
            opaque.setVisibility(View.GONE);
        }
    }

    /**
     * The current icon path is passed so the picker can highlight it; the chosen path returns
     * under request code 1001 to onActivityResult.
     */
    public final void openIconPicker() {
        Intent intent = new Intent(this, WalletEditSettingIconActivity.class);
        intent.putExtra("key_wallet_icon_path", account.getIcon());
        startActivityForResult(intent, 1001);

        AnalyticsTracker.trackChangeIcon(getApplicationContext(), account.getShardAddress());
    }

    public final void openBitcoinReceive() {
        BitCoinReceiveAddressActivity.start(this, wallet, account);
    }

    /**
     * The current pair is stored so that onCreate and onRestoreInstanceState can prefer it over
     * the launch extras.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_wallet", wallet);
        outState.putParcelable("key_account", account);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        wallet = savedInstanceState.getParcelable("key_wallet");
        account = savedInstanceState.getParcelable("key_account");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (wallet != null) {
            wallet.setIsBackup(1);
            changed = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("key_wallet_icon_path");
            account.setIcon(path);
            wallet.setIcon(path);
            new AccountLoader(getApplicationContext()).updateIcon(path, wallet.getKey());
            new WalletRepository2(getApplicationContext()).updateIcon(path, wallet.getKey());

            GlideRequest<Bitmap> req = GlideApp.with(this).asBitmap();
            req.load(account.getIcon());
            req.into(icon);

            changed = true;
        }
    }

    /**
     * The sheet's first option leads to disableSegWit and the second to enableSegWit.
     */
    public final void showSegWitOptions() {

        OptionsSheet dialog = new OptionsSheet(this);
        dialog.setOnFirstClickListener(v -> {
            disableSegWit();
        });

        dialog.setOnSecondClickListener(v -> {
            enableSegWit();
        });
        dialog.showSheet();
    }

    /**
     * The two SegWit actions use opposite conditions, so for any state only one of them prompts.
     * Example: if isShowBTCSegWit(pathAccountIndex) is true, the first option returns at once and
     * the second asks for the password and calls verifyWallet. If it is false, only the first
     * prompts, then calls unlockWallet.
     */
    public final void disableSegWit() {
        if (wallet.isShowBTCSegWit(account.getPathAccountIndex())) {
            return;
        }

        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                viewModel.unlockWallet(getApplicationContext(), getWallet(WalletEditActivity.this), getAccount(WalletEditActivity.this), password);
            }
        });
    }


    public final void enableSegWit() {
        if (wallet.isShowBTCSegWit(account.getPathAccountIndex())) {

            PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
                @Override
                public void onPassword(String password) {
                    viewModel.verifyWallet(getApplicationContext(), getWallet(WalletEditActivity.this),
                            getAccount(WalletEditActivity.this), password);
                }
            });
        }
    }

    /**
     * TextUtils.equals is null-safe, and an unchanged name just closes the dialog with no write.
     * All-BTC accounts are renamed by wallet key plus path account index, other accounts by
     * address. The label, the in-memory account and changed are then updated.
     */
    public final void showRenameDialog() {
        InputDialog renameDialog = new InputDialog(this);
        renameDialog.setInputText(account.getName());
        renameDialog.setOnConfirmListener(v -> {
            String name = renameDialog.getInputText();
            if (TextUtils.equals(name, account.getName())) {
                renameDialog.dismiss();
                return;
            }
            AccountLoader loader = new AccountLoader(getApplicationContext());
            if (account.isAllBTC()) {
                loader.updateBtcName(name, wallet.getKey(), account.getPathAccountIndex());
            } else {
                loader.updateName(name, account.getAddress());
            }
            nameTv.setText(name);
            account.setName(name);
            changed = true;

            ToastUtils.show(this, R.string.wallet_edit_name_update_success);
            AnalyticsTracker.trackRename(getApplicationContext(), account.getAddress());
            renameDialog.dismiss();
        });
        renameDialog.show();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        if (wallet == null || account == null) {
            return;
        }

        opaque = findViewById(R.id.opaque);
        // The 4dp elevation makes the mask draw over sibling views that have lower elevation.
        ViewCompat.setElevation(opaque, DensityUtils.dpToPx(4));

        topBar.setTitle(R.string.setting_wallet_title);
        findViewById(R.id.icon_wrap).setOnClickListener(v -> openIconPicker());


        findViewById(R.id.rename_wrap).setOnClickListener(v -> showRenameDialog());

        findViewById(R.id.mnemonic_wrap).setOnClickListener(v -> exportMnemonic());

        findViewById(R.id.private_key_wrap).setOnClickListener(v -> exportPrivateKey());

        findViewById(R.id.keystore_wrap).setOnClickListener(v -> exportKeystore());

        findViewById(R.id.delete_wrap).setOnClickListener(v -> onDeleteClick());

        nameTv = findViewById(R.id.name);
        nameTv.setText(account.getName());

        addressTv = findViewById(R.id.address);
        addressTv.setText(QWWallet.getCurrentShowAddress(account.getAddress()));

        icon = findViewById(R.id.icon);

        GlideRequest<Bitmap> req = GlideApp.with(this).asBitmap();
        req.load(account.getIcon());
        req.into(icon);

        // Wallets whose type is not 0 lose the mnemonic row. They show the SegWit row only when
        // isSupportSegWit is true, and the receive row only for a watch wallet whose all-BTC
        // account has a non-empty public key.
        if (wallet.getType() != 0) {
            findViewById(R.id.mnemonic_wrap).setVisibility(View.GONE);
            if (wallet.isSupportSegWit()) {
                View segWitWrap = findViewById(R.id.segwit_wrap);
                segWitWrap.setOnClickListener(v -> showSegWitOptions());
                segWitWrap.setVisibility(View.VISIBLE);
                segWitTv = findViewById(R.id.segwit);

                if (account.isBTCSegWit()) {
                    segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_compatible);
                } else {
                    segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_not_compatible);
                }
            }

            if (wallet.isWatch() && account.isAllBTC()) {
                if (!TextUtils.isEmpty(account.getBitCoinPubk())) {
                    View receiveWrap = findViewById(R.id.receive_wrap);
                    receiveWrap.setOnClickListener(v -> openBitcoinReceive());
                    receiveWrap.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A type 0 wallet with an all-BTC account shows receive and SegWit and hides the
            // private-key and keystore rows; any other type 0 account keeps the layout's default
            // visibility.
            if (account.isAllBTC()) {
                View receiveWrap = findViewById(R.id.receive_wrap);
                receiveWrap.setOnClickListener(v -> openBitcoinReceive());
                receiveWrap.setVisibility(View.VISIBLE);

                View segWitWrap = findViewById(R.id.segwit_wrap);
                segWitWrap.setOnClickListener(v -> showSegWitOptions());
                segWitWrap.setVisibility(View.VISIBLE);
                segWitTv = findViewById(R.id.segwit);

                if (account.isBTCSegWit()) {
                    segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_compatible);
                } else {
                    segWitTv.setText(R.string.bitcoin_hd_wallet_segwit_is_not_compatible);
                }

                findViewById(R.id.private_key_wrap).setVisibility(View.GONE);
                findViewById(R.id.keystore_wrap).setVisibility(View.GONE);
            }
        }

    }

    public void onDeleteClick() {
        // Taps closer together than 400ms are dropped, so double taps do not open two dialogs.
        if (ChannelUtils.isFastClick(400L)) {
            return;
        }

        WalletRepository2 walletRepository2 = new WalletRepository2(getApplicationContext());
        int executableWalletCount = walletRepository2.countWallets();

        // Example: with 3 wallets and two all-BTC accounts that share bitcoin index 0, the count
        // falls from 2 to 1. Since 3 > 1 and 1 <= 1, confirmRemoveWallet runs instead of
        // showDeleteOptions.
        if (wallet.getType() == 0) {
            AccountLoader accountLoader = new AccountLoader(getApplicationContext());
            int executableAccountCount = accountLoader.getAccountCount(wallet.getKey());

            // Two BTC accounts sharing one bitcoin index count as a single account
            if (executableAccountCount == 2) {
                List<QWAccount> accountList = accountLoader.getAccountsForWallet(wallet.getKey());
                // The list size is checked again because the loaded list might not match the count
                // just read.
                if (accountList != null && accountList.size() == 2) {
                    QWAccount accountA = accountList.get(0);
                    QWAccount accountB = accountList.get(1);
                    if (accountA.isAllBTC() && accountB.isAllBTC()) {
                        if (accountA.getBitCoinIndex() == accountB.getBitCoinIndex()) {
                            executableAccountCount -= 1;
                        }
                    }
                }
            }

            // For type 0 wallets: with one wallet and one account, deletion is refused. With one
            // wallet and several accounts, the only choice is removing the account. With several
            // wallets and one account, the wallet is removed. With several of both, the user picks
            // wallet or account.
            if (executableWalletCount <= 1) {
                if (executableAccountCount <= 1) {
                    ToastUtils.show(this, R.string.delete_wallet_cant_delete_wallet);
                } else {
                    confirmRemoveAccount();
                }
            } else {
                if (executableAccountCount <= 1) {
                    confirmRemoveWallet();
                } else {
                    showDeleteOptions();
                }
            }
        } else {
            // Wallets whose type is not 0 have no account branch: the last wallet cannot be
            // deleted, and any other goes straight to wallet removal.
            if (executableWalletCount <= 1) {
                ToastUtils.show(this, R.string.delete_wallet_cant_delete_wallet);
            } else {
                confirmRemoveWallet();
            }
        }
    }

    /**
     * Back and outside touches are disabled, so the dialog closes only through one of its three
     * buttons. Each button dismisses it before continuing.
     */
    public final void showDeleteOptions() {
        OptionsDialog dialog = new OptionsDialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent(R.string.delete_wallet_options);
        dialog.setFirstButton(R.string.delete_wallet, vi -> {
            dialog.dismiss();
            confirmRemoveWallet();
        });
        dialog.setSecondButton(R.string.delete_account, vi -> {
            dialog.dismiss();
            confirmRemoveAccount();
        });
        dialog.setCancelButton(R.string.cancel, vi -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    public final void confirmRemoveWallet() {
        // Both flags start false, so if neither balance result has arrived yet, removal goes ahead
        // without this dialog.
        if (confirmRequired || needPasswordConfirm) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.delete_wallet_title);
            confirmDialog.setMessage(R.string.delete_wallet_hint);
            confirmDialog.setPositiveButton(R.string.delete, v -> {
                removeWallet();
                confirmDialog.dismiss();
            });
            confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
            confirmDialog.show();
        } else {
            removeWallet();
        }
    }

    public final void confirmRemoveAccount() {
        if (needPasswordConfirm) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle(R.string.delete_wallet_title);
            confirmDialog.setMessage(R.string.delete_wallet_hint);
            confirmDialog.setPositiveButton(R.string.delete, v -> {
                removeAccount();
                confirmDialog.dismiss();
            });
            confirmDialog.setNegativeButton(R.string.cancel, v -> confirmDialog.dismiss());
            confirmDialog.show();
        } else {
            removeAccount();
        }
    }

    public final void removeWallet() {
        // Watch wallets are removed without a password. Other wallets pass the account, the
        // wallet's current address and the password. Analytics is recorded as soon as the prompt
        // opens, before any password is entered.
        if (wallet.isWatch()) {
            viewModel.removeWallet(getApplicationContext(), wallet);
            AnalyticsTracker.trackDeleteWallet(getApplicationContext(), account.getAddress());
        } else {
            PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
                @Override
                public void onPassword(String password) {
                    viewModel.removeWalletWithPassword(getApplicationContext(), getAccount(WalletEditActivity.this), getWallet(WalletEditActivity.this).getCurrentAddress(), password);
                }
            });
            AnalyticsTracker.trackDeleteWallet(getApplicationContext(), account.getAddress());
        }
    }

    /**
     * Always asks for the password, even when no confirmation dialog was shown; the wallet, not
     * the account, goes to the ViewModel.
     */
    public final void removeAccount() {
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                viewModel.removeAccountWithPassword(getApplicationContext(), getWallet(WalletEditActivity.this), password);
            }
        });
        AnalyticsTracker.trackDeleteWallet(getApplicationContext(), account.getAddress());
    }

    /**
     * A null result is ignored. The deleted wallet returned is this.wallet, the field, while the
     * argument's non-empty key is what asks the caller to switch to that wallet. super.finish is
     * called directly, which skips this class's changed handling.
     */
    public final void onWalletDeleted(QWWallet wallet) {
        if (wallet != null) {
            Intent intent = getIntent();
            intent.putExtra("key_wallet", this.wallet);
            intent.putExtra("key_delete_wallet", true);
            intent.putExtra("key_account", account);
            if (!TextUtils.isEmpty(wallet.getKey())) {
                intent.putExtra("key_choose_new_wallet", true);
                intent.putExtra("key_choose_wallet", wallet);
            }
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }

    /**
     * Without changes, no result is set, so the caller gets the platform default RESULT_CANCELED.
     */
    @Override
    public void finish() {
        if (changed) {
            Intent intent = getIntent();
            intent.putExtra("key_wallet", wallet);
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    /**
     * Static accessors let the anonymous password callbacks read the fields as they are at call
     * time.
     */
    public static QWWallet getWallet(WalletEditActivity activity) {
        return activity.wallet;
    }

    public static QWAccount getAccount(WalletEditActivity activity) {
        return activity.account;
    }
}
