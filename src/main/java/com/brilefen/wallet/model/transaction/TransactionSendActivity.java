/*
 * The static entry points pack the display fields and the signed payload into an intent and start
 * this screen for a result, and initData reads them back into the views. Confirming calls send,
 * which either hands the TRON page payload straight back or asks the injected TransactionViewModel
 * to broadcast it according to the account type. The view model's result and error streams,
 * observed in onCreate, end in onSent or onSendFailed. Only a non-empty hash closes the screen
 * with a result; a failure leaves it open so the user can try again.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.rx.SendFinishEvent;
import com.selmedex.qpocket.R;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

import unnamed.ActivityInjector;
import unnamed.FeeCalculator;
import unnamed.NetworkUtils;
import unnamed.ToastUtils;

/**
 * Shows a signed transaction (amount, from, to, fee) for a last check and broadcasts it on
 * confirmation. The caller gets RESULT_OK with the transaction hash under "key_transaction_hash":
 * the send screen under request code 2002, which it answers by going back to the main screen,
 * other callers under 1002. A TRON transaction signed for a DApp page is handed back as signed
 * JSON, since the page broadcasts it.
 */
public class TransactionSendActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1002;

    @Inject
    public TransactionModelFactory viewModelFactory;
    public TransactionViewModel viewModel;

    /**
     * Read from the intent in initData and kept here for reference.
     */
    public String txHash;
    /**
     * The payload that send either broadcasts or hands back unchanged.
     */
    public String signedTx;
    /**
     * Selects the broadcast call: 1 QuarkChain, 2 Ethereum, 3 TRON, and any other value Bitcoin.
     */
    public int accountType;
    /**
     * When true, a successful send closes the screen without the success toast.
     */
    public boolean notToast;
    public View loadingView;

    public static void start(Activity activity, String from, String to, String amount, String fee, String txHash,
                             String signedTx, String amountName, int accountType, boolean notToast, int source,
                             String symbol, String tokenAddress) {
        // Request code 2002 marks the send screen as the caller, and the empty note keeps the note
        // view hidden.
        open(activity, from, to, amount, fee, txHash, signedTx, amountName, accountType, notToast, source, symbol, tokenAddress, "", 2002);
    }

    /** For QuarkChain, whose fee is paid in a gas token: gasSymbol names it. */
    public static void startQkc(Activity activity, String from, String to, String amount, String fee, String txHash,
                                String signedTx, String amountName, int accountType, boolean notToast, int source,
                                String symbol, String tokenAddress, String gasSymbol) {
        // The gas symbol travels as the note, so it appears under the fee.
        open(activity, from, to, amount, fee, txHash, signedTx, amountName, accountType, notToast, source, symbol, tokenAddress, gasSymbol, 2002);
    }

    public static void launch(Activity activity, String from, String to, String amount, String fee, String txHash,
                              String signedTx, String amountName, int accountType, boolean notToast, int source,
                              String symbol, String tokenAddress) {
        launch(activity, from, to, amount, fee, txHash, signedTx, amountName, accountType, notToast, source, symbol, tokenAddress, "");
    }

    /** A note shown under the fee, e.g. the gas token or the site that asks for the transaction. */
    public static void launchWithNote(Activity activity, String from, String to, String amount, String fee, String txHash,
                                      String signedTx, String amountName, int accountType, boolean notToast, int source,
                                      String symbol, String tokenAddress, String note) {
        launch(activity, from, to, amount, fee, txHash, signedTx, amountName, accountType, notToast, source, symbol, tokenAddress, note);
    }

    public static void launch(Activity activity, String from, String to, String amount, String fee, String txHash,
                              String signedTx, String amountName, int accountType, boolean notToast, int source,
                              String symbol, String tokenAddress, String note) {
        // Other callers receive the result under REQUEST_CODE.
        open(activity, from, to, amount, fee, txHash, signedTx, amountName, accountType, notToast, source, symbol, tokenAddress, note, REQUEST_CODE);
    }

    private static void open(Activity activity, String from, String to, String amount, String fee, String txHash,
                             String signedTx, String amountName, int accountType, boolean notToast, int source,
                             String symbol, String tokenAddress, String note, int requestCode) {
        // The extra keys written here must match the ones initData reads. Changing only one side
        // leaves a view empty or a default in place.
        Intent intent = new Intent(activity, TransactionSendActivity.class);
        intent.putExtra("key_from", from);
        intent.putExtra("key_to", to);
        intent.putExtra("key_amount", amount);
        intent.putExtra("key_fee", fee);
        intent.putExtra("key_tx_hash", txHash);
        intent.putExtra("key_signed_tx", signedTx);
        intent.putExtra("key_amount_name", amountName);
        intent.putExtra("key_account_type", accountType);
        intent.putExtra("key_not_toast", notToast);
        intent.putExtra("key_symbol", symbol);
        intent.putExtra("key_note", note);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_send;
    }

    @Override
    public int getTitleRes() {
        return R.string.transaction_send_title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs first because viewModelFactory is the injected field that the
        // ViewModelProvider below needs.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        // Both streams end the loading state. A hash goes to onSent, and any error goes to
        // onSendFailed.
        viewModel.sendResult().observe(this, this::onSent);
        viewModel.sendError().observe(this, error -> onSendFailed());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.transaction_send_title);
        Intent intent = getIntent();
        txHash = intent.getStringExtra("key_tx_hash");
        signedTx = intent.getStringExtra("key_signed_tx");
        // A missing account type means 1, which is the QuarkChain broadcast path.
        accountType = intent.getIntExtra("key_account_type", 1);
        notToast = intent.getBooleanExtra("key_not_toast", false);

        // The amount name takes precedence over the symbol, and the unit is upper-cased. For
        // example, amount 1.5 with name qkc shows "1.5 QKC"; with neither name nor symbol only the
        // amount shows.
        String unit = intent.getStringExtra("key_amount_name");
        if (TextUtils.isEmpty(unit)) {
            unit = intent.getStringExtra("key_symbol");
        }
        String amount = intent.getStringExtra("key_amount");
        ((TextView) findViewById(R.id.send_amount)).setText(TextUtils.isEmpty(unit) ? amount : amount + " " + unit.toUpperCase());
        ((TextView) findViewById(R.id.send_from)).setText(intent.getStringExtra("key_from"));
        ((TextView) findViewById(R.id.send_to)).setText(intent.getStringExtra("key_to"));
        ((TextView) findViewById(R.id.send_fee)).setText(intent.getStringExtra("key_fee"));
        TextView noteView = findViewById(R.id.send_note);
        String note = intent.getStringExtra("key_note");
        noteView.setText(note);
        // An empty or missing note hides the note view.
        noteView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

        loadingView = findViewById(R.id.send_loading);
        findViewById(R.id.send_confirm).setOnClickListener(v -> send());
    }

    public final void send() {
        // A TRON transaction for a page goes back signed; the page broadcasts it.
        if (accountType == 3 && FeeCalculator.isTrxPayload(signedTx)) {
            finishWithResult(signedTx);
            return;
        }
        // Checked before the loader appears, so an offline tap gives a toast and leaves the screen
        // idle.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(this, R.string.no_network_connection);
            return;
        }
        // The loader stays visible until onSent or onSendFailed hides it.
        loadingView.setVisibility(View.VISIBLE);
        switch (accountType) {
            case 1:
                viewModel.sendQkcTransaction(signedTx);
                break;
            case 2:
                viewModel.sendEthTransaction(signedTx);
                break;
            case 3:
                viewModel.sendRawTransaction(signedTx);
                break;
            default:
                viewModel.sendBtcTransaction(signedTx);
                break;
        }
    }

    /**
     * A null or empty hash is handled as a failure. On success a SendFinishEvent is posted on the
     * default EventBus, and then the hash is returned to the caller.
     */
    public final void onSent(String hash) {
        loadingView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(hash)) {
            onSendFailed();
            return;
        }
        if (!notToast) {
            ToastUtils.showToast(this, R.string.transaction_send_success);
        }
        EventBus.getDefault().post(new SendFinishEvent());
        finishWithResult(hash);
    }

    /**
     * Only hides the loader and shows a toast. The screen stays open with the same signed
     * transaction, so the user can confirm again.
     */
    public final void onSendFailed() {
        loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(this, R.string.transaction_send_failed);
    }

    /**
     * Used both for broadcast hashes and, on the TRON page path, for the signed payload itself,
     * always under the same extra key.
     */
    public final void finishWithResult(String hash) {
        Intent data = new Intent();
        data.putExtra("key_transaction_hash", hash);
        setResult(RESULT_OK, data);
        finish();
    }
}
