/*
 * Scans QR codes for offline signing and acts on them in one of two roles, fixed at creation by
 * the cold-wallet preference. In the cold role, a scanned request is checked against the wallet
 * and gathered into the transaction bean, across several QR pages for coin type 0.
 * TransactionViewModel signs it after the password dialog, and the signatures are re-encoded as
 * JSON for SignMessageShowActivity. In the other role, a scanned reply must carry the salt of
 * messageBean, and its signature is joined with txString into a signed transaction that is sent,
 * handed to TransactionSendActivity or returned to the caller. Every scanned text is Base64 over
 * JSON, and any exception while handling it shows an error and restarts scanning.
 */
package com.selmedex.qpocket.model.wallet;

import com.selmedex.qpocket.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.model.main.CaptureActivity;
import com.brilefen.wallet.model.transaction.TransactionSendActivity;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionModelFactory;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.brilefen.wallet.rx.SendFinishEvent;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import java.math.BigInteger;

import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bitcoinj.core.Sha256Hash;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ActivityInjector;
import unnamed.AppPrefs;
import unnamed.Base58Util;
import unnamed.Base64Util;
import unnamed.BtcUtxoDao;
import unnamed.HexUtils;
import unnamed.MessageDigestUtil;
import unnamed.NetworkUtils;
import unnamed.PasswordDialogHelper;
import unnamed.PrivateKeyUtil;
import unnamed.QuarkEIP155Signature;
import unnamed.SignatureCodec;
import unnamed.SignatureEncoder;
import unnamed.SignatureSerializer;
import unnamed.ToastUtils;
import unnamed.TransactionParser;

public class CaptureSignActivity extends CaptureActivity {

    /**
     * Sign request passed in as the "show_message" extra; null when started by startFromFragment,
     * and read only in the reply role.
     */
    public TransactionBean messageBean;
    /**
     * Unsigned transaction from the "tx_string" extra: the data a scanned signature is combined
     * with, or returned alongside.
     */
    public String txString;
    public View loadingView;
    public TextView statusText;
    public TransactionViewModel viewModel;
    public TransactionModelFactory viewModelFactory;

    /**
     * Starts scanning for a wallet and its current account, passing no sign request.
     */
    public static void startFromFragment(Fragment fragment, QWWallet wallet) {
        Intent intent = new Intent(fragment.getContext(), CaptureSignActivity.class);
        intent.putExtra("key_wallet", wallet);
        intent.putExtra("key_account", wallet.getCurrentAccount());
        fragment.startActivity(intent);
    }

