// Part of the local stand-in servers (see LocalServer): Etherscan's account API (/etherscan/).
// txlist and tokentx list the transactions of state.etherscan.transactions and those the ETH node
// kept (state.eth.transactions), newest first, a page at a time.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Etherscan implements LocalServer.Handler {
    private final JsonObject state;
    private final EthNode eth;

    public Etherscan(JsonObject state, EthNode eth) {
        this.state = state;
        this.eth = eth;
    }

    @Override
    public String handle(String method, String path, String query, String body) {
        String action = LocalServer.param(query, "action");
        String address = LocalServer.param(query, "address").toLowerCase();
        String contract = LocalServer.param(query, "contractaddress");
        List<JsonObject> found = new ArrayList<>();
        JsonArray all = new JsonArray();
        all.addAll(state.getAsJsonObject("etherscan").getAsJsonArray("transactions"));
        all.addAll(state.getAsJsonObject("eth").getAsJsonArray("transactions"));
        for (JsonElement element : all) {
            JsonObject tx = row(element.getAsJsonObject());
            if ("tokentx".equals(action)) {
                tx = transfer(tx);
                if (tx == null || (contract != null && !contract.equalsIgnoreCase(tx.get("contractAddress").getAsString()))) {
                    continue;
                }
            }
            if (address.equalsIgnoreCase(tx.get("from").getAsString()) || address.equalsIgnoreCase(tx.get("to").getAsString())) {
                found.add(tx);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("blockNumber").getAsLong(), b.get("blockNumber").getAsLong())
                * ("asc".equals(LocalServer.param(query, "sort")) ? 1 : -1));
        int page = Integer.parseInt(LocalServer.param(query, "page", "1"));
        int offset = Integer.parseInt(LocalServer.param(query, "offset", "10000"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * offset; i < found.size() && i < page * offset; i++) {
            result.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", result.size() > 0 ? "1" : "0");
        answer.addProperty("message", result.size() > 0 ? "OK" : "No transactions found");
        answer.add("result", result);
        return answer.toString();
    }

    /** A transaction with every field Etherscan gives, those not kept computed. */
    private JsonObject row(JsonObject kept) {
        JsonObject tx = kept.deepCopy();
        long block = tx.get("blockNumber").getAsLong();
        if (!tx.has("isError")) {
            tx.addProperty("isError", "0");
            tx.add("gasUsed", tx.get("gas"));
        }
        tx.addProperty("blockHash", EthNode.hex(new BigInteger(1, org.web3j.crypto.Hash.sha3(String.valueOf(block).getBytes()))));
        tx.addProperty("transactionIndex", "0");
        tx.addProperty("txreceipt_status", "0".equals(tx.get("isError").getAsString()) ? "1" : "0");
        tx.addProperty("contractAddress", "");
        tx.addProperty("cumulativeGasUsed", tx.get("gasUsed").getAsString());
        tx.addProperty("confirmations", String.valueOf(state.getAsJsonObject("eth").get("blockNumber").getAsLong() - block + 1));
        return tx;
    }

    /** The token transfer a successful transfer(address,uint256) call to a known token made, or null. */
    private JsonObject transfer(JsonObject tx) {
        String input = tx.get("input").getAsString();
        JsonObject token = eth.token(tx.get("to").getAsString());
        if (token == null || !input.startsWith(EthNode.TRANSFER) || input.length() < 138 || !"0".equals(tx.get("isError").getAsString())) {
            return null;
        }
        tx.addProperty("contractAddress", tx.get("to").getAsString());
        tx.addProperty("to", "0x" + input.substring(34, 74));
        tx.addProperty("value", new BigInteger(input.substring(74, 138), 16).toString());
        tx.addProperty("tokenName", token.get("name").getAsString());
        tx.addProperty("tokenSymbol", token.get("symbol").getAsString());
        tx.addProperty("tokenDecimal", token.get("decimals").getAsString());
        return tx;
    }
}
