/*
 * Shows the current wallet account's receiving address as a QR code, with copy and share actions.
 * For some address kinds it adds extra controls: a faucet request with a token picker, or a second
 * tab for a Bitcoin address derived from a public key. onCreate reads the wallet from the intent
 * and looks up its account by address. It then chooses the hint, controls and tabs from the first
 * validator that accepts the address, and renders the QR through buildQrContent and
 * createQrBitmap. requestFaucet asks the view model, and onCreate observes the replies, routing
 * them to onFaucetResult or showFaucetFailure; successes are counted in AppPrefs per address plus
 * symbol. The view fields onCreate uses are assigned only in initData, so initData must have run
 * by the time onCreate's own body does.
 */
package com.brilefen.wallet.model.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.R;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.viewmodel.MainWallerViewModel;
import com.brilefen.wallet.model.main.viewmodel.MainWalletViewModelFactory;
import com.brilefen.wallet.model.wallet.BackupPhraseHintActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AddressFormatValidator;
import unnamed.GlideRequest;
import unnamed.AddressFormatter;
import unnamed.SegWitAddressUtil;
import unnamed.AccountLoader;
import unnamed.AppPrefs;
import unnamed.PasswordDialogHelper;
import unnamed.TokenListPopup;
import unnamed.ChannelUtils;
import unnamed.AnalyticsTracker;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.AppConfig;
import unnamed.TokenDao;
import unnamed.AddressValidator;
import unnamed.NetworkUtils;
import unnamed.ConfirmDialog;
import unnamed.ActivityInjector;
import unnamed.GlideApp;
import unnamed.QrCodeUtils;

/**
 * Shows the wallet address as a QR code.
 */
public class WalletBitmapAddressActivity extends BaseActivity {
    /**
     * Bound in initData, like the other views here, except addressTab and bitcoinTab, which
     * onCreate binds only when it shows the tab row.
     */
    public ImageView tokenIcon;
    public ImageView qrImage;
    public TextView addressText;

    public TextView nameText;

    /**
     * Read from the key_wallet extra in onCreate; its current account is then replaced by the one
     * AccountLoader finds for its current address.
     */
    public QWWallet wallet;

    /**
     * Not assigned in this class; onCreate hands it to ViewModelProvider after calling
     * ActivityInjector.inject(this).
     */
    public MainWalletViewModelFactory viewModelFactory;

    public View loadingView;

    public TextView tokenSymbolView;
    public View faucetButton;

    public MainWallerViewModel viewModel;
    public TokenListPopup tokenPicker;
    /**
     * Created lazily on the first picker open, holding only the default token; nothing else in
     * this class adds to it.
     */
    public List<QWToken> tokenList;
    /**
     * Null unless onCreate set the default token or the user picked one in the popup;
     * requestFaucet returns early while it is null.
     */
    public QWToken selectedToken;

    public View addressTab;
    public View bitcoinTab;

    /**
     * switchTab maps 100 to the address tab and 101 to the Bitcoin tab, so the screen starts on
     * the address tab.
     */
    public int currentTab = 100;


    /**
     * Passes only the wallet extra, so buildQrContent finds no network id and encodes the bare
     * address.
     */
    public static void start(Activity activity, QWWallet wallet) {
        Intent intent = new Intent(activity, WalletBitmapAddressActivity.class);
        intent.putExtra("key_wallet", wallet);
        activity.startActivity(intent);
    }


    /**
     * The network id extra makes buildQrContent emit a URI for Qkc or Ethereum addresses; with
     * networkId 1 and an empty token address, an Ethereum address gives
     * ethereum:<address>?networkId=1.
     */
    public static void startWithToken(Activity activity, QWWallet wallet, String tokenAddress, int networkId) {
        Intent intent = new Intent(activity, WalletBitmapAddressActivity.class);
        intent.putExtra("key_wallet", wallet);
        intent.putExtra("key_token_address", tokenAddress);
        intent.putExtra("key_token_network_id", networkId);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_address_bitmap;
    }

    @Override
    public int getTitleRes() {
        return R.string.wallet_address;
    }


