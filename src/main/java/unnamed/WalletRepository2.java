/*
 * Wraps an ORMLite DAO for QWWallet rows with query, insert, update and delete helpers, and builds
 * display labels from string resources. The constructor gets the DAO from DatabaseHelper and loads
 * five title pairs, each a plain name and a format string that takes a number. The database
 * methods catch SQLException, print it and return 0, null or nothing, so callers see failure only
 * through those values. A failed DAO lookup leaves walletDao null, and the database methods then
 * throw NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.brilefen.wallet.api.db.table.QWWallet;

import com.selmedex.qpocket.R;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class WalletRepository2 {
    public Dao<QWWallet, Integer> walletDao;

    /**
     * Index 0 is the plain name and index 1 a format string filled with a number; titles0 to
     * titles3 match types 0 to 3 in getTypeLabel.
     */
    public String[] titles0;

    public String[] titles1;
    public String[] titles2;
    public String[] titles3;
    public String[] titles4;


    public WalletRepository2(Context context) {
        try {
            this.walletDao = DatabaseHelper.getHelper(context).getDao(QWWallet.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        titles0 = new String[]{context.getString(R.string.wallet_name_default), context.getString(R.string.wallet_name_default_n)};
        titles1 = new String[]{context.getString(R.string.wallet_name_qkc), context.getString(R.string.wallet_name_qkc_n)};
        titles2 = new String[]{context.getString(R.string.wallet_name_eth), context.getString(R.string.wallet_name_eth_n)};
        titles3 = new String[]{context.getString(R.string.wallet_name_trx), context.getString(R.string.wallet_name_trx_n)};
        titles4 = new String[]{context.getString(R.string.wallet_name_btc), context.getString(R.string.wallet_name_btc_n)};
    }

    public  String formatCountLabel(int count) {
        // Zero gives the plain name; any other count, e.g. 3, is formatted into titles4[1].
        return count == 0 ? titles4[0] : String.format(titles4[1], count);
    }

    /**
     * Types 0 to 3 query the newest id of that type: no match gives the plain title, otherwise the
     * id is formatted in, e.g. newest type-2 id 7 fills titles2[1] with 7. Type 4 always gets its
     * plain title, and any other type gets titles0[0].
     */
    public  String getTypeLabel(int type) {
        switch (type) {
            case 0:
                int id0 = findLatestIdByType(type);
                return id0 == 0 ? titles0[0] : String.format(titles0[1], id0);
            case 1:
                int id1 = findLatestIdByType(type);
                return id1 == 0 ? titles1[0] : String.format(titles1[1], id1);
            case 2:
                int id2 = findLatestIdByType(type);
                return id2 == 0 ? titles2[0] : String.format(titles2[1], id2);
            case 3:
                int id3 = findLatestIdByType(type);
                return id3 == 0 ? titles3[0] : String.format(titles3[1], id3);
            case 4:
                return titles4[0];
            default:
                return titles0[0];
        }
    }

    public static String generateUniqueId(Context context) {
        // Joins the device's ANDROID_ID, the current millis and a random UUID; a null ANDROID_ID
        // shows up as the text "null".
        String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        id = id + System.currentTimeMillis()
                + UUID.randomUUID().toString();
        return id;
    }

    public int countWallets() {
        try {
            QueryBuilder<QWWallet, Integer> queryBuilder = walletDao.queryBuilder();
            // Only the id column is selected, yet every row is still loaded and the count is the
            // list size.
            queryBuilder.selectColumns("id");
            List<QWWallet> wallets = queryBuilder.query();
            return wallets.size();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public QWWallet findNonWatchWallet() {
        try {
            QueryBuilder<QWWallet, Integer> queryBuilder = walletDao.queryBuilder();
            Where<QWWallet, Integer> where = queryBuilder.where();
            where.eq("isWatch", "0");
            // Matches isWatch against the string "0" and returns the first match, or null when
            // none matches or the query fails.
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<QWWallet> getAllWallets() {
        QueryBuilder<QWWallet, Integer> queryBuilder = walletDao.queryBuilder();
        List<QWWallet> wallets = null;
        try {
            // Yields null rather than an empty list when the query fails; queryBuilder is called
            // outside the try.
            wallets = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wallets;
    }

    public QWWallet findByKey(String key) {
        QueryBuilder<QWWallet, Integer> queryBuilder = walletDao.queryBuilder();

        try {
            Where<QWWallet, Integer> where = queryBuilder.where();
            where.eq("key", key);
            // The first row whose key matches, or null on no match or on SQLException.
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteWallet(QWWallet wallet) {
        try {
            // ORMLite finds the row to delete by the object's id.
            walletDao.delete(wallet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByKey(String key) {
        try {
            DeleteBuilder<QWWallet, Integer> deleteBuilder = walletDao.deleteBuilder();
            Where<QWWallet, Integer> where = deleteBuilder.where();
            where.eq("key", key);
            // Removes every row with this key, not just the first.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addWallet(QWWallet wallet) {
        try {
            // Inserts only if no row with the same id already exists.
            walletDao.createIfNotExists(wallet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateWallet(QWWallet wallet) {
        try {
            // Writes every column of the row matched by the object's id.
            walletDao.update(wallet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateCurrentAddress(String currentAddress, String key) {
        try {
            UpdateBuilder<QWWallet, Integer> updateBuilder = walletDao.updateBuilder();
            // Changes only currentAddress in rows whose key matches; the count of updated rows is
            // discarded.
            updateBuilder.updateColumnValue("currentAddress", currentAddress).where().eq("key", key);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateBackupFlag(boolean isBackup, String key) {
        try {
            UpdateBuilder<QWWallet, Integer> updateBuilder = walletDao.updateBuilder();
            // The flag is stored as 1 or 0.
            updateBuilder.updateColumnValue("isBackup", isBackup ? 1 : 0).where().eq("key", key);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public final int findLatestIdByType(int type) {
        try {
            QueryBuilder<QWWallet, Integer> queryBuilder = walletDao.queryBuilder();
            Where<QWWallet, Integer> where = queryBuilder.where();
            where.eq("type", type);
            // Descending id puts the newest first, though all matches are fetched; 0 on no match
            // or failure reads as no wallet in getTypeLabel.
            queryBuilder.orderBy("id", false);
            List<QWWallet> wallets = queryBuilder.query();
            return wallets == null || wallets.isEmpty() ? 0 : wallets.get(0).getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void updateIcon(String icon, String id) {
        try {
            UpdateBuilder<QWWallet, Integer> updateBuilder = walletDao.updateBuilder();
            // The id parameter is compared against the key column, not the id column.
            updateBuilder.updateColumnValue("icon", icon).where().eq("key", id);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
