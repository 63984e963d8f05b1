/*
 * Each test starts from a freshly imported mnemonic wallet, takes its BTC account and builds the
 * transaction view model from the app's component graph. A test hands sendBtc hand-built UTXOs
 * whose scripts pay keys derived from the account's extended public key. It then drains the main
 * looper and parses the signed hex back into a bitcoinj Transaction. Each input of that copy is
 * run through bitcoinj's script interpreter against the UTXO it names, the outputs are matched to
 * the payee and the account address, and the fee is bounded by the virtual and the full serialized
 * size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWWallet;
import com.brilefen.wallet.api.db.table.UTXO;
import com.brilefen.wallet.model.transaction.viewmodel.TransactionViewModel;
import com.selmedex.qpocket.MainApplication;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.TransactionWitness;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BTC spends as the send screen has them signed: every input spends its output, and the fee follows the size. */
@RunWith(RobolectricTestRunner.class)
public class BtcRpcClientTest {
    static final String PASSWORD = "pass1234";
    /**
     * The payee; the first test compares the address of output 0 with it, parsed under the same
     * network parameters.
     */
    static final String TO = "1BvBMSEYstWetqTFn5Au4m4GFg7xJaNVN2";

    NetworkParameters params;
    QWAccount account;
    TransactionViewModel viewModel;

    @Before
    public void importWallet() {
        // Must run before the import: it closes the shared database helper and clears ORMLite's
        // DAO cache, so the account loader below sees only this import's wallet.
        TestWallets.closeDatabase();
        QWWallet wallet = TestWallets.importMnemonic(PASSWORD);
        // If more than one account is all-BTC, the last one in the loader's order is kept; if
        // there is none, account stays null and the assert below fails.
        for (QWAccount a : new AccountLoader(MainApplication.getInstance()).getAccountsForWallet(wallet.getKey())) {
            if (a.isAllBTC()) {
                account = a;
            }
        }
        assertNotNull(account);
        // Every key, address and transaction below is read with these network parameters, so they
        // have to match the network the app signs for.
        params = SegWitAddressUtil.getNetworkParameters();
        AppComponent graph = (AppComponent) AppComponent.builder().application(MainApplication.getInstance()).build();
        viewModel = graph.new TransactionCreateSubcomponentImpl(new TransactionModule(), null)
                .createViewModelFactory().create(TransactionViewModel.class);
    }

    /** The key at change/index under the account's extended public key. */
    ECKey key(int change, int index) {
        // Children are derived non-hardened from the base58 extended public key, so only public
        // keys come out, which is all the output scripts need; key(1, 3) is index 3 on branch 1.
        DeterministicKey accountKey = DeterministicKey.deserializeB58(account.getBitCoinPubk(), params);
        return HDKeyDerivation.deriveChildKey(HDKeyDerivation.deriveChildKey(accountKey, new ChildNumber(change, false)),
                new ChildNumber(index, false));
    }

    /**
     * The txid is n in 64 hex digits added to 0xabc0, so n=1 gives 60 zeros then abc1, and the
     * output index is n too; the tests put utxo(n) at list position n, which lets an input's
     * outpoint index find its UTXO.
     */
    static UTXO utxo(int n, long amount, Script script, String path) {
        return new UTXO("k", String.format("%064x", 0xabc0 + n), n, amount, "", HexUtils.bytesToHex(script.getProgram()), path, 600000, "");
    }

    Transaction send(List<UTXO> utxos, long amount, long feePerByte) {
        // The third argument is where change goes; the first test finds the change output at this
        // address.
        viewModel.sendBtc(PASSWORD, utxos, account.getAddress(), TO, BigInteger.valueOf(amount), BigInteger.valueOf(feePerByte));
        // Runs what sendBtc posted to the main looper, so signedTransaction or sendError holds the
        // outcome before either is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] signed = viewModel.signedTransaction.getValue();
        if (signed == null) {
            // A refused send leaves signedTransaction null; sendError is attached as the cause so
            // the failure says why.
            throw new AssertionError("not signed", viewModel.sendError.getValue());
        }
        // signed[1] is the raw transaction hex and signed[0] must be its txid.
        Transaction tx = new Transaction(params, HexUtils.hexToBytes(signed[1]));
        assertEquals(tx.getTxId().toString(), signed[0]);
        return tx;
    }

    /**
     * Virtual size is weight over four, rounded up, where weight is three times the size without
     * witness data plus the full size; a base of 301 bytes and a full size of 400 give (903 + 400
     * + 3) / 4 = 326.
     */
    static long vsize(Transaction tx) {
        // Works on a re-parsed copy so that emptying witnesses leaves tx untouched; with no
        // witness left, the copy serializes without segwit data.
        Transaction stripped = new Transaction(tx.getParams(), tx.bitcoinSerialize());
        for (TransactionInput input : stripped.getInputs()) {
            input.setWitness(TransactionWitness.EMPTY);
        }
        return (stripped.bitcoinSerialize().length * 3L + tx.bitcoinSerialize().length + 3) / 4;
    }

