/*
 * Stores public-sale transaction rows per token. Transactions fetched from QKC or ETH are mapped
 * into QWPublicTokenTransaction rows. Each row gets a direction from its amount and is written
 * through save, which first deletes a stored row with the same txId and token. Rows of other
 * transactions stay, so stored history grows across saves. findByToken reads them newest first and
 * returns an empty list on SQL failure.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWPublicTokenTransaction;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.EthTransaction;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.Transaction;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Public-sale token transactions (QWPublicTokenTransaction) per token. A save adds the fetched
 * rows, replacing rows with the same transaction id.
 */
public class TokenTransactionDao {
    public Dao<QWPublicTokenTransaction, Integer> dao;

    public TokenTransactionDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWPublicTokenTransaction.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of every token.
     */
    public void clearAll() {
        try {
            dao.deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<QWPublicTokenTransaction> findByToken(QWToken token) {
        try {
            // Filters on the token's id, the same column that save sets through setToken.
            return dao.queryBuilder().orderBy("timestamp", false).where().eq("token_id", token.id).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void save(QWToken token, QWPublicTokenTransaction t) {
        try {
            // The delete and the insert are separate statements; if create throws, the old row is
            // already gone.
            DeleteBuilder<QWPublicTokenTransaction, Integer> delete = dao.deleteBuilder();
            delete.where().eq("txId", t.getTxId()).and().eq("token_id", token.id);
            delete.delete();
            // Links the row to the token so its token_id matches the delete and findByToken
            // filters.
            t.setToken(token);
            dao.create(t);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Direction "buy" for a transfer with value, "send" for a zero-value call. */
    public static String direction(String amount) {
        // Only the exact string "0x0" counts as zero; any other amount string, e.g. "0x5", gives
        // "buy".
        return "0x0".equals(amount) ? "send" : "buy";
    }

    public void saveQkcTransactions(QWToken token, List<Transaction> data) {
        // A null list is ignored; each transaction is saved one at a time.
        if (data == null) {
            return;
        }
        for (Transaction transaction : data) {
            QWPublicTokenTransaction t = new QWPublicTokenTransaction();
            t.setTxId(transaction.getTxId());
            t.setAmount(transaction.getValue());
            t.setFrom(transaction.getFromAddress());
            t.setTo(transaction.getToAddress());
            t.setBlock(transaction.getBlockHeight());
            t.setTimestamp(transaction.getTimestamp());
            t.setGasTokenId(transaction.getGasTokenId());
            t.setGasTokenStr(transaction.getGasTokenStr());
            // Status is stored as the text "true" or "false".
            t.setStatus(String.valueOf(transaction.isSuccess()));
            t.setDirection(direction(t.getAmount()));
            save(token, t);
        }
    }

    public void saveEthTransactions(QWToken token, EthTransaction[] data) {
        // A null array throws here, unlike saveQkcTransactions.
        for (EthTransaction transaction : data) {
            QWPublicTokenTransaction t = new QWPublicTokenTransaction();
            t.setTxId(transaction.getHash());
            // The ETH response fields are decimal strings parsed by BigInteger; a non-numeric
            // string throws NumberFormatException, which is not caught.
            t.setAmount(HexUtils.toHexString(new BigInteger(transaction.getValue())));
            t.setFrom(transaction.getFrom());
            t.setTo(transaction.getTo());
            t.setBlock(HexUtils.toHexString(new BigInteger(transaction.getBlockNumber())));
            t.setTimestamp(HexUtils.toHexString(new BigInteger(transaction.getTimeStamp())));
            // Fee is gasUsed times gasPrice, e.g. 21000 × 2 = 42000, stored through
            // HexUtils.toHexString.
            t.setCost(HexUtils.toHexString(new BigInteger(transaction.getGasUsed()).multiply(new BigInteger(transaction.getGasPrice()))));
            // isError "0" yields status "true"; any other value yields "false".
            t.setStatus(String.valueOf("0".equals(transaction.getIsError())));
            t.setDirection(direction(t.getAmount()));
            save(token, t);
        }
    }
}
