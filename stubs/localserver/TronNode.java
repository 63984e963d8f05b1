// Part of the local stand-in servers (see LocalServer): the TRON node's HTTP API (/trx/wallet/...) and the TRON explorer (/tronscan/api/...).
// Accounts (base58 address: balance and frozen in sun, bandwidth used, reward, TRC10 assets, votes)
// are in state.trx.accounts, TRC20 contracts in state.trx.contracts; the builders answer the
// node's unsigned transaction (txID, raw_data, raw_data_hex) for the request, a broadcast applies a
// signed one, and both the explorer's lists and gettransactioninfobyid read state.trx.transactions.
// The constant contract call reads a TRC20 contract's name, symbol, decimals and balanceOf (its holders).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.bitcoinj.core.Base58;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TronNode implements LocalServer.Handler {
    /**
     * The contracts the app builds: type number, then each field of its message as number, name
     * and kind (a: address, s: text, h: hex bytes, n: number, r: resource, v: votes).
     */
    private static final Map<String, String> CONTRACTS = new HashMap<>();

    static {
        CONTRACTS.put("TransferContract", "1 1 owner_address a,2 to_address a,3 amount n");
        CONTRACTS.put("TransferAssetContract", "2 1 asset_name s,2 owner_address a,3 to_address a,4 amount n");
        CONTRACTS.put("VoteWitnessContract", "4 1 owner_address a,2 votes v");
        CONTRACTS.put("FreezeBalanceContract", "11 1 owner_address a,2 frozen_balance n,3 frozen_duration n,10 resource r");
        CONTRACTS.put("UnfreezeBalanceContract", "12 1 owner_address a,10 resource r");
        CONTRACTS.put("WithdrawBalanceContract", "13 1 owner_address a");
        CONTRACTS.put("TriggerSmartContract", "31 1 owner_address a,2 contract_address a,3 call_value n,4 data h");
    }

    private static final String[] RESOURCES = {"BANDWIDTH", "ENERGY"};
    private static final long SUN_PER_TRX = 1000000L;
    private static final long DAY = 86400000L;
    /** Bytes the node adds to a transaction's size for its result when charging bandwidth. */
    private static final int RESULT_SIZE = 64;

    private final JsonObject state;

    public TronNode(JsonObject state) {
        this.state = state;
    }

    private JsonObject trx() {
        return state.getAsJsonObject("trx");
    }

    @Override
    public String handle(String method, String path, String query, String body) throws IOException {
        if (path.startsWith("/tronscan/api/")) {
            return explorer(path.substring("/tronscan/api/".length()), query).toString();
        }
        if (!path.startsWith("/trx/wallet/")) {
            return null;
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path.substring("/trx/wallet/".length())) {
            case "getaccount":
                return account(text(request, "address"));
            case "getaccountresource":
                return resources(text(request, "address"));
            case "getReward": {
                JsonObject reward = new JsonObject();
                JsonObject account = trx().getAsJsonObject("accounts").getAsJsonObject(text(request, "address"));
                reward.addProperty("reward", account == null ? 0 : number(account, "reward"));
                return reward.toString();
            }
            case "createtransaction":
                return build("TransferContract", request, 0).toString();
            case "transferasset":
                return build("TransferAssetContract", request, 0).toString();
            case "freezebalance":
                return build("FreezeBalanceContract", request, 0).toString();
            case "unfreezebalance":
                return build("UnfreezeBalanceContract", request, 0).toString();
            case "votewitnessaccount":
                return build("VoteWitnessContract", request, 0).toString();
            case "withdrawbalance":
                return build("WithdrawBalanceContract", request, 0).toString();
            case "triggersmartcontract": {
                request.addProperty("data", Hash.sha3String(text(request, "function_selector")).substring(2, 10) + text(request, "parameter"));
                JsonObject transaction = build("TriggerSmartContract", request, number(request, "fee_limit"));
                JsonObject answer = new JsonObject();
                JsonObject result = new JsonObject();
                if (transaction.has("Error")) {
                    result.addProperty("code", "CONTRACT_VALIDATE_ERROR");
                    result.add("message", transaction.get("Error"));
                } else {
                    result.addProperty("result", true);
                    answer.add("transaction", transaction);
                }
                answer.add("result", result);
                return answer.toString();
            }
            case "triggerconstantcontract":
                return constant(request).toString();
            case "broadcasthex":
                return broadcast(Numeric.hexStringToByteArray(text(request, "transaction"))).toString();
            case "gettransactioninfobyid":
                return info(text(request, "value"));
            default:
                return null;
        }
    }

    // ---- accounts

    /** The account as the node shows it (addresses in base58); {} when it does not exist. */
    private String account(String address) {
        JsonObject account = trx().getAsJsonObject("accounts").getAsJsonObject(address);
        JsonObject json = new JsonObject();
        if (account == null) {
            return json.toString();
        }
        // Unlike the TRON node's getaccount, this stub omits the account's TRC10 assets and votes
        // even when the state holds them, and gives only balance, frozen bandwidth and usage.
        json.addProperty("address", address);
        json.addProperty("balance", number(account, "balance"));
        JsonObject frozen = account.getAsJsonObject("frozen");
        if (frozen.has("BANDWIDTH")) {
            JsonArray list = new JsonArray();
            list.add(frozen.get("BANDWIDTH"));
            json.add("frozen", list);
        }
        json.addProperty("net_usage", number(account, "net_usage"));
        json.addProperty("free_net_usage", number(account, "free_net_usage"));
        JsonObject resource = new JsonObject();
        resource.addProperty("energy_usage", number(account, "energy_usage"));
        if (frozen.has("ENERGY")) {
            resource.add("frozen_balance_for_energy", frozen.get("ENERGY"));
        }
        json.add("account_resource", resource);
        return json.toString();
    }

    /** Bandwidth and energy: the free bandwidth of the day, and what the frozen TRX gives. */
    private String resources(String address) {
        JsonObject account = trx().getAsJsonObject("accounts").getAsJsonObject(address);
        JsonObject json = new JsonObject();
        if (account != null) {
            // Usage here only grows, from broadcasts. On the TRON node, used bandwidth and energy
            // recover over a 24-hour window.
            json.addProperty("freeNetUsed", number(account, "free_net_usage"));
            json.addProperty("freeNetLimit", number(trx(), "freeNetLimit"));
            json.addProperty("NetUsed", number(account, "net_usage"));
            // The TRON node divides the network's total bandwidth among all frozen TRX in
            // proportion to each account's share. This stub instead gives a fixed netPerTrx for
            // each whole TRX frozen, and energy likewise uses energyPerTrx.
            json.addProperty("NetLimit", frozen(account, "BANDWIDTH") / SUN_PER_TRX * number(trx(), "netPerTrx"));
            json.addProperty("EnergyUsed", number(account, "energy_usage"));
            json.addProperty("EnergyLimit", frozen(account, "ENERGY") / SUN_PER_TRX * number(trx(), "energyPerTrx"));
        }
        return json.toString();
    }

    private static long frozen(JsonObject account, String resource) {
        JsonObject frozen = account.getAsJsonObject("frozen");
        return frozen.has(resource) ? number(frozen.getAsJsonObject(resource), "frozen_balance") : 0L;
    }

    private JsonObject accountOf(String address, boolean create) {
        JsonObject accounts = trx().getAsJsonObject("accounts");
        if (!accounts.has(address) && create) {
            JsonObject account = new JsonObject();
            account.addProperty("balance", 0);
            account.add("frozen", new JsonObject());
            account.add("assets", new JsonObject());
            accounts.add(address, account);
        }
        return accounts.getAsJsonObject(address);
    }

    /**
     * A read-only call of a TRC20 contract of the state: name(), symbol(), decimals(), and
     * balanceOf(address) from its holders; the node's error for another contract or function.
     */
    private JsonObject constant(JsonObject request) {
        String address = text(request, "contract_address");
        JsonObject contract = address == null ? null : trx().getAsJsonObject("contracts").getAsJsonObject(address);
        String parameter = String.valueOf(text(request, "parameter"));
        Type<?> value = null;
        if (contract != null) {
            // The TRON node runs the contract's own code in its virtual machine for any function.
            // This stub answers only these four selectors, from fields stored in the state, and
            // reports a revert for every other selector.
            switch (String.valueOf(text(request, "function_selector"))) {
                case "name()":
                    value = new Utf8String(text(contract, "name"));
                    break;
                case "symbol()":
                    value = new Utf8String(text(contract, "symbol"));
                    break;
                case "decimals()":
                    value = new Uint256(number(contract, "decimals"));
                    break;
                case "balanceOf(address)": {
                    JsonObject holders = contract.getAsJsonObject("holders");
                    String holder = parameter.length() < 64 ? "" : Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(parameter.substring(24, 64)));
                    value = new Uint256(holders.has(holder) ? holders.get(holder).getAsBigInteger() : BigInteger.ZERO);
                    break;
                }
                default:
                    break;
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject result = new JsonObject();
        if (contract == null) {
            result.addProperty("code", "CONTRACT_VALIDATE_ERROR");
            result.addProperty("message", "No contract or not a smart contract");
        } else if (value == null) {
            result.addProperty("code", "CONTRACT_EXE_ERROR");
            result.addProperty("message", "REVERT opcode executed");
        } else {
            result.addProperty("result", true);
            JsonArray constant = new JsonArray();
            constant.add(FunctionEncoder.encodeConstructor(Collections.singletonList(value)));
            answer.add("constant_result", constant);
        }
        answer.add("result", result);
        return answer;
    }

    // ---- building

    /** The unsigned transaction of one contract, its value taken from the request; {"Error": ...} when it cannot apply. */
    private JsonObject build(String type, JsonObject request, long feeLimit) throws IOException {
        JsonObject value = new JsonObject();
        for (String field : CONTRACTS.get(type).split(" ", 2)[1].split(",")) {
            String name = field.split(" ")[1];
            if (request.has(name)) {
                value.add(name, request.get(name));
            }
        }
        JsonObject error = new JsonObject();
        try {
            apply(type, value, false);
        } catch (IllegalArgumentException e) {
            error.addProperty("Error", e.getMessage());
            return error;
        }
        long block = number(trx(), "block");
        byte[] blockId = Hash.sha256(BigInteger.valueOf(block).toByteArray());
        long now = System.currentTimeMillis();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream raw = CodedOutputStream.newInstance(bytes);
        raw.writeByteArray(1, new byte[]{(byte) (block >> 8), (byte) block});
        raw.writeByteArray(4, Arrays.copyOfRange(blockId, 8, 16));
        raw.writeInt64(8, now + 60000);
        raw.writeByteArray(11, encodeContract(type, value));
        raw.writeInt64(14, now);
        if (feeLimit > 0) {
            raw.writeInt64(18, feeLimit);
        }
        raw.flush();
        JsonObject contract = new JsonObject();
        JsonObject parameter = new JsonObject();
        parameter.add("value", value);
        parameter.addProperty("type_url", "type.googleapis.com/protocol." + type);
        contract.add("parameter", parameter);
        contract.addProperty("type", type);
        JsonArray contracts = new JsonArray();
        contracts.add(contract);
        JsonObject rawData = new JsonObject();
        rawData.add("contract", contracts);
        rawData.addProperty("ref_block_bytes", Numeric.toHexStringNoPrefix(new byte[]{(byte) (block >> 8), (byte) block}));
        rawData.addProperty("ref_block_hash", Numeric.toHexStringNoPrefix(Arrays.copyOfRange(blockId, 8, 16)));
        rawData.addProperty("expiration", now + 60000);
        if (feeLimit > 0) {
            rawData.addProperty("fee_limit", feeLimit);
        }
        rawData.addProperty("timestamp", now);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("visible", true);
        transaction.addProperty("txID", Numeric.toHexStringNoPrefix(Hash.sha256(bytes.toByteArray())));
        transaction.add("raw_data", rawData);
        transaction.addProperty("raw_data_hex", Numeric.toHexStringNoPrefix(bytes.toByteArray()));
        return transaction;
    }

    /** The Contract message: type, then the parameter as an Any of the contract's message. */
    private static byte[] encodeContract(String type, JsonObject value) throws IOException {
        String[] spec = CONTRACTS.get(type).split(" ", 2);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(message);
        for (String field : spec[1].split(",")) {
            String[] f = field.split(" ");
            int number = Integer.parseInt(f[0]);
            JsonElement v = value.get(f[1]);
            if (v == null) {
                continue;
            }
            switch (f[2]) {
                case "a":
                    out.writeByteArray(number, Base58.decodeChecked(v.getAsString()));
                    break;
                case "s":
                    out.writeByteArray(number, v.getAsString().getBytes(StandardCharsets.UTF_8));
                    break;
                case "h":
                    out.writeByteArray(number, Numeric.hexStringToByteArray(v.getAsString()));
                    break;
                case "r":
                    if (Arrays.asList(RESOURCES).indexOf(v.getAsString()) > 0) {
                        out.writeEnum(number, Arrays.asList(RESOURCES).indexOf(v.getAsString()));
                    }
                    break;
                case "v":
                    for (JsonElement vote : v.getAsJsonArray()) {
                        ByteArrayOutputStream voteBytes = new ByteArrayOutputStream();
                        CodedOutputStream voteOut = CodedOutputStream.newInstance(voteBytes);
                        voteOut.writeByteArray(1, Base58.decodeChecked(text(vote.getAsJsonObject(), "vote_address")));
                        voteOut.writeInt64(2, number(vote.getAsJsonObject(), "vote_count"));
                        voteOut.flush();
                        out.writeByteArray(number, voteBytes.toByteArray());
                    }
                    break;
                default:
                    if (v.getAsLong() != 0) {
                        out.writeInt64(number, v.getAsLong());
                    }
            }
        }
        out.flush();
        ByteArrayOutputStream any = new ByteArrayOutputStream();
        CodedOutputStream anyOut = CodedOutputStream.newInstance(any);
        anyOut.writeString(1, "type.googleapis.com/protocol." + type);
        anyOut.writeByteArray(2, message.toByteArray());
        anyOut.flush();
        ByteArrayOutputStream contract = new ByteArrayOutputStream();
        CodedOutputStream contractOut = CodedOutputStream.newInstance(contract);
        contractOut.writeEnum(1, Integer.parseInt(spec[0]));
        contractOut.writeByteArray(2, any.toByteArray());
        contractOut.flush();
        return contract.toByteArray();
    }

    /** Reads a Contract message back: { type name, value as the node shows it }. */
    private static Object[] decodeContract(byte[] contract) throws IOException {
        int typeNumber = 0;
        byte[] message = new byte[0];
        CodedInputStream in = CodedInputStream.newInstance(contract);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (tag >>> 3 == 1) {
                typeNumber = in.readEnum();
            } else if (tag >>> 3 == 2) {
                CodedInputStream any = CodedInputStream.newInstance(in.readBytes().toByteArray());
                for (int anyTag = any.readTag(); anyTag != 0; anyTag = any.readTag()) {
                    if (anyTag >>> 3 == 2) {
                        message = any.readBytes().toByteArray();
                    } else {
                        any.skipField(anyTag);
                    }
                }
            } else {
                in.skipField(tag);
            }
        }
        for (Map.Entry<String, String> entry : CONTRACTS.entrySet()) {
            String[] spec = entry.getValue().split(" ", 2);
            if (Integer.parseInt(spec[0]) != typeNumber) {
                continue;
            }
            JsonObject value = new JsonObject();
            CodedInputStream fields = CodedInputStream.newInstance(message);
            for (int tag = fields.readTag(); tag != 0; tag = fields.readTag()) {
                String[] f = null;
                for (String field : spec[1].split(",")) {
                    if (Integer.parseInt(field.split(" ")[0]) == tag >>> 3) {
                        f = field.split(" ");
                    }
                }
                if (f == null) {
                    fields.skipField(tag);
                } else if ("a".equals(f[2])) {
                    value.addProperty(f[1], Base58.encodeChecked(0x41, Arrays.copyOfRange(fields.readBytes().toByteArray(), 1, 21)));
                } else if ("s".equals(f[2])) {
                    value.addProperty(f[1], fields.readBytes().toStringUtf8());
                } else if ("h".equals(f[2])) {
                    value.addProperty(f[1], Numeric.toHexStringNoPrefix(fields.readBytes().toByteArray()));
                } else if ("r".equals(f[2])) {
                    value.addProperty(f[1], RESOURCES[fields.readEnum()]);
                } else if ("v".equals(f[2])) {
                    if (!value.has(f[1])) {
                        value.add(f[1], new JsonArray());
                    }
                    JsonObject vote = new JsonObject();
                    CodedInputStream voteIn = CodedInputStream.newInstance(fields.readBytes().toByteArray());
                    for (int voteTag = voteIn.readTag(); voteTag != 0; voteTag = voteIn.readTag()) {
                        if (voteTag >>> 3 == 1) {
                            vote.addProperty("vote_address", Base58.encodeChecked(0x41, Arrays.copyOfRange(voteIn.readBytes().toByteArray(), 1, 21)));
                        } else {
                            vote.addProperty("vote_count", voteIn.readInt64());
                        }
                    }
                    value.getAsJsonArray(f[1]).add(vote);
                } else {
                    value.addProperty(f[1], fields.readInt64());
                }
            }
            return new Object[]{entry.getKey(), value};
        }
        throw new IllegalArgumentException("contract type " + typeNumber + " is not supported here");
    }

    // ---- applying

    /**
     * Checks that the owner can do what the contract asks and, with commit, does it; gives the
     * record the explorer lists (without hash, block and fee).
     */
    private JsonObject apply(String type, JsonObject value, boolean commit) {
        String ownerAddress = text(value, "owner_address");
        JsonObject owner = ownerAddress == null ? null : accountOf(ownerAddress, false);
        if (owner == null) {
            throw new IllegalArgumentException("account " + ownerAddress + " does not exist");
        }
        long balance = number(owner, "balance");
        JsonObject record = new JsonObject();
        record.addProperty("ownerAddress", ownerAddress);
        record.addProperty("toAddress", "");
        record.addProperty("contractType", Integer.parseInt(CONTRACTS.get(type).split(" ")[0]));
        record.addProperty("amount", "0");
        long now = System.currentTimeMillis();
        switch (type) {
            case "TransferContract": {
                long amount = number(value, "amount");
                String to = text(value, "to_address");
                if (amount <= 0 || amount > balance || to == null || to.equals(ownerAddress)) {
                    throw new IllegalArgumentException("cannot transfer " + amount + " sun");
                }
                if (commit) {
                    owner.addProperty("balance", balance - amount);
                    // The recipient account is created without charging anything, whereas the TRON
                    // node charges an account-creation fee when a transfer creates a new account.
                    JsonObject recipient = accountOf(to, true);
                    recipient.addProperty("balance", number(recipient, "balance") + amount);
                }
                record.addProperty("toAddress", to);
                record.addProperty("amount", String.valueOf(amount));
                record.addProperty("token", "_");
                break;
            }
            case "TransferAssetContract": {
                long amount = number(value, "amount");
                String asset = text(value, "asset_name");
                String to = text(value, "to_address");
                long held = owner.getAsJsonObject("assets").has(asset) ? owner.getAsJsonObject("assets").get(asset).getAsLong() : 0L;
                if (amount <= 0 || amount > held || to == null || to.equals(ownerAddress)) {
                    throw new IllegalArgumentException("cannot transfer " + amount + " of asset " + asset);
                }
                if (commit) {
                    owner.getAsJsonObject("assets").addProperty(asset, held - amount);
                    JsonObject assets = accountOf(to, true).getAsJsonObject("assets");
                    assets.addProperty(asset, (assets.has(asset) ? assets.get(asset).getAsLong() : 0L) + amount);
                }
                record.addProperty("toAddress", to);
                record.addProperty("amount", String.valueOf(amount));
                record.addProperty("token", asset);
                break;
            }
            case "TriggerSmartContract": {
                String contractAddress = text(value, "contract_address");
                JsonObject contract = trx().getAsJsonObject("contracts").getAsJsonObject(contractAddress);
                String data = String.valueOf(text(value, "data"));
                // No contract code runs here. Only a transfer(address,uint256) call is accepted,
                // and it moves amounts directly in the stored holders. Unlike the TRON node,
                // call_value is checked against the balance but never moved.
                if (contract == null || !data.startsWith("a9059cbb") || data.length() < 136 || number(value, "call_value") > balance) {
                    throw new IllegalArgumentException("only transfer(address,uint256) of a known TRC20 contract is supported here");
                }
                JsonObject holders = contract.getAsJsonObject("holders");
                BigInteger amount = new BigInteger(data.substring(72, 136), 16);
                BigInteger held = holders.has(ownerAddress) ? holders.get(ownerAddress).getAsBigInteger() : BigInteger.ZERO;
                String to = Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(data.substring(32, 72)));
                if (amount.signum() <= 0 || amount.compareTo(held) > 0) {
                    throw new IllegalArgumentException("cannot transfer " + amount + " " + text(contract, "symbol"));
                }
                if (commit) {
                    holders.addProperty(ownerAddress, held.subtract(amount).toString());
                    holders.addProperty(to, (holders.has(to) ? holders.get(to).getAsBigInteger() : BigInteger.ZERO).add(amount).toString());
                }
                record.addProperty("toAddress", to);
                record.addProperty("amount", amount.toString());
                record.addProperty("token", text(contract, "name"));
                break;
            }
            case "FreezeBalanceContract": {
                long amount = number(value, "frozen_balance");
                String resource = value.has("resource") ? text(value, "resource") : "BANDWIDTH";
                if (amount < SUN_PER_TRX || amount > balance || number(value, "frozen_duration") < 3) {
                    throw new IllegalArgumentException("cannot freeze " + amount + " sun for " + number(value, "frozen_duration") + " days");
                }
                if (commit) {
                    JsonObject frozen = new JsonObject();
                    frozen.addProperty("frozen_balance", frozen(owner, resource) + amount);
                    frozen.addProperty("expire_time", now + number(value, "frozen_duration") * DAY);
                    owner.getAsJsonObject("frozen").add(resource, frozen);
                    owner.addProperty("balance", balance - amount);
                }
                record.addProperty("amount", String.valueOf(amount));
                break;
            }
            case "UnfreezeBalanceContract": {
                String resource = value.has("resource") ? text(value, "resource") : "BANDWIDTH";
                long amount = frozen(owner, resource);
                if (amount <= 0 || number(owner.getAsJsonObject("frozen").getAsJsonObject(resource), "expire_time") > now) {
                    throw new IllegalArgumentException("no frozen " + resource + " to unfreeze yet");
                }
                if (commit) {
                    owner.getAsJsonObject("frozen").remove(resource);
                    owner.addProperty("balance", balance + amount);
                    owner.remove("votes");
                }
                record.addProperty("amount", String.valueOf(amount));
                break;
            }
            case "VoteWitnessContract": {
                long votes = 0;
                for (JsonElement vote : value.getAsJsonArray("votes")) {
                    votes += number(vote.getAsJsonObject(), "vote_count");
                }
                // Unlike the TRON node, this stub does not check that each vote_address belongs to
                // an existing witness; it only checks that the total vote count is covered by
                // frozen TRX.
                if (votes <= 0 || votes * SUN_PER_TRX > frozen(owner, "BANDWIDTH") + frozen(owner, "ENERGY")) {
                    throw new IllegalArgumentException(votes + " votes are more than the frozen TRX");
                }
                if (commit) {
                    owner.add("votes", value.getAsJsonArray("votes"));
                }
                break;
            }
            case "WithdrawBalanceContract": {
                long reward = number(owner, "reward");
                // The TRON node also refuses a withdrawal made within 24 hours of the previous
                // one; this stub only needs a positive reward.
                if (reward <= 0) {
                    throw new IllegalArgumentException("no reward to withdraw");
                }
                if (commit) {
                    owner.addProperty("reward", 0);
                    owner.addProperty("balance", balance + reward);
                }
                record.addProperty("amount", String.valueOf(reward));
                break;
            }
            default:
                throw new IllegalArgumentException(type + " is not supported here");
        }
        return record;
    }

    /**
     * A signed Transaction (raw_data, signatures): the id is sha256 of raw_data, the owner must be
     * the signer, and the bandwidth is taken from the frozen, then the free, else burnt from the
     * balance; the result the node gives.
     */
    private JsonObject broadcast(byte[] signed) throws IOException {
        byte[] raw = null;
        byte[] signature = null;
        CodedInputStream in = CodedInputStream.newInstance(signed);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (tag >>> 3 == 1) {
                raw = in.readBytes().toByteArray();
            } else if (tag >>> 3 == 2 && signature == null) {
                signature = in.readBytes().toByteArray();
            } else {
                in.skipField(tag);
            }
        }
        if (raw == null || signature == null || signature.length != 65) {
            return failure("SIGERROR", "no signature");
        }
        String txId = Numeric.toHexStringNoPrefix(Hash.sha256(raw));
        List<byte[]> contracts = new ArrayList<>();
        long expiration = 0;
        CodedInputStream rawIn = CodedInputStream.newInstance(raw);
        for (int tag = rawIn.readTag(); tag != 0; tag = rawIn.readTag()) {
            if (tag >>> 3 == 11) {
                contracts.add(rawIn.readBytes().toByteArray());
            } else if (tag >>> 3 == 8) {
                expiration = rawIn.readInt64();
            } else {
                // Fields other than the contracts and the expiration are skipped, including
                // ref_block_bytes, ref_block_hash and fee_limit. Unlike the TRON node, this stub
                // makes no reference-block check and does not enforce fee_limit.
                rawIn.skipField(tag);
            }
        }
        String signer;
        try {
            byte v = signature[64] < 27 ? (byte) (signature[64] + 27) : signature[64];
            signer = Base58.encodeChecked(0x41, Numeric.hexStringToByteArray(Keys.getAddress(Sign.signedMessageHashToKey(Hash.sha256(raw),
                    new Sign.SignatureData(v, Arrays.copyOfRange(signature, 0, 32), Arrays.copyOfRange(signature, 32, 64))))));
        } catch (java.security.SignatureException | IllegalArgumentException e) {
            return failure("SIGERROR", "bad signature");
        }
        if (contracts.size() != 1) {
            return failure("CONTRACT_VALIDATE_ERROR", "one contract per transaction");
        }
        Object[] contract = decodeContract(contracts.get(0));
        JsonObject value = (JsonObject) contract[1];
        if (!signer.equals(text(value, "owner_address"))) {
            return failure("SIGERROR", "signed by " + signer + ", not the owner");
        }
        // Only an expiration in the past is refused; the TRON node also refuses an expiration set
        // too far in the future.
        if (expiration < System.currentTimeMillis()) {
            return failure("TRANSACTION_EXPIRATION_ERROR", "expired");
        }
        for (JsonElement kept : trx().getAsJsonArray("transactions")) {
            if (txId.equals(text(kept.getAsJsonObject(), "hash"))) {
                return failure("DUP_TRANSACTION_ERROR", "already sent");
            }
        }
        JsonObject owner = accountOf(text(value, "owner_address"), false);
        try {
            apply((String) contract[0], value, false);
        } catch (IllegalArgumentException e) {
            return failure("CONTRACT_VALIDATE_ERROR", e.getMessage());
        }
        long bytes = signed.length + RESULT_SIZE;
        long fee = 0;
        String used = null;
        if (frozen(owner, "BANDWIDTH") / SUN_PER_TRX * number(trx(), "netPerTrx") - number(owner, "net_usage") >= bytes) {
            used = "net_usage";
        } else if (number(trx(), "freeNetLimit") - number(owner, "free_net_usage") >= bytes) {
            used = "free_net_usage";
        } else {
            // Only bandwidth is charged. A smart-contract call consumes no energy here, whereas
            // the TRON node charges energy or burns TRX for it, up to the fee limit.
            fee = bytes * number(trx(), "sunPerByte");
            long spent = "TransferContract".equals(contract[0]) ? number(value, "amount") : 0;
            if (number(owner, "balance") < fee + spent) {
                return failure("BANDWITH_ERROR", "not enough bandwidth or TRX for " + bytes + " bytes");
            }
        }
        JsonObject record = apply((String) contract[0], value, true);
        if (used != null) {
            owner.addProperty(used, number(owner, used) + bytes);
        }
        owner.addProperty("balance", number(owner, "balance") - fee);
        trx().addProperty("block", number(trx(), "block") + 1);
        record.addProperty("hash", txId);
        record.addProperty("block", String.valueOf(number(trx(), "block")));
        record.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        record.addProperty("confirmed", true);
        record.addProperty("fee", String.valueOf(fee));
        record.addProperty("net_usage", used == null ? 0 : bytes);
        trx().getAsJsonArray("transactions").add(record);
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        result.addProperty("txid", txId);
        return result;
    }

    private static JsonObject failure(String code, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("result", false);
        result.addProperty("code", code);
        result.addProperty("message", message);
        return result;
    }

    /** The transaction's fee, block and time; {} for an unknown id. */
    private String info(String txId) {
        JsonObject info = new JsonObject();
        for (JsonElement element : trx().getAsJsonArray("transactions")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("hash").getAsString().equals(txId)) {
                info.addProperty("id", txId);
                info.addProperty("fee", number(record, "fee"));
                info.addProperty("blockNumber", number(record, "block"));
                info.addProperty("blockTimeStamp", number(record, "timestamp"));
                JsonObject receipt = new JsonObject();
                receipt.addProperty("net_usage", number(record, "net_usage"));
                receipt.addProperty("net_fee", number(record, "fee"));
                info.add("receipt", receipt);
            }
        }
        return info.toString();
    }

    // ---- explorer

    /**
     * api/transaction (all of an address's transactions) and api/transfer (its transfers of one
     * token: "_" or the app's "TRON" for TRX, a TRC10 id or a TRC20 name), newest first, from start.
     */
    private JsonObject explorer(String path, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String address = params.get("address");
        String token = "TRON".equals(params.get("token")) ? "_" : params.get("token");
        boolean transfers = "transfer".equals(path);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : trx().getAsJsonArray("transactions")) {
            JsonObject record = element.getAsJsonObject();
            boolean mine = address == null || address.equals(text(record, "ownerAddress")) || address.equals(text(record, "toAddress"));
            if (mine && (!transfers || token == null || token.equals(text(record, "token")))) {
                found.add(record);
            }
        }
        found.sort((a, b) -> Long.compare(number(b, "timestamp"), number(a, "timestamp")));
        int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 20;
        JsonArray data = new JsonArray();
        for (int i = start; i < found.size() && i < start + limit; i++) {
            JsonObject record = found.get(i);
            if (transfers) {
                JsonObject transfer = new JsonObject();
                transfer.add("transactionHash", record.get("hash"));
                transfer.add("amount", record.get("amount"));
                transfer.add("transferFromAddress", record.get("ownerAddress"));
                transfer.add("transferToAddress", record.get("toAddress"));
                transfer.add("block", record.get("block"));
                transfer.add("timestamp", record.get("timestamp"));
                transfer.add("cost", record.get("fee"));
                transfer.add("confirmed", record.get("confirmed"));
                transfer.add("tokenName", record.get("token"));
                data.add(transfer);
            } else {
                data.add(record);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", found.size());
        answer.addProperty("rangeTotal", found.size());
        answer.add("data", data);
        return answer;
    }

    // ---- JSON

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static long number(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsLong() : 0L;
    }
}
