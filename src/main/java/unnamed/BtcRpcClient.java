/*
 * Reads Bitcoin account data through BlockchainApi and turns spends into signed raw transactions.
 * Reads go one of two ways: when the account stores an extended public key, balance and history
 * are requested for that key (as apiPubKey converts it); otherwise they are requested for the
 * single account address. A spend first runs plan, which selects UTXOs through SegWitAddressUtil
 * and rechecks the fee. It then runs sign, which adds every output and input before signing each
 * input with the key keyFor gives for that input's path. Each method that reaches the network or
 * signs wraps its work in fromCallable, so nothing runs until subscription, and any exception
 * reaches the subscriber as an error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.api.db.table.UTXO;
import com.selmedex.qpocket.model.wallet.bean.TransactionBean;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutPoint;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.TransactionWitness;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.TransactionSignature;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.bitcoinj.script.ScriptPattern;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Bitcoin through the block-explorer API of BlockchainApi (balances, history, UTXOs) and spends
 * built and signed here: P2PKH and P2SH-P2WPKH (BIP49) inputs, keys from the account's extended
 * private key by each UTXO's change/index path, or a single WIF key. Spends give { transaction
 * id, raw transaction hex }.
 */
public class BtcRpcClient {
    /**
     * Change below this many satoshi gets no output of its own in signTransaction, so it is left
     * to the miner as part of the fee.
     */
    public static final long DUST = 2730L;

    /**
     * Network parameters used by every address parse, key decode and transaction in this class, so
     * all of them follow the same network.
     */
    public static NetworkParameters params() {
        return SegWitAddressUtil.getNetworkParameters();
    }

    /** The account's extended public key in the form the API indexes (ypub for SegWit accounts). */
    public static String apiPubKey(QWAccount account) {
        String pubK = account.getBitCoinPubk();
        // SegWit accounts are sent as ypub on any network; the testnet check below applies only to
        // other accounts.
        if (account.isBTCSegWit()) {
            return AddressConverter.toYpub(pubK);
        }
        // On testnet, non-SegWit keys are converted to tpub; on mainnet the stored key is passed
        // unchanged.
        return NetworkConfig.testnet ? AddressConverter.toTpub(pubK) : pubK;
    }

    /**
     * Chooses between extended-key queries and single-address queries in the balance and history
     * methods; a null or empty key means single address.
     */
    public static boolean hasPubKey(QWAccount account) {
        return !TextUtils.isEmpty(account.getBitCoinPubk());
    }

    /**
     * Makes the same call as fetchBalance but returns an Observable; the request runs only on
     * subscription, once per subscriber.
     */
    public Observable<String> getBalance(Context context, String address) {
        return Observable.fromCallable(() -> BlockchainApi.fetchAddressBalance(context, BlockchainApi.getApiBaseUrl(context), address));
    }

    public Single<String> fetchBalance(Context context, String address) {
        return Single.fromCallable(() -> BlockchainApi.fetchAddressBalance(context, BlockchainApi.getApiBaseUrl(context), address));
    }

    /** Satoshi balance of the account: of all addresses of its extended key, or of its address. */
    public Single<BigInteger> getAccountBalance(Context context, QWAccount account, boolean isInitialSync) {
        return Single.fromCallable(() -> {
            String apiUrl = BlockchainApi.getApiBaseUrl(context);
            // With an extended key, the account address is passed along with the key.
            String balance = hasPubKey(account)
                    ? BlockchainApi.fetchXpubBalance(context, apiUrl, apiPubKey(account), account.getAddress())
                    : BlockchainApi.fetchAddressBalance(context, apiUrl, account.getAddress());
            // Null or empty text reads as zero. Other text is trimmed and parsed as a decimal
            // integer, so non-numeric text fails the Single with NumberFormatException.
            return TextUtils.isEmpty(balance) ? BigInteger.ZERO : new BigInteger(balance.trim());
        });
    }

    /**
     * The offset is handed to the explorer for paging. A null answer becomes an empty array, so
     * callers can iterate without a null check.
     */
    public Single<QWTransaction[]> getTransactions(Context context, QWAccount account, long offset) {
        return Single.fromCallable(() -> {
            QWTransaction[] list = hasPubKey(account)
                    ? BlockchainApi.getXpubTransactions(context, apiPubKey(account), account.getAddress(), offset)
                    : BlockchainApi.getAddressTransactions(context, account.getAddress(), offset);
            return list == null ? new QWTransaction[0] : list;
        });
    }

    /**
     * Unlike getTransactions, the sync calls receive the account itself, not just its address; a
     * null answer again becomes an empty array.
     */
    public Single<QWTransaction[]> getAllTransactions(Context context, QWAccount account) {
        return Single.fromCallable(() -> {
            QWTransaction[] list = hasPubKey(account)
                    ? BlockchainApi.syncXpubTransactions(context, account, apiPubKey(account))
                    : BlockchainApi.syncAddressTransactions(context, account, account.getAddress());
            return list == null ? new QWTransaction[0] : list;
        });
    }

