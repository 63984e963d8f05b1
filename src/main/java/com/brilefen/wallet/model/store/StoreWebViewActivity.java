/*
 * Hosts a dApp web page inside an AgentWeb WebView and acts as its wallet, answering signing
 * requests that the page sends through a JavaScript object named "qpocket". Each request that a
 * bridge callback accepts is parked in one of six pending fields. It is then routed by wallet kind
 * (ledger, watch-only or password) and by whether the page's host is in the stored host set
 * (AppPrefs favorites) to a ViewModel call. Results come back through LiveData observers or
 * onActivityResult and are reported to the page as onSignSuccessful or onSignError calls keyed by
 * the request's leafPosition. The page loads, and the bridge is installed, only once the ViewModel
 * delivers a wallet.
 */
package com.brilefen.wallet.model.store;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.dapp.bean.SignCallbackJSInterface;
import com.dapp.wallet.Message;
import com.dapp.wallet.Transaction;
import com.dapp.wallet.TrxTransaction;
import com.dapp.wallet.TypedData;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebSettingsImpl;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.MiddlewareWebChromeBase;
import com.just.agentweb.MiddlewareWebClientBase;
import com.just.agentweb.PermissionInterceptor;
import com.just.agentweb.WebListenerManager;
import com.brilefen.wallet.api.db.table.DAppFavorite;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWRecentDApp;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.main.WalletManagerActivity;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModel;
import com.brilefen.wallet.model.store.viewmodel.DAppViewModelFactory;
import com.brilefen.wallet.model.transaction.TransactionCreateActivity;
import com.brilefen.wallet.model.transaction.TransactionSendActivity;
import com.brilefen.wallet.rx.MessageEvent;
import com.brilefen.wallet.rx.RxBus;
import com.selmedex.qpocket.model.ledger.LedgerSignReactActivity;
import com.selmedex.qpocket.model.wallet.CaptureSignActivity;
import com.selmedex.qpocket.model.wallet.SignMessageShowActivity;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;
import com.selmedex.qpocket.view.TopBarView2;
import com.selmedex.qpocket.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.conscrypt.OpenSSLProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountLoader;
import unnamed.ActivityInjector;
import unnamed.AddressFormatValidator;
import unnamed.AddressValidator;
import unnamed.AgentWebHelper;
import unnamed.AnalyticsTracker;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import org.bitcoinj.core.Sha256Hash;
import unnamed.ChannelUtils;
import unnamed.ConfirmDialog;
import unnamed.DAppFavoriteRepository;
import unnamed.DAppFormatter;
import org.greenrobot.eventbus.EventBus;
import unnamed.FeeCalculator;
import unnamed.FileSaver;
import unnamed.HexUtils;
import unnamed.LedgerCallback;
import unnamed.MessageFormatter;
import unnamed.MoreMenuDialog;
import unnamed.NetworkConfig;
import unnamed.NetworkUtils;
import unnamed.PasswordDialogHelper;
import unnamed.PasswordPromptTask;
import unnamed.PermissionHelper;
import unnamed.PermissionMessageUtils;
import unnamed.PersonalSignCallback;
import unnamed.ProviderConfig;
import unnamed.Secp256k1Signer;
import unnamed.SecurityChecker;
import org.web3j.crypto.Sign;
import unnamed.ToastUtils;
import unnamed.TokenDao;
import unnamed.TransactionParser;
import unnamed.TransactionResult;
import unnamed.TransactionSignCallback;
import unnamed.TrxSignCallback;
import unnamed.TypedDataCallback;
import unnamed.UnitConverter;
import unnamed.UrlNormalizer;
import unnamed.WatchJSInterface;

public class StoreWebViewActivity extends BaseActivity {
    /**
     * Created in initAgentWeb from the dApp URL. It supplies the client middleware and progress
     * hiding, and after each wallet load it receives the provider config, the web settings and the
     * live AgentWeb instance.
     */
    public AgentWebHelper agentWebHelper;
    /**
     * Mirrors the ViewModel's favorite list as a private copy, and is updated locally when the
     * menu adds or removes a favorite. It stays null until the first delivery, which makes
     * isFavorite report false.
     */
    public ArrayList<DAppFavorite> dAppFavorites;
    /**
     * Set when the user asks to authorize the current host. handlePasswordInput acts on it only in
     * its last branch, so any pending signing request is served first. It is cleared there or by
     * resetPendingRequests.
     */
    public boolean pendingFavorite;
    /**
     * Read from the launch extra. When true, onWalletChanged skips favorite loading and network
     * switching, the menu drops its first two items, and a completed send runs
     * checkDashboardAddress with extra analytics instead of checkNetworkAfterSign.
     */
    public boolean isWealthDApp;

    @Inject
    public DAppViewModelFactory viewModelFactory;

    /**
     * Built in onCreate from the injected factory. Every asynchronous signing, balance and
     * broadcast step goes through it and reports back through the observers registered there.
     */
    public DAppViewModel viewModel;

    /**
     * Null until onWalletChanged runs. Most signing paths dereference it without a check; they are
     * reachable only after the bridge is installed, which happens in onWalletChanged after this
     * field is set.
     */
    public QWWallet wallet;
    public QWRecentDApp dApp;

    /**
     * The six pending fields hold requests waiting for a signature. The dispatch methods test them
     * in a fixed order, which is not the same in every method, so if several were set only the
     * first one in that method's order would be served. resetPendingRequests sends a cancel for
     * each field that is set.
     */
    public Message<String> pendingPersonalMessage;
    public Message<String> pendingHashMessage;
    public Transaction pendingTransaction;
    public Message<TypedData[]> pendingTypedData;
    public TrxTransaction pendingTrxTransaction;
    public Message<String> pendingRawMessage;

    public TextView titleView;
    public View loadingView;

    /**
     * Prepared in initAgentWeb. The usable AgentWeb is created from it only in onWalletChanged by
     * ready().go(url), so no page loads before a wallet arrives.
     */
    public AgentWeb.PreAgentWeb agentWebBuilder;
    public AgentWeb agentWeb;

    /**
     * Passed to the builder in initAgentWeb. It answers false for every URL, permission list and
     * action.
     */
    public PermissionInterceptor permissionInterceptor = new PermissionInterceptor() {
        @Override
        public boolean intercept(String url, String[] permissions, String action) {
            return false;
        }
    };

