/*
 * Stores and removes wallet transaction history rows through an ORMLite Dao for QWTransaction.
 * Each save*Transactions method finds or creates the token row for its chain, deletes that
 * account's existing rows for the token, then converts and saves every fetched item, so stored
 * history is replaced by the latest fetch. The ETH and TRX converters turn decimal strings into
 * hex through HexUtils, while shard items are stored as received. SQL errors are printed and
 * swallowed: writes are skipped and finders return null.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.api.db.table.QWTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.TrxAllTransaction;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TransactionDao {
    public Dao<QWTransaction, Integer> dao;

    /**
     * If getDao throws, the trace is printed and dao stays null for the life of this object.
     */
    public TransactionDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWTransaction.class);
        } catch (SQLException e) {
            e.printStackTrace();

        }
    }

    /**
     * 删除指定资产的历史记录
     */
    public final void deleteByAccountAndToken(QWAccount account, QWToken token) {
        try {
            DeleteBuilder<QWTransaction, Integer> deleteBuilder = dao.deleteBuilder();
            // Both conditions must hold, so the account's rows under other tokens, and other
            // accounts' rows under this token, are kept.
            deleteBuilder.where().eq("account_id", account)
                    .and().eq("token_id", token);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定用户下的行为历史记录
     */
    public void deleteByAccount(QWAccount account) {
        try {
            DeleteBuilder<QWTransaction, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("account_id", account);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定币种的历史记录
     */
    public void deleteByToken(QWToken token) {
        DeleteBuilder<QWTransaction, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            deleteBuilder.where().eq("token_id", token);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除钱包下的交易历史记录
     */
    public void deleteByAccounts(List<QWAccount> accounts) {
        DeleteBuilder<QWTransaction, Integer> deleteBuilder = dao.deleteBuilder();
        try {
            // The loop runs as one batch task; an SQLException for one account is printed inside
            // the loop and the next account is still processed, each pass calling where() again on
            // the shared deleteBuilder before deleting.
            dao.callBatchTasks(() -> {
                for (QWAccount account : accounts) {
                    try {
                        deleteBuilder.where().eq("account_id", account);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final QWTransaction findByTxId(String txid) {
        try {
            // Returns the first row whose txId matches, or null when none matches or the query
            // fails.
            return dao.queryBuilder().where().eq("txId", txid).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void saveIfAbsent(QWTransaction transaction) {
        try {
            // Inserts only when no row with the same id exists; an existing row is left unchanged.
            dao.createIfNotExists(transaction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存BTC交易
     */
    public void saveBtcTransactions(Context c, QWAccount account, QWTransaction[] data) {
        // token
        TokenDao tokenDao = new TokenDao(c);
        QWToken btcT = tokenDao.findBySymbol("BTC");
        if (btcT == null) {
            btcT = TokenDao.createBtcToken();
            tokenDao.insert(btcT);
        }
        // clear
        deleteByAccountAndToken(account, btcT);
        // Transaction
        for (QWTransaction transaction : data) {
            saveTransaction(account, btcT, transaction);
        }
    }

    /**
     * 保存交易历史记录
     */
    public final void saveTransaction(QWAccount account, QWToken token, QWTransaction transaction) {
        // Overwrites whatever token and account the transaction carried, so the row is tied to the
        // given pair.
        transaction.setToken(token);
        transaction.setAccount(account);
        try {
            // createOrUpdate updates the row when its id already exists and inserts otherwise.
            dao.createOrUpdate(transaction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存ETH交易记录
     */
    public void saveEthTransactions(Context c, QWAccount account, EthTransaction[] data) {
        // token
        TokenDao tokenDao = new TokenDao(c);
        QWToken ethT = tokenDao.findBySymbol("ETH");
        if (ethT == null) {
            ethT = TokenDao.createEthToken();
            tokenDao.insert(ethT);
        }
        // clear
        deleteByAccountAndToken(account, ethT);
        // Transaction
        for (EthTransaction transaction : data) {
            saveEthTransaction(account, ethT, transaction);
        }

    }

    public final void saveEthTransaction(QWAccount account, QWToken token, EthTransaction transaction) {
        QWTransaction t = new QWTransaction();
        t.setTxId(transaction.getHash());

        String val = transaction.getValue();
        // BigInteger parses base 10; a null value throws NullPointerException and a non-numeric
        // one NumberFormatException, neither caught here, so one bad item stops the loop in
        // saveEthTransactions after its delete has already run.
        BigInteger val10 = new BigInteger(val);
        String val16 = HexUtils.toHexString(val10);
        t.setAmount(val16);

        t.setFrom(transaction.getFrom());
        t.setTo(transaction.getTo());

        String blocknumber = transaction.getBlockNumber();
        BigInteger blocknumber10 = new BigInteger(blocknumber);
        String blocknumber16 = HexUtils.toHexString(blocknumber10);
        t.setBlock(blocknumber16);

        String timestamp = transaction.getTimeStamp();
        BigInteger timestamp10 = new BigInteger(timestamp);
        String timestamp16 = HexUtils.toHexString(timestamp10);
        t.setTimestamp(timestamp16);

        BigInteger gasUsed = new BigInteger(transaction.getGasUsed());
        BigInteger gasPrice = new BigInteger(transaction.getGasPrice());
        // The fee is gasUsed times gasPrice, for example 21000 used at a price of 2 gives 42000
        // before hex conversion.
        BigInteger cost = gasUsed.multiply(gasPrice);
        t.setCost(HexUtils.toHexString(cost));

        // Stores "true" only when isError is exactly "0"; null or any other value stores "false".
        t.setStatus(String.valueOf("0".equals(transaction.getIsError())));

        // a transaction already stored as sent is marked as received, otherwise the direction comes from the address
        QWTransaction txInDb = findByTxId(transaction.getHash());
        // findByTxId sees the row from an earlier sync, since this record is not written until
        // createOrUpdate below; TextUtils.equals also tolerates a null stored direction.
        if (txInDb != null && TextUtils.equals("send", txInDb.getDirection())) {
            t.setDirection("receive");
        } else {
            t.setDirection(t.getDirectionByAddress(account.getShardAddress()));
        }

        t.setToken(token);
        t.setAccount(account);
        try {
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存Shard交易记录
     */
    public void saveShardTransactions(Context c, QWAccount account, String shard, String chain, ArrayList<Transaction> data) {
        // token
        TokenDao tokenDao = new TokenDao(c);
        // The QKC token is looked up by a fixed address rather than by symbol and created with
        // createQkcToken when missing.
        QWToken qkcT = tokenDao.findByAddress("0x8bb0");
        if (qkcT == null) {
            qkcT = TokenDao.createQkcToken();
            tokenDao.insert(qkcT);
        }
        // shard and chain
        ChainDao chainDao = new ChainDao(c);
        // Chain and shard rows are found by their string and inserted when missing, so every item
        // saved below refers to a stored QWChain and QWShard.
        QWChain qwChain = chainDao.findByChain(chain);
        if (qwChain == null) {
            qwChain = new QWChain(chain);
            chainDao.insert(qwChain);
        }

        ShardDao shardDao = new ShardDao(c);
        QWShard qwShard = shardDao.findByShard(shard);
        if (qwShard == null) {
            qwShard = new QWShard(shard);
            shardDao.insert(qwShard);
        }

        // clear
        deleteByAccountAndToken(account, qkcT);
        // Transaction
        for (Transaction transaction : data) {
            saveShardTransaction(account, qkcT, qwShard, qwChain, transaction);
        }

    }

    public final void saveShardTransaction(QWAccount account, QWToken qkcT, QWShard shard, QWChain chain, Transaction transaction) {
        QWTransaction t = new QWTransaction();
        t.setTxId(transaction.getTxId());
        // Value, block height and timestamp are stored as received, without the decimal-to-hex
        // conversion of the ETH and TRX paths.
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
        // Pending items get the direction "pending"; the rest get one derived from the account's
        // shard address.
        t.setDirection(transaction.isPending() ? "pending" : t.getDirectionByAddress(account.getShardAddress()));
        t.setChain(chain);
        t.setShard(shard);
        t.setToken(qkcT);
        t.setAccount(account);
        // Uses saveIfAbsent rather than createOrUpdate, so a row whose id already exists is not
        // refreshed.
        saveIfAbsent(t);
    }

    /**
     * 保存TRX交易记录
     */
    public void saveTrxTransactions(Context c, QWAccount account, TrxAllTransaction[] data) {
        // token
        TokenDao tokenDao = new TokenDao(c);
        QWToken ethT = tokenDao.findBySymbol("TRX");
        if (ethT == null) {
            ethT = TokenDao.createTrxToken();
            tokenDao.insert(ethT);
        }
        // clear
        deleteByAccountAndToken(account, ethT);
        // Transaction
        for (TrxAllTransaction transaction : data) {
            saveTrxTransaction(account, ethT, transaction);
        }
    }

    public final void saveTrxTransaction(QWAccount account, QWToken token, TrxAllTransaction transaction) {
        QWTransaction t = new QWTransaction();
        t.setTxId(transaction.getHash());
        t.setFrom(transaction.getOwnerAddress());

        // TextUtils.isEmpty treats null and "" alike; in both cases the to field falls back to the
        // owner address.
        if (TextUtils.isEmpty(transaction.getToAddress())) {
            t.setTo(transaction.getOwnerAddress());
        } else {
            t.setTo(transaction.getToAddress());
        }

        String blocknumber = transaction.getBlock();
        // Block and timestamp must be decimal strings; null or non-numeric input throws uncaught,
        // ending saveTrxTransactions partway after its delete has run.
        BigInteger blocknumber10 = new BigInteger(blocknumber);
        String blocknumber16 = HexUtils.toHexString(blocknumber10);
        t.setBlock(blocknumber16);

        String timestamp = transaction.getTimestamp();
        BigInteger timestamp10 = new BigInteger(timestamp);
        String timestamp16 = HexUtils.toHexString(timestamp10);
        t.setTimestamp(timestamp16);

        String val = transaction.getAmount();
        // A null or empty amount is stored as "0x0" instead of being parsed.
        if (TextUtils.isEmpty(val)) {
            t.setAmount("0x0");
        } else {
            BigInteger val10 = new BigInteger(val);
            String val16 = HexUtils.toHexString(val10);
            t.setAmount(val16);
        }

        String cost = transaction.getFee();
        // The fee is stored as received, without the hex conversion used for the amount.
        t.setCost(cost);

        t.setStatus(String.valueOf(transaction.isConfirmed()));

        // Contract types 1, 2 and any unlisted value take a direction from account.getAddress(),
        // not the shard address used for ETH; 3 and 4 become "vote", 11 "freeze", 12 "unfreeze"
        // and 31 "contract".
        switch (transaction.getContractType()) {
            case 1:
                t.setDirection(t.getDirectionByAddress(account.getAddress()));
                break;
            case 2:
                t.setDirection(t.getDirectionByAddress(account.getAddress()));
                break;
            case 3:
                t.setDirection("vote");
                t.setDirection("vote");
                break;
            case 4:
                t.setDirection("vote");
                t.setDirection("vote");
                break;
            case 11:
                t.setDirection("freeze");
                break;
            case 12:
                t.setDirection("unfreeze");
                break;
            case 31:
                t.setDirection("contract");
                break;
            default:
                t.setDirection(t.getDirectionByAddress(account.getAddress()));
        }

        t.setToken(token);
        t.setAccount(account);
        try {
            dao.createOrUpdate(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWTransaction findById(int id) {
        try {
            // Returns the row with that id, or null when none exists or the query fails.
            return dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void update(QWTransaction transaction) {
        try {
            // Writes the row matched by the transaction's id and does not insert when no row
            // matches.
            dao.update(transaction);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