    /**
     * Starts scanning for the reply to signRequestBean under request code 1002, so any OK result
     * set here reaches activity under that code.
     */
    public static void startForResult(Activity activity, TransactionBean signRequestBean, String txString) {
        Intent intent = new Intent(activity, CaptureSignActivity.class);
        intent.putExtra("show_message", signRequestBean);
        intent.putExtra("tx_string", txString);
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    public void handleScannedText(String text) {
        try {
            // The payload is Base64 over JSON; a decode or parse failure, like any other exception
            // below, lands in the catch, which toasts and restarts scanning.
            text = Base64Util.decode(text);
            JSONObject json = new JSONObject(text);
            if (coinTypeFlow) {
                int coinType = json.getInt("coinType");
                // Dispatches on the request's coinType; a value outside these four is ignored.
                switch (coinType) {
                    case 0:
                        handleBitcoinRequest(json);
                        break;

                    case 60:
                        handleEthRequest(json);
                        break;

                    case 99999999:
                        handleQkcRequest(json);
                        break;

                    case 195:
                        handleTrxRequest(json);
                        break;

                    default:
                        break;
                }
            } else {
                // A reply is accepted only if its salt equals the one in messageBean, so a
                // signature made for a different request is rejected before it is used.
                String salt = json.getString("salt");
                if (!TextUtils.equals(salt, messageBean.getSalt())) {
                    ToastUtils.show(this, R.string.cold_sign_invalid_request);
                    restartScanDelayed();
                    return;
                }
                // A reply carrying several signatures is acted on only for status 1, where the
                // view model sends them together with txString once a network connection is
                // confirmed.
                if (json.has("signedHashs")) {
                    JSONArray signArray = json.getJSONArray("signedHashs");
                    if (messageBean.getStatus() == 1) {
                        if (!NetworkUtils.isConnected(this.getApplicationContext())) {
                            toastAndReset(R.string.no_network);
                            return;
                        }
                        viewModel.sendSignedHashes(signArray, txString);
                    }
                } else if (json.has("signedHash")) {
                    // The status of the original request selects how the single signature is
                    // applied: 1 the legacy encoding, 2 the chain-id signature, 3 the protobuf
                    // transaction, 4 raw data that may span several QR pages.
                    String signHash = json.getString("signedHash");
                    if (messageBean.getStatus() == 1) {
                        finishWithLegacySignature(signHash);
                    } else if (messageBean.getStatus() == 2) {
                        finishWithSignature(signHash);
                    } else if (messageBean.getStatus() == 3) {
                        finishWithProtoSignature(signHash);
                    } else if (messageBean.getStatus() == 4) {
                        handlePagedSignature(json, signHash);
                    }
                }
            }
        } catch (Exception e) {
            // Covers JSON errors, malformed hex and short signatures alike; the message shown
            // depends on the role.
            showInvalidError();
            restartScanDelayed();
        }
    }

    public final void sendTransaction(String data) {
        // The id is the double SHA-256 of the raw bytes, byte-reversed and hex-encoded, which is
        // the order bitcoinj uses to show transaction ids; data must be hex.
        String txHash = HexUtils.bytesToHex(HexUtils.reverseBytes(Sha256Hash.hashTwice(HexUtils.hexToBytes(data))));
        TransactionSendActivity.launch(this, messageBean.getHash(), messageBean.getFromAddress(), messageBean.getTxId(), messageBean.getToAddress(), txHash, data, messageBean.getFee(), messageBean.getStatus(), messageBean.isConfirmed(), messageBean.getConfirmations(), messageBean.getRemark(), messageBean.getValue());
    }

    /**
     * Collects status-4 signatures page by page. A reply without totalPage counts as one page and
     * is sent at once. Otherwise each reply needs a page number, must be the page messageBean
     * expects next, and is appended to its accumulated data. Only when messageBean reports
     * completion is the joined data sent; until then the status line shows the page to scan next
     * and scanning restarts.
     */
    public final void handlePagedSignature(JSONObject json, String signHash) throws JSONException {
        int totalPage = 1;
        if (json.has("totalPage")) {
            totalPage = json.getInt("totalPage");
        }
        if (totalPage == 1) {
            sendTransaction(signHash);
        } else {
            int page = -1;
            if (json.has("page")) {
                page = json.getInt("page");
            }
            if (page == -1) {
                toastAndReset(R.string.cold_sign_invalid_signature);
                return;
            }
            // The page count is recorded only on page 0 of a fresh accumulation, so a page 0
            // scanned again part-way through does not reset it.
            if (page == 0 && TextUtils.isEmpty(messageBean.getAccumulatedData())) {
                messageBean.setTotalPage(totalPage);
            }

            String multiTxStringFormat = getString(R.string.cold_sign_page_format);
            // An out-of-order page is refused with a toast naming the step messageBean expects.
            if (!messageBean.isAtIndex(page)) {
                toastMessageAndReset(String.format(multiTxStringFormat, messageBean.getStep()));
                return;
            }
            messageBean.appendData(signHash);
            messageBean.nextStep();
            if (messageBean.isComplete()) {
                statusText.setVisibility(View.GONE);
                sendTransaction(messageBean.getAccumulatedData());
                return;
            } else {
                String tip = String.format(multiTxStringFormat, messageBean.getStep());
                statusText.setText(tip);
                statusText.setVisibility(View.VISIBLE);
                restartScanDelayed();
                ToastUtils.show(this, R.string.cold_sign_next_page);
                return;
            }
        }
    }

    /**
     * In result mode, the signature and txString go back unchanged to the caller. Otherwise a
     * signed transaction is built here, its Keccak-256 hash (web3j's sha3) is taken as the id, and
     * both are passed to TransactionSendActivity.
     */
    public final void finishWithSignature(String signHash) {
        if (messageBean.isForResult()) {
            Intent intent = getIntent();
            intent.putExtra("key_sign_hash", signHash);
            intent.putExtra("key_sign_data", txString);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            QuarkEIP155Signature signature = buildSignature(HexUtils.hexToBytes(signHash), HexUtils.toBigInteger(AppConfig.chainId + ""));
            byte[] encodedTx = SignatureSerializer.encode(PrivateKeyUtil.decode(txString), signature);
            byte[] txHash = org.web3j.crypto.Hash.sha3(encodedTx);
            TransactionSendActivity.launch(this, messageBean.getHash(), messageBean.getFromAddress(), messageBean
                    .getTxId(), messageBean.getToAddress(), HexUtils.toHexString(txHash), HexUtils
                    .toHexString(encodedTx), messageBean.getFee(), messageBean.getStatus(), messageBean.isConfirmed(),
                    messageBean.getConfirmations(), messageBean.getRemark(), messageBean.getValue());
        }
    }

    /**
     * Splits a 65-byte signature into r (bytes 0-31), s (32-63) and a recovery id in byte 64.
     * Without a positive chain id, v is the recovery id + 27. With one, EIP-155 gives v = recovery
     * id + 35 + 2 * chainId, so chain 1 with recovery id 1 yields 38. Input shorter than 65 bytes
     * throws ArrayIndexOutOfBoundsException at byte 64.
     */
    public static QuarkEIP155Signature buildSignature(byte[] signature, BigInteger chainId) {
        byte[] r = Arrays.copyOfRange(signature, 0, 32);
        byte[] s = Arrays.copyOfRange(signature, 32, 64);
        byte v = (byte) (signature[64] + 27);
        if (chainId.longValue() > 0) {
            v = (byte) (signature[64] + 35 + chainId.intValue() + chainId.intValue());
        }
        return new QuarkEIP155Signature(v, r, s);
    }

    /**
     * Does the same result-mode handover as finishWithSignature. Otherwise it signs through
     * buildLegacySignature, encodes with SignatureEncoder, and launches the send screen with the
     * request's note as well.
     */
    public final void finishWithLegacySignature(String signHash) {
        if (messageBean.isForResult()) {
            Intent intent = getIntent();
            intent.putExtra("key_sign_hash", signHash);
            intent.putExtra("key_sign_data", txString);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            SignatureCodec.Signature signature = buildLegacySignature(HexUtils.hexToBytes(signHash), HexUtils
                    .toBigInteger("0x0"));
            byte[] encodedTx = SignatureEncoder.encode(MessageDigestUtil.decode(txString), BigInteger.ZERO, signature);
            byte[] txHash = org.web3j.crypto.Hash.sha3(encodedTx);
            TransactionSendActivity.launchWithNote(this, messageBean.getHash(), messageBean.getFromAddress(), messageBean
                    .getTxId(), messageBean.getToAddress(), HexUtils.toHexString(txHash), HexUtils
                    .toHexString(encodedTx), messageBean.getFee(), messageBean.getStatus(), messageBean.isConfirmed(),
                    messageBean.getConfirmations(), messageBean.getRemark(), messageBean.getValue(), messageBean.getNote());
        }
    }

    /**
     * Uses the same byte split and v formula as buildSignature, returning the SignatureCodec type
     * instead.
     */
    public static SignatureCodec.Signature buildLegacySignature(byte[] signature, BigInteger chainId) {
        byte[] r = Arrays.copyOfRange(signature, 0, 32);
        byte[] s = Arrays.copyOfRange(signature, 32, 64);
        byte v = (byte) (signature[64] + 27);
        if (chainId.longValue() > 0) {
            v = (byte) (signature[64] + 35 + chainId.intValue() + chainId.intValue());
        }
        return new SignatureCodec.Signature(v, r, s);
    }

    /**
     * Result mode returns early, as in the other finish methods. Otherwise txString is parsed as a
     * hex-encoded protobuf transaction, and the same signature is attached once per contract in
     * its raw data.
     */
    public final void finishWithProtoSignature(String signHash) throws InvalidProtocolBufferException {
        if (messageBean.isForResult()) {
            Intent intent = getIntent();
            intent.putExtra("key_sign_hash", signHash);
            intent.putExtra("key_sign_data", txString);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        byte[] signature = HexUtils.hexToBytes(signHash);
        TransactionParser tx = TransactionParser.parseFrom(HexUtils
                .hexToBytes(txString));
        TransactionParser.Builder b = tx.toBuilder();
        List<TransactionParser.Contract> txInList = tx.getRawData().getContractList();
        // one signature per item
        for (int index = 0; index < txInList.size(); index++) {
            b.addSignature(ByteString.copyFrom(signature));
        }
        TransactionParser signedTx = b.build();
        String signData = HexUtils.toHexString(signedTx.toByteArray());
        // The id is the Base58 form of the SHA-256 of the raw data only, so it does not change
        // when signatures are attached.
        String outTxHash = Base58Util.encode(org.web3j.crypto.Hash.sha256(signedTx.getRawData().toByteArray()));
        // With sendDirectly, the signed bytes go to the view model, and its sendResult or
        // sendError observer ends the flow; otherwise the send screen takes over.
        if (messageBean.isSendDirectly()) {
            if (!NetworkUtils.isConnected(this.getApplicationContext())) {
                toastAndReset(R.string.no_network);
                return;
            }
            viewModel.sendRawTransaction(signData);
            return;
        }
        TransactionSendActivity.launch(this, messageBean.getHash(), messageBean.getFromAddress(), messageBean
                .getTxId(), messageBean.getToAddress(), outTxHash, signData, messageBean.getFee(), messageBean.getStatus(), messageBean.isConfirmed(), messageBean.getConfirmations(), messageBean.getRemark(), messageBean.getValue());
    }

    /**
     * In the cold role a bad scan was a request; in the reply role it was a signature, hence the
     * two messages.
     */
    public final void showInvalidError() {
        if (coinTypeFlow) {
            ToastUtils.show(this, R.string.cold_sign_invalid_request);
        } else {
            ToastUtils.show(this, R.string.cold_sign_invalid_signature);
        }
    }

    public final void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Both toast helpers restart scanning, so the user can retry after any rejection.
     */
    public final void toastAndReset(int string) {
        ToastUtils.show(this, string);
        restartScanDelayed();
    }

    public final void toastMessageAndReset(String message) {
        ToastUtils.showText(this, message);
        restartScanDelayed();
    }

    /**
     * Forwards an OK result from a screen started here to this activity's own caller and closes.
     * An OK result with code 2008 returns without finishing, and any non-OK result just finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2008) {
                return;
            }

            if (data != null) {
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate and before viewModelFactory is read below.
        ActivityInjector.inject(this);
        super.onCreate(savedInstanceState);
        // Both extras are absent when started by startFromFragment, which leaves these fields
        // null.
        messageBean = getIntent().getParcelableExtra("show_message");
        txString = getIntent().getStringExtra("tx_string");
        loadingView = findViewById(R.id.loading_mask);
        statusText = findViewById(R.id.sign_status);

        // The view model's LiveData drive the screen: progress toggles the loading mask,
        // signedMessages ends the cold role, signError resets for a rescan, and the two send
        // results end a direct send.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(TransactionViewModel.class);
        viewModel.progress().observe(this, this::setLoading);
        viewModel.signedMessages().observe(this, this::showSignedMessages);
        viewModel.signError().observe(this, error -> onDataLoadFailed());
        viewModel.sendResult().observe(this, this::onSendFinished);
        viewModel.sendError().observe(this, cr -> onSendError());

        // Read once, so the role chosen here holds for the life of the activity even if the
        // preference changes.
        coinTypeFlow = AppPrefs.isColdWallet(getApplicationContext());
    }

    /**
     * The callback either signs the pending transaction or, on cancel, drops it, hides the page
     * prompt and resumes scanning, so the next request starts from scratch.
     */
    public final void showPasswordDialog() {
        PasswordDialogHelper.show(this,
                getSupportFragmentManager(),
                wallet,
                new PasswordDialogHelper.Callback() {
                    @Override
                    public void onPassword(String password) {
                        submitWithPassword(password);
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        transaction = null;
                        restartScanDelayed();
                        statusText.setVisibility(View.GONE);
                        transaction = null;
                    }
                });
    }

    /**
     * Leaves the activity open after the toast; scanning is not restarted here.
     */
    public final void onSendError() {
        setLoading(false);
        ToastUtils.show(this, R.string.send_failed);
    }

    /**
     * Posts a SendFinishEvent in every case and then closes; only an empty hash on a type-1
     * request marks the event as failed and shows a toast.
     */
    public final void onSendFinished(String hash) {
        setLoading(false);
        SendFinishEvent event = new SendFinishEvent();
        if (TextUtils.isEmpty(hash) && messageBean.getType() == 1) {
            event.setState(false);
            ToastUtils.show(this, R.string.send_failed);
        }
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Does nothing without a pending transaction. Its type picks the signer: types 60, 99999999
     * and 195 pass the hash and token symbol, while type 0 passes the whole bean with its
     * collected UTXOs. Results come back through the signedMessages or signError observers.
     */
    public final void submitWithPassword(String password) {
        if (transaction != null) {
            setLoading(true);
            if (transaction.getType() == 60) {
                viewModel.signEthTransaction(password, transaction.getTxHash(), transaction.getTokenSymbol());
            } else if (transaction.getType() == 99999999) {
                // For QKC, a token symbol selects the single-hash signer; without one, the hash or
                // the request's list of hashes is signed, by the input addresses where given.
                if (!TextUtils.isEmpty(transaction.getTokenSymbol())) {
                    viewModel.signQkcTransaction(password, transaction.getTxHash(), transaction.getTokenSymbol());
                } else {
                    viewModel.signQkcTransactions(password, transaction.getTxHash() != null ? transaction.getTxHash()
                            : TextUtils.join(",", transaction.getTxHashes()), transaction.getInputAddresses());
                }
            } else if (transaction.getType() == 195) {
                viewModel.signTrxTransaction(password, transaction.getTxHash(), transaction.getTokenSymbol());
            } else if (transaction.getType() == 0) {
                viewModel.signBtcTransaction(password, transaction);
            }
        }
    }

    /**
     * Clearing transaction drops any partly gathered pages, so the next scan must start a request
     * afresh.
     */
    public final void onDataLoadFailed() {
        setLoading(false);
        ToastUtils.show(this, R.string.cold_sign_failed);
        restartScanDelayed();
        statusText.setVisibility(View.GONE);
        transaction = null;
    }

    /**
     * Turns the view model's output into QR payloads for SignMessageShowActivity, then closes.
     * More than two entries means all but the last two are signatures, sent together under
     * "signedHashs". Otherwise entry 0 is the tx hash, for type 0 possibly "hash,size", and entry
     * 1 holds comma-separated signatures, so at least two entries are needed.
     */
    public final void showSignedMessages(String[] messages) {
        if (messages.length > 2) {
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < messages.length - 2; i++) {
                    array.put(messages[i]);
                }
                json.put("signedHashs", array);
                json.put("salt", transaction.getSalt());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SignMessageShowActivity.launch(this, json.toString());
        } else {
            String[] txHashSize = messages[0].split(",");
            String[] rawMessages = messages[1].split(",");
            // Several signatures become one JSON object per page, joined by "---". For example,
            // messages {"ab,250", "s1,s2"} on type 0 gives two objects: signedHash s1 then s2,
            // page 0 then 1, totalPage 2, txHash ab and size 250. These are the fields
            // handlePagedSignature reads back.
            if (rawMessages.length > 1) {
                String finalMessage = "";
                for (int index = 0; index < rawMessages.length; index++) {
                    String message = rawMessages[index];
                    JSONObject json = new JSONObject();
                    try {
                        json.put("signedHash", message);
                        json.put("page", index);
                        json.put("totalPage", rawMessages.length);
                        json.put("salt", transaction.getSalt());
                        // The hash is split only for type 0 when a size part is present; otherwise
                        // the whole first entry is used as txHash.
                        if (transaction.getType() == 0 && txHashSize.length > 1) {
                            json.put("txHash", txHashSize[0]);
                            json.put("size", txHashSize[1]);
                        } else {
                            json.put("txHash", messages[0]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(finalMessage)) {
                        finalMessage = json.toString();
                    } else {
                        finalMessage = finalMessage + "---" + json.toString();
                    }
                }
                SignMessageShowActivity.launch(this, finalMessage);
            } else {
                JSONObject json = new JSONObject();
                try {
                    json.put("signedHash", messages[1]);
                    json.put("salt", transaction.getSalt());
                    if (transaction.getType() == 0 && txHashSize.length > 1) {
                        json.put("txHash", txHashSize[0]);
                        json.put("size", txHashSize[1]);
                    } else {
                        json.put("txHash", messages[0]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SignMessageShowActivity.launch(this, json.toString());
            }
        }
        finish();
    }

    /**
     * Request being built in the cold role. It persists across page scans, is replaced by each new
     * non-paged request, and is cleared on cancel or signing failure.
     */
    public TransactionBean transaction;
    /**
     * True in the cold role, where scans are sign requests; set in onCreate.
     */
    public boolean coinTypeFlow;


    /**
     * Accepts a request whose from address is the wallet's current address or, for wallet type 0,
     * one of its stored receive addresses. A matched receive address's index fixes the derivation
     * path "0/<index>" for every UTXO in this scan. A missing totalPage defaults to 1 and a
     * missing page to 0.
     */
    public final void handleBitcoinRequest(JSONObject json) throws Exception {
        String fromAddress = json.getString("from");
        String derivationPath = "";

        if (!TextUtils.equals(fromAddress, wallet.getCurrentAddress())) {
            if (wallet.getType() != 0) {
                // not in this wallet
                toastAndReset(R.string.cold_sign_not_this_wallet);
                return;
            }
            // look the address up among the wallet's receive addresses
            List<QWBTCReceiveAddress> addresses = new BtcUtxoDao(getApplication()).getAddresses(wallet.getCurrentAddress());
            boolean findFromAddress = false;
            if (addresses != null && !addresses.isEmpty()) {
                for (QWBTCReceiveAddress address : addresses) {
                    if (TextUtils.equals(address.getAddress(), fromAddress)) {
                        findFromAddress = true;
                        derivationPath = "0/" + address.getPathIndex();
                        break;
                    }
                }
            }
            if (!findFromAddress) {
                // not in hd wallet
                toastAndReset(R.string.cold_sign_not_this_wallet);
                return;
            }
        }

        //multi Pages
        int totalPage = 1;
        if (json.has("totalPage")) {
            totalPage = json.getInt("totalPage");
        }

        int page = 0;
        if (json.has("page")) {
            page = json.getInt("page");
        }

        String salt = json.getString("salt");
        // check transaction bean
        if (page == 0 && this.transaction == null) {
            // Only page 0 with no request pending creates the bean, copying the recipient, fee,
            // change address and page count from this page; later pages only add UTXOs.
            this.transaction = new TransactionBean();
            this.transaction.setType(json.getInt("coinType"));
            this.transaction.setFrom(wallet.getCurrentAddress());
            this.transaction.setSalt(salt);
            String toAddress = json.getString("to");
            this.transaction.setTo(toAddress);
            long fee = json.getLong("fee");
            this.transaction.setFee(fee);
            String valueStr = json.getString("value");
            // The value is parsed as a BigInteger by HexUtils, then stored as the decimal string
            // of its long value.
            BigInteger valueLong = HexUtils.toBigInteger(valueStr);
            this.transaction.setAmount(valueLong.longValue() + "");
            String changeAddress = json.getString("changeAddress");
            this.transaction.setChangeAddress(changeAddress);
            this.transaction.setUtxos(new ArrayList<>());
            this.transaction.setTotalPage(totalPage);
        }

        // A later page that arrives before page 0 has started a request is refused with a prompt
        // for page 1.
        if (this.transaction == null) {
            String multiTxStringFormat = getString(R.string.cold_sign_page_format);
            toastMessageAndReset(String.format(multiTxStringFormat, 1));
            return;
        }

        // check salt from transaction bean
        if (!TextUtils.equals(salt, transaction.getSalt())) {
            toastAndReset(R.string.cold_sign_invalid_request);
            return;
        }

        // A single-page request goes straight to the password dialog. In a multi-page one, the
        // page must be the step the bean expects; its UTXOs are added and the step advanced. The
        // dialog opens only once the bean is complete; until then the next page is prompted for
        // and scanning restarts.
        if (totalPage == 1) {
            statusText.setVisibility(View.GONE);
            // add data
            addUtxos(json, transaction, derivationPath);
            // show password dialog
            showPasswordDialog();
        } else {
            String multiTxStringFormat = getString(R.string.cold_sign_page_format);
            if (!transaction.isAtIndex(page)) {
                // not at index
                toastMessageAndReset(String.format(multiTxStringFormat, transaction.getStep()));
                return;
            }
            addUtxos(json, transaction, derivationPath);
            transaction.nextStep();
            if (transaction.isComplete()) {
                statusText.setVisibility(View.GONE);
                // show password dialog
                showPasswordDialog();
            } else {
                String tip = String.format(multiTxStringFormat, transaction.getStep());
                statusText.setText(tip);
                statusText.setVisibility(View.VISIBLE);
                restartScanDelayed();
                ToastUtils.show(this, R.string.cold_sign_next_page);
                return;
            }
        }
    }

    public final void handleEthRequest(JSONObject json) throws Exception {
        String fromAddress = json.getString("from");
        // Addresses are compared case-insensitively, and an empty address on either side counts as
        // a mismatch.
        if (TextUtils.isEmpty(fromAddress) || TextUtils.isEmpty(wallet.getCurrentAddress()) || !TextUtils.equals(fromAddress.toLowerCase(), wallet.getCurrentAddress().toLowerCase())) {
            // not in this wallet
            toastAndReset(R.string.cold_sign_not_this_wallet);
            return;
        }
        // Replaces any pending transaction with a fresh bean holding just the coin type, sender,
        // hash and salt.
        this.transaction = new TransactionBean();
        this.transaction.setType(json.getInt("coinType"));
        this.transaction.setFrom(fromAddress);
        String hash = json.getString("hash");
        this.transaction.setTxHash(hash);
        String salt = json.getString("salt");
        this.transaction.setSalt(salt);
        // show password dialog
        showPasswordDialog();
    }

    public final void handleQkcRequest(JSONObject json) throws Exception {
        String fromAddress = json.getString("from");
        // Both addresses pass through HexUtils.normalizeAddress before the case-insensitive
        // comparison.
        if (TextUtils.isEmpty(fromAddress) || TextUtils.isEmpty(wallet.getCurrentAddress()) || !TextUtils.equals(HexUtils
                .normalizeAddress(fromAddress).toLowerCase(), HexUtils
                .normalizeAddress(wallet.getCurrentAddress()).toLowerCase())) {
            // not in this wallet
            toastAndReset(R.string.cold_sign_not_this_wallet);
            return;
        }
        this.transaction = new TransactionBean();
        this.transaction.setType(json.getInt("coinType"));
        this.transaction.setFrom(fromAddress);
        // A request carries either one "hash" or a "hashs" array; with neither, getJSONArray
        // throws and the scan is reported invalid.
        if (json.has("hash")) {
            String hash = json.getString("hash");
            this.transaction.setTxHash(hash);
        } else {
            JSONArray array = json.getJSONArray("hashs");
            ArrayList<String> hashs = new ArrayList<>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                hashs.add(array.getString(i));
            }
            this.transaction.setTxHashes(hashs);
        }
        String salt = json.getString("salt");
        this.transaction.setSalt(salt);
        // show password dialog
        showPasswordDialog();
    }

    public final void handleTrxRequest(JSONObject json) throws Exception {
        String fromAddress = json.getString("from");
        // Unlike the other handlers, this comparison is exact and case-sensitive.
        if (!TextUtils.equals(fromAddress, wallet.getCurrentAddress())) {
            // not in this wallet
            toastAndReset(R.string.cold_sign_not_this_wallet);
            return;
        }
        this.transaction = new TransactionBean();
        this.transaction.setType(json.getInt("coinType"));
        this.transaction.setFrom(fromAddress);
        String hash = json.getString("hash");
        this.transaction.setTxHash(hash);
        String salt = json.getString("salt");
        this.transaction.setSalt(salt);
        showPasswordDialog();
    }

    /**
     * Appends one UTXO per entry of "utxos". A non-empty derivationPath overrides each entry's own
     * "path". Any missing field throws JSONException, which handleScannedText reports as an
     * invalid scan.
     */
    public final void addUtxos(JSONObject json, TransactionBean transaction, String derivationPath) throws JSONException {
        JSONArray utxosArray = json.getJSONArray("utxos");
        int size = utxosArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject utxoObject = utxosArray.getJSONObject(i);
            String path = "";
            if (TextUtils.isEmpty(derivationPath)) {
                path = utxoObject.getString("path");
            } else {
                path = derivationPath;
            }
            String address = utxoObject.getString("address");
            String scriptHex = utxoObject.getString("script_hex");
            long blockId = utxoObject.getLong("block_id");
            long value = utxoObject.getLong("value");
            int outputIndex = utxoObject.getInt("index");
            String transactionHash = utxoObject.getString("transaction_hash");

            UTXO utxo = new UTXO("", transactionHash, outputIndex, value, address, scriptHex, path, blockId, null);
            transaction.addUtxo(utxo);
        }
    }
}