    /**
     * Signs the spend a signing request describes (cold wallet): its UTXOs, amount to "to", fee,
     * and the rest to the change address. account is the key text (extended private key or WIF).
     */
    public Single<String[]> signTransaction(Context context, String account, TransactionBean transaction) {
        return Single.fromCallable(() -> {
            // Amount and fee arrive as decimal satoshi text. Surrounding blanks are trimmed, and
            // any other malformed text throws NumberFormatException.
            long amount = Long.parseLong(transaction.getAmount().trim());
            long fee = Long.parseLong(transaction.getFee().trim());
            long total = 0;
            for (UTXO utxo : transaction.getUtxos()) {
                total += utxo.getAmount();
            }
            // Whatever the inputs hold beyond amount and fee is change: inputs of 100000, an
            // amount of 90000 and a fee of 8000 give a change of 2000.
            long change = total - amount - fee;
            if (change < 0) {
                throw new IllegalArgumentException("inputs do not cover amount and fee");
            }
            // Change below DUST passes a null change address, so sign adds no change output. In
            // the example above, the 2000 stays with the miner and the fee actually paid is 10000.
            return sign(account, transaction.getUtxos(), transaction.getTo(), amount,
                    change >= DUST ? transaction.getChangeAddress() : null, change);
        });
    }

    /** Selects UTXOs for amount at gasPrice satoshi/byte, then builds and signs the spend. */
    public Single<String[]> buildTransaction(Context context, String privateKey, List<UTXO> utxos, String toAddress,
                                             String changeAddress, BigInteger amount, BigInteger gasPrice) {
        return Single.fromCallable(() -> {
            // plan throws when funds are insufficient, so nothing is signed in that case.
            TxBuildResult plan = plan(utxos, toAddress, changeAddress, amount, gasPrice);
            long change = plan.changeOutput == null ? 0 : plan.changeOutput.getValue().value;
            // Only the UTXOs the selection picked are signed. Change and its address come from the
            // planned change output; when there is none, sign gets a null address.
            return sign(privateKey, plan.selection.utxos, toAddress, amount.longValue(),
                    plan.changeOutput == null ? null : changeAddress, change);
        });
    }

    /** The UTXOs a spend of amount would use, its fee and its change, without signing. */
    public Single<BtcSignResult> prepareSpend(Context context, List<UTXO> utxos, String address, String destinationAddress,
                                              BigInteger gasPrice, BigInteger amount) {
        return Single.fromCallable(() -> {
            // Here address is passed as the change address, and destinationAddress receives the
            // amount.
            TxBuildResult plan = plan(utxos, destinationAddress, address, amount, gasPrice);
            BtcSignResult result = new BtcSignResult();
            result.inputs = plan.selection.utxos;
            result.change = plan.changeOutput == null ? 0 : plan.changeOutput.getValue().value;
            // The fee is whatever the selected inputs leave after amount and change: a total of
            // 150000, an amount of 100000 and a change of 45000 give a fee of 5000.
            result.fee = plan.selection.total.value - amount.longValue() - result.change;
            return result;
        });
    }

    /**
     * Builds one output of amount to toAddress and lets SegWitAddressUtil pick UTXOs and a change
     * output at gasPrice satoshi per byte; it hands over new lists, not the caller's.
     */
    public TxBuildResult plan(List<UTXO> utxos, String toAddress, String changeAddress, BigInteger amount, BigInteger gasPrice) {
        NetworkParameters params = params();
        Coin value = Coin.valueOf(amount.longValue());
        List<TransactionOutput> outputs = Collections.singletonList(
                new TransactionOutput(params, null, value, Address.fromString(params, toAddress)));
        TxBuildResult plan = SegWitAddressUtil.buildTransaction(value, gasPrice.longValue(),
                Address.fromString(params, changeAddress), new ArrayList<>(utxos), new ArrayList<>(), outputs);
        // The selection stops short when the inputs cannot pay the amount plus the fee for the size.
        List<TransactionOutput> paid = new ArrayList<>(outputs);
        long change = 0;
        if (plan.changeOutput != null) {
            paid.add(plan.changeOutput);
            change = plan.changeOutput.getValue().value;
        }
        // The fee is recomputed from the estimated size of the selected inputs with all outputs,
        // change included.
        long fee = SegWitAddressUtil.estimateTxSize(plan.selection.utxos, paid) * gasPrice.longValue();
        // The selected total minus change must cover amount plus fee. Example: a size of 226 at 10
        // satoshi per byte gives a fee of 2260, so a total of 50000 with no change and an amount
        // of 48000 throws, since 50000 < 50260.
        if (plan.selection.total.value - change < value.value + fee) {
            throw new IllegalArgumentException("insufficient funds");
        }
        return plan;
    }