    /**
     * Returns early on a fast repeat tap, on no chosen token, on no network, or once the request
     * count is used up. Otherwise it shows the loading view and asks the view model. The reply
     * arrives later through onFaucetResult or showFaucetFailure, and both hide the loading view
     * again.
     */
    public final void requestFaucet() {
        if (ChannelUtils.isFastClick()) {
            return;
        }
        if (selectedToken == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(this, R.string.error_network);
            return;
        }
        // The label holds the upper-cased symbol, and onFaucetResult builds its counter key from
        // the same label, so the read and write keys match.
        String tokenSymbol = tokenSymbolView.getText().toString();
        String address = wallet.getCurrentAddress();
        // at most 3 faucet requests per address and token
        if (AppPrefs.getFaucetRequestCount(getApplicationContext(), address + tokenSymbol) >= 3) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.faucet_has_been_requested_build);
            confirmDialog.setPositiveButton(R.string.got_it, view -> confirmDialog.dismiss());
            confirmDialog.show();
            return;
        }

        showLoading(true);
        // Sends the share address, while the counter key above is built from the current address.
        viewModel.requestFaucet(wallet.getCurrentShareAddress(), selectedToken.getAddress());
        AnalyticsTracker.logFaucetRequest(getApplicationContext(), selectedToken.getSymbol());
    }

    /**
     * Runs both for an empty faucet result and for the view model's error signal; the message
     * names the symbol shown in the label.
     */
    public final void showFaucetFailure() {
        showLoading(false);
        String tokenSymbol = tokenSymbolView.getText().toString();
        String msg = String.format(getString(R.string.faucet_request_failed_build), tokenSymbol);
        ConfirmDialog confirmDialog = new ConfirmDialog(WalletBitmapAddressActivity.this);
        confirmDialog.setMessageText(msg);
        confirmDialog.setPositiveButton(R.string.got_it, view -> confirmDialog.dismiss());
        confirmDialog.show();
    }

    /**
     * A null or empty result counts as a failure. On success, the counter for address plus symbol
     * rises by one. For example, after three successes for the same key, requestFaucet shows the
     * limit dialog instead of sending a request.
     */
    public final void onFaucetResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            showLoading(false);
            String tokenSymbol = tokenSymbolView.getText().toString();
            String address = wallet.getCurrentAddress();
            int requestCount = AppPrefs.getFaucetRequestCount(getApplicationContext(), address + tokenSymbol);
            requestCount++;
            AppPrefs.setFaucetRequestCount(getApplicationContext(), address + tokenSymbol, requestCount);
            String msg = String.format(getString(R.string.faucet_request_success_build), tokenSymbol);
            ConfirmDialog confirmDialog = new ConfirmDialog(WalletBitmapAddressActivity.this);
            confirmDialog.setMessageText(msg);
            confirmDialog.setPositiveButton(R.string.got_it, view -> confirmDialog.dismiss());
            confirmDialog.show();
        } else {
            showFaucetFailure();
        }
    }


    /**
     * Convert the address to a QR string
     */
    public final String buildQrContent(String address) {
        if (!TextUtils.isEmpty(address)) {
            //QkcAddress
            if (AddressFormatter.isQkcAddress(address)) {
                // -1 is the default when no network id extra exists, as happens when the screen is
                // opened through start.
                int networkId = getIntent().getIntExtra("key_token_network_id", -1);
                if (networkId == -1) {
                    return address;
                } else {
                    String tokenAddress = getIntent().getStringExtra("key_token_address");
                    if (TextUtils.isEmpty(tokenAddress)) {
                        return "brilefen:" + address + "?networkId=" + networkId;
                    } else {
                        return "brilefen:" + address + "?contractAddress=" + tokenAddress.toLowerCase() + "&networkId=" + networkId;
                    }
                }
            } else {
                //ETH address
                if (AddressValidator.isEthAddress(address)) {
                    int networkId = getIntent().getIntExtra("key_token_network_id", -1);
                    if (networkId == -1) {
                        return address;
                    } else {
                        String tokenAddress = getIntent().getStringExtra("key_token_address");
                        if (TextUtils.isEmpty(tokenAddress)) {
                            return "ethereum:" + address + "?networkId=" + networkId;
                        } else {
                            return "ethereum:" + address + "?contractAddress=" + tokenAddress.toLowerCase() + "&networkId=" + networkId;
                        }
                    }
                }
                else if (AddressFormatValidator.isValidAddress(address)) {
                    return address;
                }
                //BTC address
                else if (SegWitAddressUtil.isValidAddress(address)) {
                    return address;
                }
            }
        }
        return address;
    }

    /**
     * Restores the account's shown address and its QR after the Bitcoin tab replaced them.
     */
    public final void showAddressQr() {
        switchTab(100);
        String showAddress = wallet.getCurrentShowAddress();
        String qrContent = buildQrContent(showAddress);
        Bitmap qrBitmap = createQrBitmap(qrContent);
        qrImage.setImageBitmap(qrBitmap);
        addressText.setText(showAddress);
    }

    /**
     * Derives the address from the account's Bitcoin public key, index and SegWit flag, then shows
     * it and its QR. Copy and share read the same text view, so they act on this address while
     * this tab is selected.
     */
    public final void showBitcoinQr() {
        QWAccount currentAccount = wallet.getCurrentAccount();
        if (currentAccount == null) {
            return;
        }
        switchTab(101);
        QWAccount account = wallet.getCurrentAccount();
        String segWitAddress = SegWitAddressUtil.deriveAddressFromXpub(account.getBitCoinPubk(),
                account.getBitCoinIndex(), account.isBTCSegWit());
        String qrContent = buildQrContent(segWitAddress);
        Bitmap qrBitmap = createQrBitmap(qrContent);
        qrImage.setImageBitmap(qrBitmap);
        addressText.setText(segWitAddress);
    }

    /**
     * Stores the tab and moves the selected state and the rounded white background between the two
     * tabs; any value other than 100 or 101 only changes currentTab. Both tab views must already
     * be bound, and onCreate binds them only when it shows the tab row.
     */
    public final void switchTab(int index) {
        this.currentTab = index;
        switch (index) {
            case 100:
                addressTab.setSelected(true);
                addressTab.setBackgroundResource(R.drawable.btn_white_radios);
                bitcoinTab.setSelected(false);
                bitcoinTab.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 101:
                addressTab.setSelected(false);
                addressTab.setBackgroundColor(Color.TRANSPARENT);
                bitcoinTab.setSelected(true);
                bitcoinTab.setBackgroundResource(R.drawable.btn_white_radios);
                break;

        }
    }

    public final void showLoading(boolean showLoading) {
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the popup once and reuses it, but each open gets a fresh adapter so the check mark
     * follows the current selection. Choosing an item updates selectedToken and the upper-cased
     * label, and requestFaucet reads both.
     */
    public final void showTokenPicker(View view) {
        if (ChannelUtils.isFastClick()) {
            return;
        }
        if (tokenList == null) {
            tokenList = new ArrayList<>();
            tokenList.add(TokenDao.getDefaultToken());
        }
        if (tokenPicker == null) {
            tokenPicker = new TokenListPopup(WalletBitmapAddressActivity.this);
            tokenPicker.setOnItemClickListener((position, item) -> {
                QWToken token = (QWToken) item;
                selectedToken = token;
                tokenSymbolView.setText(token.getSymbol().toUpperCase());

            });
        }
        // Needs selectedToken to be non-null. That holds only when onCreate set the default token
        // for BrileFen addresses on network type 255.
        tokenPicker.setAdapter(new TokenAdapter(tokenList, selectedToken.getSymbol()));
        tokenPicker.show(view, (int) DensityUtils.dp2px(175));
    }

    /**
     * Copies whatever the address view shows at the moment. If the clipboard service is null,
     * nothing is copied and no toast appears.
     */
    public void onClick(View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(getString(R.string.address_label), addressText.getText().toString()));
            ToastUtils.show(this, R.string.copy_success);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // The faucet result and error streams are observed once here, tied to this activity's
        // lifecycle.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(MainWallerViewModel.class);
        viewModel.getFaucetResult().observe(this, this::onFaucetResult);
        viewModel.getFaucetError().observe(this, aVoid -> showFaucetFailure());

        // Every later step reads this wallet, so the extra has to be present.
        wallet = getIntent().getParcelableExtra("key_wallet");
        String shareShowAddress = wallet.getCurrentShowAddress();
        AccountLoader loader = new AccountLoader(getApplicationContext());
        // The found account replaces the wallet's current account; the name, icon, Bitcoin key
        // check and Bitcoin tab below all read it.
        QWAccount account = loader.findByAddress(wallet.getCurrentAddress());
        wallet.setCurrentAccount(account);

        // Only the first matching kind applies, in this order: Ethereum, the
        // AddressFormatValidator kind (tested on the current address rather than the shown one),
        // Qkc, then SegWit.
        if (AddressValidator.isEthAddress(shareShowAddress)) {
            TextView hintView = findViewById(R.id.view_hint);
            hintView.setText(R.string.qr_hint_eth);
        } else if (AddressFormatValidator.isValidAddress(wallet.getCurrentAddress())) {
            TextView hintView = findViewById(R.id.view_hint);
            hintView.setText(R.string.qr_hint_bnb);
        } else if (AddressFormatter.isQkcAddress(shareShowAddress)) {
            // The faucet and token picker are shown only for BrileFen addresses when
            // AppConfig.networkId is 255.
            if (AppConfig.networkId.intValue() == 255) {
                // The drawable is mutated before tinting so the white tint does not change other
                // users of the same resource. Bounds are set because setCompoundDrawables does not
                // set them.
                Drawable downDrawable = getResources().getDrawable(R.drawable.ic_dropdown_arrow).mutate();
                downDrawable.setBounds(0, 0, downDrawable.getIntrinsicWidth(), downDrawable.getIntrinsicHeight());
                Drawable iconDrawable = DrawableCompat.wrap(downDrawable);
                DrawableCompat.setTint(iconDrawable, Color.WHITE);
                tokenSymbolView.setCompoundDrawables(null, null, iconDrawable, null);
                faucetButton.setVisibility(View.VISIBLE);
                selectedToken = TokenDao.getDefaultToken();
                tokenSymbolView.setText(selectedToken.getSymbol().toUpperCase());
            }
        } else if (SegWitAddressUtil.isValidAddress(shareShowAddress)) {
            TextView hintView = findViewById(R.id.view_hint);
            hintView.setText(R.string.qr_hint_btc);
            // The tab row appears for wallets of type 0 or for accounts that carry a Bitcoin
            // public key; otherwise only the shown address is offered.
            if (wallet.getType() == 0 || !TextUtils.isEmpty(account.getBitCoinPubk())) {
                View tabLayout = findViewById(R.id.tab_layout);
                tabLayout.setVisibility(View.VISIBLE);

                addressTab = findViewById(R.id.address_tab);
                addressTab.setOnClickListener(v -> showAddressQr());
                bitcoinTab = findViewById(R.id.bitcoin_tab);
                bitcoinTab.setOnClickListener(v -> showBitcoinQr());
                // Applies the starting tab, 100, so the address tab begins selected.
                switchTab(currentTab);
            }
        }

        // Runs for every address kind, after any tab setup; the QR below is built from the same
        // shown address.
        addressText.setText(shareShowAddress);
        nameText.setText(account.getName());

        GlideRequest<Bitmap> request = GlideApp.with(this).asBitmap();
        request.load(account.getIcon());
        request.into(tokenIcon);


        Bitmap qrBitmap = createQrBitmap(buildQrContent(shareShowAddress));
        qrImage.setImageBitmap(qrBitmap);
        // For a wallet that is not backed up, the prompt appears once per wallet key. The flag is
        // saved right after the dialog is shown, so later visits skip the prompt even if the user
        // cancels.
        if (wallet.getIsBackup() == 0) {
            boolean hintBackup = AppPrefs.isBackupHintShown(getApplicationContext(), wallet.getKey());
            if (!hintBackup) {
                showBackupDialog();
                AppPrefs.setBackupHintShown(getApplicationContext(), wallet.getKey());
            }
        }
    }

    /**
     * Shares the text the address view currently shows, as plain text, through a chooser titled
     * with the activity title.
     */
    public void onShare(View view) {
        String address = addressText.getText().toString();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, address);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WalletBitmapAddressActivity.this.startActivity(Intent.createChooser(shareIntent, getTitle()));
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.wallet_address);
        topBar.setRightImage(R.drawable.ic_share);
        topBar.setRightImageClickListener(this::onShare);
        findViewById(R.id.address_view).setOnClickListener(this::onClick);
        faucetButton = findViewById(R.id.faucet_action);
        faucetButton.setOnClickListener(v -> requestFaucet());
        tokenSymbolView = findViewById(R.id.token_symbol);
        tokenSymbolView.setOnClickListener(this::showTokenPicker);
        loadingView = findViewById(R.id.submit_loading_ll);
        ViewCompat.setElevation(loadingView, DensityUtils.dp2px(3));

        tokenIcon = findViewById(R.id.icon);
        qrImage = findViewById(R.id.qr_code);
        addressText = findViewById(R.id.address_view);

        nameText = findViewById(R.id.wallet_name);
    }

    /**
     * Asks for the wallet password; once the helper reports it verified, opens the backup phrase
     * screen.
     */
    public final void verifyPassword() {
        PasswordDialogHelper.showPasswordDialog(WalletBitmapAddressActivity.this, getSupportFragmentManager(), wallet,
                new PasswordDialogHelper.OnPasswordListener() {
                    @Override
                    public void onPasswordVerified(String mnemonic) {
                        jumpToBackupPhrase(WalletBitmapAddressActivity.this);
                    }
                });
    }

    /**
     * Cancel only closes the dialog; Backup now closes it and then goes through password
     * verification before the backup screen opens.
     */
    public final void showBackupDialog() {
        ConfirmDialog dialog = new ConfirmDialog(WalletBitmapAddressActivity.this);
        dialog.setTitle(R.string.backup);
        dialog.setMessage(R.string.backup_hint);
        dialog.setNegativeButton(R.string.cancel_btn, v -> dialog.dismiss());
        dialog.setPositiveButton(R.string.backup_now, v -> {
            dialog.dismiss();
            verifyPassword();
        });
        dialog.show();
    }

    /**
     * Sizes the QR square to 70% of the display width; a screen 1080 px wide gives (int) 756.0 =
     * 756 px. If encoding throws, a system error toast appears and null is returned, which clears
     * the image view it is set on.
     */
    public final Bitmap createQrBitmap(String data) {
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        float qrSize = outSize.x;
        qrSize = qrSize * 0.7f;
        try {
            return QrCodeUtils.createQrCode(data, (int) qrSize);
        } catch (Exception e) {
            ToastUtils.showText(WalletBitmapAddressActivity.this, getString(R.string.system_error));
        }
        return null;
    }

    /**
     * Hides the loading view, then opens BackupPhraseHintActivity with the wallet key and
     * is_result_backup_phrase set to true.
     */
    public final void openBackupPhrase() {
        showLoading(false);
        Intent intent = new Intent(WalletBitmapAddressActivity.this, BackupPhraseHintActivity.class);
        intent.putExtra("wallet_key", wallet.getKey());
        intent.putExtra("is_result_backup_phrase", true);
        startActivity(intent);
    }

    /**
     * Static entry the password listener uses to reach openBackupPhrase on the given activity.
     */
    public static void jumpToBackupPhrase(WalletBitmapAddressActivity walletAddressActivity) {
        walletAddressActivity.openBackupPhrase();
    }

    /**
     * Lists tokens by upper-cased symbol and puts the check mark on each row whose raw symbol
     * equals selectedSymbol exactly, so the match is case-sensitive even though the label is not.
     */
    public static class TokenAdapter extends BaseAdapter {
        public List<QWToken> tokens;
        public String selectedSymbol;

        public TokenAdapter(List<QWToken> tokens, String selectedSymbol) {
            this.tokens = tokens;
            this.selectedSymbol = selectedSymbol;
        }

        @Override
        public int getCount() {
            return tokens.size();
        }

        @Override
        public Object getItem(int position) {
            return tokens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given. Its child views are then
            // cached in a ViewHolder stored as the view's tag, and recycled rows read them back
            // from the tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_token_popup, null);
                viewHolder = new ViewHolder();
                viewHolder.setCheckImage((ImageView) convertView.findViewById(R.id.item_check));
                viewHolder.setSymbolText((TextView) convertView.findViewById(R.id.item_symbol));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            QWToken token = tokens.get(position);
            viewHolder.getSymbolText().setText(token.getSymbol().toUpperCase());
            if (TextUtils.equals(selectedSymbol, token.getSymbol())) {
                viewHolder.getCheckImage().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getCheckImage().setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds one row's symbol and check views; each setter returns the view it stored.
         */
        static class ViewHolder {
            private TextView symbolText;
            private ImageView checkImage;

            ImageView getCheckImage() {
                return checkImage;
            }

            ImageView setCheckImage(ImageView checkImage) {
                this.checkImage = checkImage;
                return checkImage;
            }

            TextView getSymbolText() {
                return symbolText;
            }

            TextView setSymbolText(TextView symbolText) {
                this.symbolText = symbolText;
                return symbolText;
            }
        }
    }

}
