/*
 * Stores and maintains per-account token balance rows in a local ORMLite table, keyed by account
 * and token and, for chain-aware rows, also by chain and shard. Each update method follows the
 * same pattern: find the existing row, create a new QWBalance when there is none, set its fields,
 * then pass it to saveBalance, which inserts or updates it. updateAccountData is the full sync
 * path: it clears the account's rows for the QKC token and the tokens of the account's type, then
 * feeds the primary account and each shard to syncAccountBalances. The database methods print
 * SQLExceptions instead of throwing them, so callers see null results or unchanged rows when
 * something fails.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.brilefen.wallet.api.db.table.QWAccount;
import com.brilefen.wallet.api.db.table.QWBalance;
import com.brilefen.wallet.api.db.table.QWChain;
import com.brilefen.wallet.api.db.table.QWShard;
import com.brilefen.wallet.api.db.table.QWToken;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.Account;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.Balance;
import com.brilefen.wallet.jsonrpc.protocol.methods.response.QKCGetAccountData;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BalanceRepository {
    /**
     * Obtained once in the constructor; every query, delete and save in this class goes through
     * it.
     */
    public Dao<QWBalance, Integer> balanceDao;

    public BalanceRepository(Context context) {
        try {
            // If getDao throws, the exception is only printed and balanceDao stays null for the
            // life of this repository.
            this.balanceDao = DatabaseHelper.getHelper(context)
                    .getDao(QWBalance.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch task used by deleteByAccounts. It reuses one DeleteBuilder and sets a fresh account_id
     * condition before each delete, so each pass removes only that account's rows.
     */
    class DeleteOnList implements Callable<Void> {
        private List<QWAccount> accountList;
        private DeleteBuilder<QWBalance, Integer> deleteBuilder;

        DeleteOnList(List<QWAccount> accountList, DeleteBuilder<QWBalance, Integer> deleteBuilder) {
            this.accountList = accountList;
            this.deleteBuilder = deleteBuilder;
        }

        @Override
        public Void call() throws Exception {
            for (QWAccount account : accountList) {
                try {
                    // A failure for one account is printed and the loop moves on to the next
                    // account, so the other accounts are still processed.
                    deleteBuilder.where().eq("account_id", account);
                    deleteBuilder.delete();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public final void deleteByAccountAndToken(QWAccount account, QWToken token) {
        try {
            DeleteBuilder<QWBalance, Integer> deleteBuilder = balanceDao.deleteBuilder();
            Where<QWBalance, Integer> queryBuilder = deleteBuilder.where();
            // Both conditions must match, so rows of this account for other tokens, and rows of
            // other accounts for this token, are kept; chain and shard are not checked, so rows
            // for this pair on every chain and shard are removed.
            queryBuilder.eq("account_id", account).and()
                    .eq("token_id", token);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every balance row of the account, whatever its token, chain or shard.
     */
    public void deleteByAccount(QWAccount account) {
        DeleteBuilder<QWBalance, Integer> deleteBuilder = balanceDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("account_id", account);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteBalance(QWBalance qwBalance) {
        try {
            balanceDao.delete(qwBalance);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the token's balance rows for all accounts.
     */
    public void deleteByToken(QWToken qwToken) {
        DeleteBuilder<QWBalance, Integer> deleteBuilder = balanceDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("token_id", qwToken);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByAccounts(List<QWAccount> accountList) {
        DeleteBuilder<QWBalance, Integer> deleteBuilder = balanceDao.deleteBuilder();
        try {
            // callBatchTasks runs DeleteOnList as one batch on the DAO. Any exception from the
            // batch as a whole is printed, not rethrown.
            balanceDao.callBatchTasks(new DeleteOnList(accountList, deleteBuilder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches by address with TextUtils.equals, which is null-tolerant, so a null address matches
     * a token whose address is also null. target is checked first, so it wins over an equal
     * address in others; others may be null, and no match yields null.
     */
    public final QWToken findTokenByAddress(String tokenAddress, QWToken target, List<QWToken> others) {
        if (TextUtils.equals(tokenAddress, target.getAddress())) {
            return target;
        }
        if (others != null) {
            for (QWToken other : others) {
                if (TextUtils.equals(tokenAddress, other.getAddress())) {
                    return other;
                }
            }
        }
        return null;
    }

    public final void saveBalance(QWBalance balance) {
        try {
            // createOrUpdate inserts the row when it is new and updates it otherwise, which is why
            // the update methods can pass either a found row or a freshly created one.
            balanceDao.createOrUpdate(balance);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one chain/shard account's balance list to the local table. Entries whose token is
     * neither qkcToken nor in unlist are skipped.
     */
    public final void syncAccountBalances(ChainDao chainDao, ShardDao shardDao, QWToken qkcToken, List<QWToken> unlist, QWAccount account, Account accountBalance) {
        List<Balance> balances = accountBalance.getBalances();
        if (balances != null && !balances.isEmpty()) {
            for (Balance balance : balances) {
                QWToken qwToken = findTokenByAddress(balance.getTokenId(), qkcToken, unlist);
                if (qwToken == null) {
                    continue;
                }
                // The chain and shard rows are looked up, and created when absent, inside the
                // loop, so they exist before any balance references them. An account with an empty
                // balance list creates neither.
                QWChain qwChain = chainDao.findByChain(accountBalance.getChainId());
                if (qwChain == null) {
                    qwChain = new QWChain(accountBalance.getChainId());
                    chainDao.insert(qwChain);
                }
                QWShard qwShard = shardDao.findByShard(accountBalance.getShardId());
                if (qwShard == null) {
                    qwShard = new QWShard(accountBalance.getShardId());
                    shardDao.insert(qwShard);
                }
                // The existing row is matched on all four keys, so the same token on another shard
                // keeps its own row.
                QWBalance qwBalance = findBalanceByChain(account, qwToken, qwChain, qwShard);
                // A zero amount deletes the stored row instead of saving it. Example: entries
                // {token A, zero} and {token B, nonzero} remove A's row if there is one and create
                // or update B's.
                if (BigInteger.ZERO.equals(HexUtils.toBigInteger(balance.getBalance()))) {
                    if (qwBalance != null) {
                        deleteBalance(qwBalance);
                    }
                } else {
                    if (qwBalance == null) {
                        qwBalance = new QWBalance();
                    }
                    qwBalance.setBalance(balance.getBalance());
                    qwBalance.setChain(qwChain);
                    qwBalance.setQWShard(qwShard);
                    qwBalance.setQWToken(qwToken);
                    qwBalance.setAccount(account);
                    saveBalance(qwBalance);
                }
            }
        }
    }

    /**
     * A null or empty balance string returns early, so no row is created or changed.
     */
    public void updateBalance(QWAccount account, QWToken qwToken, String balance) {
        if (TextUtils.isEmpty(balance)) {
            return;
        }
        // This lookup ignores chain and shard, so when several rows share the account and token,
        // the first one returned is updated.
        QWBalance qwBalance = findBalance(account, qwToken);
        if (qwBalance == null) {
            qwBalance = new QWBalance();
        }
        qwBalance.setBalance(balance);
        qwBalance.setQWToken(qwToken);
        qwBalance.setAccount(account);
        saveBalance(qwBalance);
    }

    /**
     * Looks up the BTC token by symbol and creates and inserts it on first use, so the balance row
     * always has a stored token to reference. The amount is stored in the string form
     * HexUtils.toHexString gives.
     */
    public void updateBtcBalance(Context context, QWAccount account, BigInteger btcBalance) {
        TokenDao tokenDao = new TokenDao(context);
        QWToken btcToken = tokenDao.findBySymbol("BTC");
        if (btcToken == null) {
            btcToken = TokenDao.createBtcToken();
            tokenDao.insert(btcToken);
        }
        QWBalance qwBalance = findBalance(account, btcToken);
        if (qwBalance == null) {
            qwBalance = new QWBalance();
        }
        qwBalance.setBalance(HexUtils.toHexString(btcBalance));
        qwBalance.setQWToken(btcToken);
        qwBalance.setAccount(account);
        saveBalance(qwBalance);
    }

    /**
     * Same steps as updateBtcBalance, for the token with symbol ETH.
     */
    public void updateEthBalance(Context context, QWAccount account, BigInteger ethBalance) {
        TokenDao tokenDao = new TokenDao(context);
        QWToken ethToken = tokenDao.findBySymbol("ETH");
        if (ethToken == null) {
            ethToken = TokenDao.createEthToken();
            tokenDao.insert(ethToken);
        }
        QWBalance qwBalance = findBalance(account, ethToken);
        if (qwBalance == null) {
            qwBalance = new QWBalance();
        }
        qwBalance.setBalance(HexUtils.toHexString(ethBalance));
        qwBalance.setQWToken(ethToken);
        qwBalance.setAccount(account);
        saveBalance(qwBalance);
    }

    /**
     * A null balance does nothing. The delete steps run before any sync, so tokens missing from
     * the response are left with no row; doing them after the sync would erase the freshly saved
     * rows.
     */
    public void updateAccountData(Context context, QWAccount account, QKCGetAccountData.AccountData balance) {
        if (balance != null) {
            // QKC
            TokenDao tokenDao = new TokenDao(context);
            // The QKC token is found by a fixed address and inserted if absent; it is then the
            // first candidate in every token match during sync.
            QWToken qkcToken = tokenDao.findByAddress("0x8bb0");
            if (qkcToken == null) {
                qkcToken = TokenDao.createQkcToken();
                tokenDao.insert(qkcToken);
            }
            deleteByAccountAndToken(account, qkcToken);
            // A null token list is passed on as is, and findTokenByAddress then matches only the
            // QKC token.
            List<QWToken> tokenList = tokenDao.getTokensByType(account.getType());
            if (tokenList != null) {
                for (QWToken token : tokenList) {
                    deleteByAccountAndToken(account, token);
                }
            }
            ChainDao chainDao = new ChainDao(context);
            ShardDao shardDao = new ShardDao(context);
            // The primary account is synced first, then each shard in list order. A null primary
            // or a null or empty shard list is skipped.
            if (balance.getPrimary() != null) {
                syncAccountBalances(chainDao, shardDao, qkcToken, tokenList, account, balance.getPrimary());
            }
            ArrayList<Account> accountList = balance.getShards();
            if (accountList != null && !accountList.isEmpty()) {
                for (Account shardData : accountList) {
                    syncAccountBalances(chainDao, shardDao, qkcToken, tokenList, account, shardData);
                }
            }
        }
    }

    /**
     * Like updateBalance, but the row is matched and saved with its chain and shard. An empty
     * balance string returns without writing.
     */
    public void updateBalanceWithChain(QWAccount account, QWToken qwToken, String balance, QWChain qwChain, QWShard qwShard) {
        if (TextUtils.isEmpty(balance)) {
            return;
        }
        QWBalance qwBalance = findBalanceByChain(account, qwToken, qwChain, qwShard);
        if (qwBalance == null) {
            qwBalance = new QWBalance();
        }
        qwBalance.setBalance(balance);
        qwBalance.setChain(qwChain);
        qwBalance.setQWShard(qwShard);
        qwBalance.setQWToken(qwToken);
        qwBalance.setAccount(account);
        saveBalance(qwBalance);
    }

    /**
     * Same steps as updateBtcBalance, for the token with symbol TRX.
     */
    public void updateTrxBalance(Context context, QWAccount account, BigInteger balance) {
        TokenDao tokenDao = new TokenDao(context);
        QWToken trxToken = tokenDao.findBySymbol("TRX");
        if (trxToken == null) {
            trxToken = TokenDao.createTrxToken();
            tokenDao.insert(trxToken);
        }
        QWBalance qwBalance = findBalance(account, trxToken);
        if (qwBalance == null) {
            qwBalance = new QWBalance();
        }
        qwBalance.setBalance(HexUtils.toHexString(balance));
        qwBalance.setQWToken(trxToken);
        qwBalance.setAccount(account);
        saveBalance(qwBalance);
    }

    /**
     * Find balance by account and token.
     */
    public QWBalance findBalance(QWAccount qwAccount, QWToken qwToken) {
        try {
            // queryForFirst returns the first row matching account and token, or null when none
            // matches.
            return balanceDao.queryBuilder()
                    .where()
                    .eq("account_id", qwAccount)
                    .and()
                    .eq("token_id", qwToken)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Also reached after a printed SQLException, so null can mean either no row or a failed
        // query.
        return null;
    }

    /**
     * Find balance by account chain shard and token.
     */
    public QWBalance findBalanceByChain(QWAccount qwAccount, QWToken qwToken, QWChain qwChain, QWShard qwShard) {
        try {
            // Matching all four columns finds the row for one token on one chain and shard; null
            // means none was found or the query failed.
            return balanceDao.queryBuilder()
                    .where()
                    .eq("account_id", qwAccount)
                    .and()
                    .eq("token_id", qwToken)
                    .and()
                    .eq("chain_id", qwChain)
                    .and()
                    .eq("shard_id", qwShard)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every row of the account and token across all chains and shards; null is returned
     * only after a printed SQLException.
     */
    public List<QWBalance> findBalances(QWAccount qwAccount, QWToken token) {
        try {
            return balanceDao.queryBuilder()
                    .where()
                    .eq("account_id", qwAccount)
                    .and()
                    .eq("token_id", token)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
