/*
 * Bitcoin wallet helpers built on bitcoinj, covering coin selection, transaction size and fee
 * estimation, transaction assembly, and address and key validation or derivation. buildTransaction
 * drives the main path: it calls selectUtxosV2, which may fall back to selectCoinsRandomly, and
 * then estimateTxSize. estimateTxSize adds estimateInputsSize, and through it
 * estimateScriptInputSize, on top of a serialized draft. Every network-dependent method goes
 * through getNetworkParameters. The static NetworkConfig.mainNet flag is therefore the only shared
 * state, and it decides main net or test net on each call.
 */
package unnamed;

import com.brilefen.wallet.api.db.table.UTXO;
import com.selmedex.qpocket.btc.crypto.Crypto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.DumpedPrivateKey;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptException;
import org.bitcoinj.script.ScriptPattern;

public class SegWitAddressUtil {
    /**
     * Result of selectCoinsRandomly: selected is parallel to the candidate list, and total is the
     * sum of the flagged amounts.
     */
    public static class Selection {
        public long total;
        public Boolean[] selected;
    }

    /**
     * accumulatedValue is expected to be the sum of all candidates. The starting answer flags
     * every candidate with that total, and it is kept if no smaller subset that reaches
     * targetValue turns up.
     */
    public static Selection selectCoinsRandomly(List<UTXO> candidates, long targetValue, long accumulatedValue) {
        Selection res = new Selection();
        res.total = accumulatedValue;
        res.selected = new Boolean[candidates.size()];
        for (int i = 0; i < candidates.size(); i++) {
            res.selected[i] = true;
        }

        Random rand = new Random();

        // try random subsets of the candidates and keep the smallest total that still reaches the target
        for (int k = 0; k < 1000 && res.total != targetValue; k++) {
            // Working flags for this round. A fresh array is made each round, and res.selected
            // receives a clone, so later edits do not change a kept answer.
            Boolean[] vfBest = new Boolean[candidates.size()];

            for (int i = 0; i < candidates.size(); i++) {
                vfBest[i] = false;
            }

            long nTotal = 0;
            boolean reachedTarget = false;
            // The second pass runs only if the random first pass never reached the target; it then
            // adds every coin the first pass skipped.
            for (int nPass = 0; nPass < 2 && !reachedTarget; nPass++) {
                for (int i = 0; i < candidates.size(); i++) {
                    // the first pass randomly selects coins. The second pass selects the coins not being selected in the first pass.
                    if (nPass == 0 ? rand.nextBoolean() : !vfBest[i]) {
                        nTotal += candidates.get(i).getAmount();
                        vfBest[i] = true;
                        // Example: candidates 3, 5 and 8, target 10, starting total 16. If the
                        // random pass takes 5 and then 8, nTotal 13 beats 16 and is kept. The 8 is
                        // then removed again, leaving nTotal at 5, and the scan goes on looking
                        // for a smaller total.
                        if (nTotal >= targetValue) {
                            reachedTarget = true;
                            if (nTotal < res.total) {
                                res.total = nTotal;
                                res.selected = vfBest.clone();
                            }
                            // Backing out the coin that crossed the target lets later coins in the
                            // same pass form other totals close to the target.
                            nTotal -= candidates.get(i).getAmount();
                            vfBest[i] = false;
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     * Chooses UTXOs to cover target, in this order of preference: a single exact match; all small
     * UTXOs when they sum exactly; the smallest large UTXO when the small ones fall short; every
     * UTXO when nothing suffices; otherwise a random subset of the small ones. The result totals
     * less than target only in the use-everything case.
     */
    public static CoinSelection selectUtxosV2(List<UTXO> utxos, long target) {
        CoinSelection selection = new CoinSelection();
        selection.utxos = new ArrayList<>();

        // First try single matching utxo
        List<UTXO> smallUtxos = new ArrayList<>();
        long smallSum = 0L;
        UTXO smallestLargeUtxo = null;
        // A UTXO below target + 2730 counts as small. One at or above that value can pay target
        // and leave change of at least 2730.
        long dustThreshold = 2730L;

        int utxoCount = utxos.size();
        for (int i = 0; i < utxoCount; i++) {
            UTXO utxo = utxos.get(i);
            if (utxo.getAmount() == target) {
                // Exact match: return immediately
                return new CoinSelection(utxo.getAmount(), Collections.singletonList(utxo));
            }
            // Example with target 3000: UTXOs of 1000 and 4000 are below 5730 and go to smallUtxos
            // (sum 5000), while one of 20000 becomes smallestLargeUtxo.
            if (utxo.getAmount() < target + dustThreshold) {
                smallUtxos.add(utxo);
                smallSum += utxo.getAmount();
            } else {
                if (smallestLargeUtxo == null || utxo.getAmount() < smallestLargeUtxo.getAmount()) {
                    // Find the smallest utxo which is at least the target + dust amount
                    smallestLargeUtxo = utxo;
                }
            }
        }

        if (smallSum == target) {
            // Exact total of small utxos: return immediately
            for (UTXO utxo : smallUtxos) {
                selection.utxos.add(utxo);
                selection.total = selection.total.add(Coin.valueOf(utxo.getAmount()));
            }
            return selection;
        }

        // With target 6000 in the same example, the small sum of 5000 falls short, so the single
        // 20000 UTXO is returned.
        if (smallSum < target) {
            if (smallestLargeUtxo != null) {
                // Smallest utxo larger than target which does not create change: return immediately
                return new CoinSelection(smallestLargeUtxo.getAmount(), Collections.singletonList(smallestLargeUtxo));
            } else {
                // No larger utxo exists, use all the utxos: return immediately
                selection.utxos.addAll(utxos);
                for (UTXO utxo : utxos) {
                    selection.total = selection.total.add(Coin.valueOf(utxo.getAmount()));
                }
                return selection;
            }
        }

        // Now try some random selection
        Selection bestSelection = selectCoinsRandomly(smallUtxos, target, smallSum);
        // The single large UTXO wins only when it costs no more than the random subset and that
        // subset is not an exact match. In the 3000 example, any subset of 1000 and 4000 is below
        // 20000, so the subset is used.
        if (smallestLargeUtxo != null && smallestLargeUtxo.getAmount() <= bestSelection.total && bestSelection.total != target) {
            return new CoinSelection(smallestLargeUtxo.getAmount(), Collections.singletonList(smallestLargeUtxo));
        }

        int smallUtxoCount = smallUtxos.size();
        // selected is indexed like smallUtxos, the list that was passed to selectCoinsRandomly.
        for (int i = 0; i < smallUtxoCount; i++) {
            if (!bestSelection.selected[i]) {
                continue;
            }
            UTXO utxo = smallUtxos.get(i);
            selection.utxos.add(utxo);
            selection.total = selection.total.add(Coin.valueOf(utxo.getAmount()));
        }

        return selection;
    }

    /**
     * Sums the per-input size estimates for the UTXOs. The byte array handed on is the public key
     * for P2PK, the hash taken from the script for P2PKH and P2SH, and null for any other type.
     */
    public static int estimateInputsSize(Collection<UTXO> utxos) {
        int sizeInBytes = 0;
        for (UTXO utxo : utxos) {
            try {
                // scriptPubKey is stored as hex and parsed here. An unsupported type throws
                // IllegalStateException from estimateScriptInputSize, not the ScriptException that
                // is wrapped below.
                Script script = new Script(HexUtils.hexToBytes(utxo.getScriptPubKey()));
                byte[] pubKey = null;
                if (ScriptPattern.isP2PK(script)) {
                    pubKey = ScriptPattern.extractKeyFromP2PK(script);
                } else if (ScriptPattern.isP2PKH(script)) {
                    pubKey = ScriptPattern.extractHashFromP2PKH(script);
                } else if (ScriptPattern.isP2SH(script)) {
                    pubKey = ScriptPattern.extractHashFromP2SH(script);
                }
                sizeInBytes += estimateScriptInputSize(script, pubKey);
            } catch (ScriptException e) {
                throw new IllegalStateException(e);
            }

        }
        return sizeInBytes;
    }

    // Estimated size in bytes of an input spending the given script
    public static int estimateScriptInputSize(Script scriptPubKey, byte[] pubKey) {
        // Each branch adds a fixed 75 bytes; the P2SH branch also adds the length of the
        // scriptPubKey program itself.
        if (ScriptPattern.isP2SH(scriptPubKey)) {
            int scriptLength = scriptPubKey.getProgram().length;
            return 75
                    + scriptLength;
        } else if (ScriptPattern.isSentToMultisig(scriptPubKey)) {
            // One byte plus 75 per required signature, so a 2-of-3 script gives 1 + 150 = 151.
            return 1
                    + 75
                    * scriptPubKey.getNumberOfSignaturesRequiredToSpend();
        } else if (ScriptPattern.isP2WPKH(scriptPubKey)) {
            return 75;
        } else if (ScriptPattern.isP2PK(scriptPubKey)) {
            // The length of pubKey is used when one is given; otherwise the default is 65 here and
            // 33 in the P2PKH branch.
            int pubLength = pubKey != null ? pubKey.length : 65;
            return pubLength + 75;
        } else if (ScriptPattern.isP2PKH(scriptPubKey)) {
            int pubLength = pubKey != null ? pubKey.length : 33;
            return pubLength + 75;
        } else {
            throw new IllegalStateException("Unsupported script type");
        }
    }

    /**
     * Serializes a draft with the given outputs and one input per UTXO, built from its hash,
     * output index and scriptPubKey bytes. It then adds estimateInputsSize on top of that byte
     * count.
     */
    public static long estimateTxSize(List<UTXO> fromAddrs, List<TransactionOutput> outs) {
        Transaction tx = new Transaction(getNetworkParameters());
        for (TransactionOutput out : outs) {
            tx.addOutput(out);
        }

        for (UTXO output : fromAddrs) {
            tx.addInput(Sha256Hash.wrap(output.getTxHash()), output.getTxN(), new Script(HexUtils.hexToBytes(output.getScriptPubKey())));
        }

        return tx.bitcoinSerialize().length + estimateInputsSize(fromAddrs);
    }

    /**
     * Fee loop: selects UTXOs for the amount plus the last fee estimate, sizes the result, and
     * repeats while the new estimate exceeds the fee already allowed for. Example at feeRate 10
     * with amount 10000 and one UTXO of 15000: a 226-byte estimate gives a fee of 2260. The next
     * round targets 12260, leaves change of 2740, estimates 2260 again and returns.
     */
    public static TxBuildResult buildTransaction(Coin amount, long feeRate, Address changeAddress, List<UTXO> candidates, List<TransactionInput> inputs, List<TransactionOutput> outputs) {
        NetworkParameters params = getNetworkParameters();
        Coin prevFee = Coin.ZERO;

        // Select utxos for the amount plus the current fee estimate, build the transaction,
        // estimate the fee from its size, and repeat with that estimate until the check below ends the loop
        while (true) {
            TxBuildResult result = new TxBuildResult();

            Transaction tx = new Transaction(params);
            for (TransactionInput in : inputs) {
                // Each round starts from a new Transaction, so inputs and outputs are re-created
                // against it; only the script bytes are copied from the given inputs.
                tx.addInput(new TransactionInput(params, tx, in.getScriptBytes()));
            }

            Coin target = amount.add(prevFee);
            for (TransactionOutput out : outputs) {
                tx.addOutput(out.getValue(), out.getScriptPubKey());
            }

            CoinSelection selection = SegWitAddressUtil.selectUtxosV2(candidates, target.value);
            result.selection = selection;

            Coin totalIn = selection.total;
            // On a shortfall the result carries the selection but no change output.
            if (totalIn.compareTo(target) < 0) {
                // Not enough utxos
                return result;
            }

            Coin change = totalIn.subtract(target);
            if (change.isGreaterThan(Coin.ZERO)) {
                TransactionOutput changeOutput = new TransactionOutput(params, tx, change, changeAddress);
                // Change under 2730 is not added as an output. It joins prevFee instead, so it
                // counts as fee in the check below and raises the next round's target.
                if (change.value < 2730L) {
                    // Change amount is too small, no need to build change output
                    prevFee = prevFee.add(changeOutput.getValue());
                } else {
                    tx.addOutput(changeOutput);
                    result.changeOutput = changeOutput;
                }
            }

            // Recalculate estimated fees
            long txSize = estimateTxSize(selection.utxos, tx.getOutputs());
            Coin newFee = Coin.valueOf(txSize * feeRate);

            // Stops once the fee already covered is at least the fresh estimate. prevFee only
            // grows, because it is replaced only by a larger newFee.
            if (!prevFee.isLessThan(newFee)) {
                return result;
            }
            prevFee = newFee;
        }
    }

    /**
     * True when bitcoinj parses the text as an address of any type on the current network.
     */
    public static boolean isValidAddress(String address) {
        try {
            Address.fromString(getNetworkParameters(), address);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true for any parsed address that is not a LegacyAddress, and the p2sh flag otherwise.
     * It returns false only when parsing throws.
     */
    public static boolean isP2shAddress(String address) {
        try {
            Address addr = Address.fromString(getNetworkParameters(), address);
            if (addr instanceof LegacyAddress) {
                return ((LegacyAddress) addr).p2sh;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** A valid legacy pay-to-pubkey-hash address of the current network. */
    public static boolean isValidBitcoinAddress(String address) {
        try {
            Address addr = Address.fromString(getNetworkParameters(), address);
            return addr instanceof LegacyAddress && !((LegacyAddress) addr).p2sh;
        } catch (Exception e) {
            return false;
        }
    }

    /** A valid SegWit address of the current network: P2SH (BIP49) or native bech32. */
    public static boolean isValidSegWitAddress(String address) {
        try {
            Address addr = Address.fromString(getNetworkParameters(), address);
            return !(addr instanceof LegacyAddress) || ((LegacyAddress) addr).p2sh;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether a key (or address) can stand behind a SegWit address: a P2SH or bech32 address, a
     * hex private key or a WIF key for a compressed public key. Empty text gives false.
     */
    public static boolean supportsSegWit(String key) {
        if (key == null || key.trim().isEmpty()) {
            return false;
        }
        // Text that parses as an address is judged by its address type only; otherwise it is tried
        // as a key, and any exception gives false.
        if (isValidAddress(key)) {
            return isValidSegWitAddress(key);
        }
        try {
            return LegacyAddressEncoder.keyFrom(getNetworkParameters(), key).isCompressed();
        } catch (Exception e) {
            return false;
        }
    }

    /** Decrypted key material as key text: 32 raw bytes as hex, anything else (WIF) as text. */
    public static String keyText(byte[] secret) {
        return secret.length == 32 ? HexUtils.bytesToHex(secret) : new String(secret, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Opens the keystore with the password and gives the SegWit address of its key, or "" when the
     * key cannot be opened or has an uncompressed public key.
     */
    public static String deriveSegWitAddress(String keystoreJson, String password) {
        try {
            // A failure to decrypt and any later exception both end in the empty string.
            String key = keyText(Crypto.decryptPrivateKeyFromJson(keystoreJson, password));
            if (!supportsSegWit(key)) {
                return "";
            }
            return new SegwitAddressEncoder(getNetworkParameters()).toAddress(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * hash160 is given as text, and both encoders convert it for the current network; segwit picks
     * SegwitAddressEncoder.
     */
    public static String encodeAddress(String hash160, boolean segwit) {
        NetworkParameters params = getNetworkParameters();
        if (segwit) {
            return new SegwitAddressEncoder(params).convert(hash160);
        } else {
            return new LegacyAddressEncoder(params).convert(hash160);
        }
    }

    // Version byte, payload and a 4-byte checksum, Base58 encoded
    public static String base58CheckEncode(int prefix, byte[] payload) {
        byte[] data = new byte[1 + payload.length + 4];
        data[0] = (byte) prefix;
        System.arraycopy(payload, 0, data, 1, payload.length);

        // The checksum is the first four bytes of a double SHA-256 over the version byte and the
        // payload only.
        byte[] checksum = Sha256Hash.hashTwice(data, 0, 1 + payload.length);
        System.arraycopy(checksum, 0, data, 1 + payload.length, 4);

        return Base58.encode(data);
    }

    /**
     * Derives xpub/change/index. Without segwit, the address is Base58Check of the network's
     * address header and the child's public key hash.
     */
    public static String deriveAddress(String xpub, ChildNumber change, int index, boolean segwit) {
        NetworkParameters params = getNetworkParameters();
        DeterministicKey deterministicKey = DeterministicKey.deserializeB58(xpub, params);
        // new ChildNumber(index) is not hardened for indexes below 2^31, and deriving from a
        // public-only key needs non-hardened children.
        DeterministicKey derivedKey = HDKeyDerivation.deriveChildKey(
                HDKeyDerivation.deriveChildKey(deterministicKey, change),
                new ChildNumber(index));
        if (segwit) {
            return new SegwitAddressEncoder(params).fromKey(derivedKey);
        } else {
            return base58CheckEncode(params.getAddressHeader(), derivedKey.getPubKeyHash());
        }
    }

    /**
     * Same as deriveAddress, with the change level fixed at ChildNumber.ZERO.
     */
    public static String deriveAddressFromXpub(String xpub, int index, boolean segwit) {
        NetworkParameters params = getNetworkParameters();
        DeterministicKey deterministicKey = DeterministicKey.deserializeB58(xpub, params);
        DeterministicKey derivedKey = HDKeyDerivation.deriveChildKey(
                HDKeyDerivation.deriveChildKey(deterministicKey, ChildNumber.ZERO),
                new ChildNumber(index));
        if (segwit) {
            return new SegwitAddressEncoder(params).fromKey(derivedKey);
        } else {
            return base58CheckEncode(params.getAddressHeader(), derivedKey.getPubKeyHash());
        }
    }

    /**
     * Returns true only when the text parses as a Base58 WIF private key of the current network;
     * no extended-key parsing happens.
     */
    public static boolean isValidExtendedKey(String keyString) {
        try {
            DumpedPrivateKey.fromBase58(getNetworkParameters(), keyString);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The key counts as valid when deriving index 0 succeeds. On main net, ypub, xpub and upub go
     * through toXpub and tpub is used as is. On test net, ypub and xpub go through toTpub and
     * tpub is used as is. Any other prefix returns false.
     */
    public static boolean isValidExtendedPublicKey(String keyString) {
        try {
            if (NetworkConfig.mainNet) {
                if (keyString.startsWith("ypub")) {
                    deriveAddressFromXpub(AddressConverter.toXpub(keyString), 0, true);
                    return true;
                } else if (keyString.startsWith("xpub")) {
                    deriveAddressFromXpub(AddressConverter.toXpub(keyString), 0, false);
                    return true;
                } else if (keyString.startsWith("upub")) {
                    deriveAddressFromXpub(AddressConverter.toXpub(keyString), 0, false);
                    return true;
                } else if (keyString.startsWith("tpub")) {
                    deriveAddressFromXpub(keyString, 0, false);
                    return true;
                }
            } else {
                if (keyString.startsWith("ypub")) {
                    deriveAddressFromXpub(AddressConverter.toTpub(keyString), 0, true);
                    return true;
                } else if (keyString.startsWith("xpub")) {
                    deriveAddressFromXpub(AddressConverter.toTpub(keyString), 0, false);
                    return true;
                } else if (keyString.startsWith("tpub")) {
                    deriveAddressFromXpub(keyString, 0, false);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Prefix test only; the key is not parsed or checked.
     */
    public static boolean isSegwitPublicKey(String keyString) {
        return keyString.startsWith("ypub") || keyString.startsWith("upub");
    }

    /**
     * False for text that is not a WIF key of the current network, as well as for uncompressed
     * keys.
     */
    public static boolean hasCompressedKey(String keyString) {
        try {
            return DumpedPrivateKey.fromBase58(getNetworkParameters(), keyString).getKey().isCompressed();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Derives xpriv/0/index, with the index level explicitly non-hardened, and returns the child's
     * private key as hex.
     */
    public static String derivePrivateKeyString(String xpriv, int index) {
        NetworkParameters params = getNetworkParameters();
        DeterministicKey deterministicKey = DeterministicKey.deserializeB58(xpriv, params);
        DeterministicKey accountKey = HDKeyDerivation.deriveChildKey(deterministicKey, ChildNumber.ZERO);
        return HDKeyDerivation.deriveChildKey(accountKey, new ChildNumber(index, false)).getPrivateKeyAsHex();
    }

    public static String decryptWalletKey(String encryptedKey, String password) throws DecryptionException {
        byte[] result = Crypto.decryptPrivateKeyFromJson(encryptedKey, password);
        // Decodes the decrypted bytes with the platform default charset, without the 32-byte hex
        // conversion that keyText applies.
        return new String(result);
    }

    /**
     * Reads NetworkConfig.mainNet on each call, so flipping the flag changes every later parse,
     * derivation and encoding.
     */
    public static NetworkParameters getNetworkParameters() {
        return NetworkConfig.mainNet ? MainNetParams.get() : TestNet3Params.get();
    }
}
