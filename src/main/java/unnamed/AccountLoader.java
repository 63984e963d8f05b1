/*
 * Reads and writes account rows through an ORMLite DAO taken from the shared database helper. Rows
 * are found by address, by wallet key, or by wallet key, path index and BTC type. saveAccount uses
 * the address lookup to choose between update and insert. Every method catches the database
 * exception and prints it, then returns an empty result or does nothing, so callers cannot tell a
 * failure from no match.
 */
package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWAccount;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Account table access. Lookups give null or an empty list when nothing matches or the database
 * fails (the SQLException is printed).
 */
public class AccountLoader {
    /**
     * Set once in the constructor; every method below goes through it.
     */
    public Dao<QWAccount, Integer> accountDao;

    public AccountLoader(Context context) {
        try {
            this.accountDao = DatabaseHelper.getHelper(context).getDao(QWAccount.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public QWAccount findByAddress(String address) {
        try {
            // queryForFirst gives the first matching row or null; if several rows share an
            // address, only one is returned.
            return accountDao.queryBuilder().where().eq(QWAccount.COLUMN_NAME_ADDRESS, address).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The accounts of one wallet, in insertion order. */
    public List<QWAccount> getAccountsForWallet(String walletKey) {
        try {
            return accountDao.queryBuilder().orderBy("id", true).where().eq(QWAccount.COLUMN_NAME_KEY, walletKey).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public int getAccountCount(String walletKey) {
        try {
            // countOf returns a long, which is narrowed to int here.
            return (int) accountDao.queryBuilder().where().eq(QWAccount.COLUMN_NAME_KEY, walletKey).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean hasAccounts(String walletKey) {
        // A database error counts as 0, so it reads as having no accounts.
        return getAccountCount(walletKey) > 0;
    }

    public List<QWAccount> getAllAccounts() {
        try {
            return accountDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The BTC account of a wallet at a path index, SegWit (type 5) or legacy (type 4). */
    public QWAccount findAccount(String walletKey, int pathIndex, boolean segWit) {
        try {
            // All three conditions must match; with segWit true the query asks for type 5,
            // otherwise type 4.
            return accountDao.queryBuilder().where()
                    .eq(QWAccount.COLUMN_NAME_KEY, walletKey).and()
                    .eq(QWAccount.COLUMN_NAME_PATH_ACCOUNT_INDEX, pathIndex).and()
                    .eq(QWAccount.COLUMN_NAME_TYPE, segWit ? 5 : 4)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Inserts the account, or updates the row that already holds its address. */
    public void saveAccount(QWAccount account) {
        try {
            // The row's id is copied onto the passed object so the update targets the existing
            // row: if that row has id 7, this account gets id 7 before the update. If no row has
            // the address, a new row is created.
            QWAccount existing = findByAddress(account.getAddress());
            if (existing != null) {
                account.id = existing.getId();
                accountDao.update(account);
            } else {
                accountDao.create(account);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAccounts(List<QWAccount> accounts) {
        try {
            // All updates run inside one batch, and each one matches its row by id. The catch is
            // broader because the batch call declares Exception.
            accountDao.callBatchTasks(() -> {
                for (QWAccount account : accounts) {
                    accountDao.update(account);
                }
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeByAddress(String address) {
        try {
            // Deletes every row with that address, not only the first.
            DeleteBuilder<QWAccount, Integer> delete = accountDao.deleteBuilder();
            delete.where().eq(QWAccount.COLUMN_NAME_ADDRESS, address);
            delete.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateName(String name, String address) {
        try {
            UpdateBuilder<QWAccount, Integer> update = accountDao.updateBuilder();
            // Renames every row with the address by writing the "name" column directly, leaving
            // the other columns untouched.
            update.updateColumnValue("name", name).where().eq(QWAccount.COLUMN_NAME_ADDRESS, address);
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Renames both BTC accounts (legacy and SegWit) of a wallet at a path index. */
    public void updateBtcName(String name, String walletKey, int pathIndex) {
        try {
            UpdateBuilder<QWAccount, Integer> update = accountDao.updateBuilder();
            update.updateColumnValue("name", name).where()
                    .eq(QWAccount.COLUMN_NAME_KEY, walletKey).and()
                    .eq(QWAccount.COLUMN_NAME_PATH_ACCOUNT_INDEX, pathIndex).and()
                    .in(QWAccount.COLUMN_NAME_TYPE, 4, 5);
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateIcon(String icon, String walletKey) {
        try {
            UpdateBuilder<QWAccount, Integer> update = accountDao.updateBuilder();
            // Applies to every account of the wallet, of any type or path index.
            update.updateColumnValue("icon", icon).where().eq(QWAccount.COLUMN_NAME_KEY, walletKey);
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Sets the next BTC receive-address index on the BTC accounts of a wallet. */
    public void updateBitCoinIndex(int bitCoinIndex, String walletKey) {
        try {
            UpdateBuilder<QWAccount, Integer> update = accountDao.updateBuilder();
            // Unlike updateBtcName, there is no path-index filter, so the wallet's BTC accounts at
            // every index get the same value.
            update.updateColumnValue(QWAccount.COLUMN_NAME_BITCOIN_INDEX, bitCoinIndex).where()
                    .eq(QWAccount.COLUMN_NAME_KEY, walletKey).and()
                    .in(QWAccount.COLUMN_NAME_TYPE, 4, 5);
            update.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
