// Part of the local stand-in servers (see LocalServer): the QuarkChain node's JSON-RPC (/qkc).
// Accounts live per recipient (20 bytes) and "chain/shard" in state.qkc.accounts, with their nonce
// and token balances (decimal, smallest unit); QRC20 contracts in state.qkc.contracts; sent
// transactions are kept in state.qkc.transactions in the node's own form (hex values).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QkcNode implements LocalServer.Handler {
    private static final BigInteger TRANSFER_GAS = BigInteger.valueOf(21000);
    private static final BigInteger CROSS_SHARD_GAS = BigInteger.valueOf(9000);
    /** Gas a QRC20 call takes beyond the intrinsic gas. */
    private static final BigInteger CONTRACT_GAS = BigInteger.valueOf(30000);

    private final JsonObject state;

    public QkcNode(JsonObject state) {
        this.state = state;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        return LocalServer.rpc(body, this::call);
    }

    private JsonElement call(String method, JsonArray params) {
        JsonObject qkc = state.getAsJsonObject("qkc");
        switch (method) {
            case "networkInfo": {
                JsonObject info = new JsonObject();
                info.addProperty("networkId", hex(qkc.get("networkId").getAsBigInteger()));
                JsonArray sizes = new JsonArray();
                for (JsonElement size : qkc.getAsJsonArray("shardSizes")) {
                    sizes.add(hex(size.getAsBigInteger()));
                }
                info.addProperty("chainSize", hex(BigInteger.valueOf(sizes.size())));
                info.add("shardSizes", sizes);
                // Syncing and mining are fixed at false here, where a real node reports its actual
                // state.
                info.addProperty("syncing", false);
                info.addProperty("mining", false);
                return info;
            }
            case "getAccountData": {
                String address = params.get(0).getAsString();
                int[] own = slot(key(address));
                JsonObject data = new JsonObject();
                data.add("primary", accountData(recipient(address), own[0], own[1]));
                if (params.size() > 2 && params.get(2).getAsBoolean()) {
                    JsonArray shards = new JsonArray();
                    JsonArray sizes = qkc.getAsJsonArray("shardSizes");
                    for (int chain = 0; chain < sizes.size(); chain++) {
                        for (int shard = 0; shard < sizes.get(chain).getAsInt(); shard++) {
                            shards.add(accountData(recipient(address), chain, shard));
                        }
                    }
                    data.add("shards", shards);
                }
                return data;
            }
            case "getTransactionCount": {
                String address = params.get(0).getAsString();
                return hexOf(account(recipient(address), slot(key(address))).get("nonce").getAsBigInteger());
            }
            case "gasPrice":
                return hexOf(qkc.get("gasPrice").getAsBigInteger());
            case "estimateGas": {
                JsonObject tx = params.get(0).getAsJsonObject();
                String from = string(tx, "from");
                String to = string(tx, "to");
                return hexOf(gas(from == null ? to : from, to, bytes(string(tx, "data"))));
            }
            case "call":
                return new JsonPrimitive(contractCall(params.get(0)));
            case "sendRawTransaction":
                return new JsonPrimitive(send(bytes(params.get(0).getAsString())));
            case "getTransactionById": {
                JsonObject tx = transaction(params.get(0).getAsString(), true);
                return tx == null ? JsonNull.INSTANCE : tx;
            }
            case "getTransactionReceipt":
                return receipt(params.get(0).getAsString().toLowerCase());
            case "getTransactionsByAddress":
                return transactions(params);
            default:
                return null;
        }
    }

    // ---- accounts

    /** The 20-byte recipient of an address, lower-case hex without "0x". */
    static String recipient(String address) {
        return Numeric.cleanHexPrefix(address).toLowerCase().substring(0, 40);
    }

    /** The full shard key of an address (its last 4 bytes); 0 for a 20-byte address. */
    static long key(String address) {
        String hex = Numeric.cleanHexPrefix(address);
        return hex.length() >= 48 ? Long.parseLong(hex.substring(40, 48), 16) : 0L;
    }

    /** { chain, shard } of a full shard key: chain in the high two bytes, shard the low two modulo the chain's shard count. */
    private int[] slot(long fullShardKey) {
        int chain = (int) (fullShardKey >>> 16);
        JsonArray sizes = state.getAsJsonObject("qkc").getAsJsonArray("shardSizes");
        if (chain >= sizes.size()) {
            throw new IllegalArgumentException("no chain " + chain);
        }
        return new int[]{chain, (int) ((fullShardKey & 0xffff) % sizes.get(chain).getAsInt())};
    }

    /** The account of the recipient on the chain and shard; a new empty one is kept only when it changes. */
    private JsonObject account(String recipient, int[] slot) {
        JsonObject accounts = state.getAsJsonObject("qkc").getAsJsonObject("accounts");
        JsonObject slots = accounts.has(recipient) ? accounts.getAsJsonObject(recipient) : new JsonObject();
        String name = slot[0] + "/" + slot[1];
        if (slots.has(name)) {
            return slots.getAsJsonObject(name);
        }
        JsonObject account = new JsonObject();
        account.addProperty("nonce", 0);
        account.add("balances", new JsonObject());
        return account;
    }

    private JsonObject keep(String recipient, int[] slot, JsonObject account) {
        JsonObject accounts = state.getAsJsonObject("qkc").getAsJsonObject("accounts");
        if (!accounts.has(recipient)) {
            accounts.add(recipient, new JsonObject());
        }
        accounts.getAsJsonObject(recipient).add(slot[0] + "/" + slot[1], account);
        return account;
    }

    private JsonObject accountData(String recipient, int chain, int shard) {
        JsonObject account = account(recipient, new int[]{chain, shard});
        int size = state.getAsJsonObject("qkc").getAsJsonArray("shardSizes").get(chain).getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("fullShardId", hex(BigInteger.valueOf(((long) chain << 16) | size | shard)));
        data.addProperty("chainId", hex(BigInteger.valueOf(chain)));
        data.addProperty("shardId", hex(BigInteger.valueOf(shard)));
        data.addProperty("transactionCount", hex(account.get("nonce").getAsBigInteger()));
        JsonArray balances = new JsonArray();
        for (String token : account.getAsJsonObject("balances").keySet()) {
            BigInteger amount = account.getAsJsonObject("balances").get(token).getAsBigInteger();
            if (amount.signum() > 0) {
                JsonObject balance = new JsonObject();
                balance.addProperty("tokenId", token);
                balance.addProperty("tokenStr", tokenName(Numeric.toBigInt(token)));
                balance.addProperty("balance", hex(amount));
                balances.add(balance);
            }
        }
        data.add("balances", balances);
        data.addProperty("isContract", false);
        return data;
    }

    private static BigInteger balance(JsonObject account, String token) {
        JsonObject balances = account.getAsJsonObject("balances");
        return balances.has(token) ? balances.get(token).getAsBigInteger() : BigInteger.ZERO;
    }

    private static void add(JsonObject account, String token, BigInteger amount) {
        account.getAsJsonObject("balances").addProperty(token, balance(account, token).add(amount).toString());
    }

    /** A token id's name: base 36 over 0-9A-Z, as QuarkChain encodes it (0x8bb0 is QKC). */
    static String tokenName(BigInteger id) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        long value = id.longValue();
        StringBuilder name = new StringBuilder().append(chars.charAt((int) (value % 36)));
        for (value = value / 36 - 1; value >= 0; value = value / 36 - 1) {
            name.insert(0, chars.charAt((int) (value % 36)));
        }
        return name.toString();
    }

    // ---- gas and contracts

    /** Intrinsic gas (21000, data bytes, 9000 more across shards), plus a contract call's gas. */
    private BigInteger gas(String from, String to, byte[] data) {
        BigInteger gas = TRANSFER_GAS;
        for (byte b : data) {
            gas = gas.add(BigInteger.valueOf(b == 0 ? 4 : 68));
        }
        if (to != null && Numeric.cleanHexPrefix(to).length() >= 48
                && !Arrays.equals(slot(key(from)), slot(key(to)))) {
            gas = gas.add(CROSS_SHARD_GAS);
        }
        // A call to a kept contract adds the fixed CONTRACT_GAS, because no contract code runs
        // here, whereas a real node estimates gas by executing the call.
        if (to != null && contract(recipient(to)) != null) {
            gas = gas.add(CONTRACT_GAS);
        }
        return gas;
    }

    private JsonObject contract(String recipient) {
        JsonObject contracts = state.getAsJsonObject("qkc").getAsJsonObject("contracts");
        return contracts.has(recipient) ? contracts.getAsJsonObject(recipient) : null;
    }

    /** name(), symbol(), decimals() and balanceOf(address) of a QRC20 contract; "0x" for anything else. */
    private String contractCall(JsonElement param) {
        JsonObject tx = param.isJsonObject() ? param.getAsJsonObject() : new JsonObject();
        String data = param.isJsonObject() ? Numeric.cleanHexPrefix(String.valueOf(string(tx, "data"))) : "";
        JsonObject contract = string(tx, "to") == null ? null : contract(recipient(string(tx, "to")));
        // No contract code runs here. Only the four selectors below are answered, from the values
        // kept in state, and any other call gives "0x" where a real node would execute it.
        if (contract == null || data.length() < 8) {
            return "0x";
        }
        Type<?> value;
        switch (data.substring(0, 8)) {
            case "06fdde03":
                value = new Utf8String(contract.get("name").getAsString());
                break;
            case "95d89b41":
                value = new Utf8String(contract.get("symbol").getAsString());
                break;
            case "313ce567":
                value = new Uint8(contract.get("decimals").getAsInt());
                break;
            case "70a08231": {
                JsonObject holders = contract.getAsJsonObject("holders");
                String holder = data.substring(32, 72);
                value = new Uint256(holders.has(holder) ? holders.get(holder).getAsBigInteger() : BigInteger.ZERO);
                break;
            }
            default:
                return "0x";
        }
        return "0x" + FunctionEncoder.encodeConstructor(Collections.singletonList(value));
    }

    // ---- transactions

    /**
     * Decodes a signed transaction (nonce, gas price, gas limit, to, value, data, network id, from
     * and to full shard keys, gas and transfer token ids, version, v, r, s), recovers its signer,
     * checks nonce and funds, moves the value and keeps it; gives its id (keccak-256 of the raw
     * transaction, then the sender's full shard key).
     */
    private String send(byte[] raw) {
        List<RlpType> fields = ((RlpList) RlpDecoder.decode(raw).getValues().get(0)).getValues();
        if (fields.size() != 15) {
            throw new IllegalArgumentException("not a QuarkChain transaction");
        }
        BigInteger nonce = number(fields, 0);
        BigInteger gasPrice = number(fields, 1);
        BigInteger gasLimit = number(fields, 2);
        String toRecipient = Numeric.toHexStringNoPrefix(((RlpString) fields.get(3)).getBytes());
        BigInteger value = number(fields, 4);
        byte[] data = ((RlpString) fields.get(5)).getBytes();
        String fromKey = Numeric.toHexStringNoPrefixZeroPadded(number(fields, 7), 8);
        String toKey = Numeric.toHexStringNoPrefixZeroPadded(number(fields, 8), 8);
        String gasToken = hex(number(fields, 9));
        String transferToken = hex(number(fields, 10));
        // the app sends both its networks (main and devnet, where public sales are) to this one node
        if (!number(fields, 6).equals(state.getAsJsonObject("qkc").get("networkId").getAsBigInteger())
                && !number(fields, 6).equals(state.getAsJsonObject("qkc").get("devnetId").getAsBigInteger())) {
            throw new IllegalArgumentException("wrong network id");
        }
        // A transaction with an empty recipient is refused here, whereas a real node takes it as a
        // contract creation.
        if (toRecipient.length() != 40) {
            throw new IllegalArgumentException("no recipient");
        }
        byte[] hash = Hash.sha3(raw);
        BigInteger publicKey;
        try {
            publicKey = Sign.signedMessageHashToKey(Hash.sha3(RlpEncoder.encode(new RlpList(fields.subList(0, 11)))), new Sign.SignatureData(
                    number(fields, 12).byteValue(), Numeric.toBytesPadded(number(fields, 13), 32), Numeric.toBytesPadded(number(fields, 14), 32)));
        } catch (java.security.SignatureException e) {
            throw new IllegalArgumentException("bad signature");
        }
        String from = Keys.getAddress(publicKey);
        String fromAddress = "0x" + from + fromKey;
        String toAddress = "0x" + toRecipient + toKey;

        int[] fromSlot = slot(Long.parseLong(fromKey, 16));
        JsonObject sender = keep(from, fromSlot, account(from, fromSlot));
        if (!nonce.equals(sender.get("nonce").getAsBigInteger())) {
            throw new IllegalArgumentException("nonce " + nonce + " is not " + sender.get("nonce").getAsString());
        }
        BigInteger gasUsed = gas(fromAddress, toAddress, data);
        if (gasLimit.compareTo(gasUsed) < 0) {
            throw new IllegalArgumentException("gas limit below " + gasUsed);
        }
        BigInteger maxFee = gasLimit.multiply(gasPrice);
        BigInteger needed = transferToken.equals(gasToken) ? value.add(maxFee) : value;
        if (balance(sender, transferToken).compareTo(needed) < 0 || balance(sender, gasToken).compareTo(maxFee) < 0) {
            throw new IllegalArgumentException("insufficient funds");
        }
        JsonObject contract = contract(toRecipient);
        String payload = Numeric.toHexStringNoPrefix(data);
        if (contract != null && payload.startsWith("a9059cbb") && payload.length() >= 136) {
            JsonObject holders = contract.getAsJsonObject("holders");
            BigInteger amount = new BigInteger(payload.substring(72, 136), 16);
            BigInteger held = holders.has(from) ? holders.get(from).getAsBigInteger() : BigInteger.ZERO;
            // An over-large token transfer is refused here as an error of the call itself. A real
            // node would instead take the transaction and mine it as a reverted one, with a failed
            // receipt.
            if (held.compareTo(amount) < 0) {
                throw new IllegalArgumentException("insufficient token balance");
            }
            String holder = payload.substring(32, 72);
            holders.addProperty(from, held.subtract(amount).toString());
            holders.addProperty(holder, (holders.has(holder) ? holders.get(holder).getAsBigInteger() : BigInteger.ZERO).add(amount).toString());
        } else if (contract != null && contract.has("buyRate") && value.signum() > 0) {
            // a public sale's contract gives the payer buyRate of its tokens for each QKC paid
            JsonObject holders = contract.getAsJsonObject("holders");
            BigInteger held = holders.has(from) ? holders.get(from).getAsBigInteger() : BigInteger.ZERO;
            holders.addProperty(from, held.add(value.multiply(contract.get("buyRate").getAsBigInteger())).toString());
        }
        add(sender, gasToken, gasUsed.multiply(gasPrice).negate());
        add(sender, transferToken, value.negate());
        int[] toSlot = slot(Long.parseLong(toKey, 16));
        // The recipient is credited at once, even when its shard differs from the sender's. On a
        // real network a cross-shard deposit arrives later, in a block of the recipient's shard.
        add(keep(toRecipient, toSlot, account(toRecipient, toSlot)), transferToken, value);
        sender.addProperty("nonce", nonce.add(BigInteger.ONE));

        JsonObject qkc = state.getAsJsonObject("qkc");
        // Each transaction sent here is put at once into a block of its own, so none of them stays
        // pending as on a real node before mining. The pending page of transactions() therefore
        // never lists them.
        qkc.addProperty("block", qkc.get("block").getAsLong() + 1);
        JsonObject tx = new JsonObject();
        tx.addProperty("id", Numeric.toHexString(hash) + fromKey);
        tx.addProperty("hash", Numeric.toHexString(hash));
        tx.addProperty("nonce", hex(nonce));
        tx.addProperty("gasPrice", hex(gasPrice));
        tx.addProperty("gas", hex(gasLimit));
        tx.addProperty("gasUsed", hex(gasUsed));
        tx.addProperty("value", hex(value));
        tx.addProperty("data", Numeric.toHexString(data));
        tx.addProperty("fromAddress", fromAddress);
        tx.addProperty("toAddress", toAddress);
        tx.addProperty("fromFullShardKey", "0x" + fromKey);
        tx.addProperty("toFullShardKey", "0x" + toKey);
        tx.addProperty("transferTokenId", transferToken);
        tx.addProperty("gasTokenId", gasToken);
        tx.addProperty("blockHeight", hex(qkc.get("block").getAsBigInteger()));
        tx.addProperty("timestamp", hex(BigInteger.valueOf(System.currentTimeMillis() / 1000)));
        // Every transaction kept here is marked successful, because any failing one was already
        // refused as an error of sendRawTransaction.
        tx.addProperty("success", true);
        qkc.getAsJsonArray("transactions").add(tx);
        return tx.get("id").getAsString();
    }

    /** The kept transaction with this id (hash and sender's key), or with this hash when byId is false. */
    private JsonObject transaction(String id, boolean byId) {
        String wanted = id.toLowerCase();
        for (JsonElement element : state.getAsJsonObject("qkc").getAsJsonArray("transactions")) {
            JsonObject tx = element.getAsJsonObject();
            if (byId ? tx.get("id").getAsString().equals(wanted) : wanted.startsWith(tx.get("hash").getAsString())) {
                return tx;
            }
        }
        return null;
    }

    /** The receipt on the sender's shard, or on the recipient's (id ending in its key) for a cross-shard transfer. */
    private JsonElement receipt(String id) {
        JsonObject tx = transaction(id, false);
        String key = id.length() > 66 ? "0x" + id.substring(66) : "";
        boolean source = tx != null && key.equals(tx.get("fromFullShardKey").getAsString());
        if (tx == null || !source && !key.equals(tx.get("toFullShardKey").getAsString())) {
            return JsonNull.INSTANCE;
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("transactionId", id);
        receipt.addProperty("transactionHash", tx.get("hash").getAsString());
        receipt.addProperty("transactionIndex", "0x0");
        receipt.addProperty("blockId", Numeric.toHexString(Hash.sha3(Numeric.toBytesPadded(Numeric.toBigInt(tx.get("blockHeight").getAsString()), 32))));
        receipt.addProperty("blockHeight", tx.get("blockHeight").getAsString());
        receipt.addProperty("gasUsed", source ? tx.get("gasUsed").getAsString() : "0x0");
        receipt.addProperty("cumulativeGasUsed", receipt.get("gasUsed").getAsString());
        receipt.addProperty("status", tx.get("success").getAsBoolean() ? "0x1" : "0x0");
        receipt.add("contractAddress", JsonNull.INSTANCE);
        receipt.addProperty("timestamp", tx.get("timestamp").getAsString());
        return receipt;
    }

    /**
     * getTransactionsByAddress(address, start, limit, transfer token id): the address's transactions
     * on its shard, newest first, from the cursor start ("0x" for the first page; "0x00" asks for the
     * pending ones, those without a block); next is the cursor of the following page.
     */
    private JsonObject transactions(JsonArray params) {
        String address = params.get(0).getAsString();
        String start = params.size() > 1 && !params.get(1).isJsonNull() ? params.get(1).getAsString() : "0x";
        int limit = params.size() > 2 && !params.get(2).isJsonNull() ? Numeric.toBigInt(params.get(2).getAsString()).intValue() : 10;
        String token = params.size() > 3 && !params.get(3).isJsonNull() ? hex(Numeric.toBigInt(params.get(3).getAsString())) : null;
        boolean pending = "0x00".equals(start);
        String recipient = recipient(address);
        int[] slot = slot(key(address));
        JsonArray all = new JsonArray();
        JsonArray kept = state.getAsJsonObject("qkc").getAsJsonArray("transactions");
        for (int i = kept.size() - 1; i >= 0; i--) {
            JsonObject tx = kept.get(i).getAsJsonObject();
            String from = tx.get("fromAddress").getAsString();
            String to = tx.get("toAddress").getAsString();
            boolean mine = recipient(from).equals(recipient) && Arrays.equals(slot(key(from)), slot)
                    || recipient(to).equals(recipient) && Arrays.equals(slot(key(to)), slot);
            if (mine && pending == !tx.has("blockHeight") && (token == null || token.equals(tx.get("transferTokenId").getAsString()))) {
                JsonObject item = tx.deepCopy();
                item.addProperty("txId", tx.get("id").getAsString());
                item.addProperty("transferTokenStr", tokenName(Numeric.toBigInt(tx.get("transferTokenId").getAsString())));
                item.addProperty("gasTokenStr", tokenName(Numeric.toBigInt(tx.get("gasTokenId").getAsString())));
                all.add(item);
            }
        }
        int offset = pending || "0x".equals(start) ? 0 : Numeric.toBigInt(start).intValue();
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("txList", page);
        data.addProperty("next", all.size() == 0 ? "0x" : hex(BigInteger.valueOf(Math.min(offset + limit, all.size()))));
        return data;
    }

    // ---- hex

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static byte[] bytes(String hex) {
        return hex == null ? new byte[0] : Numeric.hexStringToByteArray(hex);
    }

    private static BigInteger number(List<RlpType> fields, int index) {
        return ((RlpString) fields.get(index)).asPositiveBigInteger();
    }

    static String hex(BigInteger value) {
        return "0x" + value.toString(16);
    }

    private static JsonElement hexOf(BigInteger value) {
        return new JsonPrimitive(hex(value));
    }
}
