/*
 * Keeps an account's transaction history per token address. The QKC, ETH and TRX save methods look
 * the token up by address and map each fetched transaction into a QWTokenTransaction. They then
 * hand the list to replace, which in one batch deletes that account's rows for the token and
 * inserts the new ones. findTransactions reads them back newest first. For a token address with no
 * stored token, saves do nothing and reads return an empty list.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTokenTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxTransaction;
import com.j256.ormlite.dao.Dao;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Token transactions of an account (QWTokenTransaction), per token address. Each save replaces
 * the rows of that account and token with the fetched page.
 */
public class TokenTransactionLoader {
    public Dao<QWTokenTransaction, Integer> dao;
    /**
     * Resolves a token address to its stored QWToken; rows are keyed by token id, so each read and
     * save starts with this lookup.
     */
    public final TokenDao tokenDao;

    public TokenTransactionLoader(Context context) {
        tokenDao = new TokenDao(context);
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWTokenTransaction.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<QWTokenTransaction> findTransactions(Context context, QWAccount account, String tokenAddress) {
        QWToken token = tokenDao.findByAddress(tokenAddress);
        // A missing token or a null account yields an empty list rather than null, as does an SQL
        // failure.
        if (token == null || account == null) {
            return new ArrayList<>();
        }
        try {
            return dao.queryBuilder().orderBy("timestamp", false).where()
                    .eq("account_id", account.getId()).and().eq("token_id", token.id).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<QWTokenTransaction> loadTransactions(Context context, QWAccount account, String tokenAddress) {
        // Same result as findTransactions.
        return findTransactions(context, account, tokenAddress);
    }

    /**
     * Only rows matching both this account and this token are replaced; an empty list clears them.
     * callBatchTasks runs the delete and all inserts as one batch.
     */
    public void replace(QWAccount account, QWToken token, List<QWTokenTransaction> rows) {
        try {
            dao.callBatchTasks(() -> {
                com.j256.ormlite.stmt.DeleteBuilder<QWTokenTransaction, Integer> delete = dao.deleteBuilder();
                delete.where().eq("account_id", account.getId()).and().eq("token_id", token.id);
                delete.delete();
                for (QWTokenTransaction row : rows) {
                    // Every row gets the account and token so its foreign columns match the delete
                    // filter and findTransactions.
                    row.setAccount(account);
                    row.setToken(token);
                    dao.create(row);
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QKC rows also reference a chain and a shard record, looked up by name.
     */
    public void saveQkcTransactions(Context context, QWAccount account, String tokenAddress, String chain, String shard,
                                    List<Transaction> data) {
        QWToken token = tokenDao.findByAddress(tokenAddress);
        if (token == null) {
            return;
        }
        ChainDao chainDao = new ChainDao(context);
        QWChain qwChain = chainDao.findByChain(chain);
        // A chain seen for the first time is inserted so the rows can reference a stored record;
        // the shard below is handled the same way.
        if (qwChain == null) {
            qwChain = new QWChain(chain);
            chainDao.insert(qwChain);
        }
        ShardDao shardDao = new ShardDao(context);
        QWShard qwShard = shardDao.findByShard(shard);
        if (qwShard == null) {
            qwShard = new QWShard(shard);
            shardDao.insert(qwShard);
        }
        List<QWTokenTransaction> rows = new ArrayList<>();
        // A null data list throws here, after any chain or shard insert above.
        for (Transaction transaction : data) {
            QWTokenTransaction t = new QWTokenTransaction();
            t.setTxId(transaction.getTxId());
            t.setAmount(transaction.getValue());
            t.setFrom(transaction.getFromAddress());
            t.setTo(transaction.getToAddress());
            t.setBlock(transaction.getBlockHeight());
            t.setTimestamp(transaction.getTimestamp());
            t.setTransferTokenId(transaction.getTransferTokenId());
            t.setTransferTokenStr(transaction.getTransferTokenStr());
            t.setGasTokenId(transaction.getGasTokenId());
            t.setGasTokenStr(transaction.getGasTokenStr());
            t.setStatus(String.valueOf(transaction.isSuccess()));
            // Pending transactions get "pending"; otherwise QWTokenTransaction derives the
            // direction from the account's shard address.
            t.setDirection(transaction.isPending() ? "pending" : t.getDirectionByAddress(account.getShardAddress()));
            t.setChain(qwChain);
            t.setShard(qwShard);
            rows.add(t);
        }
        replace(account, token, rows);
    }

    public void saveEthTransactions(Context context, QWAccount account, String tokenAddress, EthTransaction[] data) {
        QWToken token = tokenDao.findByAddress(tokenAddress);
        if (token == null) {
            return;
        }
        List<QWTokenTransaction> rows = new ArrayList<>();
        for (EthTransaction transaction : data) {
            QWTokenTransaction t = new QWTokenTransaction();
            t.setTxId(transaction.getHash());
            // Decimal strings from the response are parsed by BigInteger and stored through
            // HexUtils.toHexString; a non-numeric value throws NumberFormatException.
            t.setAmount(HexUtils.toHexString(new BigInteger(transaction.getValue())));
            t.setFrom(transaction.getFrom());
            t.setTo(transaction.getTo());
            t.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlockNumber())));
            t.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimeStamp())));
            // Fee is gasUsed times gasPrice, e.g. 21000 × 3 = 63000, before the hex conversion.
            t.setCost(HexUtils.toHexString(new BigInteger(transaction.getGasUsed()).multiply(new BigInteger(transaction.getGasPrice()))));
            // ETH rows here get status "true" whatever the response holds.
            t.setStatus("true");
            // ETH uses the account's shard address for direction, while TRX below uses getAddress.
            t.setDirection(t.getDirectionByAddress(account.getShardAddress()));
            rows.add(t);
        }
        replace(account, token, rows);
    }

    public void saveTrxTransactions(Context context, QWAccount account, String tokenAddress, TrxTransaction[] data) {
        QWToken token = tokenDao.findByAddress(tokenAddress);
        if (token == null) {
            return;
        }
        List<QWTokenTransaction> rows = new ArrayList<>();
        for (TrxTransaction transaction : data) {
            QWTokenTransaction t = new QWTokenTransaction();
            t.setTxId(transaction.getTransactionHash());
            t.setAmount(HexUtils.toHexString(new BigInteger(transaction.getAmount())));
            t.setFrom(transaction.getTransferFromAddress());
            t.setTo(transaction.getTransferToAddress());
            t.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlock())));
            t.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimestamp())));
            // The TRX cost string is stored as received, without the BigInteger and hex step used
            // for the other fields.
            t.setCost(transaction.getCost());
            // Status is "true" only when the TRX transaction is confirmed.
            t.setStatus(String.valueOf(transaction.isConfirmed()));
            t.setDirection(t.getDirectionByAddress(account.getAddress()));
            rows.add(t);
        }
        replace(account, token, rows);
    }
}