    @Test
    public void legacyAndSegWitInputsAreSpentAndTheFeeCoversTheSize() {
        // Two inputs of different kinds: a legacy P2PKH on receive key 0/0 and a P2SH-wrapped
        // P2WPKH on change key 1/3, worth 110000 sat in all.
        ECKey receive = key(0, 0);
        ECKey change = key(1, 3);
        Script p2pkh = ScriptBuilder.createP2PKHOutputScript(receive);
        Script p2wpkh = ScriptBuilder.createP2WPKHOutputScript(change);
        Script p2sh = ScriptBuilder.createP2SHOutputScript(p2wpkh);
        List<UTXO> utxos = Arrays.asList(utxo(0, 40000, p2pkh, "m/44'/0'/0'/0/0"), utxo(1, 70000, p2sh, "m/49'/0'/0'/1/3"));

        // Pays 80000 of the 110000 at 20 sat a byte, so fee and change share the other 30000.
        Transaction tx = send(utxos, 80000, 20);

        assertEquals(2, tx.getInputs().size());
        long in = 0;
        for (int i = 0; i < 2; i++) {
            TransactionInput input = tx.getInput(i);
            // Inputs may come in any order; the outpoint index picks the UTXO, since utxo(n) sits
            // at position n.
            UTXO spent = utxos.get((int) input.getOutpoint().getIndex());
            assertEquals(spent.getTxHash(), input.getOutpoint().getHash().toString());
            Script scriptPubKey = new Script(HexUtils.hexToBytes(spent.getScriptPubKey()));
            // correctlySpends throws when the script fails, so getting past it means the input is
            // validly signed for that amount.
            input.getScriptSig().correctlySpends(tx, i, input.getWitness(), Coin.valueOf(spent.getAmount()), scriptPubKey, Script.ALL_VERIFY_FLAGS);
            if (scriptPubKey.equals(p2sh)) {
                // bitcoinj checks P2SH-P2WPKH only up to the redeem script; the witness is checked as P2WPKH
                input.getScriptSig().correctlySpends(tx, i, input.getWitness(), Coin.valueOf(spent.getAmount()), p2wpkh, Script.ALL_VERIFY_FLAGS);
            }
            in += spent.getAmount();
        }
        TransactionOutput pay = tx.getOutput(0);
        assertEquals(80000, pay.getValue().value);
        assertEquals(Address.fromString(params, TO), pay.getScriptPubKey().getToAddress(params));
        assertEquals(2, tx.getOutputs().size());
        assertEquals(Address.fromString(params, account.getAddress()), tx.getOutput(1).getScriptPubKey().getToAddress(params));
        // The fee is whatever the inputs lose to neither output; for example, a change of 24000
        // would leave 6000.
        long fee = in - 80000 - tx.getOutput(1).getValue().value;
        // The lower bound charges every virtual byte at 20 sat; the upper bound allows the full
        // serialized size plus 100 bytes' worth, 2000 sat, so either way of counting the size
        // passes.
        assertTrue("fee " + fee + " for " + vsize(tx) + " vbytes", fee >= vsize(tx) * 20);
        assertTrue("fee " + fee + " for " + tx.bitcoinSerialize().length + " bytes", fee <= tx.bitcoinSerialize().length * 20 + 100 * 20);
    }

    @Test
    public void dustChangeGoesToTheFeeAndAShortfallIsRefused() {
        Script p2pkh = ScriptBuilder.createP2PKHOutputScript(key(0, 0));
        // One 50000 sat input pays 44480, leaving 5520 sat for fee and change.
        Transaction tx = send(Arrays.asList(utxo(0, 50000, p2pkh, "0/0")), 50000 - 4520 - 1000, 20);
        // A single output means no change was made and all 5520 went to the fee, which the next
        // line requires to cover 20 sat per virtual byte.
        assertEquals(1, tx.getOutputs().size());
        assertTrue(vsize(tx) * 20 <= 5520);

        // Clears the first send's result; if it stayed set, the assertNull below would fail even
        // when this send is refused.
        viewModel.signedTransaction.setValue(null);
        // Spending 10000 to pay 9000 leaves 1000 sat, which at 20 sat a byte pays for only 50
        // bytes, less than any signed one-input transaction.
        viewModel.sendBtc(PASSWORD, new ArrayList<>(Arrays.asList(utxo(0, 10000, p2pkh, "0/0"))), account.getAddress(), TO,
                BigInteger.valueOf(9000), BigInteger.valueOf(20));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("spent 10000 sat for 9000 sat plus a 20 sat/byte fee", viewModel.signedTransaction.getValue());
        // The refusal must come as an error, not just as a missing result.
        assertNotNull(viewModel.sendError.getValue());
    }
}
