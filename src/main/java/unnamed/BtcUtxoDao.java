package unnamed;

import android.content.Context;

import com.brilefen.wallet.api.db.table.QWBTCReceiveAddress;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * BTC data of an account: its receive (child) addresses, keyed by the account address, and its
 * stored UTXOs. SQLExceptions are printed; finders then return null.
 */
public class BtcUtxoDao {
    /**
     * Stays null when the DAO cannot be created; every method then fails on use.
     */
    public Dao<QWBTCReceiveAddress, Integer> dao;
    private final UtxoStore utxoStore;

    public BtcUtxoDao(Context context) {
        try {
            dao = DatabaseHelper.getHelper(context).getDao(QWBTCReceiveAddress.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        utxoStore = new UtxoStore(context);
    }

    /**
     * The receive addresses of the account, by path index.
     */
    public List<QWBTCReceiveAddress> getAddresses(String key) {
        try {
            // Returns null on an SQL error. That is distinct from an empty list, which means no
            // addresses are stored.
            return dao.queryBuilder()
                    .orderBy(QWBTCReceiveAddress.COLUMN_NAME_PATH_INDEX, true)
                    .where().eq(QWBTCReceiveAddress.COLUMN_NAME_KEY, key)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveAddress(QWBTCReceiveAddress address) {
        try {
            // Inserts the row, or replaces the row that has the same id.
            dao.createOrUpdate(address);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAddress(QWBTCReceiveAddress address) {
        try {
            // Changes only an existing row; a row never saved is not inserted.
            dao.update(address);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the receive addresses and the UTXOs stored for this account address.
     */
    public void deleteByAddress(String address) {
        try {
            DeleteBuilder<QWBTCReceiveAddress, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq(QWBTCReceiveAddress.COLUMN_NAME_KEY, address);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The UTXOs are removed even when deleting the addresses failed.
        utxoStore.deleteByKey(address);
    }
}
