/*
 * Shows one transaction's details from plain string and boolean extras, so the screen needs no
 * database object. fill turns a QWTransaction and an optional token into those extras, using
 * TransactionRowFormatter for direction, amount and time, and initData reads them back into the
 * views. When no fee came with the extras, the fee is fetched through the injected dataSource and
 * shown once it arrives.
 */
package com.brilefen.wallet.model.transaction;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.base.BaseActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.rx.RxBus;
import com.selmedex.qpocket.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import unnamed.ActivityInjector;
import unnamed.AddressFormatter;
import unnamed.HexUtils;
import unnamed.ToastUtils;

/**
 * One transaction: hash, status, amount, fee, sender, receiver, block and time. A fee the list did
 * not know yet is fetched from the chain and sent on bus code 1113 as [hash, fee] so the lists
 * show it too. A tap on the hash copies it.
 */
public class TransactionDetailCostActivity extends BaseActivity {

    /**
     * These keys are package-visible so other screens in this package can reuse fill and the same
     * extras.
     */
    static final String KEY_HASH = "key_tx_hash";
    static final String KEY_STATUS = "key_tx_status";
    static final String KEY_DIRECTION = "key_tx_direction";
    static final String KEY_AMOUNT = "key_tx_amount";
    static final String KEY_COST = "key_tx_cost";
    static final String KEY_FROM = "key_tx_from";
    static final String KEY_TO = "key_tx_to";
    static final String KEY_BLOCK = "key_tx_block";
    static final String KEY_TIME = "key_tx_time";
    static final String KEY_TRX = "key_tx_trx";
    static final String KEY_BTC = "key_tx_btc";

    public TransactionModelFactory viewModelFactory;

    private Disposable costDisposable;
    private TextView costText;

    public static void start(Activity activity, QWTransaction transaction, QWToken token) {
        activity.startActivity(fill(new Intent(activity, TransactionDetailCostActivity.class), activity, transaction, token));
    }

    /**
     * The symbol comes from the token argument first, then the transaction's own token, then "".
     * It is upper-cased after the amount, so an amount of 1.5 with symbol "qkc" shows "1.5 QKC",
     * and a null symbol leaves "1.5 ".
     */
    static Intent fill(Intent intent, Context context, QWTransaction transaction, QWToken token) {
        // A transaction without an account stores both flags as false, so its fee uses the plain
        // format.
        QWAccount account = transaction.getAccount();
        String symbol = token != null ? token.getSymbol()
                : transaction.getToken() != null ? transaction.getToken().getSymbol() : "";
        intent.putExtra(KEY_HASH, transaction.getTxId());
        intent.putExtra(KEY_STATUS, transaction.getStatus());
        intent.putExtra(KEY_DIRECTION, TransactionRowFormatter.direction(context, transaction));
        intent.putExtra(KEY_AMOUNT, TransactionRowFormatter.amount(transaction, token) + " "
                + (symbol == null ? "" : symbol.toUpperCase()));
        intent.putExtra(KEY_COST, transaction.getCost());
        intent.putExtra(KEY_FROM, transaction.getFrom());
        intent.putExtra(KEY_TO, transaction.getTo());
        intent.putExtra(KEY_BLOCK, transaction.getBlock());
        intent.putExtra(KEY_TIME, TransactionRowFormatter.time(transaction));
        // These two flags choose the fee format in showCost.
        intent.putExtra(KEY_TRX, account != null && account.isTRX());
        intent.putExtra(KEY_BTC, account != null && account.isAllBTC());
        return intent;
    }

    /** The factory the object graph gave this screen. */
    public TransactionModelFactory factory() {
        return viewModelFactory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs first so viewModelFactory is set before the rest of creation runs.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The field stays null when the fee came with the extras or no fetch was started.
        if (costDisposable != null) {
            costDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public int getTitleRes() {
        return R.string.transaction_title_detail;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transaction_cost;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        topBar.setTitle(R.string.transaction_title_detail);
        Intent intent = getIntent();
        String hash = intent.getStringExtra(KEY_HASH);
        boolean trx = intent.getBooleanExtra(KEY_TRX, false);
        TextView hashText = findViewById(R.id.transaction_cost_hash);
        hashText.setText(hash);
        hashText.setOnClickListener(v -> copy(hash));
        String status = intent.getStringExtra(KEY_STATUS);
        ((TextView) findViewById(R.id.transaction_cost_status)).setText(
                "false".equals(status) ? R.string.transaction_failed : R.string.transaction_succeeded);
        ((TextView) findViewById(R.id.transaction_cost_direction)).setText(intent.getStringExtra(KEY_DIRECTION));
        ((TextView) findViewById(R.id.transaction_cost_amount)).setText(intent.getStringExtra(KEY_AMOUNT));
        ((TextView) findViewById(R.id.transaction_cost_from)).setText(intent.getStringExtra(KEY_FROM));
        ((TextView) findViewById(R.id.transaction_cost_to)).setText(intent.getStringExtra(KEY_TO));
        // The block is shown as a decimal number parsed from its stored string; a null or empty
        // block stays blank.
        String block = intent.getStringExtra(KEY_BLOCK);
        ((TextView) findViewById(R.id.transaction_cost_block)).setText(
                TextUtils.isEmpty(block) ? "" : HexUtils.parseBigInteger(block).toString());
        ((TextView) findViewById(R.id.transaction_cost_time)).setText(intent.getStringExtra(KEY_TIME));
        costText = findViewById(R.id.transaction_cost_fee);

        // The fee is fetched only when none was passed, the hash is known and the factory is
        // present.
        String cost = intent.getStringExtra(KEY_COST);
        if (!TextUtils.isEmpty(cost)) {
            showCost(cost, trx);
        } else if (!TextUtils.isEmpty(hash) && factory() != null) {
            // The fee is fetched on the io scheduler with the TRX flag and both addresses, and
            // handled on the main thread. The disposable is kept so onDestroy can cancel it.
            costDisposable = factory().dataSource.estimateTransactionFee(getApplicationContext(), hash, trx,
                    intent.getStringExtra(KEY_FROM), intent.getStringExtra(KEY_TO))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fee -> {
                        showCost(fee, trx);
                        RxBus.get().send(1113, new String[]{hash, fee});
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * The TRX flag is checked first, so an account flagged as both TRX and BTC shows TRX. With
     * neither flag set, formatBalance is used with no unit added.
     */
    private void showCost(String hexCost, boolean trx) {
        String fee = trx ? AddressFormatter.formatTrxBalance(hexCost) + " TRX" : getIntent().getBooleanExtra(KEY_BTC, false)
                ? AddressFormatter.formatBtcAmount(hexCost) + " BTC" : AddressFormatter.formatBalance(hexCost);
        costText.setText(fee);
    }

    private void copy(String text) {
        // A missing clipboard service or a null hash skips both the copy and the toast.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("hash", text));
            ToastUtils.showToast(this, R.string.transaction_hash_copied);
        }
    }
}
