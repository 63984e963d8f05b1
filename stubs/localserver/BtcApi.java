// Part of the local stand-in servers (see LocalServer): the BTC API (/btc/), a block explorer in
// Blockchair's form: the dashboard of an extended public key (xpub: P2PKH, ypub: P2SH-P2WPKH) or of
// one address, the dashboards of transactions, and the broadcast of a raw transaction. Its state is
// the list of transactions in state.btc.transactions (inputs name the output they spend); an output
// no input spends is unspent.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.Base58;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.LegacyAddress;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.bitcoinj.script.ScriptPattern;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

public class BtcApi implements LocalServer.Handler {
    /** Addresses looked at on each of the receive and change chains of a key. */
    private static final int GAP = 20;

    private final JsonObject state;
    private final NetworkParameters params = MainNetParams.get();

    public BtcApi(JsonObject state) {
        this.state = state;
    }

    private JsonArray transactions() {
        return state.getAsJsonObject("btc").getAsJsonArray("transactions");
    }

    @Override
    public String handle(String method, String path, String query, String body) throws Exception {
        String call = path.substring("/btc/".length());
        if (call.startsWith("dashboards/xpub/")) {
            String key = call.substring("dashboards/xpub/".length());
            return xpub(key, addresses(key), query).toString();
        }
        if (call.startsWith("dashboards/address/")) {
            // one address (a key or watched account): its figures under "address", as Blockchair gives them
            String address = call.substring("dashboards/address/".length());
            JsonObject dashboard = xpub(address, Map.of(address, "0/0"), query);
            JsonObject key = dashboard.getAsJsonObject("data").getAsJsonObject(address);
            key.add("address", key.remove("addresses").getAsJsonObject().get(address));
            key.remove("xpub");
            return dashboard.toString();
        }
        if (call.startsWith("dashboards/transaction/") || call.startsWith("dashboards/transactions/")) {
            JsonObject data = new JsonObject();
            for (String hash : call.substring(call.lastIndexOf('/') + 1).split(",")) {
                JsonObject tx = transaction(hash);
                if (tx != null) {
                    data.add(hash, dashboard(tx));
                }
            }
            return answer(data).toString();
        }
        if (call.equals("push/transaction") && "POST".equals(method)) {
            return push(URLDecoder.decode(body.substring(body.indexOf("data=") + 5).split("&")[0], "UTF-8")).toString();
        }
        return null;
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("context", new JsonObject());
        return answer;
    }

    // ---- addresses and outputs

    /** The addresses of the key that have history, by path ("0/3", "1/0"), in path order. */
    private Map<String, String> addresses(String extendedKey) {
        // the same key with xpub's header, which bitcoinj reads
        byte[] bytes = Base58.decodeChecked(extendedKey);
        boolean segWit = extendedKey.startsWith("ypub");
        Utils.uint32ToByteArrayBE(params.getBip32HeaderP2PKHpub(), bytes, 0);
        DeterministicKey account = DeterministicKey.deserialize(params, bytes);
        Map<String, String> addresses = new LinkedHashMap<>();
        for (int chain = 0; chain < 2; chain++) {
            DeterministicKey chainKey = HDKeyDerivation.deriveChildKey(account, new ChildNumber(chain, false));
            for (int index = 0; index < GAP; index++) {
                DeterministicKey key = HDKeyDerivation.deriveChildKey(chainKey, new ChildNumber(index, false));
                String address = (segWit ? LegacyAddress.fromScriptHash(params,
                        Utils.sha256hash160(ScriptBuilder.createP2WPKHOutputScript(key).getProgram())) : LegacyAddress.fromKey(params, key)).toString();
                if (used(address)) {
                    addresses.put(address, chain + "/" + index);
                }
            }
        }
        return addresses;
    }