    /**
     * Installed through createAgentWebSettings in place of whatever listener AgentWeb supplies.
     * http, https and data URLs all go to downloadFile; any other scheme, or a URL with no scheme,
     * is dropped.
     */
    public DownloadListener downloadListener = (url, userAgent, contentDisposition, mimetype, contentLength) -> {
        String scheme = Uri.parse(url).getScheme();
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            downloadFile(url, mimetype, contentDisposition);
        } else if ("data".equals(scheme)) {
            downloadFile(url, mimetype, contentDisposition);
        }
    };

    /**
     * These final method references are handed to the bridge objects in onWalletChanged.
     * SignCallbackJSInterface receives the first four and WatchJSInterface only ledgerCallback.
     * Note that trxSignCallback feeds onPersonalRequest2 (pendingHashMessage) and ledgerCallback
     * feeds onRawRequest.
     */
    public final TransactionSignCallback transactionSignCallback = this::onTransactionRequest;

    public final PersonalSignCallback personalSignCallback = this::onPersonalRequest;

    public final TrxSignCallback trxSignCallback = this::onPersonalRequest2;

    public final TypedDataCallback typedDataCallback = this::onTypedDataRequest;

    public final LedgerCallback ledgerCallback = this::onRawRequest;

    /**
     * Starts at zero and is set only in onWalletChanged, for ETH accounts, from the balance whose
     * token symbol is "eth". checkBalanceAndSign compares totals against it, so while it stays
     * zero any nonzero cost is rejected.
     */
    public BigInteger ethBalance = BigInteger.ZERO;

    /**
     * The dApp travels as a parcelable under "key_dapp". onCreate reads it and dereferences it
     * with no null check, so every launcher must supply it.
     */
    public static void launch(Activity activity, QWRecentDApp dApp) {
        Intent intent = new Intent(activity, StoreWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dapp", dApp);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same extras as launch; the caller receives a result under requestCode when this activity
     * finishes.
     */
    public static void launchForResult(Activity activity, QWRecentDApp dApp, int requestCode) {
        Intent intent = new Intent(activity, StoreWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dapp", dApp);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds key_is_wealth_dapp set to true, which onCreate copies into isWealthDApp.
     */
    public static void launchWealthDApp(Activity activity, QWRecentDApp dApp) {
        Intent intent = new Intent(activity, StoreWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_dapp", dApp);
        bundle.putBoolean("key_is_wealth_dapp", true);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_web_view;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Only on a fresh start, not on recreation from saved state, the stored host set is
        // emptied, so hosts authorized in an earlier session must be authorized again.
        if (null == savedInstanceState) {
            AppPrefs.putFavorites(getApplicationContext(), new HashSet<>());
        }
        isWealthDApp = getIntent().getBooleanExtra("key_is_wealth_dapp", false);
        dApp = getIntent().getParcelableExtra("key_dapp");
        // The normalized URL replaces the original only when non-empty; an empty normalization
        // leaves dApp's own URL in place.
        String url = UrlNormalizer.normalize(dApp.getUrl());
        if (!TextUtils.isEmpty(url)) {
            dApp.setUrl(url);
        }
        String title = getDAppTitle();
        setPageName(title);
        // Only prepares the builder and the helper; the page itself loads later in
        // onWalletChanged.
        initAgentWeb();

        viewModel = new ViewModelProvider(this, viewModelFactory).get(DAppViewModel.class);
        // Both error streams hide the loading view and cancel every pending request, which sends
        // onSignError "cancelled" back to the page.
        viewModel.getErrorEvent().observe(this, error -> cancelAndReset());
        viewModel.getLoadingEvent().observe(this, this::setLoadingVisible);
        // This observer builds the web view and bridge, so every bridge callback below depends on
        // it having run.
        viewModel.getWalletLiveData().observe(this, this::onWalletChanged);
        viewModel.loadWallet();
        viewModel.getErrorResult().observe(this, error -> onNetworkChanged());
        // signMessageResult answers pendingPersonalMessage and signPersonalResult answers
        // pendingHashMessage, matching the ViewModel calls chosen in handlePasswordInput.
        viewModel.getSignMessageResult().observe(this, this::onPersonalSignResult);
        viewModel.getSignPersonalResult().observe(this, this::onHashSignResult);
        viewModel.getSignTypeResult().observe(this, this::onTypedSignResult);
        // A signed ETH transaction goes to sendTransaction, which either broadcasts it for an
        // authorized host or opens the confirmation page.
        viewModel.getSignTransactionResult().observe(this, this::onFeeSelected);
        // Expects a two-element array of gas price then gas limit for the transaction stored by
        // onTransactionRequest.
        viewModel.getTotalCostResult().observe(this, this::checkBalanceAndSign);
        viewModel.getTrxSignMessageResult().observe(this, this::onRawSignResult);
        viewModel.getTrxSignTransactionResult().observe(this, this::onFeeChosen);
        // Fires after fetchTrxAccount from onRawRequest. Its value is ignored and checkBalance
        // re-reads the account from storage.
        viewModel.getLoadingState().observe(this, loaded -> checkBalance());
        viewModel.getFavoriteDAppsLiveData().observe(this, this::updateFavorites);
        viewModel.getRecentDAppResult().observe(this, this::onDAppChanged);
        // Carries the broadcast hash of a sent transaction. An empty value only hides the loading
        // view.
        viewModel.getTitleResult().observe(this, this::onTransactionSent);
        viewModel.getErrorCodeResult().observe(this, this::showErrorCode);
        // The next four observers receive watch-wallet payloads and open SignMessageShowActivity;
        // the last four after them receive ledger payloads and open LedgerSignReactActivity.
        viewModel.getTrxCreateWatchResult().observe(this, this::showTrxWatchSignDialog);
        viewModel.getTrxWatchResult().observe(this, this::showWatchSignDialog);
        viewModel.getCreateEthWatchResult().observe(this, this::showHashSignDialog);
        viewModel.getWatchMessageResult().observe(this, this::showPersonalSignDialog);
        viewModel.getLedgerWatchResult().observe(this, this::ledgerSignEthTx);
        viewModel.getWatchPersonalResult().observe(this, this::ledgerSignEth);
        viewModel.getStringListResult().observe(this, this::ledgerSignBatch);
        viewModel.getTrxWatchPersonalResult().observe(this, this::ledgerSign195);
    }

    @Override
    public void onDestroy() {
        // agentWeb is still null if no wallet was ever delivered, hence the check before
        // forwarding lifecycle events.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first goes to AgentWeb, which consumes it when it handles the event, for
        // example by going back in page history; only otherwise does the default handling close
        // the activity.
        if (agentWeb != null && agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        TopBarView2 topBarView = findViewById(R.id.store_top_bar);
        // Home always closes the activity, whereas the back arrow below closes it only when
        // agentWeb is missing or back() returns false.
        topBarView.setHomeClickListener(v -> {
            finish();
            AnalyticsTracker.trackHomeClick(getApplicationContext(), FeeCalculator.getCurrentLanguage(getApplicationContext()));
        });
        topBarView.getBackView().setOnClickListener(v -> {
            if (agentWeb == null || !agentWeb.back()) {
                finish();
            }
        });
        topBarView.setRightImageClickListener(v -> {
            // The progress indicator is hidden before reloading. The reload is skipped while no
            // wallet has built the web view, but the refresh is still tracked.
            agentWebHelper.hideProgress();
            if (agentWeb != null) {
                agentWeb.getUrlLoader().reload();
            }

            AnalyticsTracker.trackRefresh(getApplicationContext(), FeeCalculator.getCurrentLanguage(getApplicationContext()));
        });
        topBarView.setRight2ImageClickListener(v -> {
            showMenu();

            AnalyticsTracker.trackMenuClick(getApplicationContext(), FeeCalculator.getCurrentLanguage(getApplicationContext()));
        });
        titleView = topBarView.getTitleView();
        loadingView = findViewById(R.id.store_loading);
    }

    /**
     * Bridge entry for personal messages. A request that arrives while the loading view is visible
     * is dropped with no callback to the page. The state change is posted with runOnUiThread,
     * while this visibility check runs on the calling thread.
     */
    public final void onPersonalRequest(Message<String> message) {
        if (loadingView.getVisibility() == View.VISIBLE) return;

        runOnUiThread(() -> {
            pendingPersonalMessage = message;
            // For an authorized host the confirm dialog is skipped and requestSignature fetches
            // the password directly; otherwise the user confirms the formatted text first.
            if (isAuthorizedSite()) {
                requestSignature();
            } else {
                showSignDialog(MessageFormatter.formatSignMessage(message));
            }
        });
    }

    /**
     * Same flow as onPersonalRequest, but it stores into pendingHashMessage, so the result comes
     * back through signPersonalResult and onHashSignResult.
     */
    public final void onPersonalRequest2(Message<String> message) {
        if (loadingView.getVisibility() == View.VISIBLE) return;

        runOnUiThread(() -> {
            pendingHashMessage = message;
            if (isAuthorizedSite()) {
                requestSignature();
            } else {
                showSignDialog(MessageFormatter.formatSignMessage(message));
            }
        });
    }

    /**
     * Shows a watch-wallet message signing page for an ETH or QKC message.
     *
     * @param message
     */
    public final void showPersonalSignDialog(String message) {
        // The JSON must carry "salt" and "coinType". A coinType of 60 selects status 2 and any
        // other value selects 1. A malformed payload is only printed: nothing is launched and the
        // pending request stays set.
        TransactionBean transactionBean = new TransactionBean();
        transactionBean.setDone(true);
        try {
            JSONObject object = new JSONObject(message);
            transactionBean.setSalt(object.getString("salt"));
            transactionBean.setStatus(object.getInt("coinType") == 60 ? 2 : 1);
            SignMessageShowActivity.launchForResult(this, object.toString(), "", transactionBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showHashSignDialog(String message) {
        TransactionBean transactionBean = new TransactionBean();
        // Status is fixed at 2 because this path is reached only from createEthWatchResult.
        transactionBean.setStatus(2);
        transactionBean.setDone(true);
        try {
            JSONObject object = new JSONObject(message);
            // The original "hash" value is sent as the separate argument, while the JSON's "hash"
            // is replaced by web3j's Keccak-256 of that hex string.
            String hash = object.getString("hash");
            object.put("hash", org.web3j.crypto.Hash.sha3(hash));
            transactionBean.setSalt(object.getString("salt"));
            SignMessageShowActivity.launchForResult(this, object.toString(), hash, transactionBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void onTypedDataRequest(Message<TypedData[]> typedData) {
        if (loadingView.getVisibility() == View.VISIBLE) return;

        // Ledger wallets cannot sign typed data, so the page gets an immediate cancel and the user
        // a dialog, and nothing is stored in pendingTypedData.
        if (wallet.isLedger()) {
            runOnUiThread(() -> {
                notifySignCancelled(typedData);
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.dapp_ledger_typed_data_unsupported);
                dialog.setPositiveButton(R.string.dialog_ok, v -> dialog.dismiss());
                dialog.show();
            });
            return;
        }

        runOnUiThread(() -> {
            pendingTypedData = typedData;
            if (isAuthorizedSite()) {
                requestSignature();
            } else {
                showSignDialog(MessageFormatter.formatTypedMessage(typedData));
            }
        });
    }

    /**
     * Shows the message to be signed and asks the user to confirm it.
     *
     * @param message
     */
    public final void showSignDialog(String message) {
        // OK hands off to startSigning, which picks the ledger, watch or password path for
        // whichever pending field is set.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dapp_sign_title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.dialog_ok, v -> {
            startSigning();
            dialog.dismiss();
        });
        dialog.setNegativeButton(R.string.dialog_cancel, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Callback on EIP155 request
     *
     * @param transaction
     */
    public final void onTransactionRequest(Transaction transaction) {
        // Ignored while ChannelUtils reports processing or the loading view shows. Otherwise the
        // transaction is stored, loading is shown, and the gas figures arrive later in
        // checkBalanceAndSign.
        if (!ChannelUtils.isProcessing() && loadingView.getVisibility() != View.VISIBLE) {
            runOnUiThread(() -> {
                pendingTransaction = transaction;
                setLoadingVisible(true);
                viewModel.fetchTotalCost(transaction, wallet.getCurrentAddress());
            });
        }
    }

    /**
     * Uses values[0] as gas price and values[1] as gas limit. A missing transaction value counts
     * as zero. For example, gas price 20 and gas limit 21000 with value 500000 give 420000 +
     * 500000 = 920000, and an ethBalance of 900000 then fails.
     */
    public final void checkBalanceAndSign(BigInteger[] values) {
        if (pendingTransaction != null) {
            BigInteger subtotal = pendingTransaction.value;
            if (subtotal == null) {
                subtotal = BigInteger.ZERO;
            }
            BigInteger gasPrice = values[0];
            BigInteger gasLimit = values[1];
            BigInteger totalCost = gasPrice.multiply(gasLimit).add(subtotal);
            // When the cost exceeds the balance, the user sees the sign error dialog and the page
            // gets onSignError "cancelled".
            if (totalCost.compareTo(ethBalance) > 0) {
                showSignError();
                resetPendingRequests();
                setLoadingVisible(false);
            } else {
                pendingTransaction.gasPrice = gasPrice;
                // longValue keeps only the low 64 bits, so gas limits that do not fit in a long
                // change value here.
                pendingTransaction.gasLimit = gasLimit.longValue();
                // On the authorized path loading stays visible until handlePasswordInput hides it;
                // on the other path it is hidden now because a dialog takes over.
                if (isAuthorizedSite()) {
                    requestSignature();
                } else {
                    startSigning();
                    setLoadingVisible(false);
                }
            }
        } else {
            showSignError();
            resetPendingRequests();
            setLoadingVisible(false);
        }
    }

    public final void onRawRequest(Message<String> message) {
        if (!ChannelUtils.isProcessing() && loadingView.getVisibility() != View.VISIBLE) {
            runOnUiThread(() -> {
                // Empty content cancels any other pending requests. This message itself was never
                // stored, so the page gets no reply for it.
                if (TextUtils.isEmpty(message.content)) {
                    resetPendingRequests();
                    return;
                }

                if (FeeCalculator.isTrxPayload(message.content)) {
                    // The TRX payload is parsed and keeps the message's leafPosition, so later
                    // callbacks reach the right request on the page.
                    TrxTransaction transaction = AddressFormatValidator.parseTrxTransaction(message.content);
                    pendingTrxTransaction = transaction;
                    transaction.leafPosition = message.leafPosition;
                    // When call value, token value and contract amount are all null or not
                    // positive, nothing leaves the account, so the balance check is skipped and
                    // signing starts at once.
                    if ((transaction.callValue == null || transaction.callValue.compareTo(BigInteger.ZERO) <= 0) &&
                            (pendingTrxTransaction.tokenValue == null || pendingTrxTransaction.tokenValue.compareTo(BigInteger.ZERO) <= 0) &&
                            (pendingTrxTransaction.contractAmount == null || pendingTrxTransaction.contractAmount.compareTo(BigInteger.ZERO) <= 0)) {
                        if (isAuthorizedSite()) {
                            requestSignature();
                            return;
                        }
                        startSigning();
                        return;
                    }
                    // A transfer waits for the account fetch; loadingState then triggers
                    // checkBalance.
                    setLoadingVisible(true);
                    viewModel.fetchTrxAccount(wallet);
                } else {
                    // Content that is not a TRX payload is treated as a message to sign and is
                    // shown formatted when the host is not authorized.
                    pendingRawMessage = message;
                    if (isAuthorizedSite()) {
                        requestSignature();
                    } else {
                        showSignDialog(MessageFormatter.formatSignMessage(pendingRawMessage));
                    }
                }
            });
        }
    }

    public final void showWatchSignDialog(String message) {
        TransactionBean transactionBean = new TransactionBean();
        // Status 3 is used for both TRX watch payloads, here and in showTrxWatchSignDialog. A JSON
        // error is only printed.
        transactionBean.setStatus(3);
        transactionBean.setDone(true);
        try {
            JSONObject object = new JSONObject(message);
            transactionBean.setSalt(object.getString("salt"));
            SignMessageShowActivity.launchForResult(this, object.toString(), "", transactionBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showTrxWatchSignDialog(String message) {
        TransactionBean transactionBean = new TransactionBean();
        transactionBean.setStatus(3);
        transactionBean.setDone(true);
        try {
            JSONObject object = new JSONObject(message);
            // "hash" arrives as the hex of a serialized transaction. It is replaced by the hex
            // SHA-256 of that transaction's raw data (the same digest finishTrxSign stores), while
            // the original hex goes as the second argument.
            String hash = object.getString("hash");
            object.put("hash", HexUtils.encode(Sha256Hash.hash(
                    TransactionParser.parseFrom(HexUtils.hexToBytes(hash)).getRawData().toByteArray())));
            transactionBean.setSalt(object.getString("salt"));
            SignMessageShowActivity.launchForResult(this, object.toString(), hash, transactionBean);
        } catch (JSONException | InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public final void checkDashboardAddress(String payload) {
        // Does nothing when offline.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) return;

        boolean web3AddressIsCorrect = false;
        if (!TextUtils.isEmpty(payload)) {
            // The payload is lower-cased hex, and only two fixed 4-byte prefixes set the flag. An
            // empty payload leaves it false.
            String data = HexUtils.toLowerHex(payload);
            if (data.startsWith("a67a6a45") || data.startsWith("a0712d68")) {
                web3AddressIsCorrect = true;
            }
        }

        boolean isWealthDAppUrl = web3AddressIsCorrect || "https://dashboard.dappchains.com/".contains(getCurrentUrlHost());

        // ViewModel.loadWealth runs only when this page qualifies and SecurityChecker reports this
        // activity as not verified.
        if (isWealthDAppUrl && !SecurityChecker.isVerified(this)) {
            viewModel.loadWealth();
        }
    }

    public void onRawSignResult(String signData) {
        // Requires pendingRawMessage to be set, since its leafPosition addresses the page
        // callback. It is cleared after replying so a later reset does not also cancel it.
        notifyRawSuccess(pendingRawMessage, signData);
        pendingRawMessage = null;
    }

    public void onHashSignResult(String signData) {
        // Same contract for pendingHashMessage.
        notifyHashSuccess(pendingHashMessage, signData);
        pendingHashMessage = null;
    }

    public void onPersonalSignResult(String signData) {
        // Same contract for pendingPersonalMessage.
        notifyPersonalSuccess(pendingPersonalMessage, signData);
        pendingPersonalMessage = null;
    }

    public final void onTransactionSent(String hash) {
        // An empty hash leaves every pending field set and only hides loading.
        if (TextUtils.isEmpty(hash)) {
            hideLoading();
            return;
        }
        setLoadingVisible(false);

        // A pending TRX transaction takes priority. The ETH branch below assumes
        // pendingTransaction is set and dereferences it.
        TrxTransaction trxTransaction = pendingTrxTransaction;
        if (trxTransaction != null) {
            notifyTrxSuccess(trxTransaction.leafPosition, hash);
            BigInteger callValue = pendingTrxTransaction.callValue;
            if (callValue == null) {
                callValue = BigInteger.ZERO;
            }
            String amount = FeeCalculator.formatUnits(callValue.toString());
            // The formatted amount is scaled by one million and truncated. For example, "1.5"
            // gives 1500000. Casting a double to int clamps, so any amount above about 2147.48 is
            // recorded as Integer.MAX_VALUE.
            int cost = (int) (Double.parseDouble(amount) * 1E06);
            int accountType = wallet.getCurrentAccount().getType();
            AnalyticsTracker.trackTransfer(getApplicationContext(), accountType, getTokenSymbol(), getTokenAddress(), cost);
            if (isWealthDApp) {
                String meta = ChannelUtils.buildSignMeta(getApplicationContext(), false, getTokenSymbol(), amount);
                AnalyticsTracker.trackSignedTx(getApplicationContext(), 195, getTokenSymbol(), amount, meta);
                checkDashboardAddress(pendingTrxTransaction.payload);
            } else {
                checkNetworkAfterSign();
            }
            // Cleared directly so that no later reset sends a cancel for a request that already
            // succeeded.
            pendingTrxTransaction = null;
        } else {
            notifyTransactionSuccess(pendingTransaction, hash);
            BigInteger value = pendingTransaction.value;
            if (value == null) {
                value = BigInteger.ZERO;
            }
            String amount = FeeCalculator.formatAmount(value.toString(), UnitConverter.Unit.SUN);
            int cost = (int) (Double.parseDouble(amount) * 1E06);
            int accountType = wallet.getCurrentAccount().getType();
            AnalyticsTracker.trackTransfer(getApplicationContext(), accountType, "eth", "", cost);
            if (isWealthDApp) {
                String meta = ChannelUtils.buildSignMeta(getApplicationContext(), false, "eth", amount);
                AnalyticsTracker.trackSignedTx(getApplicationContext(), 60, "eth", amount, meta);
                checkDashboardAddress(pendingTransaction.payload);
            } else {
                checkNetworkAfterSign();
            }
            pendingTransaction = null;
        }

        AnalyticsTracker.trackSignDone(getApplicationContext(), dApp.getUrl(), wallet.getCurrentAddress());
    }

    public final void checkNetworkAfterSign() {
        // Does nothing when offline; otherwise ViewModel.playDApp runs only when SecurityChecker
        // does not report ready.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) return;

        if (!SecurityChecker.isReady(this)) {
            viewModel.playDApp();
        }
    }

    /**
     * The first element is the transaction and the rest are joined with commas as the second
     * argument. For example, ["t","a","b"] sends "t" and "a,b", and a single element sends "". An
     * empty list throws at get(0).
     */
    public final void ledgerSignBatch(ArrayList<String> jsonList) {
        String deviceId = wallet.getLedgerDeviceId();
        String bip44Path = wallet.getLedgerPath();
        int size = jsonList.size();
        StringBuilder sb = new StringBuilder();
        if (size > 1) {
            for (int i = 1; i < size; i++) {
                sb.append(jsonList.get(i));
                if (i != (size - 1)) {
                    sb.append(",");
                }
            }
        }
        LedgerSignReactActivity.startSignTx(this, deviceId, "195", bip44Path, jsonList.get(0), sb.toString());
    }

    public final void sendSignedTransaction(String rawTx) {
        int type = wallet.getCurrentAccount().getType();
        // Account types 1, 2 and 3 go to the QKC, ETH and TRX senders; any other type sends
        // nothing.
        if (type == 1) {
            viewModel.sendQkcTransaction(rawTx);
        } else if (type == 2) {
            viewModel.sendEthTransaction(rawTx);
            AnalyticsTracker.trackAutoSign(getApplicationContext(), "eth", wallet.getCurrentAddress());
        } else if (type == 3) {
            String symbol = getTokenSymbol();
            // For a TRX payload the string is passed on as the sent hash and is not broadcast
            // here.
            if (FeeCalculator.isTrxPayload(rawTx)) {
                onTransactionSent(rawTx);
            } else {
                viewModel.sendTrxTransaction(rawTx);
            }
            AnalyticsTracker.trackAutoSign(getApplicationContext(), symbol, wallet.getCurrentAddress());
        }
    }

    /**
     * Does nothing unless both a signed result and pendingTransaction exist, but the loading view
     * is hidden in every case.
     */
    public void sendTransaction(TransactionResult transaction, boolean checkTokenTransfer) {
        if (transaction != null && pendingTransaction != null) {
            // An authorized host broadcasts right away without the confirmation page.
            if (isAuthorizedSite()) {
                sendSignedTransaction(transaction.getRawTx());
                return;
            }
            BigInteger txPrice = transaction.getGasPrice();
            BigInteger gasLimit = transaction.getGasLimit();
            BigInteger transferAmount = pendingTransaction.value;
            if (transferAmount == null) {
                transferAmount = BigInteger.ZERO;
            }
            // The fee is gas price times gas limit. For example, 10 × 21000 = 210000, converted to
            // hex by FeeCalculator.
            String ethFee = FeeCalculator.toHexAmount(txPrice.multiply(gasLimit).toString(), true);
            TransactionSendActivity.launch(this, wallet.getCurrentAccount().getShardAddress(), pendingTransaction.recipient.toString(),
                    FeeCalculator.toHexAmount(transferAmount.toString(), true), ethFee, transaction.getHash(), transaction.getRawTx(), "",
                    wallet.getCurrentAccount().getType(), false, 11, "eth", "", checkTokenTransfer ? getCurrentUrlHost() : "");
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Requires pendingTrxTransaction. A positive contract amount looks up the token by contract
     * address; otherwise a positive token value with a tokenId looks it up by tokenId. Whenever no
     * token is found, the result is "trx".
     */
    public final String getTokenSymbol() {
        BigInteger contractAmount = pendingTrxTransaction.contractAmount;
        if (contractAmount != null && contractAmount.compareTo(BigInteger.ZERO) > 0) {
            QWToken token = new TokenDao(getApplicationContext()).findByAddress(pendingTrxTransaction.contractAddress);
            if (token != null) {
                return token.getSymbol();
            }
        } else {
            BigInteger tokenValue = pendingTrxTransaction.tokenValue;
            if (tokenValue != null && tokenValue.compareTo(BigInteger.ZERO) > 0 && !TextUtils.isEmpty(pendingTrxTransaction.tokenId)) {
                QWToken token = new TokenDao(getApplicationContext()).findByAddress(pendingTrxTransaction.tokenId);
                if (token != null) {
                    return token.getSymbol();
                }
            }
        }
        return "trx";
    }

    /**
     * Follows the same priority as getTokenSymbol but returns the identifier itself without a
     * lookup, and "" for a plain TRX transfer.
     */
    public final String getTokenAddress() {
        BigInteger contractAmount = pendingTrxTransaction.contractAmount;
        if (contractAmount != null && contractAmount.compareTo(BigInteger.ZERO) > 0) {
            if (!TextUtils.isEmpty(pendingTrxTransaction.contractAddress)) {
                return pendingTrxTransaction.contractAddress;
            }
        } else {
            BigInteger tokenValue = pendingTrxTransaction.tokenValue;
            if (tokenValue != null && tokenValue.compareTo(BigInteger.ZERO) > 0 && !TextUtils.isEmpty(pendingTrxTransaction.tokenId)) {
                return pendingTrxTransaction.tokenId;
            }
        }
        return "";
    }

    public void onFeeSelected(TransactionResult result) {
        sendTransaction(result, true);
    }

    public void onFeeChosen(TransactionResult result) {
        sendFeeTransaction(result, true);
    }

    /**
     * TRX counterpart of sendTransaction. Loading is hidden even when either input is null.
     */
    public void sendFeeTransaction(TransactionResult transaction, boolean checkTokenTransfer) {
        if (transaction != null && pendingTrxTransaction != null) {
            if (isAuthorizedSite()) {
                sendSignedTransaction(transaction.getRawTx());
                return;
            }
            // Only callValue is shown as the amount, and the fee is always a formatted zero with
            // four decimals.
            BigInteger amount = pendingTrxTransaction.callValue;
            if (amount == null) {
                amount = BigInteger.ZERO;
            }
            String fee = FeeCalculator.formatFixed(BigInteger.ZERO.toString(), UnitConverter.Unit.SUN, 4, true);
            String to = pendingTrxTransaction.toAddress;
            TransactionSendActivity.launch(this, wallet.getCurrentAccount().getShardAddress(), to,
                    FeeCalculator.formatAmount(amount.toString(), UnitConverter.Unit.SUN), fee, transaction.getHash(), transaction.getRawTx(), "",
                    wallet.getCurrentAccount().getType(), false, 11, getTokenSymbol(), getTokenAddress(), checkTokenTransfer ? getCurrentUrlHost() : "");
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Reloads the account balances and checks them against the pending TRX transaction.
     */
    public void checkBalance() {
        // Reloads the current account from storage and stores it on the wallet before checking, so
        // balances are fresh after fetchTrxAccount.
        AccountLoader repository = new AccountLoader(getApplicationContext());
        QWAccount account = repository.findByAddress(wallet.getCurrentAddress());
        wallet.setCurrentAccount(account);

        if (pendingTrxTransaction != null) {
            String symbol = getTokenSymbol();
            BigInteger trxAmount = BigInteger.ZERO;
            BigInteger tokenAmount = BigInteger.ZERO;
            Collection<QWBalance> qwBalances = account.getBalances();
            if (qwBalances != null && !qwBalances.isEmpty()) {
                // When several balances share a symbol, the last one in iteration order wins.
                for (QWBalance qwBalance : qwBalances) {
                    if (qwBalance.getQWToken() != null && "trx".equals(qwBalance.getQWToken().getSymbol())) {
                        trxAmount = HexUtils.parseBigInteger(qwBalance.getBalance());
                    }
                    if (symbol != null && qwBalance.getQWToken() != null && TextUtils.equals(symbol, qwBalance.getQWToken().getSymbol())) {
                        tokenAmount = HexUtils.parseBigInteger(qwBalance.getBalance());
                    }
                }
            }

            // Token value is checked first, then contract amount, and plain TRX only when both are
            // absent. onRawRequest fetches only when one of the three is positive, so callValue is
            // non-null when the last branch runs. For example, callValue 5000000 against a TRX
            // balance of 3000000 shows the insufficient toast.
            if (pendingTrxTransaction.tokenValue != null && (pendingTrxTransaction.tokenValue.compareTo(BigInteger.ZERO) > 0)) {
                if (!TextUtils.isEmpty(symbol) && pendingTrxTransaction.tokenValue.compareTo(tokenAmount) > 0) {
                    resetPendingRequests();
                    setLoadingVisible(false);
                    ToastUtils.showToast(this, R.string.dapp_token_insufficient);
                    return;
                }
            } else if (pendingTrxTransaction.contractAmount != null && (pendingTrxTransaction.contractAmount.compareTo(BigInteger.ZERO) > 0)) {
                if (!TextUtils.isEmpty(symbol) && pendingTrxTransaction.contractAmount.compareTo(tokenAmount) > 0) {
                    resetPendingRequests();
                    setLoadingVisible(false);
                    ToastUtils.showToast(this, R.string.dapp_token_insufficient);
                    return;
                }
            } else if (pendingTrxTransaction.callValue.compareTo(trxAmount) > 0) {
                resetPendingRequests();
                setLoadingVisible(false);
                ToastUtils.showToast(this, R.string.trx_balance_insufficient);
                return;
            }

            // Same split as checkBalanceAndSign: the authorized path keeps loading until
            // handlePasswordInput runs.
            if (isAuthorizedSite()) {
                requestSignature();
            } else {
                startSigning();
                setLoadingVisible(false);
            }
        } else {
            showSignError();
            resetPendingRequests();
            setLoadingVisible(false);
        }
    }

    /**
     * Watch wallets cannot sign locally. Each pending kind becomes a payload through the ViewModel
     * and returns via a watch observer to a show…Dialog method. The coin type passed is 60 for ETH
     * accounts and 99999999 otherwise.
     */
    public final void handleWatchSign() {
        setLoadingVisible(false);
        if (pendingTrxTransaction != null) {
            viewModel.trxCreateWatchTransaction(wallet.getCurrentAddress(), pendingTrxTransaction.payload);
        } else if (pendingRawMessage != null) {
            if (pendingRawMessage.isPersonal) {
                viewModel.watchTrxPersonalMessage(wallet.getCurrentAddress(), pendingRawMessage);
            } else {
                viewModel.watchTrxMessage(wallet.getCurrentAddress(), pendingRawMessage);
            }
        } else if (pendingPersonalMessage != null) {
            int coinType = !wallet.getCurrentAccount().isEth() ? 99999999 : 60;
            viewModel.watchEthMessage(coinType, wallet.getCurrentAddress(), pendingPersonalMessage);
        } else if (pendingHashMessage != null) {
            int coinType = !wallet.getCurrentAccount().isEth() ? 99999999 : 60;
            viewModel.watchEthPersonalMessage(coinType, wallet.getCurrentAddress(), pendingHashMessage);
        } else if (pendingTypedData != null) {
            int coinType = !wallet.getCurrentAccount().isEth() ? 99999999 : 60;
            viewModel.watchTypedMessage(coinType, wallet.getCurrentAddress(), pendingTypedData);
        } else if (pendingTransaction != null) {
            viewModel.createEthWatchTransaction(wallet.getCurrentAddress(), pendingTransaction);
        }
    }

    /**
     * Ledger flow. TRX transactions and non-personal raw messages are refused with a cancel to the
     * page. Personal raw messages reach ledgerSign195, personal and hash messages reach
     * ledgerSignEth, and ETH transactions reach ledgerSignEthTx. Typed data never gets here
     * because onTypedDataRequest refuses it first.
     */
    public final void handleLedgerSign() {
        setLoadingVisible(false);
        if (pendingTrxTransaction != null) {
            notifyTrxCancelled(pendingTrxTransaction);
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.dapp_ledger_trx_unsupported);
            dialog.setPositiveButton(R.string.dialog_ok, v -> dialog.dismiss());
            dialog.show();
        } else if (pendingRawMessage != null) {
            if (pendingRawMessage.isPersonal) {
                viewModel.trxWatchPersonal(pendingRawMessage);
            } else {
                notifySignCancelled(pendingRawMessage);
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle(R.string.dapp_ledger_message_unsupported);
                dialog.setPositiveButton(R.string.dialog_ok, v -> dialog.dismiss());
                dialog.show();
            }
        } else if (pendingPersonalMessage != null) {
            viewModel.watchPersonalMessage(pendingPersonalMessage);
        } else if (pendingHashMessage != null) {
            viewModel.watchPersonalMessage(pendingHashMessage);
        } else if (pendingTransaction != null) {
            viewModel.createEthWatchTransactionLedger(wallet.getCurrentAddress(), pendingTransaction);
        }
    }

    public final void ledgerSign195(String message) {
        // Signs with path type "195" using the wallet's ledger device and path.
        LedgerSignReactActivity.startSignMessage(this, wallet.getLedgerDeviceId(), "195", wallet.getLedgerPath(), message);
    }

    public final void ledgerSignEth(String message) {
        // For a non-ETH account nothing is launched and the pending message stays set.
        if (wallet.getCurrentAccount().isEth()) {
            LedgerSignReactActivity.startSignMessage(this, wallet.getLedgerDeviceId(), "60", wallet.getLedgerPath(), message);
        }
    }

    public final void ledgerSignEthTx(String tx) {
        if (wallet.getCurrentAccount().isEth()) {
            // The recipient goes as the extra argument only when the transaction has a payload; a
            // plain transfer sends "".
            LedgerSignReactActivity.startSignTx(this, wallet.getLedgerDeviceId(), "60", wallet.getLedgerPath(), tx,
                    !TextUtils.isEmpty(pendingTransaction.payload) ? pendingTransaction.recipient.toString() : "");
        }
    }

    /**
     * Hide loading
     */
    public final void hideLoading() {
        setLoadingVisible(false);
    }

    public final void showSignError() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.dapp_sign_error_title);
        dialog.setMessage(R.string.dapp_sign_error_message);
        dialog.setPositiveButton(R.string.dialog_ok, v -> dialog.dismiss());
        dialog.show();
    }

    public final void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void initAgentWeb() {
        // init web
        agentWebHelper = new AgentWebHelper(dApp.getUrl(), this);
        // Called again after a wallet switch, once the container has been cleared.
        agentWebHelper.init();

        // error view
        View errorView = LayoutInflater.from(this).inflate(R.layout.layout_store_web_error, null, false);
        // The error view's hint is filled with the dApp name, or its URL when the name is empty.
        String reload = String.format(getString(R.string.dapp_reload_hint), getDAppTitle());
        TextView errorTipTextView = errorView.findViewById(R.id.store_error_tip);
        errorTipTextView.setText(reload);

        // init agent
        agentWebBuilder = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.store_web_container), -1, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator(getResources().getColor(R.color.theme_accent), 3)
                .setAgentWebWebSettings(createAgentWebSettings())
                .setWebViewClient(new WebViewClient())
                .setWebChromeClient(new WebChromeClient())
                .setPermissionInterceptor(permissionInterceptor)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(errorView)
                .useMiddlewareWebChrome(createChromeMiddleware())
                .useMiddlewareWebClient(createClientMiddleware())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .interceptUnkownUrl()
                .createAgentWeb();
    }

    /**
     * Ignores the listener AgentWeb passes in and always installs this activity's
     * downloadListener.
     */
    public IAgentWebSettings createAgentWebSettings() {
        return new AgentWebSettingsImpl() {
            @Override
            public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
                return super.setDownloader(webView, StoreWebViewActivity.this.downloadListener);
            }
        };
    }

    public final MiddlewareWebChromeBase createChromeMiddleware() {
        return new MiddlewareWebChromeBase() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The formatted console line is built only in debug builds; the message is always
                // passed on to the base handler.
                if (NetworkConfig.DEBUG) {
                    String message = "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")";
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 10 percent or less the helper's progress is hidden, as at the start of a
                // load.
                if (newProgress <= 10) {
                    agentWebHelper.hideProgress();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Each page title replaces the name shown at launch.
                titleView.setText(title);
            }
        };
    }

    public MiddlewareWebClientBase createClientMiddleware() {
        // Delegates to the helper, which must already exist; initAgentWeb creates it just before
        // building the chain.
        return agentWebHelper.createMiddleware();
    }

    public final String getCurrentUrlHost() {
        // Needs agentWeb, so it and isAuthorizedSite throw if called before a wallet has built the
        // web view.
        return DAppFormatter.getHost(agentWeb.getWebCreator().getWebView().getUrl());
    }

    public final String getDAppTitle() {
        // Falls back to the URL when the name is empty.
        if (TextUtils.isEmpty(dApp.getName())) {
            return dApp.getUrl();
        } else {
            return dApp.getName();
        }
    }

    public final void requestSignature() {
        // Used only for authorized hosts. The password comes from PasswordPromptTask on an IO
        // thread and reaches handlePasswordInput on the main thread; any error hides loading,
        // shows a toast and cancels all pending requests.
        PasswordPromptTask promptTask = new PasswordPromptTask(getApplicationContext());
        promptTask.requestPassword(wallet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handlePasswordInput, throwable -> {
                    showSignFailure();
                });
    }

    public final void showSignFailure() {
        setLoadingVisible(false);
        ToastUtils.showToast(this, R.string.dapp_sign_failed);
        resetPendingRequests();
    }

    public final void startSigning() {
        // Ledger and watch wallets are checked before the password dialog because they have no key
        // to unlock here.
        if (wallet.isLedger()) {
            handleLedgerSign();
            return;
        }
        if (wallet.isWatch()) {
            handleWatchSign();
            return;
        }
        PasswordDialogHelper.show(this, getSupportFragmentManager(), wallet, new PasswordDialogHelper.Callback() {
            @Override
            public void onPassword(String password) {
                // The password result is moved to the UI thread before touching views and pending
                // state.
                StoreWebViewActivity.this.runOnUiThread(() -> handlePasswordInput(password));
            }

            @Override
            public void onCancel() {
                // Cancelling the dialog cancels every pending request, not only the one being
                // confirmed.
                setLoadingVisible(false);
                resetPendingRequests();
            }
        });
    }

    public final void handlePasswordInput(String password) {
        // The order decides which request a password signs: TRX transaction, raw message,
        // personal, hash, ETH transaction, typed data, and finally a pending authorization.
        setLoadingVisible(false);
        if (pendingTrxTransaction != null) {
            String address = wallet.getCurrentAddress();
            viewModel.trxSignTransaction(address, password, pendingTrxTransaction.payload);
        } else if (pendingRawMessage != null) {
            String from = wallet.getCurrentAddress();
            if (pendingRawMessage.isPersonal) {
                viewModel.trxSignPersonalMessage(from, password, pendingRawMessage);
            } else {
                viewModel.trxSignMessage(from, password, pendingRawMessage);
            }
        } else if (pendingPersonalMessage != null) {
            String from = wallet.getCurrentAddress();
            viewModel.signMessage(from, password, pendingPersonalMessage);
        } else if (pendingHashMessage != null) {
            String from = wallet.getCurrentAddress();
            viewModel.signPersonalMessage(from, password, pendingHashMessage);
        } else if (pendingTransaction != null) {
            String from = wallet.getCurrentAddress();
            viewModel.signTransaction(from, password, pendingTransaction);
        } else if (pendingTypedData != null) {
            String from = wallet.getCurrentAddress();
            viewModel.signTypedMessage(from, password, pendingTypedData);
        } else if (pendingFavorite) {
            // Authorizing a host is confirmed by the same password step; the host is added to the
            // stored set and later requests from it skip the confirm dialog.
            String url = getCurrentUrlHost();
            Set<String> favorites = AppPrefs.getFavorites(getApplicationContext());
            favorites.add(url);
            AppPrefs.putFavorites(getApplicationContext(), favorites);
            pendingFavorite = false;
            ToastUtils.showToast(this, R.string.dapp_site_trusted);

            AnalyticsTracker.trackAuthorizeSite(getApplicationContext(), dApp.getUrl(), wallet.getCurrentAddress());
        }
    }

    /**
     * Sends onSignError "cancelled" for each pending request and clears it. With nothing pending
     * it only clears pendingFavorite.
     */
    public final void resetPendingRequests() {
        if (pendingTrxTransaction != null) {
            notifyTrxCancelled(pendingTrxTransaction);
            pendingTrxTransaction = null;
        }
        if (pendingRawMessage != null) {
            notifySignCancelled(pendingRawMessage);
            pendingRawMessage = null;
        }
        if (pendingPersonalMessage != null) {
            notifySignCancelled(pendingPersonalMessage);
            pendingPersonalMessage = null;
        }
        if (pendingHashMessage != null) {
            notifySignCancelled(pendingHashMessage);
            pendingHashMessage = null;
        }
        if (pendingTypedData != null) {
            notifySignCancelled(pendingTypedData);
            pendingTypedData = null;
        }
        if (pendingTransaction != null) {
            notifyTransactionCancelled(pendingTransaction);
            pendingTransaction = null;
        }
        pendingFavorite = false;
    }

    public final void showMenu() {
        // No menu appears until a wallet has built the web view.
        if (agentWeb == null) return;

        ArrayList<MoreMenuDialog.Item> items = new ArrayList<>();
        // The first item is hidden for QKC accounts and wealth pages, and the second for wealth
        // pages and watch wallets; the last four items always appear.
        if (!wallet.getCurrentAccount().isQKC() && !isWealthDApp) {
            MoreMenuDialog.Item walletItem = new MoreMenuDialog.Item();
            walletItem.action = MoreMenuDialog.ITEM_FAVORITE;
            walletItem.iconRes = R.drawable.dapp_menu_favorite_selector;
            walletItem.titleRes = R.string.dapp_menu_favorite;
            items.add(walletItem);
        }
        if (!isWealthDApp && !wallet.isWatch()) {
            MoreMenuDialog.Item favoriteItem = new MoreMenuDialog.Item();
            favoriteItem.action = MoreMenuDialog.ITEM_AUTHORIZE;
            favoriteItem.iconRes = R.drawable.dapp_menu_white_selector;
            favoriteItem.titleRes = R.string.dapp_menu_whitelist;
            items.add(favoriteItem);
        }
        MoreMenuDialog.Item copyItem = new MoreMenuDialog.Item();
        copyItem.action = MoreMenuDialog.ITEM_WALLET;
        copyItem.iconRes = R.drawable.dapp_menu_switch;
        copyItem.titleRes = R.string.dapp_menu_switch_wallet;
        items.add(copyItem);
        MoreMenuDialog.Item openItem = new MoreMenuDialog.Item();
        openItem.action = MoreMenuDialog.ITEM_COPY_LINK;
        openItem.iconRes = R.drawable.dapp_menu_copy;
        openItem.titleRes = R.string.dapp_menu_copy_link;
        items.add(openItem);
        MoreMenuDialog.Item shareItem = new MoreMenuDialog.Item();
        shareItem.action = MoreMenuDialog.ITEM_SHARE;
        shareItem.iconRes = R.drawable.dapp_menu_share;
        shareItem.titleRes = R.string.dapp_menu_share;
        items.add(shareItem);
        MoreMenuDialog.Item reloadItem = new MoreMenuDialog.Item();
        reloadItem.action = MoreMenuDialog.ITEM_OPEN_BROWSER;
        reloadItem.iconRes = R.drawable.dapp_menu_website;
        reloadItem.titleRes = R.string.dapp_menu_open_browser;
        items.add(reloadItem);
        MoreMenuDialog menuDialog = new MoreMenuDialog(this, items);
        // The dialog is given the current favorite and authorization states, so its toggles open
        // in the matching position.
        menuDialog.setState(isFavorite(), isAuthorizedSite());
        menuDialog.setListener(new MoreMenuDialog.Listener() {
            @Override
            public void onCopy() {
                copyUrl();
            }

            @Override
            public void onOpenInBrowser() {
                openInBrowser();
            }

            @Override
            public void onOpenWallet() {
                Intent intent = new Intent(StoreWebViewActivity.this, WalletManagerActivity.class);
                intent.putExtra("key_wallet", wallet);
                intent.putExtra("key_current_type", wallet.getCurrentAccount().getType());
                intent.putExtra("key_show_only_type", true);
                StoreWebViewActivity.this.startActivityForResult(intent, 1000);
            }

            @Override
            public void onShare() {
                shareUrl();
            }

            @Override
            public void onPendingFavorite(boolean isAdded) {
                // Adding a host needs the signing path (password, ledger or watch) and completes
                // in handlePasswordInput; removing one takes effect at once.
                if (isAdded) {
                    pendingFavorite = true;
                    startSigning();
                } else {
                    String url = getCurrentUrlHost();
                    Set<String> favorites = AppPrefs.getFavorites(getApplicationContext());
                    favorites.remove(url);
                    AppPrefs.putFavorites(getApplicationContext(), favorites);
                }
            }

            @Override
            public void onFavoriteToggled(boolean isAdded) {
                DAppFavoriteRepository repository = new DAppFavoriteRepository(getApplicationContext());
                DAppFavorite dAppFavorite = new DAppFavorite(dApp);
                // The JSON is built before the name and icon defaults are filled in below.
                String json = new Gson().toJson(dAppFavorite);
                if (isAdded) {
                    if (TextUtils.isEmpty(dAppFavorite.getName())) {
                        dAppFavorite.setName(DAppFormatter.getHost(dAppFavorite.getUrl()));
                    }
                    if (TextUtils.isEmpty(dAppFavorite.getIconUrl())) {
                        dAppFavorite.setIconUrl(DAppFormatter.getIconUrl(getApplicationContext(), dAppFavorite.getUrl()));
                    }
                    // The local list and the RxBus event (1121 for add, 1122 for remove) change
                    // only when the database write succeeds.
                    if (repository.insert(dAppFavorite)) {
                        if (dAppFavorites == null) {
                            dAppFavorites = new ArrayList<>();
                        }
                        dAppFavorites.add(dAppFavorite);
                        RxBus.get().send(1121, json);

                        AnalyticsTracker.trackFavoriteAdd(getApplicationContext(), dApp.getUrl(), wallet.getCurrentAddress());
                    }
                } else if (repository.deleteByUrl(dAppFavorite.getUrl())) {
                    if (dAppFavorites != null) {
                        dAppFavorites.remove(dAppFavorite);
                    }
                    RxBus.get().send(1122, json);

                    AnalyticsTracker.trackFavoriteRemove(getApplicationContext(), dApp.getUrl(), wallet.getCurrentAddress());
                }
            }
        });
        menuDialog.showDialog();
    }

    /**
     * Compares the launch URL of dApp, not the page currently shown, against each favorite URL,
     * and returns on the first match.
     */
    public final boolean isFavorite() {
        if (dAppFavorites == null || dAppFavorites.isEmpty()) {
            return false;
        }
        boolean isFavorite = false;
        String currentUrl = dApp.getUrl();
        for (DAppFavorite dAppFavorite : dAppFavorites) {
            if (TextUtils.equals(currentUrl, dAppFavorite.getUrl())) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    /**
     * Checks the host of the page currently shown, so following a link to another host drops
     * authorization for requests from there.
     */
    public final boolean isAuthorizedSite() {
        boolean isAuthorizedSite = false;
        String url = getCurrentUrlHost();
        Set<String> favorites = AppPrefs.getFavorites(getApplicationContext());
        isAuthorizedSite = favorites.contains(url);
        return isAuthorizedSite;
    }

    public void openInBrowser() {
        if (agentWeb != null) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            // The "http" prefix also admits https; other schemes and empty URLs are ignored.
            if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    public void shareUrl() {
        if (agentWeb != null) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dapp_menu_share));
            intent.putExtra(Intent.EXTRA_TEXT, url);
            // NEW_TASK is set on the shared intent before it is wrapped in a chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getString(R.string.dapp_menu_share)));
        }
    }

    public void copyUrl() {
        if (agentWeb != null) {
            String url = agentWeb.getWebCreator().getWebView().getUrl();
            ClipboardManager clipboardManager = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            // When the clipboard service is unavailable nothing is copied and no toast appears.
            if (clipboardManager != null) {
                ClipData clipData = ClipData.newPlainText(getString(R.string.dapp_link_label), url);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast(this, R.string.dapp_link_copied);
            }
        }
    }

    public final void cancelAndReset() {
        setLoadingVisible(false);
        resetPendingRequests();
    }

    public void notifyTransactionCancelled(Transaction transaction) {
        // Each cancel produces a call such as onSignError(7, "cancelled") for leafPosition 7.
        String callback = "onSignError(%1$s, \"%2$s\")";
        String text = "cancelled";
        evaluateJsCallback(transaction.leafPosition, callback, text);
    }

    public void notifyTrxCancelled(TrxTransaction transaction) {
        String callback = "onSignError(%1$s, \"%2$s\")";
        String text = "cancelled";
        evaluateJsCallback(transaction.leafPosition, callback, text);
    }

    public void notifySignCancelled(Message message) {
        String callback = "onSignError(%1$s, \"%2$s\")";
        String text = "cancelled";
        evaluateJsCallback(message.leafPosition, callback, text);
    }

    public void notifyTrxSuccess(long id, String signedTx) {
        // Unlike the other success calls, this format inserts the value without quotes.
        String callback = "onSignSuccessful(%1$s, %2$s)";
        evaluateJsCallback(id, callback, signedTx);
    }

    public void notifyRawSuccess(Message<String> message, String signHash) {
        // For example, leafPosition 7 and signature "0xab" give onSignSuccessful(7, "0xab").
        String callback = "onSignSuccessful(%1$s, \"%2$s\")";
        evaluateJsCallback(message.leafPosition, callback, signHash);
    }

    public void notifyPersonalSuccess(Message personalMessage, String signHex) {
        String callback = "onSignSuccessful(%1$s, \"%2$s\")";
        evaluateJsCallback(personalMessage.leafPosition, callback, signHex);
    }

    public void notifyHashSuccess(Message personalMessage, String signHex) {
        String callback = "onSignSuccessful(%1$s, \"%2$s\")";
        evaluateJsCallback(personalMessage.leafPosition, callback, signHex);
    }

    public final void evaluateJsCallback(long callbackId, String callback, String data) {
        // The id fills %1$s and the data fills %2$s. Formatting happens on the caller's thread and
        // only the WebView call is posted to the UI thread.
        final String finalCallback = String.format(callback, callbackId, data);
        runOnUiThread(() -> {
            // Above API 18 the script runs through evaluateJavascript with its result ignored;
            // older versions load it as a javascript: URL.
            if (Build.VERSION.SDK_INT > 18) {
                agentWeb.getWebCreator().getWebView().evaluateJavascript(finalCallback, value -> {
                });
            } else {
                agentWeb.getWebCreator().getWebView().loadUrl("javascript:" + finalCallback);
            }
        });
    }

    public void notifyTransactionSigned(Transaction transaction, String signHex) {
        String callback = "onSignSuccessful(%1$s, \"%2$s\")";
        evaluateJsCallback(transaction.leafPosition, callback, signHex);
    }

    public void notifyTransactionSuccess(Transaction transaction, String signedTx) {
        // The ETH success reply has the same format as the signed-transaction reply.
        notifyTransactionSigned(transaction, signedTx);
    }

    public final void onDAppChanged(QWRecentDApp dApp) {
        // Replaces the dApp used for later URL and analytics lookups and posts it as JSON through
        // EventBus.
        this.dApp = dApp;
        Gson gson = new Gson();
        String json = gson.toJson(this.dApp);
        MessageEvent messageEvent = new MessageEvent(json);
        EventBus.getDefault().post(messageEvent);
    }

    public void onNetworkChanged() {
        setLoadingVisible(false);
        resetPendingRequests();
    }

    public void switchNetwork(QWRecentDApp dApp, int assetType) {
        // The saved result comes back through recentDAppResult into onDAppChanged.
        viewModel.saveRecentDApp(dApp, assetType);
    }

    public final void updateFavorites(List<DAppFavorite> dAppFavorites) {
        // Copies the list so local adds and removes in showMenu do not alter the list held by the
        // LiveData.
        this.dAppFavorites = new ArrayList<>(dAppFavorites);
    }

    public final void onWalletChanged(QWWallet wallet) {
        // Below API 21, a Conscrypt provider named "Okhttp" is inserted at top priority, and only
        // if none with that name exists yet.
        if (Build.VERSION.SDK_INT < 21 && Security.getProvider("Okhttp") == null) {
            Security.insertProviderAt(new OpenSSLProvider("Okhttp"), 1);
        }

        // A null wallet is stored and nothing else happens, so the page stays unloaded.
        this.wallet = wallet;
        if (wallet != null) {
            if (!isWealthDApp) {
                viewModel.fetchFavoriteDApps(wallet.getCurrentAccount().getType());
                // switch network
                if (!wallet.getCurrentAccount().isQKC()) {
                    switchNetwork(dApp, this.wallet.getCurrentAccount().getType());
                }
            }

            // create agent web
            agentWeb = agentWebBuilder.ready().go(dApp.getUrl());

            // Each delivery builds a fresh AgentWeb from the same builder and loads the dApp URL.
            IAgentWebSettings settings = agentWeb.getAgentWebSettings();
            settings.getWebSettings().setUseWideViewPort(true);
            settings.getWebSettings().setLoadWithOverviewMode(true);
            String appName = getResources().getString(R.string.app_name);
            String userAgent = buildUserAgent(getApplicationContext(), settings.getWebSettings(), appName);
            settings.getWebSettings().setUserAgentString(userAgent);
            settings.getWebSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            ProviderConfig providerConfig = new ProviderConfig(getApplicationContext());
            // The provider is chosen by address format: TRON addresses get chain id 1, coin type
            // 195 and the TRX RPC path; ETH addresses get the configured chain id and a
            // lower-cased address; anything else gets coin type 99999999, the network id and the
            // lower-cased share address.
            if (AddressFormatValidator.isTronAddress(wallet.getCurrentAddress())) {
                providerConfig.setChainId(1);
                providerConfig.setRpcUrl(AppConfig.trxUrl + "wallet/");
                providerConfig.setCoinType(195);
                providerConfig.setWalletAddress(wallet.getCurrentAddress());
            } else if (AddressValidator.isEthAddress(wallet.getCurrentAddress())) {
                providerConfig.setChainId((int) AppConfig.chainId);
                providerConfig.setRpcUrl(AppConfig.ethUrl);
                providerConfig.setWalletAddress(wallet.getCurrentAddress().toLowerCase());
            } else {
                providerConfig.setCoinType(99999999);
                providerConfig.setChainId(AppConfig.networkId.intValue());
                providerConfig.setRpcUrl(AppConfig.qkcUrl);
                providerConfig.setWalletAddress(wallet.getCurrentShareAddress().toLowerCase());
            }
            agentWebHelper.setConfig(providerConfig);
            agentWebHelper.setWebSettings(settings.getWebSettings());
            if (AddressFormatValidator.isTronAddress(wallet.getCurrentAddress())) {
                // TRON wallets expose only the ledger callback through WatchJSInterface; all other
                // wallets expose the four signing callbacks. Both are registered under the name
                // "qpocket".
                agentWeb.getJsInterfaceHolder().addJavaObject("qpocket", new WatchJSInterface(agentWeb, ledgerCallback));
            } else {
                agentWeb.getJsInterfaceHolder().addJavaObject("qpocket", new SignCallbackJSInterface(agentWeb, transactionSignCallback, personalSignCallback, trxSignCallback, typedDataCallback));
            }
            agentWebHelper.bindAgentWeb(agentWeb);
            agentWeb.getWebCreator().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);

            // ethBalance is refreshed only for ETH accounts, so it keeps its previous value after
            // switching to any other account type.
            if (this.wallet.getCurrentAccount().isEth()) {
                Collection<QWBalance> qwBalances = this.wallet.getCurrentAccount().getBalances();
                if (qwBalances != null && !qwBalances.isEmpty()) {
                    for (QWBalance qwBalance : qwBalances) {
                        if (qwBalance.getQWToken() != null && "eth".equals(qwBalance.getQWToken().getSymbol())) {
                            ethBalance = HexUtils.parseBigInteger(qwBalance.getBalance());
                        }
                    }
                }
            }
        }
    }

    public void onTypedSignResult(String sign) {
        // Typed-data replies reuse the personal success format and are addressed by
        // pendingTypedData's leafPosition.
        notifyPersonalSuccess(pendingTypedData, sign);
        pendingTypedData = null;
    }

    public final String buildUserAgent(Context context, WebSettings settings, String suffix) {
        // Builds a fixed Mozilla/Android prefix and adds the WebView's own agent with the app
        // marker inserted. For example, app name "Wallet" with versionName "2.1" inserts
        // "Wallet/2.1". A missing package info throws IllegalStateException.
        final String userAgent = "Mozilla/5.0" + " (Linux; Android " + Build.VERSION.RELEASE + ") ";
        final String webSettings = settings.getUserAgentString();
        final String packageName = context.getPackageName();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Unable find package details for Focus", e);
        }
        suffix = suffix + '/' + version;
        return userAgent + buildUserAgentSuffix(webSettings, suffix);
    }

    /**
     * Appends a custom suffix to the WebKit user agent string.
     * <p>
     * We try to append it right before the Chrome/... String - so that it e.g. appears before the
     * Mobile Safari/... String if possible.
     *
     * @return the new suffix, or just the default suffix if the Chrome WebKit identifier String couldn't be found.
     */
    public String buildUserAgentSuffix(@NonNull String userAgent, @NonNull String suffixToAdd) {
        // Everything before "AppleWebKit" is dropped, since buildUserAgent supplies its own
        // prefix. For example, "… AppleWebKit/x (KHTML, like Gecko) Chrome/y Mobile Safari/z"
        // becomes "AppleWebKit/x (KHTML, like Gecko) Wallet/2.1 Chrome/y Mobile Safari/z".
        int minSpace = userAgent.indexOf("AppleWebKit");

        if (minSpace == -1) { // Unknown user agent format
            // Without "AppleWebKit", the text after the first ")" and one following character is
            // kept. For example, "Foo (bar)" has ")" at 8, gives 10, and 10 ≥ 9 returns only the
            // suffix. With no ")" at all the start becomes 1.
            minSpace = userAgent.indexOf(")") + 2;
            if (minSpace >= userAgent.length()) {
                return suffixToAdd;
            }
        }

        // Splitting on single spaces and rejoining with single spaces keeps the original spacing.
        String[] uaParts = userAgent.substring(minSpace).split(" ");

        for (int i = 0; i < uaParts.length; i++) {
            if (uaParts[i].startsWith("Chrome")) {
                uaParts[i] = suffixToAdd + " " + uaParts[i];
                return TextUtils.join(" ", uaParts);
            }
        }

        // WebKit Chrome identifier couldn't be found. Just glue our suffix to the end then.
        return TextUtils.join(" ", uaParts) + " " + suffixToAdd;
    }

    public final void downloadFile(String url, String mimeType, String contentDisposition) {
        String scheme = Uri.parse(url).getScheme();
        // Web URLs are handed to another app through a chooser, and only when some app resolves
        // the intent; data URLs are saved locally after the storage permissions.
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.dapp_open_with)));
            }
        } else {
            PermissionHelper permissionHelper = new PermissionHelper(this);
            if (!permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) || !permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The permission request completes later, so the save happens in its callback and
                // the return below stops a second save.
                permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> {
                    if (granted) {
                        if (FileSaver.save(url, mimeType, contentDisposition)) {
                            ToastUtils.showToast(this, R.string.dapp_file_saved);
                        }
                    } else {
                        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        String message = PermissionMessageUtils.getDeniedMessage(getApplicationContext(), permissions);
                        // A denial shows a message naming both storage permissions, and nothing is
                        // saved.
                        ToastUtils.showMessage(this, message);
                    }
                });
                return;
            }
            if (FileSaver.save(url, mimeType, contentDisposition)) {
                ToastUtils.showToast(this, R.string.dapp_file_saved);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the wallet picker opened from the menu. Any result with this code returns
        // here, and a switch is done only when the picker reports a new choice.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            boolean shouldChangeWallet = data.getBooleanExtra("key_choose_new_wallet", false);
            if (shouldChangeWallet && viewModel != null) {
                // clear web view
                LinearLayout linearLayout = findViewById(R.id.store_web_container);
                // The old WebView is removed and the builder rebuilt; loadWallet then delivers the
                // new wallet to onWalletChanged, which loads the page again. The stored host set
                // is emptied as well.
                linearLayout.removeAllViews();

                // create agent web
                initAgentWeb();

                // load wallet
                viewModel.loadWallet();

                AppPrefs.putFavorites(getApplicationContext(), new HashSet<>());
            }
            return;
        }

        // Signing results are ignored when no web view exists to reply to.
        if (agentWeb == null) return;

        if (1002 == requestCode) {
            if (resultCode == RESULT_OK) {
                // With request code 1002, an OK result carries either a broadcast transaction hash
                // or a signature with optional unsigned data.
                String signedData = data.getStringExtra("key_sign_hash");
                String txHash = data.getStringExtra("key_transaction_hash");
                if (!TextUtils.isEmpty(txHash)) {
                    if (pendingTrxTransaction != null) {
                        notifyTrxSuccess(pendingTrxTransaction.leafPosition, txHash);
                        if (isWealthDApp) {
                            BigInteger amount = pendingTrxTransaction.callValue;
                            if (amount == null) {
                                amount = BigInteger.ZERO;
                            }
                            String formatAmount = FeeCalculator.formatUnits(amount.toString());
                            String meta = ChannelUtils.buildSignMeta(getApplicationContext(), false, getTokenSymbol(), formatAmount);
                            AnalyticsTracker.trackSignedTx(getApplicationContext(), 195, getTokenSymbol(), formatAmount, meta);

                            checkDashboardAddress(pendingTrxTransaction.payload);
                        } else {
                            checkNetworkAfterSign();
                        }
                    } else if (pendingTransaction != null) {
                        notifyTransactionSuccess(pendingTransaction, txHash);
                        if (isWealthDApp) {
                            BigInteger value = pendingTransaction.value;
                            if (value == null) {
                                value = BigInteger.ZERO;
                            }
                            String formatAmount = FeeCalculator.formatAmount(value.toString(), UnitConverter.Unit.SUN);
                            String meta = ChannelUtils.buildSignMeta(getApplicationContext(), false, "eth", formatAmount);
                            AnalyticsTracker.trackSignedTx(getApplicationContext(), 60, "eth", formatAmount, meta);

                            checkDashboardAddress(pendingTransaction.payload);
                        } else {
                            checkNetworkAfterSign();
                        }
                    }
                    // The answered fields are cleared before resetPendingRequests, so only other
                    // pending requests receive a cancel.
                    pendingTrxTransaction = null;
                    pendingTransaction = null;
                    resetPendingRequests();
                } else if (!TextUtils.isEmpty(signedData)) {
                    String trxMetaData = data.getStringExtra("key_sign_data");
                    // A TRX transaction needs both the signature and the unsigned bytes; it is
                    // assembled the same way as finishTrxSign and sent through sendFeeTransaction.
                    if (pendingTrxTransaction != null && !TextUtils.isEmpty(trxMetaData)) {
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        try {
                            TransactionParser transaction = TransactionParser.parseFrom(HexUtils.hexToBytes(trxMetaData));
                            TransactionParser.Builder builder = transaction.toBuilder();
                            List<TransactionParser.Contract> rets = transaction.getRawData().getContractList();
                            for (int i = 0; i < rets.size(); i++) {
                                builder.addSignature(ByteString.copyFrom(signature));
                            }
                            TransactionParser transactionSigned = builder.build();

                            TransactionResult transactionResult = new TransactionResult();
                            transactionResult.setHash(HexUtils.encode(Sha256Hash.hash(transactionSigned.getRawData().toByteArray())));
                            JSONObject jsonObject = new JSONObject(pendingTrxTransaction.payload);
                            JSONArray signatureArray = new JSONArray();
                            for (ByteString bs : transactionSigned.getSignatureList()) {
                                signatureArray.put(HexUtils.toHexString(bs.toByteArray()));
                            }
                            jsonObject.put("signature", signatureArray);
                            transactionResult.setRawTx(jsonObject.toString());
                            sendFeeTransaction(transactionResult, false);
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (pendingRawMessage != null) {
                        onRawSignResult(signedData);
                    } else if (pendingTransaction != null && !TextUtils.isEmpty(trxMetaData)) {
                        // The ETH signature is combined with the configured chain id, applied to
                        // the unsigned bytes, and hashed with Keccak-256. sendTransaction then
                        // broadcasts it for an authorized host or opens the confirmation page.
                        Sign.SignatureData signatureKey = CaptureSignActivity.buildSignature(HexUtils.hexToBytes(signedData), HexUtils.parseBigInteger("" + AppConfig.chainId));
                        byte[] signedTx = Secp256k1Signer.sign(HexUtils.hexToBytes(trxMetaData), signatureKey);
                        byte[] txHashBytes = org.web3j.crypto.Hash.sha3(signedTx);
                        TransactionResult transactionResult = new TransactionResult();
                        transactionResult.setGasPrice(pendingTransaction.gasPrice);
                        transactionResult.setGasLimit(new BigInteger("" + pendingTransaction.gasLimit));
                        transactionResult.setHash(HexUtils.toHexString(txHashBytes));
                        transactionResult.setRawTx(HexUtils.toHexString(signedTx));
                        sendTransaction(transactionResult, false);
                    } else if (pendingPersonalMessage != null) {
                        // response need to add 27
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        // A recovery byte of 0 or 1 becomes 27 or 28. The signature must hold at
                        // least 65 bytes or indexing throws.
                        signature[64] += 27;
                        onPersonalSignResult(HexUtils.toHexString(signature));
                    } else if (pendingHashMessage != null) {
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        signature[64] += 27;
                        onHashSignResult(HexUtils.toHexString(signature));
                    } else if (pendingTypedData != null) {
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        signature[64] += 27;
                        onTypedSignResult(HexUtils.toHexString(signature));
                    } else {
                        // A signature that matches no pending request cancels everything.
                        resetPendingRequests();
                    }
                }
            } else {
                // A cancelled or failed signing activity cancels every pending request.
                resetPendingRequests();
            }
        }
        if (2020 == requestCode) {
            if (resultCode == RESULT_OK) {
                // With request code 2020, key_sign_data carries the signature and key_sign_tx the
                // unsigned transaction. Each handled case returns, so only unmatched or
                // unsuccessful results fall through to the reset.
                String signedData = data.getStringExtra("key_sign_data");
                if (!TextUtils.isEmpty(signedData)) {
                    String trxMetaData = data.getStringExtra("key_sign_tx");

                    if (pendingTrxTransaction != null && !TextUtils.isEmpty(trxMetaData)) {
                        finishTrxSign(signedData, trxMetaData);
                        return;
                    }
                    if (pendingRawMessage != null) {
                        onRawSignResult(signedData);
                        return;
                    }
                    if (pendingTransaction != null && !TextUtils.isEmpty(trxMetaData)) {
                        // Unlike code 1002, the signature here is built without the chain id.
                        Sign.SignatureData signatureKey = TransactionCreateActivity.toSignature(HexUtils.hexToBytes(signedData));
                        byte[] signedTx = Secp256k1Signer.sign(HexUtils.hexToBytes(trxMetaData), signatureKey);
                        byte[] txHashBytes = org.web3j.crypto.Hash.sha3(signedTx);
                        TransactionResult transactionResult = new TransactionResult();
                        transactionResult.setGasPrice(pendingTransaction.gasPrice);
                        transactionResult.setGasLimit(new BigInteger("" + pendingTransaction.gasLimit));
                        transactionResult.setHash(HexUtils.toHexString(txHashBytes));
                        transactionResult.setRawTx(HexUtils.toHexString(signedTx));
                        sendTransaction(transactionResult, false);
                        return;
                    }
                    if (pendingPersonalMessage != null) {
                        // response need to add 27
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        signature[64] += 27;
                        onPersonalSignResult(HexUtils.toHexString(signature));
                        return;
                    }
                    if (pendingHashMessage != null) {
                        byte[] signature = HexUtils.hexToBytes(signedData);
                        signature[64] += 27;
                        onHashSignResult(HexUtils.toHexString(signature));
                        return;
                    }
                }
            }
            // Typed data and every unmatched case end here, so the page gets a cancel.
            resetPendingRequests();
        }
    }

    public final void showErrorCode(int errorCode) {
        // Only positive codes other than 20606 are shown, with the code formatted into the
        // message; zero and negative codes are silent.
        if (errorCode > 0 && errorCode != 20606) {
            String message = getString(R.string.market_share_reward);
            String msg = String.format(message, "" + errorCode);
            ToastUtils.showErrorToast(this, msg);
        }
    }

    /**
     * Requires pendingTrxTransaction, whose JSON payload gets the new "signature" array.
     */
    public final void finishTrxSign(String signedData, String trxMetaData) {
        byte[] signature = HexUtils.hexToBytes(signedData);
        try {
            TransactionParser transaction = TransactionParser.parseFrom(HexUtils.hexToBytes(trxMetaData));
            TransactionParser.Builder builder = transaction.toBuilder();
            List<TransactionParser.Contract> rets = transaction.getRawData().getContractList();
            // The same signature is added once per contract in the raw data. For example, a
            // transaction with two contracts gets two identical entries.
            for (int i = 0; i < rets.size(); i++) {
                builder.addSignature(ByteString.copyFrom(signature));
            }
            TransactionParser transactionSigned = builder.build();

            TransactionResult transactionResult = new TransactionResult();
            // The hash is the hex SHA-256 of the raw data, so signatures do not change it.
            transactionResult.setHash(HexUtils.encode(Sha256Hash.hash(transactionSigned.getRawData().toByteArray())));
            JSONObject jsonObject = new JSONObject(pendingTrxTransaction.payload);
            JSONArray signatureArray = new JSONArray();
            for (ByteString bs : transactionSigned.getSignatureList()) {
                signatureArray.put(HexUtils.toHexString(bs.toByteArray()));
            }
            jsonObject.put("signature", signatureArray);
            transactionResult.setRawTx(jsonObject.toString());
            // Passing false keeps the host out of the confirmation page. A parse error is only
            // printed and leaves the TRX request pending.
            sendFeeTransaction(transactionResult, false);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