    /** The key for a UTXO: from an extended private key by the last two steps of its path, else the key itself. */
    public static ECKey keyFor(String secret, String path) {
        // Text that starts with neither xprv nor tprv is decoded as a single key, and the path is
        // ignored for it.
        String text = secret.trim();
        if (!(text.startsWith("xprv") || text.startsWith("tprv"))) {
            return LegacyAddressEncoder.keyFrom(params(), text);
        }
        // The extended key is treated as the account level; only the change and index steps below
        // it are derived here.
        DeterministicKey account = DeterministicKey.deserializeB58(text, params());
        int change = 0;
        int index = 0;
        if (!TextUtils.isEmpty(path)) {
            // Typographic apostrophes are turned into plain ones, so both forms of the hardened
            // mark parse the same way.
            String[] steps = path.replace("’", "'").split("/");
            if (steps.length >= 2) {
                // Hardened marks are stripped and only the last two steps count: "m/49'/0'/0'/1/5"
                // gives change 1 and index 5. A null, empty or one-step path gives 0 and 0.
                change = Integer.parseInt(steps[steps.length - 2].replace("'", "").trim());
                index = Integer.parseInt(steps[steps.length - 1].replace("'", "").trim());
            }
        }
        // Both steps are derived as non-hardened children, whatever marks the path carried.
        return HDKeyDerivation.deriveChildKey(HDKeyDerivation.deriveChildKey(account, new ChildNumber(change, false)),
                new ChildNumber(index, false));
    }

    /**
     * Returns { transaction id, raw hex }. The utxos, keys and inputs share one order, which the
     * index loop below relies on.
     */
    public String[] sign(String secret, List<UTXO> utxos, String toAddress, long amount, String changeAddress, long change) {
        NetworkParameters params = params();
        Transaction tx = new Transaction(params);
        tx.addOutput(Coin.valueOf(amount), Address.fromString(params, toAddress));
        // The change output is added only when there is a non-null address and a positive value.
        if (changeAddress != null && change > 0) {
            tx.addOutput(Coin.valueOf(change), Address.fromString(params, changeAddress));
        }
        List<ECKey> keys = new ArrayList<>();
        for (UTXO utxo : utxos) {
            TransactionOutPoint outPoint = new TransactionOutPoint(params, utxo.getTxN(), Sha256Hash.wrap(utxo.getTxHash()));
            // Each input starts with an empty scriptSig and carries the value it spends.
            TransactionInput input = new TransactionInput(params, tx, new byte[0], outPoint, Coin.valueOf(utxo.getAmount()));
            tx.addInput(input);
            // Keys are resolved in input order, so a bad key or path throws before any signing
            // happens.
            keys.add(keyFor(secret, utxo.getPath()));
        }
        // Signing starts only after every input and output is in place, because each SIGHASH_ALL
        // signature covers the whole transaction.
        for (int i = 0; i < utxos.size(); i++) {
            UTXO utxo = utxos.get(i);
            ECKey key = keys.get(i);
            Script scriptPubKey = new Script(HexUtils.hexToBytes(utxo.getScriptPubKey()));
            TransactionInput input = tx.getInput(i);
            // Any P2SH output is treated as P2SH-P2WPKH for this key: the witness holds the
            // signature and public key, and the scriptSig only pushes the P2WPKH redeem script.
            if (ScriptPattern.isP2SH(scriptPubKey)) {
                Script redeem = ScriptBuilder.createP2WPKHOutputScript(key);
                // BIP143 script code: the P2PKH script with its length byte (bitcoinj hashes it as given)
                Script scriptCode = new ScriptBuilder().data(ScriptBuilder.createP2PKHOutputScript(key).getProgram()).build();
                // The witness signature commits to the spent amount, so the UTXO amount must equal
                // the value of the output being spent.
                TransactionSignature sig = tx.calculateWitnessSignature(i, key, scriptCode,
                        Coin.valueOf(utxo.getAmount()), Transaction.SigHash.ALL, false);
                input.setWitness(TransactionWitness.redeemP2WPKH(sig, key));
                input.setScriptSig(new ScriptBuilder().data(redeem.getProgram()).build());
            } else {
                // Other outputs are signed as P2PKH against their own scriptPubKey, with the
                // signature and public key placed in the scriptSig.
                TransactionSignature sig = tx.calculateSignature(i, key, scriptPubKey, Transaction.SigHash.ALL, false);
                input.setScriptSig(ScriptBuilder.createInputScript(sig, key));
            }
        }
        // The id is taken from the finished transaction; for witness inputs it does not cover the
        // witness data.
        return new String[]{tx.getTxId().toString(), HexUtils.bytesToHex(tx.bitcoinSerialize())};
    }
}