    private boolean used(String address) {
        for (JsonElement element : transactions()) {
            for (String side : new String[]{"inputs", "outputs"}) {
                for (JsonElement io : element.getAsJsonObject().getAsJsonArray(side)) {
                    if (address.equals(io.getAsJsonObject().get("recipient").getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean spent(String hash, int index) {
        for (JsonElement element : transactions()) {
            for (JsonElement input : element.getAsJsonObject().getAsJsonArray("inputs")) {
                JsonObject in = input.getAsJsonObject();
                if (in.has("transaction_hash") && hash.equals(in.get("transaction_hash").getAsString()) && in.get("index").getAsInt() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject transaction(String hash) {
        for (JsonElement element : transactions()) {
            if (hash.equals(element.getAsJsonObject().get("hash").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Blockchair's type of an address's output script. */
    private String type(String address) {
        switch (Address.fromString(params, address).getOutputScriptType()) {
            case P2PKH:
                return "pubkeyhash";
            case P2SH:
                return "scripthash";
            case P2WPKH:
                return "witness_v0_keyhash";
            default:
                return "witness_v0_scripthash";
        }
    }

    // ---- dashboards

    /**
     * dashboards/xpub/{key}?limit=transactions,utxos&offset=n: totals of the key, its addresses
     * (path, script, balance, received, spent), its transaction hashes newest first and its
     * unspent outputs.
     */
    private JsonObject xpub(String extendedKey, Map<String, String> addresses, String query) {
        int transactionLimit = 100;
        int utxoLimit = 100;
        int offset = 0;
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if ("limit".equals(parts[0])) {
                String[] limits = parts[1].replace("%2C", ",").split(",");
                transactionLimit = Integer.parseInt(limits[0]);
                utxoLimit = limits.length > 1 ? Integer.parseInt(limits[1]) : utxoLimit;
            } else if ("offset".equals(parts[0])) {
                offset = Integer.parseInt(parts[1]);
            }
        }
        Map<String, long[]> totals = new LinkedHashMap<>();
        for (String address : addresses.keySet()) {
            totals.put(address, new long[4]);
        }
        JsonArray hashes = new JsonArray();
        JsonArray utxos = new JsonArray();
        JsonArray all = transactions();
        for (int t = all.size() - 1; t >= 0; t--) {
            JsonObject tx = all.get(t).getAsJsonObject();
            boolean mine = false;
            JsonArray outputs = tx.getAsJsonArray("outputs");
            for (int index = 0; index < outputs.size(); index++) {
                JsonObject out = outputs.get(index).getAsJsonObject();
                long[] total = totals.get(out.get("recipient").getAsString());
                if (total != null) {
                    mine = true;
                    long value = out.get("value").getAsLong();
                    total[0] += value;
                    total[2]++;
                    if (spent(tx.get("hash").getAsString(), index)) {
                        total[1] += value;
                    } else {
                        total[3]++;
                        if (utxos.size() < utxoLimit) {
                            JsonObject utxo = new JsonObject();
                            utxo.add("block_id", tx.get("block_id"));
                            utxo.add("transaction_hash", tx.get("hash"));
                            utxo.addProperty("index", index);
                            utxo.add("value", out.get("value"));
                            utxo.add("address", out.get("recipient"));
                            utxos.add(utxo);
                        }
                    }
                }
            }
            for (JsonElement input : tx.getAsJsonArray("inputs")) {
                mine |= totals.containsKey(input.getAsJsonObject().get("recipient").getAsString());
            }
            if (mine) {
                hashes.add(tx.get("hash"));
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < hashes.size() && i < offset + transactionLimit; i++) {
            page.add(hashes.get(i));
        }
        JsonObject addressData = new JsonObject();
        long[] sum = new long[4];
        for (Map.Entry<String, String> entry : addresses.entrySet()) {
            long[] total = totals.get(entry.getKey());
            JsonObject address = new JsonObject();
            address.addProperty("path", entry.getValue());
            addTotals(address, total);
            address.addProperty("type", type(entry.getKey()));
            address.addProperty("script_hex", Utils.HEX.encode(ScriptBuilder.createOutputScript(Address.fromString(params, entry.getKey())).getProgram()));
            addressData.add(entry.getKey(), address);
            for (int i = 0; i < 4; i++) {
                sum[i] += total[i];
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("address_count", addresses.size());
        addTotals(summary, sum);
        summary.addProperty("transaction_count", hashes.size());
        JsonObject key = new JsonObject();
        key.add("xpub", summary);
        key.add("addresses", addressData);
        key.add("transactions", page);
        key.add("utxo", utxos);
        JsonObject data = new JsonObject();
        data.add(extendedKey, key);
        return answer(data);
    }

    /** Received, spent, balance and output counts from { received, spent, outputs, unspent outputs }. */
    private static void addTotals(JsonObject into, long[] total) {
        into.addProperty("balance", total[0] - total[1]);
        into.addProperty("received", total[0]);
        into.addProperty("spent", total[1]);
        into.addProperty("output_count", total[2]);
        into.addProperty("unspent_output_count", total[3]);
    }

    /** One transaction as dashboards/transaction(s) gives it. */
    private JsonObject dashboard(JsonObject tx) {
        JsonObject transaction = new JsonObject();
        for (String name : new String[]{"hash", "block_id", "time", "fee"}) {
            transaction.add(name, tx.get(name));
        }
        JsonObject item = new JsonObject();
        item.add("transaction", transaction);
        for (String side : new String[]{"inputs", "outputs"}) {
            JsonArray list = new JsonArray();
            for (JsonElement element : tx.getAsJsonArray(side)) {
                JsonObject io = element.getAsJsonObject().deepCopy();
                io.addProperty("type", type(io.get("recipient").getAsString()));
                list.add(io);
            }
            item.add(side, list);
        }
        return item;
    }

    // ---- broadcast

    /**
     * push/transaction: every input must spend a known unspent output, with a script (and witness)
     * that correctly spends it; the outputs must not be worth more than the inputs. The transaction
     * is kept in a new block; gives its id.
     */
    private JsonObject push(String hex) {
        try {
            Transaction tx = new Transaction(params, Utils.HEX.decode(hex.trim().toLowerCase()));
            if (transaction(tx.getTxId().toString()) != null) {
                throw new IllegalArgumentException("already known");
            }
            JsonArray inputs = new JsonArray();
            long in = 0;
            for (int i = 0; i < tx.getInputs().size(); i++) {
                TransactionInput input = tx.getInput(i);
                String hash = input.getOutpoint().getHash().toString();
                int index = (int) input.getOutpoint().getIndex();
                JsonObject source = transaction(hash);
                if (source == null || index >= source.getAsJsonArray("outputs").size() || spent(hash, index)) {
                    throw new IllegalArgumentException("input " + hash + ":" + index + " is not an unspent output");
                }
                JsonObject output = source.getAsJsonArray("outputs").get(index).getAsJsonObject();
                Coin value = Coin.valueOf(output.get("value").getAsLong());
                Script scriptPubKey = ScriptBuilder.createOutputScript(Address.fromString(params, output.get("recipient").getAsString()));
                input.getScriptSig().correctlySpends(tx, i, input.getWitness(), value, scriptPubKey, Script.ALL_VERIFY_FLAGS);
                if (ScriptPattern.isP2SH(scriptPubKey)) {
                    // the P2SH check stops at the redeem script; the witness is checked against it (P2WPKH)
                    Script redeem = new Script(input.getScriptSig().getChunks().get(input.getScriptSig().getChunks().size() - 1).data);
                    input.getScriptSig().correctlySpends(tx, i, input.getWitness(), value, redeem, Script.ALL_VERIFY_FLAGS);
                }
                JsonObject spent = new JsonObject();
                spent.addProperty("transaction_hash", hash);
                spent.addProperty("index", index);
                spent.add("recipient", output.get("recipient"));
                spent.add("value", output.get("value"));
                inputs.add(spent);
                in += value.value;
            }
            JsonArray outputs = new JsonArray();
            long out = 0;
            for (TransactionOutput output : tx.getOutputs()) {
                JsonObject paid = new JsonObject();
                paid.addProperty("recipient", output.getScriptPubKey().getToAddress(params).toString());
                paid.addProperty("value", output.getValue().value);
                outputs.add(paid);
                out += output.getValue().value;
            }
            if (inputs.size() == 0 || out > in) {
                throw new IllegalArgumentException("the outputs are worth more than the inputs");
            }
            JsonObject btc = state.getAsJsonObject("btc");
            // Each broadcast is confirmed at once in a new block, whereas Blockchair lists a
            // just-pushed transaction in the mempool with block_id -1.
            btc.addProperty("block", btc.get("block").getAsLong() + 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject kept = new JsonObject();
            kept.addProperty("hash", tx.getTxId().toString());
            kept.add("block_id", btc.get("block"));
            kept.addProperty("time", format.format(new Date()));
            kept.addProperty("fee", in - out);
            kept.add("inputs", inputs);
            kept.add("outputs", outputs);
            transactions().add(kept);
            JsonObject data = new JsonObject();
            data.addProperty("transaction_hash", tx.getTxId().toString());
            return answer(data);
        } catch (RuntimeException e) {
            JsonObject answer = answer(JsonNull.INSTANCE);
            answer.getAsJsonObject("context").addProperty("code", 400);
            answer.getAsJsonObject("context").addProperty("error", String.valueOf(e.getMessage()));
            return answer;
        }
    }
}
